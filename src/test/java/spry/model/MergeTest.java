/*
 * Tests merging of record-based data stores built from small CSV lots. Each store is made by
 * writing CSV text into a temporary folder, converting it to STDF with
 * CsvToStdfReaderTest.convert, and loading that file through the DataStoreFactory singleton. The
 * tests cover a two-wafer merge, a merge that must throw when the programs differ, and a retest
 * merge that swaps out binned parts.
 */
package spry.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spry.model.bin.HardBin;
import spry.reader.CsvToStdfReaderTest;
import spry.reader.stdf.PCR;
import spry.stdf.StdfDataStoreMerger;

public class MergeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails when the name already exists, so each test passes a given name
	 * at most once.
	 */
	private RecordBasedDataStore load(String name, String text) throws Exception {
		File stdf = CsvToStdfReaderTest.convert(folder.newFile(name), text);
		return DataStoreFactory.getInstance().loadDataFile(stdf);
	}

	private RecordBasedDataStore first() throws Exception {
		return load("w1.csv", CsvToStdfReaderTest.HEAD + CsvToStdfReaderTest.PARTS);
	}

	@Test
	public void mergesTwoWafers() throws Exception {
		RecordBasedDataStore merged = first();
		// Adding "102 F" to the header gives this file a third test column. Its one passing W2
		// part has Vdd 1.4, Idd 6 and F 9, so the merge yields 4 parts, 3 tests and 2 wafers.
		merged.mergeDataStore(load("w2.csv", CsvToStdfReaderTest.HEAD.replace("101 Idd", "101 Idd,102 F")
				+ "L1,W2,p,1,1,0,0,1 PASS,1,P,,0,1.4,6,9\n"), true);
		LotInsertion li = merged.getLotInsertion();
		assertEquals(4, li.getPartResultCount());
		assertEquals(3, li.getTestList().getTests().size());
		assertEquals(2, li.getWafers().size());
		// The Idd mean takes 2 and 4 from W1 (part 2's "x" gives no result) and 6 from W2:
		// (2+4+6)/3 = 4.0.
		assertEquals(4.0, li.getBasicSummaryList().getCombinedSummaries().get(li.getTestList().getTests().get(1)).getMean(), 1e-6);
		byte[] trailing = Arrays.copyOfRange(CsvToStdfReaderTest.typeCodes(merged),
				merged.getRecords().size() - 17, merged.getRecords().size());
		// One file alone ends with four code-23 records (see convertsCsvToStdf). The merged tail
		// has six, yet still only one code-4 record.
		assertArrayEquals(new byte[] { 23, 23, 23, 23, 23, 23, 6, 6, 6, 6, 7, 7, 7, 7, 5, 5, 4 }, trailing);
		assertEquals(1, merged.getTypeCount((byte) 4));
		PCR allSites = (PCR) merged.getRecordByType((byte) 5, 0);
		// Of the four merged parts, only W1 part 2 is marked F, so the good count is 3.
		assertEquals(4, allSites.getPart_cnt());
		assertEquals(3, allSites.getGood_cnt());
	}

	@Test(expected = IllegalArgumentException.class)
	public void differentProgramsDoNotMergeWhenSameProgramOnly() throws Exception {
		// Replacing ",p," only touches the part rows, whose Program field becomes "q".
		first().mergeDataStore(load("q.csv", (CsvToStdfReaderTest.HEAD + CsvToStdfReaderTest.PARTS).replace(",p,", ",q,")), true);
	}

	@Test
	public void retestReplacesRetestBinParts() throws Exception {
		// A retest of part 2 at (1,0), now failing into hardware bin 2.
		RecordBasedDataStore retest = load("rt.csv", CsvToStdfReaderTest.HEAD + "L1,W1,p,1,2,1,0,2 FAIL,2,F,,0,1.3,3\n");
		LotInsertion li = StdfDataStoreMerger.mergeRetest(Arrays.asList(first(), retest),
				new TreeSet<>(Collections.singleton(new HardBin(5))), true).getLotInsertion();
		// Part 2 was in bin 5, which is in the retest set, so its retest replaces it rather than
		// adding a part. The failed count stays 1, and the retest part comes third in the part
		// list.
		assertEquals(3, li.getTestCount());
		assertEquals(1, li.getFailedPartCount());
		assertEquals(2, li.getParts().get(2).getHardwareBin().getNumber().intValue());
	}
}
