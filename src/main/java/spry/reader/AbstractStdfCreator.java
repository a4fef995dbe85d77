package spry.reader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.model.Lot;
import spry.model.Program;
import spry.model.RecordBasedDataStore;
import spry.model.Test;
import spry.model.Wafer;
import spry.model.bin.HardBin;
import spry.model.bin.SoftBin;
import spry.model.equipment.TesterHeadSite;
import spry.model.test.ParametricTest;
import spry.model.test.TestList;
import spry.model.test.TestResult;
import spry.reader.stdf.FAR;
import spry.reader.stdf.PIR;
import spry.reader.stdf.PRR;
import spry.reader.stdf.PTR;
import spry.reader.stdf.SDR;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfLotInsertion;
import spry.reader.stdf.StdfRecord;
import spry.reader.stdf.WIR;
import spry.reader.stdf.WRR;
import spry.util.NewOptionsManager;
import spry.util.Pair;
import spry.util.SimplePartInsertion;

/**
 * Base of the classes that make STDF data: the header, the parts and the trailing records
 */
public abstract class AbstractStdfCreator {
	/**
	 * One unseeded generator shared by all creators, so the data differ on every run.
	 */
	private static final Random random = new Random();
	/**
	 * When true, makeOnePart gives each part results, a failed flag and bins. Otherwise these are
	 * left unset.
	 */
	protected boolean useRandomData = true;
	protected DataFile dataFile;
	/** name of the output file made in the temp folder when no output file is set */
	protected String inputString;
	protected File outputFile;
	protected Lot lot;
	protected StdfLotInsertion li;
	/**
	 * The wafer. When null, neither WIR nor WRR is made.
	 */
	protected Wafer sl;
	protected Program program;
	protected Date startTime;
	/** equipment ids by SDR field name, such as "hand_id" */
	protected Map<String, String> equipment = new HashMap<>();
	protected boolean waferSort;
	protected StdfDataStore dataStore;
	protected TestList tests = new TestList();
	protected List<TesterHeadSite> headSites = new ArrayList<>();

	public void addTest(Test test) {
		tests.add(test);
	}

	public abstract void setWaferSort(boolean b);

	public void setProgram(Program program) {
		this.program = program;
	}

	/** Makes heads times sites head sites, numbered from 1; null counts as 1 */
	protected void makeHeadSites(Integer heads, Integer sites) {
		headSites = new ArrayList<>();
		// Heads in the outer loop. Example: 2 heads and 4 sites give 8 entries, head 1 sites 1 to
		// 4 first.
		for (short head = 1; head <= (heads == null ? 1 : heads); head++) {
			for (short site = 1; site <= (sites == null ? 1 : sites); site++) {
				headSites.add(new TesterHeadSite(head, site));
			}
		}
	}

	protected void makeOutputFile() {
		dataFile = new DataFile(outputFile != null ? outputFile : new File(System.getProperty("java.io.tmpdir"), inputString));
	}

	/** Hands li the tests and the store, and adds FAR, MIR, SDR and, when there is a wafer, WIR */
	protected void makeHeader() {
		// li must be set before this is called. It takes the creator's test list itself, so tests
		// added later show in li.
		li.setTestList(tests);
		dataStore.setLotInsertion(li);
		// FAR leads the records and MIR follows, as STDF requires.
		dataStore.add(new FAR());
		dataStore.add(li.makeMir());
		dataStore.add(new SDR(headSites, equipment));
		if (sl != null) {
			dataStore.add(new WIR(sl, li.getStartTime()));
		}
	}

	/**
	 * @return a saver that writes each record to the stream. A PRR's NUM_TEST is the number of
	 * PTRs since its PIR. Unless "Save All Test Info In Every Record" is on, the PTRs after the
	 * first of a test stop after RESULT.
	 */
	protected Consumer<DataRecord> getSaver(OutputStream out) {
		boolean saveAll = NewOptionsManager.getInstance().optionIsTrue("Save All Test Info In Every Record");
		// State lives across calls, so one saver must write one file from start to end in record
		// order.
		Set<Long> testsSaved = new HashSet<>();
		// A one-element array lets the lambda change the count.
		int[] ptrCount = { 0 };
		return record -> {
			int maxLength = -1;
			if (record instanceof PIR) {
				ptrCount[0] = 0;
			} else if (record instanceof PTR) {
				ptrCount[0]++;
				// add returns false only for a test number seen before. Numbers are tracked across
				// all heads and sites, so only a test's first PTR in the file is full.
				if (!testsSaved.add(((PTR) record).getTest_num()) && !saveAll) {
					maxLength = PTR.LENGTH_TO_RESULT;
				}
			} else if (record instanceof PRR) {
				((PRR) record).setNum_test(ptrCount[0]);
			}
			try {
				((StdfRecord) record).write(out, maxLength);
			} catch (IOException io) {
				// Consumer.accept cannot throw a checked exception, so the IOException is wrapped.
				throw new UncheckedIOException(io);
			}
		};
	}

