/*
 * A lot known only by its identifier, which is also its text form.
 */
package spry.model;

public class Lot {
	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String toString() {
		return identifier;
	}
}
