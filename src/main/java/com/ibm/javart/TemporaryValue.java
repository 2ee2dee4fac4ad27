package com.ibm.javart;

/**
 * Marks a value that may be a pooled temporary: a flat item taken from the run unit's
 * FlatItemFactory, which the next request of the same type can reuse.
 */
public interface TemporaryValue {
}
