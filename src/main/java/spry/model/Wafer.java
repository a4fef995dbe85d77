/*
 * A wafer of a lot, known by an id; both are fixed at construction.
 */
package spry.model;

public class Wafer {
	private final Lot lot;
	private final String id;

	public Wafer(Lot lot, String id) {
		this.lot = lot;
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
