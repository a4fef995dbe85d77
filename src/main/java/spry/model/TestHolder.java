/*
 * Gives access to a test list; LotInsertion implements it.
 */
package spry.model;

import spry.model.test.TestList;

public interface TestHolder {
	TestList getTestList();
}
