package com.ibm.javart.flat;

import com.ibm.javart.Container;
import com.ibm.javart.IoObject;

/**
 * Abstract superclass for all flat records with a sql statement.
 * 
 */
public abstract class FlatSqlRecord extends FlatRecord implements IoObject {

	private static final long serialVersionUID = 70L;
	
	/**
	 * The status of the IO Operation
	 */
	private int ioStatus;
	
	/**
	 * The identifier for the most recent result set returned when the record is used with OPEN and the record serves as a cursor.
	 */
	private int currentResultSetId;

	/**
	 * Constructor.
	 * @param name name of the data item
	 * @param container parent of the current container
	 * @param offset where in its parent this container's first byte parent of the current container
	 * @param largestMemberLength length in bytes of the largest single member of this record
     */
	public FlatSqlRecord(String name, Container container,
			int offset, int largestMemberLength) {

		super(name, container, offset, largestMemberLength);
	}
	
	/**
	 * Return status of the IO Operation.
	 */
	public int ioStatus() {
		return ioStatus;
	}
	
	/**
	 * Set status of the IO Operation
	 */
	public void ioStatus(int status) {
		ioStatus = status;
	}
	
	/**
	 * The identifier for the most recent result set returned when the record is used with OPEN and the record serves as a cursor.
	 */
	public int currentResultSetId() {
		return currentResultSetId;
	}
	
	/**
	 * Set the identifier for the most recent result set returned when the record is used with OPEN and the record serves as a cursor.
	 */
	public void currentResultSetId(int resultSetId) {
		currentResultSetId = resultSetId;
	}
	
	/**
	 * Utility method to return true if ioStatus() has a
	 * non-0 value.
	 */
	public boolean hasError() {
		// Any nonzero status counts, including NRF and EOF.
		if (ioStatus != 0)
			return true;
		else
			return false;
	}

	/**
	 * Utility method to return whether ioStatus() has a
	 * non-0 value that is neither NRF nor EOF.
	 */
	public boolean hasErrorNotNrfEof() {
		// A status with bit 0x01 or 0x02 set is excluded, even if other bits are also set.
		if (ioStatus != 0 && (ioStatus & 0x02) == 0 && (ioStatus & 0x01) == 0)
			return true;
		else
			return false;
	}
	
	@Override
	protected boolean isSqlRecord() {
		return true;
	}
}
