/*
 * Generates synthetic STDF files with DataGenerator into a generated folder under the user's home
 * directory, and checks that each file is written. Each test first sets up the shared generator
 * with the wafer sort flag and the die-area coordinates. It then calls makeFile, which sets the
 * program, output file and lot before createData, so those settings must already be in place. The
 * one annotated test writes 25 wafer files that all share one random lot id.
 */
package spry.test;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import spry.model.Program;
import spry.util.DataGenerator;

public class DataGeneratorTest {
	DataGenerator generator;
	/**
	 * Built from user.home, so the output location follows the account that runs the tests.
	 */
	File dir = new File( System.getProperty("user.home"), "/stdf/generated" );
	
	@Before
	public void setUp() throws Exception {
		// A fresh generator before each test keeps settings from one test from carrying into the
		// next.
		this.generator = new DataGenerator();
		System.out.println(this.dir.getAbsolutePath());
		if ( ! this.dir.exists() ) {
			// mkdirs also creates ~/stdf when it is absent.
			this.dir.mkdirs();
		}
	}

	@After
	public void tearDown() throws Exception {
	}
	
	/**
	 * Every file is generated for Program.getProgram("demoprog", "1"), and the assertion fails the
	 * calling test when createData leaves no file at f.
	 */
	private void makeFile( File f, String lotid, String sublot ) throws IOException {
        this.generator.setProgram(Program.getProgram("demoprog", "1"));
		this.generator.setOutputFile( f );
		this.generator.setLotid(lotid, sublot);
		this.generator.createData();
		Assert.assertTrue(f.getAbsolutePath() + " exists", f.exists());
		System.out.println(f.getAbsolutePath());
	}
	
	public void TestCreateFtFile() {
		try {
			for ( int x = 0; x < 1; x++ ) {
				File f = File.createTempFile("ftest", ".stdf", this.dir);
				this.generator.setWaferSort( false );
                
                // these define an oval for the gross die area
                short [][] xy = new short[10][3];
                short [] points = { 5, 7, 9, 10, 11, 11, 10, 9, 7, 5 };
                // Each row holds an x value and a y range centred on 9. For example, p = 5 at x =
                // 1 gives dev 2 and topAdd 1, so y runs from 7 to 12, while p = 10 at x = 4 gives
                // dev 5 and topAdd 0, so y runs from 4 to 14.
                for ( short xVal = 0; xVal < 10; xVal++ ) {
                    xy[xVal][0] = (short)(xVal + 1);
                    short p = points[xVal];
                    short dev = (short) ( p / 2 );
                    short topAdd = (short) (p % 2);
                    xy[xVal][1] = (short) (9 - dev);
                    xy[xVal][2] = (short) (9 + dev + topAdd);
                }
                this.generator.setXyVals( xy );
				this.makeFile(f, null, null);
			}
        }
        catch ( Throwable t ) {
            t.printStackTrace();
			Assert.fail("Exception " + t.toString());
		}
	}

	public void TestCreateWaferFile( String lotid, int waferId ) {
		try {
			for ( int x = 0; x < 1; x++ ) {
				File f = File.createTempFile("wafer", ".stdf", this.dir);
				this.generator.setWaferSort( true );

	            // these define an oval for the gross die area
                // set x and y limits
                short [][] xy = new short[10][3];
                short [] points = { 5, 7, 9, 10, 11, 11, 10, 9, 7, 5 };
                for ( short xVal = 0; xVal < 10; xVal++ ) {
                    xy[xVal][0] = (short)(xVal + 1);
                    short p = points[xVal];
                    short dev = (short) ( p / 2 );
                    short topAdd = (short) (p % 2);
                    xy[xVal][1] = (short) (9 - dev);
                    xy[xVal][2] = (short) (9 + dev + topAdd);
                }
                this.generator.setXyVals( xy );

				// The wafer id becomes the sublot string, so wafer 3 is passed as "3".
				this.makeFile(f, lotid, Integer.toString(waferId));
			}
        }
        catch ( Throwable t ) {
            t.printStackTrace();
			Assert.fail("Exception " + t.toString());
		}
	}

    @Test
    public void testCreateManyFiles() {
        int count = 25;
        String lotid = DataGenerator.randomString(5, 15);
        for ( int i = 0; i < count; i++ ) {
            this.TestCreateWaferFile(lotid, i + 1);
        }
    }
}
