// Stand-in for com.ibm.connector2.cics.ECIChannelRecord of the IBM CICS ECI resource adapter,
// which is not available here. A channel name has 1 to 16 characters; the values are the
// containers' bytes.
package com.ibm.connector2.cics;

import java.util.LinkedHashMap;

import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;

/**
 * A channel as a J2C record: its name is the channel's, its entries are the containers by name.
 */
@SuppressWarnings("rawtypes")
public class ECIChannelRecord extends LinkedHashMap implements MappedRecord {

	private static final long serialVersionUID = 70L;

	private String recordName;
	private String description;

	public ECIChannelRecord(String channelName) throws ResourceException {
		if (channelName == null || channelName.isEmpty() || channelName.length() > 16) {
			throw new ResourceException("Invalid channel name: " + channelName);
		}
		recordName = channelName;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String name) {
		recordName = name;
	}

	public String getRecordShortDescription() {
		return description;
	}

	public void setRecordShortDescription(String description) {
		this.description = description;
	}

	public Object clone() {
		return super.clone();
	}
}
