/*
 * Loads a.stdf from the working directory and walks its lot insertions, printing each test's
 * limits with the combined mean and Cpk, and each part's coordinates and bins. It asserts only
 * that the file exists and loads as an StdfDataStore; any exception, including a failed cast,
 * becomes Assert.fail.
 */
package spry.test;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import spry.model.BasicSummary;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;
import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfReader;

public class TestStdfDataStore {

	@Test
	public void testUseDataStore() {
		try {
            StdfReader.setApiKey(BigInteger.ZERO);
			// A relative path, so it resolves against the directory the tests run from.
			File input = new File("a.stdf");
			Assert.assertTrue( input.exists() );
			StdfDataStore dataStore = (StdfDataStore)DataStoreFactory.getInstance().loadDataFile(input);
			Assert.assertNotNull(dataStore);
		    List<LotInsertion> lots = dataStore.getLotInsertions();
		    for ( LotInsertion lot : lots ) {
		    	System.out.format("Lot %s tested with program %s\nTests:\n", lot.getLot(), lot.getProgram() );
		    	Map<spry.model.Test, BasicSummary<TesterHeadSite>> summaries = lot.getBasicSummaryList().getCombinedSummaries();
		    	List<spry.model.Test> allTests = lot.getTestList().getTests();
		    	for ( spry.model.Test test : lot.getTestList().getTests() ) {
		    		BasicSummary combinedSummary = summaries.get(test);
		    		System.out.format(
		    			"Test number %d name %s low limit %f high limit %f mean %f cpk %f\n",
		    			test.getNumber(), test.getName(), test.getLowLimit(), test.getHighLimit(), 
		    			combinedSummary.getMean(), combinedSummary.getCpk()
					);
		    	}
		    	for ( PartInsertion pi : lot.getPartResultHolder().getParts() ) {
		    		System.out.format(
		    			"\tPart %s x_coord %d y_coord %d soft bin %d hard bin %d\n",
		    			pi.getId(), pi.getXLocation(), pi.getYLocation(), pi.getSoftwareBin().getNumber(), pi.getHardwareBin().getNumber()
		    		);
		    		for ( spry.model.Test test : allTests ) {
		    			// Each result is looked up and discarded, so getResultForTest runs for
		    			// every test on every part without printing anything.
		    			pi.getResultForTest(test);
		    		}
		    	}
		    }

			
		} catch ( Exception e ) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}
	
}
