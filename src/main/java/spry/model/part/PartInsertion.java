/*
 * Holds one tested part: its id, place on the wafer, hard and soft bins, head site, test time,
 * failed flag and results by test. Subclasses fill the protected fields. The getters hand back the
 * live results map, which keeps insertion order and finds keys by Test equality, that is, by
 * number plus a case-insensitive name.
 */
package spry.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import spry.model.Test;
import spry.model.Wafer;
import spry.model.bin.HardBin;
import spry.model.bin.SoftBin;
import spry.model.equipment.TesterHeadSite;
import spry.model.test.TestResult;

/**
 * One part tested once: its place, bins and results
 */
public abstract class PartInsertion {
	protected String id;
	/**
	 * Short.MIN_VALUE marks a place that was never set; PRR copies it unchanged.
	 */
	protected short xLocation = Short.MIN_VALUE;
	protected short yLocation = Short.MIN_VALUE;
	protected HardBin hardwareBin;
	protected SoftBin softwareBin;
	protected Wafer wafer;
	protected TesterHeadSite headSite;
	protected String description;
	protected long testTime;
	protected boolean partFailed;
	protected final Map<Test, TestResult> results = new LinkedHashMap<>();

	public String getId() {
		return id;
	}

	public short getXLocation() {
		return xLocation;
	}

	public short getYLocation() {
		return yLocation;
	}

	public HardBin getHardwareBin() {
		return hardwareBin;
	}

	public SoftBin getSoftwareBin() {
		return softwareBin;
	}

	public Wafer getWafer() {
		return wafer;
	}

	public TesterHeadSite getHeadSite() {
		return headSite;
	}

	public String getDescription() {
		return description;
	}

	public long getTestTime() {
		return testTime;
	}

	public boolean isPartFailed() {
		return partFailed;
	}

	public TestResult getResultForTest(Test test) {
		// Returns null when the part has no result for an equal test.
		return results.get(test);
	}

	public Map<Test, TestResult> getResults() {
		return results;
	}
}
