/*
 * Converts a CSV test-result file into an STDF file plus an in-memory data store. The header row
 * is read first: it maps each column name to its positions and makes a parametric test for each
 * column after "Tests_Failed". Later rows whose Waferid cell reads Unit, Low_Limit or High_Limit
 * fill in test units and limits, and Test# or Test_Name rows are skipped. The first part row
 * builds the program, lot insertion, equipment values, output file and header records. Each part
 * row then writes a PIR, its PTRs, an optional DTR and a PRR through one saver, and trailing
 * records follow the last row.
 */
package spry.reader;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.google.common.io.Files;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.model.DataStore;
import spry.model.Lot;
import spry.model.Program;
import spry.model.Test;
import spry.model.Wafer;
import spry.model.bin.Bin;
import spry.model.bin.HardBin;
import spry.model.bin.SoftBin;
import spry.model.equipment.Equipment;
import spry.model.part.PartInsertion;
import spry.model.test.ParametricTest;
import spry.model.util.ExceptionHandlerManager;
import spry.reader.stdf.DTR;
import spry.reader.stdf.PIR;
import spry.reader.stdf.PRR;
import spry.reader.stdf.PTR;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfLotInsertion;
import spry.util.NewOptionsManager;
import spry.util.Pair;
import spry.util.SimplePartInsertion;
import spry.util.StringUtils;

/**
 * Generates STDF data given a CSV test output file
 */

public class CsvToStdfReader extends AbstractStdfCreator {

	private static Logger logger = Logger.getLogger("spry.reader");

	/**
	 * Make STDF data file from CSV data file
	 * 
	 * @param input CSV file
	 * @param outputFile optional output file (or directory) for output. If this is given, the generated
	 * STDF file is moved to the given file/directory
	 * 
	 * @return pair of the data file and data store, or null if the CSV could not be converted
	 * @throws IOException
	 */
	public static Pair<DataFile, DataStore> generateFromCsv(File input, File outputFile) throws IOException {
		// Any Throwable is logged with its stack trace and rethrown unchanged, so callers still
		// see the original IOException or runtime exception.
		try {
			CsvToStdfReader gen = new CsvToStdfReader();
			Pair<DataFile,DataStore> output = gen.createDataFromCsv(input);
			// Null comes back when the CSV cannot be parsed, when its header lacks a Waferid
			// column, or when it has no part rows.
			if (output == null) {
				return null;
			}
			DataFile df = output.first;
			if ((outputFile != null) && (df != null)) {
				// A directory target keeps the generated file name, so "lot1.stdf" moved to a
				// directory lands as that directory's "lot1.stdf".
				if (outputFile.isDirectory()) {
					outputFile = new File(outputFile, df.getSourceFile().getName());
					logger.fine("Output file will be " + outputFile.getAbsolutePath());
				}
				logger.info("About to move " + df.getSourceFile().getAbsolutePath() + " to "
						+ outputFile.getAbsolutePath());
				try {
					// If the move fails it is only logged, and the returned pair still points at
					// the file where it was generated.
					Files.move(df.getSourceFile(), outputFile);
					// A new DataFile is built so that the returned pair refers to the moved path
					// rather than the old one.
					df = new DataFile(outputFile);
					output.first = df;
				} catch (IOException io) {
					logger.info("Move failed " + io);
				}
			}
			return output;
		} catch (Throwable t) {
			logger.warning(StringUtils.getStackTraceString(t));
			throw t;
		}
		
	}

