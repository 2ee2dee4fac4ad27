package com.ibm.javart;

/**
 * A scalar field of an overlay record. While the record is built the field caches its value in
 * the object; stopCaching writes it to the record's buffer, and from then on every get and set
 * goes to container.buffer(), so fields that share bytes see each other's changes.
 */
public interface OverlayValue extends OverlayStorage {

	/** True while the value is held in the object rather than in the buffer. */
	boolean usesCache();

	/**
	 * Writes the cached value (and the null status of a nullable field) at getMaxBufferOffset()
	 * of the storage, which holds the record's buffer, and ends the caching.
	 */
	void stopCaching(ByteStorage storage);

	OverlayContainer getContainer();

	void setContainer(OverlayContainer container);

	/** The offset in the buffer, or -1 while the value is cached. */
	int getOffset();

	int referencePassable();
}
