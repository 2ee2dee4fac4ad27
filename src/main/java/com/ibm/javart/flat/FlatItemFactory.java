/*
 * Keeps a closed ring of pre-built items for each of 21 flat item types, linked through their
 * nextTemp fields, and hands the items out in rotation. Each next method returns the item under
 * that type's cursor field and moves the cursor one link on. With ITEM_POOL_SIZE 5, the sixth call
 * for a type returns the first item again. Nothing records whether a handed-out item is still in
 * use; callers such as FlatIntItem.get simply overwrite its fields, so an earlier holder sees them
 * change once the ring comes round.
 */
package com.ibm.javart.flat;

import java.io.Serializable;

/**
* Pools temporary flat items for reuse. Each item type has a ring of
* <code>ITEM_POOL_SIZE</code> items linked through their <code>nextTemp</code> fields.
*/
public class FlatItemFactory implements Serializable {
	private static final long serialVersionUID = 70L;


	/**
	 * Cursor into the big-numeric ring, pointing at the item the next nextBigNumeric call returns;
	 * each of the other item fields below is the cursor for its own type in the same way.
	 */
	private FlatBigNumericItem bigNumerics;

	private FlatBigintItem bigints;

	private FlatBinDecItem binDecs;

	private FlatBooleanItem booleans;

	private FlatCharItem chars;

	private FlatDateItem dates;

	private FlatDbcharItem dbchars;

	private FlatFloatItem floats;

	private FlatHexItem hexes;

	/**
	 * The ring that FlatIntItem.get draws from when asked to use the cache.
	 */
	private FlatIntItem ints;

	private FlatMbcharItem mbchars;

	private FlatMonthIntervalItem monthIntervals;

	private FlatNumericDecItem numericDecs;

	private FlatNumericItem numerics;

	private FlatSecondIntervalItem secondIntervals;

	private FlatSmallfloatItem smallfloats;

	private FlatSmallintItem smallints;

	private FlatSmallNumericItem smallNumerics;

	private FlatTimeItem times;

	private FlatTimestampItem timestamps;

	private FlatUnicodeItem unicodes;

	/**
	 * Items per ring. The constructor makes one head and ITEM_POOL_SIZE - 1 more items per type,
	 * so any value below 2 gives a one-item ring whose nextTemp points to itself, and every call
	 * hands out the same object.
	 */
	public static final int ITEM_POOL_SIZE = 5;

	/**
	 * A public 99-byte array held by the factory and serialized along with it.
	 */
	public byte[] decimalBuffer = new byte[99];

