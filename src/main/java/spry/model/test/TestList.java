package spry.model.test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import spry.model.Test;

public class TestList {
	/**
	 * A plain list: add accepts duplicates, and getTest returns the first match.
	 */
	private final List<Test> tests = new ArrayList<>();

	public List<Test> getTests() {
		return tests;
	}

	public void add(Test test) {
		tests.add(test);
	}

	/**
	 * @param name the name to match ignoring case, or null for any
	 * @param creator makes the test when none is found; may be null
	 * @return the first test of the type and number whose name matches, else the created test
	 * (which is added), else null
	 */
	public Test getTest(Long number, String name, Class<? extends Test> type, Supplier<? extends Test> creator) {
		for (Test test : tests) {
			// Unlike Test.equals, the type must match, and a null name matches any test of that
			// number.
			if (type.isInstance(test) && test.getNumber().equals(number)
					&& ((name == null) || name.equalsIgnoreCase(test.getName()))) {
				return test;
			}
		}
		if (creator == null) {
			return null;
		}
		Test test = creator.get();
		add(test);
		return test;
	}
}
