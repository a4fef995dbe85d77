package spry.model.test;

import spry.model.Test;

/**
 * A test that measures a value
 */
public class ParametricTest extends Test {
	/**
	 * A test that yields one value. makeOnePart casts every test to this type when making random
	 * data.
	 */
	public ParametricTest(long number, String name) {
		super(number, name);
	}
}
