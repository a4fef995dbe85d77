/*
 * A single shared factory that loads a data file into a record-based store by handing it to
 * StdfReader.
 */
package spry.model;

import java.io.File;
import java.io.IOException;

import spry.reader.stdf.StdfReader;

public class DataStoreFactory {
	private static final DataStoreFactory INSTANCE = new DataStoreFactory();

	public static DataStoreFactory getInstance() {
		return INSTANCE;
	}

	/** Loads an STDF file, plain or gzip (.gz) */
	public RecordBasedDataStore loadDataFile(File file) throws IOException {
		return StdfReader.read(file);
	}
}
