/*
 * Tests CsvToStdfReader.generateFromCsv, which turns CSV text into an STDF file and returns a pair
 * of data file and data store. The static helpers and the HEAD and PARTS fixtures are also used by
 * MergeTest. The tests check the file's first bytes, the record type codes after reloading it, the
 * lot model, part text and bare-number test headers, and null results for unusable CSVs.
 */
package spry.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.model.DataStore;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.RecordBasedDataStore;
import spry.reader.stdf.StdfDataStore;
import spry.util.NewOptionsManager;
import spry.util.Pair;

public class CsvToStdfReaderTest {
	/** header, then the Unit, Low_Limit and High_Limit rows: Vdd 1 to 1.5 V, Idd from 0 mA */
	public static final String HEAD = "Lotid,Waferid,Program,Program_Rev,Partid,X_Location,Y_Location,Hardware_Bin,"
			+ "Software_Bin,Part Passed,TEXT_DAT,Tests_Failed,100 Vdd,101 Idd\n,Unit,,,,,,,,,,,V,mA\n"
			+ ",Low_Limit,,,,,,,,,,,1,0\n,High_Limit,,,,,,,,,,,1.5,\n";
	/** three parts of wafer W1; part 2 fails into bin 5, with a DTR and no Idd result; part 3 has no Vdd */
	public static final String PARTS = "L1,W1,p,1,1,0,0,1 PASS,1,P,,0,1.2,2\nL1,W1,p,1,2,1,0,5 RT,5,F,note,1,1.6,x\n"
			+ "L1,W1,p,1,3,2,0,1 PASS,1,P,,0,,4\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes the CSV text and converts it into the folder of the CSV */
	static Pair<DataFile, DataStore> generate(File csv, String text) throws IOException {
		Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Returns null when the CSV gives nothing to convert, as the last test shows.
		return CsvToStdfReader.generateFromCsv(csv, csv.getParentFile());
	}

	/** @return the STDF file converted from the CSV text, in the folder of the CSV */
	public static File convert(File csv, String text) throws IOException {
		// A null pair from generate ends here in a NullPointerException, so only convertible text
		// may be passed.
		return generate(csv, text).first.getSourceFile();
	}

	@Test
	public void convertsCsvToStdf() throws Exception {
		// The second member is the in-memory store from conversion; it is checked below against
		// the same lot.
		StdfDataStore store = (StdfDataStore) generate(folder.newFile("csvlot.csv"), HEAD + PARTS).second;
		// The STDF file takes the CSV's base name with the .stdf extension.
		File stdf = new File(folder.getRoot(), "csvlot.stdf");
		// FAR: length 2, type 0, sub 10, CPU_TYP 2 (little-endian), STDF_VER 4
		assertArrayEquals(new byte[] { 2, 0, 0, 10, 2, 4 }, Arrays.copyOf(Files.readAllBytes(stdf.toPath()), 6));
		RecordBasedDataStore loaded = DataStoreFactory.getInstance().loadDataFile(stdf);
		// Between each code-21 and code-22 pair, part 1 has two code-24 records and part 2 has one
		// code-24 plus a code-31. Part 3 has one code-24, matching its two, one and one readable
		// results.
		assertArrayEquals(new byte[] { 1, 3, 12, 18, 21, 24, 24, 22, 21, 24, 31, 22, 21, 24, 22, 19, 23, 23, 23, 23, 6, 6, 6,
				6, 7, 7, 7, 7, 5, 5, 4 }, typeCodes(loaded));

		LotInsertion li = store.getLotInsertion();
		assertEquals("L1", li.getLot().getIdentifier());
		assertEquals("p", li.getProgram().getName());
		assertEquals("W1", li.getWafers().get(0).getId());
		assertEquals(3, li.getPartResultCount());
		spry.model.Test vdd = li.getTestList().getTests().get(0);
		assertEquals("V", vdd.getUnit());
		// 1.5 comes from the High_Limit row; the Idd high limit there is blank.
		assertEquals(1.5f, vdd.getHighLimit(), 0);
		// Vdd has only 1.2 and 1.6, since part 3 leaves it empty: (1.2+1.6)/2 = 1.4. The 1.6 above
		// the high limit still counts.
		assertEquals(1.4, li.getBasicSummaryList().getCombinedSummaries().get(vdd).getMean(), 1e-6);
		assertEquals(4, store.getTypeCount((byte) 23));
		assertEquals(1, store.getTypeCount((byte) 4));
	}

	/**
	 * The array holds one code per record, in the order getRecords iterates.
	 */
	public static byte[] typeCodes(RecordBasedDataStore store) {
		byte[] codes = new byte[store.getRecords().size()];
		int i = 0;
		for (DataRecord record : store.getRecords()) {
			codes[i++] = record.getTypeCode();
		}
		return codes;
	}

	@Test
	public void partTextIsKeptAndBareNumberTestBeforePfColumnIsRead() throws Exception {
		// Header "7" has no name and is followed by a "PF7" column, yet it is still read as test
		// number 7. "Part Text" becomes the part description.
		File stdf = convert(folder.newFile("text.csv"), "Lotid,Waferid,Part Text,Tests_Failed,7,PF7\nL1,W1,edge die,0,1.5,P\n");
		LotInsertion li = DataStoreFactory.getInstance().loadDataFile(stdf).getLotInsertion();
		assertEquals("edge die", li.getParts().get(0).getDescription());
		assertEquals(7L, (long) li.getTestList().getTests().get(0).getNumber());
	}

	@Test
	public void csvWithoutWaferidOrPartsIsNotConvertedAndOptionIsRestored() throws Exception {
		// The first CSV has a header but no part rows; the second has no Waferid column. Both
		// conversions give null.
		assertNull(generate(folder.newFile("noparts.csv"), "Lotid,Waferid,Tests_Failed,100 Vdd\n"));
		assertNull(generate(folder.newFile("nowafer.csv"), "Lotid,Tests_Failed,100 Vdd\nL1,0,1\n"));
		// Even after these null returns, the option must read false.
		assertFalse(NewOptionsManager.getInstance().optionIsTrue("Save All Test Info In Every Record"));
	}
}
