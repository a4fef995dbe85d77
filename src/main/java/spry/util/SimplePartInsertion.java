/*
 * Lets a reader or generator fill in a part insertion one field at a time. Each setter writes a
 * field of PartInsertion, and setResultForTest adds to its results keyed by test. StdfReader sets
 * the head and site at the PIR, the results at each PTR and the rest at the PRR.
 */
package spry.util;

import spry.model.Test;
import spry.model.Wafer;
import spry.model.bin.HardBin;
import spry.model.bin.SoftBin;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.PartInsertion;
import spry.model.test.TestResult;

/**
 * A part insertion that is filled in as it is read or made
 */
public class SimplePartInsertion extends PartInsertion {
	public void setId(String id) {
		this.id = id;
	}

	public void setXLocation(short xLocation) {
		this.xLocation = xLocation;
	}

	public void setYLocation(short yLocation) {
		this.yLocation = yLocation;
	}

	public void setHardwareBin(HardBin hardwareBin) {
		this.hardwareBin = hardwareBin;
	}

	public void setSoftwareBin(SoftBin softwareBin) {
		this.softwareBin = softwareBin;
	}

	public void setWafer(Wafer wafer) {
		this.wafer = wafer;
	}

	public void setHeadSite(TesterHeadSite headSite) {
		this.headSite = headSite;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public void setPartFailed(boolean partFailed) {
		this.partFailed = partFailed;
	}

	/**
	 * StdfReader passes the PTR record itself as the result.
	 */
	public void setResultForTest(Test test, TestResult result) {
		results.put(test, result);
	}
}
