/*
 * One test result for a part, as text and as a number, and whether it failed.
 */
package spry.model.test;

public interface TestResult {
	String getResultString();

	float getResult();

	boolean isTestFailed();
}
