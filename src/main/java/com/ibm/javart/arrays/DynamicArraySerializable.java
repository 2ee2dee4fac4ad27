package com.ibm.javart.arrays;

import com.ibm.javart.JavartSerializable;

/**
 * An array that can be written to a ByteStorage and read back: the element count as a 4-byte
 * integer, then each element.
 */
public interface DynamicArraySerializable extends JavartSerializable {
}
