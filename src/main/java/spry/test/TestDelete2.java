/*
 * Loads one STDF file through DataStoreFactory and prints, for each lot insertion, its program,
 * every test's limits with the combined mean and Cpk, and each part's location, bins and per-test
 * results. The test only asserts that the file exists and loads; everything else is console
 * output, and any exception ends in Assert.fail.
 */
package spry.test;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import spry.model.BasicSummary;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.RecordBasedDataStore;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;
import spry.model.test.TestResult;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfReader;

public class TestDelete2 {
	private RecordBasedDataStore dataStore;
	
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * Returns null when the file is missing, when loading throws, or when the JVM runs out of
	 * memory; otherwise it also keeps the result in dataStore.
	 */
	private RecordBasedDataStore readFile( String inputFileName ) {
		File dataFile = new File( inputFileName );
		if ( dataFile.exists() ) {
			try {
				this.dataStore = DataStoreFactory.getInstance().loadDataFile(dataFile);
				return this.dataStore;
			}
			catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}
			catch ( OutOfMemoryError o ) {
				System.err.println("DataStoreFactory ran out of memory reading " + inputFileName );
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	@Test
	public void testUseDataStore() {
		try {
            StdfReader.setApiKey(BigInteger.ZERO);
			File input = new File("/users/testuser/stdf/vendor_a/lot_sample_01.stdf");
			Assert.assertTrue( input.exists() );
			StdfDataStore dataStore = (StdfDataStore)DataStoreFactory.getInstance().loadDataFile(input);
			Assert.assertNotNull(dataStore);
		    List<LotInsertion> lots = dataStore.getLotInsertions();
		    for ( LotInsertion lot : lots ) {
		    	System.out.format("Lot %s tested with program %s\nTests:\n", lot.getLot(), lot.getProgram() );
		    	Map<spry.model.Test, BasicSummary<TesterHeadSite>> summaries = lot.getBasicSummaryList().getCombinedSummaries();
		    	List<spry.model.Test> allTests = lot.getTestList().getTests();
		    	for ( spry.model.Test test : lot.getTestList().getTests() ) {
		    		// If a test has no combined summary, get returns null and getMean throws
		    		// NullPointerException, which the outer catch turns into a failure.
		    		BasicSummary combinedSummary = summaries.get(test);
		    		System.out.format(
		    			"Test number %d name %s low limit %f high limit %f mean %f cpk %f\n",
		    			test.getNumber(), test.getName(), test.getLowLimit(), test.getHighLimit(), 
		    			combinedSummary.getMean(), combinedSummary.getCpk()
					);
		    	}
		    	for ( PartInsertion pi : lot.getPartResultHolder().getParts() ) {
		    		// Parts without a wafer print an empty prefix instead of a wafer label.
		    		String waferStr = pi.getWafer() == null ? "" : "Wafer " + pi.getWafer().getId();
		    		System.out.format(
		    			"\t%s Part %s x_coord %d y_coord %d soft bin %d hard bin %d\n",
		    			waferStr, pi.getId(), pi.getXLocation(), pi.getYLocation(), pi.getSoftwareBin().getNumber(), pi.getHardwareBin().getNumber()
		    		);
		    		// allTests is fetched once per lot and reused for every part, and tests with
		    		// no result for this part are skipped.
		    		for ( spry.model.Test test : allTests ) {
		    			TestResult tr = pi.getResultForTest(test);
		    			if ( tr != null ) {
		    				System.out.format("\t\tTest: %s result: %s\n", test.toString(), tr.getResultString());
		    			}
		    		}
		    	}
		    }

			
		} catch ( Exception e ) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}
	

}
