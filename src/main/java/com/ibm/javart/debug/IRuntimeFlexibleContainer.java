package com.ibm.javart.debug;

import java.util.Map;

/**
 * A flexible (non-overlay) record built by the debugger's interpreter, whose fields pages and
 * web-service serializers reach as a Map by field name.
 */
public interface IRuntimeFlexibleContainer extends Map, DebugContainer {
}
