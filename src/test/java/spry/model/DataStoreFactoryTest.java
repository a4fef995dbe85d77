/*
 * Checks that a file converted from CSV loads back through DataStoreFactory with the same lot,
 * tests, parts and statistics, whether plain or gzipped. Also checks that a file not opening with
 * a FAR is rejected, and how TestList finds or makes tests.
 */
package spry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spry.model.part.PartInsertion;
import spry.model.test.ParametricTest;
import spry.model.test.TestList;
import spry.reader.CsvToStdfReaderTest;

public class DataStoreFactoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsConvertedFilePlainAndGzip() throws Exception {
		File stdf = CsvToStdfReaderTest.convert(folder.newFile("a.csv"),
				CsvToStdfReaderTest.HEAD + CsvToStdfReaderTest.PARTS);
		// The .gz suffix is what makes the reader wrap the stream in a GZIPInputStream.
		File gz = folder.newFile("a.stdf.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			Files.copy(stdf.toPath(), out);
		}
		for (File file : new File[] { stdf, gz }) {
			LotInsertion li = DataStoreFactory.getInstance().loadDataFile(file).getLotInsertion();
			assertEquals("L1", li.getLot().getIdentifier());
			assertSame(Program.getProgram("p", "1"), li.getProgram());
			List<spry.model.Test> tests = li.getTestList().getTests();
			spry.model.Test vdd = tests.get(0);
			spry.model.Test idd = tests.get(1);
			assertEquals("101 Idd", idd.toString());
			assertEquals("mA", idd.getUnit());
			assertEquals(0f, idd.getLowLimit(), 0);
			// Idd has only a low limit, so no high limit was set on the test.
			assertNull(idd.getHighLimit());
			PartInsertion part = li.getParts().get(1);
			assertEquals("2", part.getId());
			assertEquals(1, part.getXLocation());
			assertEquals("W1", part.getWafer().getId());
			assertEquals(5, part.getHardwareBin().getNumber().intValue());
			assertEquals("RT", part.getHardwareBin().getName());
			assertTrue(part.isPartFailed());
			assertEquals("1.6", part.getResultForTest(vdd).getResultString());
			assertTrue(part.getResultForTest(vdd).isTestFailed());
			assertFalse(li.getParts().get(0).getResultForTest(vdd).isTestFailed());
			assertNull(part.getResultForTest(idd));
			// Vdd 1.2 and 1.6 within 1 to 1.5; Idd 2 and 4 with a low limit only
			assertEquals(0.1 / (3 * Math.sqrt(0.08)), li.getBasicSummaryList().getCombinedSummaries().get(vdd).getCpk(), 1e-5);
			// With two values the variance is the sample variance. Vdd has mean 1.4, which lies
			// 0.1 from the 1.5 limit, and variance (0.04 + 0.04) / 1 = 0.08. Idd has mean 3, which
			// lies 3 above its low limit of 0, and variance (1 + 1) / 1 = 2.
			assertEquals(3 / (3 * Math.sqrt(2)), li.getBasicSummaryList().getCombinedSummaries().get(idd).getCpk(), 1e-5);
		}
	}

	@Test(expected = IOException.class)
	public void fileNotStartingWithFarFails() throws Exception {
		File file = folder.newFile("pir.stdf");
		// The type bytes 5 and 10 are not the 0 and 10 of a FAR, so read throws before any body is
		// used.
		Files.write(file.toPath(), new byte[] { 2, 0, 5, 10, 1, 1 });
		DataStoreFactory.getInstance().loadDataFile(file);
	}

	@Test
	public void findsTests() {
		TestList list = new TestList();
		list.add(new ParametricTest(106, "Vdd"));
		assertEquals("Vdd", list.getTest(106L, null, spry.model.Test.class, null).getName());
		// The text matches "Vdd" despite the different case, and a null text matches on number
		// alone.
		assertEquals("Vdd", list.getTest(106L, "VDD", ParametricTest.class, null).getName());
		// The same number with different text finds nothing.
		assertNull(list.getTest(106L, "Idd", spry.model.Test.class, null));
		assertNull(list.getTest(107L, null, spry.model.Test.class, null));
		// With no match the supplier's test is made and kept, so the next lookup by number returns
		// that same object.
		spry.model.Test made = list.getTest(107L, "Idd", spry.model.Test.class, () -> new ParametricTest(107, "Idd"));
		assertSame(made, list.getTest(107L, null, spry.model.Test.class, null));
	}
}
