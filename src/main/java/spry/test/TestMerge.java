/*
 * Exercises StdfDataStoreMerger and DataStore.mergeDataStore on STDF files loaded from fixed local
 * paths. readFile loads each file through DataStoreFactory and returns null on any failure, so
 * every test asserts non-null before merging. testRetest prints tested and failed part counts
 * before and after a retest merge. The same-program test checks exact record counts after merging
 * one wafer file into another.
 */
package spry.test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

import spry.model.DataStore;
import spry.model.DataStoreFactory;
import spry.model.LotInsertion;
import spry.model.RecordBasedDataStore;
import spry.model.bin.HardBin;
import spry.reader.stdf.PCR;
import spry.reader.stdf.StdfReader;
import spry.stdf.StdfDataStoreMerger;

public class TestMerge {
    private RecordBasedDataStore dataStore;
    
    /**
     * Reports a missing file on stderr and returns null; loading exceptions and OutOfMemoryError
     * also yield null, the latter with a message naming the file.
     */
    private RecordBasedDataStore readFile( String inputFileName ) {
        File dataFile = new File( inputFileName );
        if ( ! dataFile.exists() ) {
            System.err.println("Non-existent input file " + inputFileName );
            return null;
        }
            
        try {
            this.dataStore = DataStoreFactory.getInstance().loadDataFile(dataFile);
            return this.dataStore;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
        catch ( OutOfMemoryError o ) {
            System.err.println("DataFileConverter ran out of memory reading " + inputFileName );
            return null;
        }
    }

    @Test
    public void testRetest() {
        StdfReader.setApiKey(BigInteger.ZERO);
        RecordBasedDataStore ds1 = readFile("c:\\stdf\\vendor_b\\new_prog\\copy_081821_OTP_3rd_980ea_HANDLER_RUN_FT.std_1");
        Assert.assertNotNull(ds1);
        System.out.println("FT:");
        for ( LotInsertion li : ds1.getLotInsertions() ) {
            System.out.format("Tested %d failed: %d\n", li.getTestCount(), li.getFailedPartCount());
        }
        RecordBasedDataStore ds2 = readFile("c:\\stdf\\vendor_b\\new_prog\\081821_OTP_3rd_980ea_HANDLER_RUN_FT_RT.std_1");
        Assert.assertNotNull(ds2);
        System.out.println("FT_RT:");
        for ( LotInsertion li : ds2.getLotInsertions() ) {
            System.out.format("Tested %d failed: %d\n", li.getTestCount(), li.getFailedPartCount());
        }
        
        HardBin hb5 = new HardBin(5);
        // A TreeSet orders its elements, so HardBin must be comparable for add to work.
        Set<HardBin> retestBins = Sets.newTreeSet();
        retestBins.add(hb5);
        // The list keeps ds1 before ds2, and hard bin 5 is the only entry in the retest set.
        RecordBasedDataStore merged = StdfDataStoreMerger.mergeRetest(ImmutableList.of(ds1, ds2), retestBins, true);
        System.out.println("Merged:");
        for ( LotInsertion li : merged.getLotInsertions() ) {
            System.out.format("Tested %d failed: %d\n", li.getTestCount(), li.getFailedPartCount());
        }
    }

	@Test
	public void TestMergeDiffProgram() {
    	DataStore ds1 = readFile("c:\\users\\testuser\\DropBox\\stdf\\vendor_d\\w02.std");
		Assert.assertNotNull(ds1);
		DataStore ds2 = readFile("c:\\users\\testuser\\DropBox\\stdf\\vendor_d\\wf14.std.gz");
		Assert.assertNotNull(ds2);

		// Merges ds2 into ds1; with no assertions, the test passes as long as the merge does not
		// throw.
		ds1.mergeDataStore(ds2, false);
	}

	@Test
	public void TestMergeSameSTProgram() {
    	RecordBasedDataStore ds1 = readFile("c:\\users\\testuser\\DropBox\\stdf\\vendor_d\\w02.std");
		Assert.assertNotNull(ds1);
		RecordBasedDataStore ds2 = readFile("c:\\users\\testuser\\DropBox\\stdf\\vendor_d\\w03.std");
		Assert.assertNotNull(ds2);

		ds1.mergeDataStore(ds2, false);
        
        // record type codes: 23 TSR, 5 PCR, 6 HBR, 7 SBR, 4 MRR
        Assert.assertEquals("merged part count", 78, ds1.getPartResultHolder().getPartResultCount());
        Assert.assertEquals( "merged test count", 204, ds1.getTestHolder().getTestList().getTests().size() );
        Assert.assertEquals( "TSR count", 408, ds1.getTypeCount((byte) 23) );
        Assert.assertEquals( "PCR count", 2, ds1.getTypeCount((byte) 5) );
        // The first PCR is for all sites, the second for the one site.
        PCR pcr1 = (PCR) ds1.getRecordByType((byte) 5, 0);
        Assert.assertEquals( "all site pcr test count", 78, pcr1.getPart_cnt() );
        PCR pcr2 = (PCR) ds1.getRecordByType((byte) 5, 1);
        Assert.assertEquals( "one site pcr test count", 78, pcr2.getPart_cnt() );
        // Of the 78 parts counted by the one-site PCR, 42 must be good.
        Assert.assertEquals( "one site passing", 42, pcr2.getGood_cnt() );
        Assert.assertEquals( "HBR count", 10, ds1.getTypeCount((byte) 6) );
        Assert.assertEquals( "SBR count", 2, ds1.getTypeCount((byte) 7) );
        Assert.assertEquals( "MRR count", 1, ds1.getTypeCount((byte) 4) );

        try {
            // Opening the stream creates or empties w02w03.std, and it is closed without any bytes
            // written.
            OutputStream os = new BufferedOutputStream(new FileOutputStream( "c:\\users\\testuser\\DropBox\\stdf\\vendor_d\\w02w03.std"));
			os.close();
        } catch ( IOException i ) {
            i.printStackTrace();
            Assert.fail("Fail on IOException");
        }
	}
	
}
