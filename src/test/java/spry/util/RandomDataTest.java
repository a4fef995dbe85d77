/*
 * Tests DataGenerator by generating STDF files over an oval die map into temporary files and
 * loading them back. In wafer-sort runs every part must lie inside the map, carry five results,
 * and be binned 1 if it passes and 2 if it fails. In the final-test run the lot id is random, with
 * no wafer and no locations. A separate test samples randomString.
 */
package spry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.Program;
import spry.model.RecordBasedDataStore;
import spry.model.part.PartInsertion;
import spry.reader.stdf.PCR;

public class RandomDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the oval die map of spry.test.DataGeneratorTest: 84 dies */
	private static short[][] oval() {
		// Dies per column; the counts sum to 84.
		short[] points = { 5, 7, 9, 10, 11, 11, 10, 9, 7, 5 };
		short[][] xy = new short[10][];
		for (short x = 0; x < 10; x++) {
			// Each entry is {x, first y, end y exclusive} and spans points[x] rows around 9. For
			// example, 5 gives 9-2=7 up to 9+2+1=12, which is rows 7 to 11.
			xy[x] = new short[] { (short) (x + 1), (short) (9 - points[x] / 2), (short) (9 + points[x] / 2 + points[x] % 2) };
		}
		return xy;
	}

	private RecordBasedDataStore generate(boolean waferSort, String lotid, String sublot) throws Exception {
		DataGenerator generator = new DataGenerator();
		// A new, uniquely named file for each call, so one test can generate several files.
		File file = folder.newFile();
		generator.setProgram(Program.getProgram("demoprog", "1"));
		generator.setOutputFile(file);
		// The null lot id and sublot used below lead to a random lot id.
		generator.setLotid(lotid, sublot);
		generator.setWaferSort(waferSort);
		generator.setXyVals(oval());
		generator.createData();
		return DataStoreFactory.getInstance().loadDataFile(file);
	}

	@Test
	public void generatesWaferAndFinalTestFiles() throws Exception {
		int failed = 0;
		for (int wafer = 1; wafer <= 3; wafer++) {
			RecordBasedDataStore store = generate(true, "LOTX", Integer.toString(wafer));
			LotInsertion li = store.getLotInsertion();
			assertEquals("LOTX", li.getLot().getIdentifier());
			assertEquals(Integer.toString(wafer), li.getWafers().get(0).getId());
			assertEquals("demoprog", li.getProgram().getName());
			assertEquals(84, li.getPartResultCount());
			for (PartInsertion part : li.getParts()) {
				// Index 0 of the map is column x=1, hence the minus one.
				short[] column = oval()[part.getXLocation() - 1];
				assertTrue(column[1] <= part.getYLocation() && part.getYLocation() < column[2]);
				assertEquals(5, part.getResults().size());
				assertEquals(part.isPartFailed() ? 2 : 1, part.getHardwareBin().getNumber().intValue());
			}
			failed += li.getFailedPartCount();
			// The first code-5 PCR's good count must equal the parts that did not fail.
			assertEquals(84 - li.getFailedPartCount(), ((PCR) store.getRecordByType((byte) 5, 0)).getGood_cnt());
		}
		// Over 3 × 84 = 252 random parts, at least one must fail and at least one pass.
		assertTrue(failed > 0 && failed < 3 * 84);

		LotInsertion ft = generate(false, null, null).getLotInsertion();
		assertTrue(ft.getLot().getIdentifier().matches("[A-Z0-9]{5,15}"));
		assertTrue(ft.getWafers().isEmpty());
		assertEquals(84, ft.getPartResultCount());
		// Final-test parts carry Short.MIN_VALUE instead of an X coordinate.
		assertEquals(Short.MIN_VALUE, ft.getParts().get(0).getXLocation());
		assertNull(ft.getParts().get(0).getWafer());
	}

	@Test
	public void randomStringHasLettersAndDigitsOfLengthInRange() {
		// 50 draws, each checked for uppercase letters and digits only and a length of 5 to 15.
		for (int i = 0; i < 50; i++) {
			assertTrue(DataGenerator.randomString(5, 15).matches("[A-Z0-9]{5,15}"));
		}
	}
}
