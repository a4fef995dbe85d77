/*
 * A piece of equipment with a name fixed at construction and a model that can be set later.
 */
package spry.model.equipment;

public class Equipment {
	private final String name;
	private String model;

	public Equipment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
