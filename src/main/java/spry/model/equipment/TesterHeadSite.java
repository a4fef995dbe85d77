/*
 * Identifies one site on one test head by its two numbers. It is equal by value and hashes the
 * same way, so it serves as a map key, as in BasicSummaryList.
 */
package spry.model.equipment;

import java.util.Objects;

/**
 * A site of a test head
 */
public class TesterHeadSite {
	/**
	 * These are never null because the constructor takes primitive shorts; equals relies on that.
	 */
	private final Short headNumber;
	private final Short siteNumber;

	public TesterHeadSite(short headNumber, short siteNumber) {
		this.headNumber = headNumber;
		this.siteNumber = siteNumber;
	}

	public Short getHeadNumber() {
		return headNumber;
	}

	public Short getSiteNumber() {
		return siteNumber;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TesterHeadSite) && headNumber.equals(((TesterHeadSite) o).headNumber)
				&& siteNumber.equals(((TesterHeadSite) o).siteNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hash(headNumber, siteNumber);
	}
}
