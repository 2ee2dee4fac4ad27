package com.ibm.javart.debug;

/**
 * Marks a record that the debugger's interpreter built at run time, so that the web-service
 * (de)serializers treat it by its fields rather than as a generated Java bean.
 */
public interface DebugContainer {
}
