package spry.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;
import java.util.function.Consumer;

import spry.input.DataRecord;
import spry.model.Lot;
import spry.model.Wafer;
import spry.model.test.ParametricTest;
import spry.model.test.TestList;
import spry.model.test.TestResult;
import spry.reader.AbstractStdfCreator;
import spry.reader.stdf.PIR;
import spry.reader.stdf.PRR;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfLotInsertion;

/**
 * Writes STDF files of random results, for wafer sort (a die map) or final test
 */
public class DataGenerator extends AbstractStdfCreator {
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();
	private String lotid;
	private String sublot;
	/** rows of {x, yLow, yHigh}: one die at (x, y) for yLow <= y < yHigh */
	private short[][] xyVals;

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	/** @param lotid the lot id, or null for a random one */
	public void setLotid(String lotid, String sublot) {
		this.lotid = lotid;
		this.sublot = sublot;
	}

	public void setXyVals(short[][] xyVals) {
		this.xyVals = xyVals;
	}

	@Override
	public void setWaferSort(boolean b) {
		waferSort = b;
	}

	/** @return random upper-case letters and digits, from min to max of them */
	public static String randomString(int min, int max) {
		StringBuilder sb = new StringBuilder();
		// The length is from min to max inclusive, e.g. 5 to 15; max below min makes nextInt throw
		// IllegalArgumentException.
		for (int n = min + random.nextInt(max - min + 1); n > 0; n--) {
			sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}

	/**
	 * Writes a new lot to the output file: one part for each die of the xy values, at its place for
	 * wafer sort, else without a place
	 */
	public void createData() throws IOException {
		lot = new Lot();
		lot.setIdentifier(lotid == null ? randomString(5, 15) : lotid);
		li = new StdfLotInsertion();
		li.setLot(lot);
		li.setProgram(program);
		li.setSubLotLabel(sublot);
		li.setStartTime(startTime = new Date());
		// For wafer sort the sublot label is the wafer id.
		sl = waferSort ? new Wafer(lot, sublot) : null;
		if (sl != null) {
			li.getWafers().add(sl);
		}
		tests = new TestList();
		// Tests 100 to 104; test i has limits i to 2i + 1 V, e.g. test 2 has 2 to 5 V.
		for (int i = 0; i < 5; i++) {
			ParametricTest test = new ParametricTest(100 + i, "test" + i);
			test.setLowLimit((float) i);
			test.setHighLimit((float) 2 * i + 1);
			test.setUnit("V");
			addTest(test);
		}
		makeHeadSites(null, null);
		makeOutputFile();
		dataStore = new StdfDataStore(dataFile);
		makeHeader();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dataFile.getSourceFile()))) {
			Consumer<DataRecord> saver = getSaver(out);
			// The header records are written before any part.
			saveRecordRange(saver, 0, -1, dataStore);
			int parts = 0;
			for (short[] xy : xyVals) {
				// yHigh is excluded: {3, 0, 4} gives dies (3,0) to (3,3).
				for (short y = xy[1]; y < xy[2]; y++) {
					// Short.MIN_VALUE means no place; ids count from 1 across all rows; every part
					// is on head 1, site 1.
					SimplePartInsertion part = makeOnePart(waferSort ? xy[0] : Short.MIN_VALUE, waferSort ? y : Short.MIN_VALUE,
							++parts, li, sl, (short) 1, (short) 1);
					li.addPartResult(part);
					Pair<PIR, PRR> partRecords = makePart(part);
					// PIR, then the PTRs, then the PRR, so the reader can attach each PTR to the
					// open part.
					saver.accept(partRecords.first);
					for (TestResult ptr : part.getResults().values()) {
						// The cast throws ClassCastException for a result that is not a
						// DataRecord.
						saver.accept((DataRecord) ptr);
					}
					saver.accept(partRecords.second);
				}
			}
			// Set after the last part and before the trailing records are made.
			li.setFinishTime(new Date());
			makeTrailingRecords().forEach(saver);
		}
	}
}