	/** Saves the store's records from index from up to to, or to the end when to is negative */
	protected void saveRecordRange(Consumer<DataRecord> saver, int from, int to, RecordBasedDataStore store) {
		List<DataRecord> records = store.getRecords();
		// to is exclusive. Example: from 2 with to -1 saves record 2 through the last.
		records.subList(from, to < 0 ? records.size() : to).forEach(saver);
	}

	/**
	 * @return a part at the given place and head and site; with random data, it has a random
	 * result for every test, and is failed into bin 2 if any test failed, else passed into bin 1
	 */
	protected SimplePartInsertion makeOnePart(short x, short y, int partNumber, StdfLotInsertion li, Wafer wafer,
			short head, short site) {
		SimplePartInsertion part = new SimplePartInsertion();
		part.setXLocation(x);
		part.setYLocation(y);
		part.setId(Integer.toString(partNumber));
		part.setWafer(wafer);
		// Each part gets its own head site object. TesterHeadSite equality makes equal ones match
		// as keys.
		part.setHeadSite(new TesterHeadSite(head, site));
		if (useRandomData) {
			for (Test test : tests.getTests()) {
				// A missing low limit counts as 0, and a missing high one as low + 1. Values
				// centre on the midpoint with spread (high - low)/4; limits 1 and 3 give mean 2,
				// sd 0.5.
				float low = test.getLowLimit() == null ? 0 : test.getLowLimit();
				float high = test.getHighLimit() == null ? low + 1 : test.getHighLimit();
				// about one result in twenty falls outside the limits
				makePartTest(part, Float.toString((float) (low + (high - low) * (0.5 + random.nextGaussian() / 4))),
						(ParametricTest) test, true);
			}
			boolean failed = part.getResults().values().stream().anyMatch(TestResult::isTestFailed);
			part.setPartFailed(failed);
			part.setHardwareBin(new HardBin(failed ? 2 : 1));
			part.setSoftwareBin(new SoftBin(failed ? 2 : 1));
			part.getHardwareBin().setPassing(!failed);
			part.getSoftwareBin().setPassing(!failed);
		}
		return part;
	}

	/**
	 * make a PTR for the given part insertion with the given string value for
	 * a test and return it
	 * @return created PTR, or null if string is not a valid number
	 */
	protected PTR makePartTest(SimplePartInsertion part, String value, ParametricTest test, boolean storeWithTest) {
		// Returns null, and writes nothing, for unmapped columns, empty cells and text that is not
		// a number. The checks on the limits are strict, so a result equal to a limit passes.
		if (test == null) {
			return null;
		}
		try {
			// Checked before a PTR is made, so an empty cell leaves the part and li untouched.
			if ((value == null) || value.isEmpty()) {
				return null;
			}
			PTR ptr = new PTR();
			ptr.setHead_num(part.getHeadSite().getHeadNumber().shortValue());
			ptr.setSite_num(part.getHeadSite().getSiteNumber().shortValue());
			ptr.setTest_num(test.getNumber());
			ptr.setTest(test);
			boolean failed = false;
			// A bad number throws here, and the partly filled PTR is dropped. Text such as NaN
			// parses; no limit comparison holds for it, so it passes.
			float result = Float.parseFloat(value);
			ptr.setTest_txt(test.getName());
			if (test.getLowLimit() != null) {
				if (result < test.getLowLimit()) {
					failed = true;
					ptr.setBelowLowLimit(true);
				} else {
					ptr.setBelowLowLimit(false);
				}
				ptr.setLo_limit(test.getLowLimit());
			} else {
				// The flag records the missing limit, and no limit value is set.
				ptr.setNoLowLimit(true);
			}
			if (test.getHighLimit() != null) {
				if (result > test.getHighLimit()) {
					failed = true;
					ptr.setAboveHighLimit(true);
				} else {
					ptr.setAboveHighLimit(false);
				}
				ptr.setHi_limit(test.getHighLimit());
			} else {
				ptr.setNoHighLimit(true);
			}
			ptr.setUnits(test.getUnit());
			ptr.setPassFailNotValid(false);
			ptr.setResultNotValid(false);
			ptr.setTestFailed(failed);
			ptr.setResult(result);
			ptr.setPart(part);
			if (storeWithTest) {
				part.setResultForTest(test, ptr);
			}
			if (li != null) {
				// With li set, every PTR is added to it, even when storeWithTest is false.
				li.addResult(ptr,part.getHeadSite());
			}
			return ptr;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** @return the PIR and PRR of the part */
	protected Pair<PIR, PRR> makePart(SimplePartInsertion part) {
		// Only the pair is made. Neither record is added to the store.
		return new Pair<>(new PIR(part.getHeadSite()), new PRR(part));
	}

	/** @return WRR when there is a wafer, then the store's summary records; all are added to the store */
	protected List<DataRecord> makeTrailingRecords() {
		List<DataRecord> records = new ArrayList<>();
		if (sl != null) {
			records.add(new WRR(sl, li));
		}
		records.addAll(dataStore.makeSummaryRecords());
		records.forEach(dataStore::add);
		return records;
	}
}
