/*
 * Loads one STDF file and checks that its test list can find test 106 when looked up by number
 * alone.
 */
package spry.test;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

import spry.model.DataStore;
import spry.model.DataStoreFactory;
import spry.model.test.TestList;

public class TestNameTests {
	DataStore dataStore;
	
	/**
	 * Returns false on a missing file, a loading exception or OutOfMemoryError, and only a true
	 * result means dataStore was just loaded.
	 */
	private boolean readFile( String inputFileName ) {
		File dataFile = new File( inputFileName );
		if ( !dataFile.exists() ) {
			System.err.println("Non-existent input file " + inputFileName );
			return false;
		}
		try {
			this.dataStore = DataStoreFactory.getInstance().loadDataFile(dataFile);
			return true;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			return false;
		}
		catch ( OutOfMemoryError o ) {
			System.err.println("DataFileConverter ran out of memory reading " + inputFileName );
			return false;
		}
	}
	
	@Test
	public void testUpperCase() {
		// Asserting the load first keeps dataStore from being null below.
		Assert.assertTrue(readFile("c:\\stdf\\vendor_c\\43352B0_E9N30.5C_AutoCHAR_PA32_J43585_sep1.std"));
		TestList testList = this.dataStore.getTestHolder().getTestList();
		// Looks up test 106 by number only, with no name, and checks that it is found.
		Assert.assertNotNull(testList.getTest( 106L, null, spry.model.Test.class, null ));
	}
}
