package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.input.DataRecord;

/**
 * A data store that keeps its records in file order
 */
public class RecordBasedDataStore extends DataStore {
	protected final List<DataRecord> records = new ArrayList<>();

	public List<DataRecord> getRecords() {
		return records;
	}

	public void add(DataRecord record) {
		records.add(record);
	}

	public int getTypeCount(byte typeCode) {
		// Scans all records on every call.
		return (int) records.stream().filter(r -> r.getTypeCode() == typeCode).count();
	}

	/** @return the record of the given type at the given index among that type, or null */
	public DataRecord getRecordByType(byte typeCode, int index) {
		// index counts only records of this type, from 0. Past the end gives null. A negative
		// index makes skip throw.
		return records.stream().filter(r -> r.getTypeCode() == typeCode).skip(index).findFirst().orElse(null);
	}
}
