package spry.input;

/**
 * Base of every record read from or written to a data file
 */
public abstract class DataRecord {
	/**
	 * RecordBasedDataStore counts and finds records by this code.
	 */
	public abstract byte getTypeCode();
}