	/**
	 * Builds a closed ring of pooled items for every item type.
	 */
	public FlatItemFactory() {
		//caching top-level items
		FlatBigintItem bigints0 = bigints = new FlatBigintItem();
		// As with bigints just above, each head goes both into a local, kept for closing the ring,
		// and into the cursor field, which the loop then walks forward to the tail.
		FlatBigNumericItem bigNumerics0 = bigNumerics = new FlatBigNumericItem();
		FlatBinDecItem binDecs0 = binDecs = new FlatBinDecItem();
		FlatBooleanItem booleans0 = booleans = new FlatBooleanItem();
		FlatCharItem chars0 = chars = new FlatCharItem();
		FlatDateItem dates0 = dates = new FlatDateItem();
		FlatDbcharItem dbchars0 = dbchars = new FlatDbcharItem();
		FlatFloatItem floats0 = floats = new FlatFloatItem();
		FlatHexItem hexes0 = hexes = new FlatHexItem();
		FlatIntItem ints0 = ints = new FlatIntItem();
		FlatMbcharItem mbchars0 = mbchars = new FlatMbcharItem();
		FlatMonthIntervalItem monthIntervals0 = monthIntervals = new FlatMonthIntervalItem();
		FlatNumericDecItem numericDecs0 = numericDecs = new FlatNumericDecItem();
		FlatNumericItem numerics0 = numerics = new FlatNumericItem();
		FlatSecondIntervalItem secondIntervals0 = secondIntervals = new FlatSecondIntervalItem();
		FlatSmallfloatItem smallfloats0 = smallfloats = new FlatSmallfloatItem();
		FlatSmallintItem smallints0 = smallints = new FlatSmallintItem();
		FlatSmallNumericItem smallNumerics0 = smallNumerics = new FlatSmallNumericItem();
		FlatTimeItem times0 = times = new FlatTimeItem();
		FlatTimestampItem timestamps0 = timestamps = new FlatTimestampItem();
		FlatUnicodeItem unicodes0 = unicodes = new FlatUnicodeItem();

		// Starting at 1 counts the head already made, so with a pool size of 5 the loop appends
		// four items per type.
		for (int i = 1; i < ITEM_POOL_SIZE; i++) {
			// Link a new item after the current tail, then move the field onto it; every pair of
			// lines below does the same for its type.
			bigints.nextTemp = new FlatBigintItem();
			bigints = bigints.nextTemp;
			bigNumerics.nextTemp = new FlatBigNumericItem();
			bigNumerics = bigNumerics.nextTemp;
			binDecs.nextTemp = new FlatBinDecItem();
			binDecs = binDecs.nextTemp;
			booleans.nextTemp = new FlatBooleanItem();
			booleans = booleans.nextTemp;
			chars.nextTemp = new FlatCharItem();
			chars = chars.nextTemp;
			dates.nextTemp = new FlatDateItem();
			dates = dates.nextTemp;
			dbchars.nextTemp = new FlatDbcharItem();
			dbchars = dbchars.nextTemp;
			floats.nextTemp = new FlatFloatItem();
			floats = floats.nextTemp;
			hexes.nextTemp = new FlatHexItem();
			hexes = hexes.nextTemp;
			ints.nextTemp = new FlatIntItem();
			ints = ints.nextTemp;
			mbchars.nextTemp = new FlatMbcharItem();
			mbchars = mbchars.nextTemp;
			monthIntervals.nextTemp = new FlatMonthIntervalItem();
			monthIntervals = monthIntervals.nextTemp;
			numericDecs.nextTemp = new FlatNumericDecItem();
			numericDecs = numericDecs.nextTemp;
			numerics.nextTemp = new FlatNumericItem();
			numerics = numerics.nextTemp;
			secondIntervals.nextTemp = new FlatSecondIntervalItem();
			secondIntervals = secondIntervals.nextTemp;
			smallfloats.nextTemp = new FlatSmallfloatItem();
			smallfloats = smallfloats.nextTemp;
			smallints.nextTemp = new FlatSmallintItem();
			smallints = smallints.nextTemp;
			smallNumerics.nextTemp = new FlatSmallNumericItem();
			smallNumerics = smallNumerics.nextTemp;
			times.nextTemp = new FlatTimeItem();
			times = times.nextTemp;
			timestamps.nextTemp = new FlatTimestampItem();
			timestamps = timestamps.nextTemp;
			unicodes.nextTemp = new FlatUnicodeItem();
			unicodes = unicodes.nextTemp;
		}

		// Each tail links back to its head, closing the ring. The cursor fields stay on the tails,
		// so the first call for a type returns the fifth item built, the second returns the head,
		// and so on round.
		bigints.nextTemp = bigints0;
		bigNumerics.nextTemp = bigNumerics0;
		binDecs.nextTemp = binDecs0;
		booleans.nextTemp = booleans0;
		chars.nextTemp = chars0;
		dates.nextTemp = dates0;
		dbchars.nextTemp = dbchars0;
		floats.nextTemp = floats0;
		hexes.nextTemp = hexes0;
		ints.nextTemp = ints0;
		mbchars.nextTemp = mbchars0;
		monthIntervals.nextTemp = monthIntervals0;
		numericDecs.nextTemp = numericDecs0;
		numerics.nextTemp = numerics0;
		secondIntervals.nextTemp = secondIntervals0;
		smallfloats.nextTemp = smallfloats0;
		smallints.nextTemp = smallints0;
		smallNumerics.nextTemp = smallNumerics0;
		times.nextTemp = times0;
		timestamps.nextTemp = timestamps0;
		unicodes.nextTemp = unicodes0;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatBigNumericItem nextBigNumeric() {
		// Return the cursor's item and step the cursor to its successor; with the ring closed, the
		// cursor moves to a ring member and no item is created.
		FlatBigNumericItem tempItem = bigNumerics;
		bigNumerics = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatBigintItem nextBigint() {
		FlatBigintItem tempItem = bigints;
		bigints = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatBinDecItem nextBinDec() {
		FlatBinDecItem tempItem = binDecs;
		binDecs = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatBooleanItem nextBoolean() {
		FlatBooleanItem tempItem = booleans;
		booleans = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatCharItem nextChar() {
		FlatCharItem tempItem = chars;
		chars = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatDateItem nextDate() {
		FlatDateItem tempItem = dates;
		dates = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatDbcharItem nextDbchar() {
		FlatDbcharItem tempItem = dbchars;
		dbchars = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatFloatItem nextFloat() {
		FlatFloatItem tempItem = floats;
		floats = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatHexItem nextHex() {
		FlatHexItem tempItem = hexes;
		hexes = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatIntItem nextInt() {
		// The returned item is handed out again by the fifth nextInt call after this one.
		FlatIntItem tempItem = ints;
		ints = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatMbcharItem nextMbchar() {
		// FlatMbcharItem.get draws from this ring.
		FlatMbcharItem tempItem = mbchars;
		mbchars = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatMonthIntervalItem nextMonthInterval() {
		// FlatMonthIntervalItem.get draws from this ring, overwriting the digit counts and maximum
		// as well as the position.
		FlatMonthIntervalItem tempItem = monthIntervals;
		monthIntervals = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatNumericItem nextNumeric() {
		FlatNumericItem tempItem = numerics;
		numerics = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatNumericDecItem nextNumericDec() {
		// The numeric and numeric-decimal rings are separate, so calls to one do not advance the
		// other.
		FlatNumericDecItem tempItem = numericDecs;
		numericDecs = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatSecondIntervalItem nextSecondInterval() {
		FlatSecondIntervalItem tempItem = secondIntervals;
		secondIntervals = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatSmallNumericItem nextSmallNumeric() {
		FlatSmallNumericItem tempItem = smallNumerics;
		smallNumerics = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatSmallfloatItem nextSmallfloat() {
		FlatSmallfloatItem tempItem = smallfloats;
		smallfloats = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatSmallintItem nextSmallint() {
		FlatSmallintItem tempItem = smallints;
		smallints = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatTimeItem nextTime() {
		FlatTimeItem tempItem = times;
		times = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatTimestampItem nextTimestamp() {
		FlatTimestampItem tempItem = timestamps;
		timestamps = tempItem.nextTemp;
		return tempItem;
	}

	/**
	 * returns next object
	 * @return
	 */
	public FlatUnicodeItem nextUnicode() {
		// Like each accessor above, this one differs only in its type and cursor field.
		FlatUnicodeItem tempItem = unicodes;
		unicodes = tempItem.nextTemp;
		return tempItem;
	}

}