	/**
	 * Read the header row of the CSV, recording column positions and creating
	 * tests for the columns after "Tests_Failed"
	 * 
	 * @param record to read
	 * @return false if the header has no "Waferid" column
	 */
	private boolean readFirstRow(CSVRecord record, Multimap<String,Integer> headerMap,
			Set<Integer> skipColumns, Map<Integer,ParametricTest> testMap) {
		// The flag turns on only after the "Tests_Failed" cell has been handled, so that column
		// itself never becomes a test. Every column, test or not, is still recorded in headerMap.
		boolean readingTests = false;
		String lastTestName = "";
		for (int i = 0; i < record.size(); i++) {
			String value = record.get(i);
			headerMap.put(value, i);
			// A column named like the previous test with "PF" in front is skipped, for example
			// "PFVdd" right after test "Vdd". TEXT_DAT and LotNameDTR columns are also skipped,
			// since their text goes into DTR records instead.
			if (readingTests) {
				// if value is the same as the test name except with 'PF' prepended to it, skip it
				if ( ((value.startsWith("PF")) && (lastTestName != null) && (lastTestName.length() == (value.length()-2)) && (lastTestName.equals(value.substring(2))))
					|| (isDtrColumn(value))) {
					skipColumns.add(i);
				} else {
					// A header such as "100 Vdd" gives test number 100 named "Vdd", and "100"
					// alone gives number 100 with a null name. For "Vdd leak", "Vdd" fails to
					// parse, so the column index becomes the number and the whole header becomes
					// the name.
					int firstSpace = value.indexOf(" ");
					int testNum = i;
					String numStr = (firstSpace > 0 ) ? value.substring(0, firstSpace) : value.trim();
					String name = value;
					try {
						testNum = Integer.parseInt(numStr);
						name = (firstSpace > 0) ? value.substring(firstSpace+1,value.length()) : null;
					} catch (NumberFormatException nfe) {
						logger.fine(String.format("Error parsing number from %s in %s with firstSpace %d,using %d\n",numStr,value,firstSpace,testNum));
						// use the column index as the test number
					}
					lastTestName = name;
					ParametricTest newTest = new ParametricTest(testNum,name);
					// The test order is zero-based and counts the tests already created, so the
					// first test column gets order 0 even when it sits at a high column index.
					newTest.setTestOrder(testMap.size());
					addTest(newTest);
					testMap.put(i, newTest);
				}
			}
			if (value.equals("Tests_Failed")) {
				readingTests = true;
			}
		}
		return headerMap.containsKey("Waferid");
	}

