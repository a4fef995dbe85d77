package spry.model.bin;

/**
 * A bin that parts are sorted into; bins are ordered by number
 */
public abstract class Bin implements Comparable<Bin> {
	private final Integer number;
	private String name;
	private boolean passing;

	protected Bin(int number) {
		this.number = number;
	}

	public Integer getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPassing() {
		return passing;
	}

	public void setPassing(boolean passing) {
		this.passing = passing;
	}

	@Override
	public int compareTo(Bin o) {
		// Orders by number only, ignoring name and passing. Equality is not overridden, so
		// compareTo 0 does not imply equals.
		return number.compareTo(o.number);
	}
}
