package spry.model;

import java.util.Objects;

/**
 * A test of a program. Two tests are equal when their numbers are equal and their names are
 * equal ignoring case, so tests, results and summaries of two data stores meet in a merge.
 */
public abstract class Test {
	/**
	 * Always set by the constructor. equals calls number.equals without a null check.
	 */
	private final Long number;
	private final String name;
	private String unit;
	/**
	 * Null means no limit. getCpk and makePartTest both check for that.
	 */
	private Float lowLimit;
	private Float highLimit;
	/**
	 * Not part of equality or the hash.
	 */
	private int testOrder;

	protected Test(long number, String name) {
		this.number = number;
		this.name = name;
	}

	public Long getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/** @return the low limit, or null if there is none */
	public Float getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(Float lowLimit) {
		this.lowLimit = lowLimit;
	}

	/** @return the high limit, or null if there is none */
	public Float getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(Float highLimit) {
		this.highLimit = highLimit;
	}

	public void setTestOrder(int testOrder) {
		this.testOrder = testOrder;
	}

	@Override
	public boolean equals(Object o) {
		// The subclass is not compared. Tests of different types with the same number and name are
		// equal.
		if (!(o instanceof Test)) {
			return false;
		}
		Test t = (Test) o;
		return number.equals(t.number) && (name == null ? t.name == null : name.equalsIgnoreCase(t.name));
	}

	@Override
	public int hashCode() {
		// The lowercased name keeps the hash in step with equalsIgnoreCase in equals.
		return Objects.hash(number, name == null ? null : name.toLowerCase());
	}

	@Override
	public String toString() {
		return number + " " + name;
	}
}