	public Pair<DataFile, DataStore> createDataFromCsv(File file) throws IOException {
		// The option is read before it is forced on so the finally block can put back the caller's
		// setting.
		useRandomData = false;
		logger.info("Enter createDataFromCsv");
		boolean originalSaveAll = NewOptionsManager.getInstance().optionIsTrue("Save All Test Info In Every Record");
		NewOptionsManager.getInstance().setOption("Save All Test Info In Every Record", Boolean.TRUE);
		dataFile = null;
		// Only a trailing "csv" in the name is replaced. For example, "csvlot.csv" becomes
		// "csvlot.stdf".
		inputString = file.getName().replaceAll("csv$", "stdf");
		OutputStream outputStream = null;
		try(BufferedReader reader = new BufferedReader(new FileReader(file))) {
			CSVParser parser = null;
			try {
				// A CSV that the parser rejects is passed to the shared exception handler, and no
				// output is made.
				parser = CSVFormat.DEFAULT.parse(reader);
			} catch (IllegalArgumentException iae) {
				ExceptionHandlerManager.getInstance().handleException(iae);
				return null;
			}

			// TreeMultimap keeps each name's column indices sorted, so a name that appears twice
			// is always read from its leftmost column.
			TreeMultimap<String,Integer> headerMap = TreeMultimap.create();
			Map<Integer,ParametricTest> testMap = Maps.newLinkedHashMap();
			int i;
			// This stays 0 until the header row is read and stays 0 if there is no "Tests_Failed"
			// column.
			int minTestCol = 0;
			Set<Integer> skipColumns = Sets.newTreeSet();
			int parts = 0;
			Map<Integer,HardBin> hardBins = Maps.newTreeMap();
			Map<Integer,SoftBin> softBins = Maps.newTreeMap();
			setWaferSort(false);
			
			StdfDataStore sds = null;
			boolean firstRowRead = false;
			Consumer<DataRecord> saver = null;
			for (CSVRecord record : parser) {
				if (firstRowRead) {
					String waferid = getValueOrNull(headerMap,"Waferid",record);
					if (waferid.equals("Test#") || waferid.equals("Test_Name")) {
						// ignore
						continue;
					}
					// Unit, Low_Limit and High_Limit rows are told apart by their Waferid cell,
					// and each updates the tests column by column; columns with no test are
					// ignored.
					if (waferid.equals("Unit")) {
						for (i = minTestCol; i < record.size(); i++) {
							Test test = testMap.get(i);
							String unit = record.get(i);
							if ((test != null) && (unit != null) && (unit.length() > 0)){
								test.setUnit(unit);
							}
						}
						continue;
					} else if (waferid.equals("Low_Limit")) {
						for (i = minTestCol; i < record.size(); i++) {
							Test test = testMap.get(i);
							String lowLimStr = record.get(i);
							// A blank cell clears the limit to null. A cell that is not a number
							// prints a stack trace and leaves whatever limit the test already had.
							if ((test != null) && (lowLimStr != null) && (lowLimStr.length() > 0)) {
								try {
									float value = Float.parseFloat(lowLimStr);
									test.setLowLimit(value);
								} catch (NumberFormatException nfe) {
									nfe.printStackTrace();
								}
							} else if (test != null) {
								test.setLowLimit(null);
							}
						}
						continue;
					} else if (waferid.equals("High_Limit")) {
						for (i = minTestCol; i < record.size(); i++) {
							Test test = testMap.get(i);
							String highLimStr = record.get(i);
							if ((test != null) && (highLimStr != null) && (highLimStr.length() > 0)){
								try {
									float value = Float.parseFloat(highLimStr);
									test.setHighLimit(value);
								} catch (NumberFormatException nfe) {
									nfe.printStackTrace();
								}
							} else if (test != null) {
								test.setHighLimit(null);
							}
						}
						continue;
					}
					int testIndex;
					SimplePartInsertion part;
					Pair<PIR, PRR> partRecords;
					// The part counter is 1-based and counts only real part rows, not the header,
					// unit or limit rows.
					parts++;
					
					String lotId = getValueOrNull(headerMap, "Lot id", record);
					if (lotId == null) {
						lotId = getValueOrNull(headerMap, "Lotid", record);
					}
					
					// Lot-level setup runs when no lot exists yet, which on a fresh reader is the
					// first part row, so lot, program and time values come from that row alone.
					if (lot == null) {
						Program prog = Program.getProgram(getValueOrNull(headerMap, "Program", record), getValueOrNull(headerMap, "Program_Rev", record));
						setProgram(prog);
						makeLot(lotId, 
								getValueOrNull(headerMap, "SubLotid", record),
								getValueOrNull(headerMap,"Waferid",record),
								getValueOrNull(headerMap, "Tester", record),
								getValueOrNull(headerMap, "Operator", record),
								getValueOrNull(headerMap, "Foundry", record),
								getValueOrNull(headerMap, "Package", record),
								getValueOrNull(headerMap, "Process", record),
								getValueOrNull(headerMap, "Device", record));
						logger.info("after makeLot lot is " + lot);
						li.setTestCode(getValueOrNull(headerMap,"Test_Code",record));
						li.setRetestCode(getValueOrNull(headerMap,"rtst_cod",record));
						if (li.getTesterNode() != null) {
							li.getTesterNode().setModel(getValueOrNull(headerMap,"tstr_typ",record));
						}
						li.setUserComment(getValueOrNull(headerMap,"User Text",record));
						// start_t is preferred over "Start Date", and a start time that cannot be
						// parsed leaves the one set by makeLot in place.
						String startText = getValueOrNull(headerMap, "start_t", record);
						if (startText == null) {
							startText = getValueOrNull(headerMap,"Start Date",record);
						}
						Date startTime = extractDate(startText);
						if (startTime != null) {
							li.setStartTime(startTime);
						}
						String finishText = getValueOrNull(headerMap, "finish_t",record);
						if (finishText == null) {
							finishText = getValueOrNull(headerMap, "End Date",record);
						}
						Date finishTime = extractDate(finishText);
						li.setFinishTime(finishTime);

						readEquipmentValues(record, headerMap);

						makeHeadSites(null, null);

						// The output file must exist before the store is built on it. li is then
						// taken back from the store, so the finish time is applied again to that
						// insertion.
						makeOutputFile();
						sds = new StdfDataStore(dataFile);
						dataStore = sds;
						makeHeader();
						li = (StdfLotInsertion) sds.getLotInsertion();
						if (finishTime != null) {
							li.setFinishTime(finishTime);
						}

						// The stream is opened on the generated file and closed in the finally
						// block, after the trailing records have been written.
						outputStream = new BufferedOutputStream(new FileOutputStream(dataFile.getSourceFile()));
						saver = getSaver(outputStream);

						saveRecordRange(saver,0, -1,sds);

					}
					
					String xStr = getValueOrNull(headerMap, "X_Location", record);
					// Short.MIN_VALUE marks a missing coordinate. A value outside
					// the short range throws NumberFormatException out of this method.
					short x = (xStr == null || xStr.isEmpty()) ? Short.MIN_VALUE : Short.parseShort(xStr);
					String yStr = getValueOrNull(headerMap, "Y_Location", record);
					short y = (yStr == null || yStr.isEmpty()) ? Short.MIN_VALUE : Short.parseShort(yStr);
					// Wafer sort is turned on when both coordinates are present, but this does not
					// turn it off; makeLot also turns it on for a non-empty Waferid.
					if (x != Short.MIN_VALUE && y != Short.MIN_VALUE) {
						setWaferSort(true);
					}
					// A missing or non-numeric head or site becomes 1.
					short head = getHeadOrSite(getValueOrNull(headerMap, "Test_Head", record));
					short site = getHeadOrSite(getValueOrNull(headerMap, "Test_Site", record));
					part = makeOnePart(x, y, parts, li, sl, head, site);
					part.setId(getValueOrNull(headerMap, "Partid", record));
					// The bin maps last for the whole file, so every part with the same bin number
					// shares one Bin object.
					part.setHardwareBin(parseBin(getValueOrNull(headerMap, "Hardware_Bin", record),b -> new HardBin(b),hardBins));
					part.setSoftwareBin(parseBin(getValueOrNull(headerMap, "Software_Bin", record),b -> new SoftBin(b),softBins));
					part.setDescription(getValueOrNull(headerMap, "Part Text", record));
					String testTimeStr = getValueOrNull(headerMap,"Test_Time", record);
					// A blank or missing Test_Time becomes 0, while non-numeric text throws
					// NumberFormatException out of this method.
					part.setTestTime(testTimeStr == null || testTimeStr.isEmpty() ? 0 : Long.parseLong(testTimeStr));
					// Name columns are applied after both bins are set, so they override any name
					// taken from the bin cell.
					setBinDescriptions(part, record, headerMap);
					String partPassed = getValueOrNull(headerMap, "Part Passed", record);
					if (partPassed != null) {
						// Only "F" marks a failure; any other value counts as passing, and without
						// the column the part keeps its default state.
						part.setPartFailed(partPassed.equals("F"));
					}
					partRecords = makePart(part);

					// Records go out in STDF part order: the PIR first, then the test results and
					// DTR, and the PRR last.
					saver.accept(partRecords.first);

					// Columns from minTestCol onward are visited, except the PF and DTR columns
					// picked out in the header.
					for (testIndex = minTestCol; testIndex < record.size(); testIndex++) {
						if (skipColumns.contains(testIndex)) {
							continue;
						}
						String value = record.get(testIndex);
						PTR ptr = makePartTest(part, value, testMap.get(testIndex), false);
						if (ptr != null) {
							saver.accept(ptr);
						}
					}
					li.addPartResult(part);

					// TEXT_DAT is preferred over LotNameDTR, and an empty value writes no DTR.
					String textDat = getValueOrNull(headerMap, "TEXT_DAT", record);
					if (textDat == null) {
						textDat = getValueOrNull(headerMap, "LotNameDTR", record);
					}
					if ((textDat != null) && (!textDat.isEmpty())) {
						DTR dtr = new DTR();
						dtr.setText_dat(textDat);
						saver.accept(dtr);
					}
					
					saver.accept(partRecords.second);
				} else {
					// The first row read is always treated as the header, and conversion stops
					// unless it has a Waferid column.
					if (!readFirstRow(record, headerMap, skipColumns, testMap)) {
						logger.info(file.getAbsolutePath() + " is not a csv that can be converted to stdf");
						return null;
					}
					if (!headerMap.containsKey("Waferid")) {
						logger.info(file.getAbsolutePath() + " is not a csv that can be converted to stdf");
						return null;

					}
					firstRowRead = true;
					Collection<Integer> cols = headerMap.get("Tests_Failed");
					if (!cols.isEmpty()) {
						// Tests begin one past the first "Tests_Failed" column, so if that column
						// is at index 12, tests start at 13.
						minTestCol = cols.iterator().next() + 1;
					}
				}
			}
			// A CSV with no part rows has no lot or output file to write
			if (saver == null) {
				return null;
			}
			// The file is kept aside before the field is cleared, so the returned pair still holds
			// it.
			DataFile dfCopy = dataFile;
			// Trailing records go through the same saver while the stream is still open.
			makeTrailingRecords().forEach(saver);
			dataFile = null;
			return new Pair<>(dfCopy,sds);
		} finally {
			// The option forced on at entry is restored and the output stream closed on every path.
			NewOptionsManager.getInstance().setOption("Save All Test Info In Every Record", originalSaveAll);
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Builds a new lot and its insertion, adding a wafer only for a non-empty waferId. It relies
	 * on the program having been set beforehand, and it takes the start time from the startTime
	 * field.
	 */
	public void makeLot(String lotid, String sublotid, String waferId, String tester, String operator,
			String foundry, String pkg, String process, String device) {

		lot = new Lot();
		lot.setIdentifier(lotid);

		logger.info("Make lot with id " + lotid);
		li = new StdfLotInsertion();
		li.setLot(lot);
		li.setSubLotLabel(sublotid);
		if ((waferId != null) && !waferId.isEmpty()) {
			sl = new Wafer(lot, waferId);
			li.getWafers().add(sl);
			setWaferSort(true);
		}
		li.setProgram(program);
		li.setTesterNode(new Equipment(tester));
		li.setOperator(operator);
		li.setStartTime(startTime);
		li.setFoundry(foundry);
		li.setPackage(pkg);
		li.setProcess(process);
		li.setPartType(device);
	}

	/**
	 * For example, "3" gives 3, while null, "A" or a value outside the short range gives 1.
	 */
	private short getHeadOrSite(String value) {
		if (value == null) {
			return 1;
		}
		try {
			return Short.parseShort(value);
		} catch (NumberFormatException nfe) {
			return 1;
		}
	}

	private boolean isDtrColumn(String colName) {
		if (colName == null) {
			return false;
		}
		// Matching is case-insensitive, so "text_dat" is also skipped as a test column.
		if (colName.equalsIgnoreCase("TEXT_DAT") || colName.equalsIgnoreCase("LotNameDTR")) {
			return true;
		}
		return false;
	}

	/**
	 * Because bins are shared, renaming a part's bin here renames it for every other part holding
	 * that bin.
	 */
	private void setBinDescriptions(PartInsertion part, CSVRecord record, Multimap<String, Integer> headerMap) {
		String hbinName = getValueOrNull(headerMap, "Hardware_Bin_Name", record);
		if (hbinName != null && !hbinName.isEmpty()) {
			if (part.getHardwareBin() != null) {
				part.getHardwareBin().setName(hbinName);
			}
		}
		String sbinName = getValueOrNull(headerMap, "Software_Bin_Name", record);
		if (sbinName != null && !sbinName.isEmpty()) {
			if (part.getSoftwareBin() != null) {
				part.getSoftwareBin().setName(sbinName);
			}
		}
	}
	
	/**
	 * Null means only that the column is absent; a present but empty cell comes back as an empty
	 * string, which is why callers check both.
	 */
	private String getValueOrNull(Multimap<String,Integer> headerMap, String key, CSVRecord record) {
		if (headerMap.containsKey(key)) {
			return record.get(headerMap.get(key).iterator().next());
		}
		return null;
	}

	@Override
	public void setWaferSort(boolean b) {
		waferSort = b;		
	}

	/**
	 * Plain integer text is taken as seconds since the epoch, so "120" becomes 120000 ms. Anything
	 * else is tried as a date-time string, and null is returned if both attempts fail.
	 */
	private Date extractDate(String text) {
		try {
			long longValue = Long.parseLong(text);
			// Seconds since epoch
			return new Date(longValue * 1000);  // milliseconds since epoch
		} catch (Exception e) {
			try {
				return StringUtils.parseDateTime(text);
			} catch (Exception e1) {
				return null;
			}
		}
	}

	public void readOneEquipmentValue(CSVRecord record, String field, Multimap<String,Integer> headerMap) {
		try {
			String value = getValueOrNull(headerMap,field,record);
			if ((value != null) && (!value.isEmpty())) {
				// Only non-empty values are stored in the equipment map, keyed by the column name.
				equipment.put(field, value);
			}
		} catch (IllegalArgumentException iae) {
			// ignore
		}
	}

	/**
	 * Reads eight fixed equipment columns; each one that is absent or empty is left out.
	 */
	public void readEquipmentValues(CSVRecord record, Multimap<String,Integer> headerMap) {
		readOneEquipmentValue(record, "cabl_id", headerMap);
		readOneEquipmentValue(record, "card_id", headerMap);
		readOneEquipmentValue(record, "cont_id", headerMap);
		readOneEquipmentValue(record, "dib_id", headerMap);
		readOneEquipmentValue(record, "extr_id", headerMap);
		readOneEquipmentValue(record, "hand_id", headerMap);
		readOneEquipmentValue(record, "lasr_id", headerMap);
		readOneEquipmentValue(record, "load_id", headerMap);
	}

	/**
	 * A cell like "5 Open" gives bin 5 named "Open", and "1" gives bin 1 with no new name. Only
	 * bin number 1 is marked passing. A non-numeric number prints a stack trace and returns null.
	 */
	private <T extends Bin> T parseBin(String binStr, Function<Integer, T> creator, Map<Integer,T> bins) {
		if (binStr == null || binStr.isEmpty()) {
			return null;
		}
		binStr = binStr.trim();
		String desc = "";
		if (binStr.contains(" ")) {
			int firstSpace = binStr.indexOf(" ");
			desc = binStr.substring(firstSpace + 1);
			binStr = binStr.substring(0,firstSpace);
		}
		try {
			T bin = getOrMakeBin(Integer.parseInt(binStr), creator,bins);
			if ((desc != null) && (!desc.isEmpty())) {
				bin.setName(desc);
			}
			bin.setPassing(bin.getNumber().intValue() == 1);
			return bin;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}
	}

	/**
	 * Bins are cached by number, so the creator runs once per distinct number and later calls
	 * return that same object.
	 */
	private static <T extends Bin> T getOrMakeBin(int bin,Function<Integer,T> creator, Map<Integer,T> bins) {
		T b = bins.get(bin);
		if (b == null) {
			b = creator.apply(bin);
			bins.put(bin, b);
		}
		return b;
	}

}
