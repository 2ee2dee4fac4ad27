/*
 * Keeps DATE values as java.sql.Date objects and hands each one to JavaWrapperUtil to write or
 * read its byte form.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

import java.sql.Date;

/**
 * Wrapper class for dynamic arrays that hold DATE values. Underlying values held are java.sql.Date.
 */
public class DateArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public DateArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public DateArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);
	}
	
	public Class getElementClass() {
		return Date.class;
	}

	public Object makeNewElement() {
		// Each new element takes the clock time at its own creation, so slots that fixSize adds in
		// one pass may differ and do not share a fixed default.
		return new Date(System.currentTimeMillis());
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeDateInBuffer(program, buf, (Date)item);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadDateFromBuffer(program, buf);
	}

	public Date[] toArray() {
		return (Date[]) elements.toArray(new Date[elements.size()]);
	}
}
