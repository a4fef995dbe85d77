/*
 * Interns test programs: getProgram returns one shared instance per name and revision pair.
 * Because of this, programs can be compared by identity, as DataStore's merge does with !=.
 */
package spry.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A test program; one shared instance per name and revision
 */
public class Program {
	private static final Map<List<String>, Program> programs = new ConcurrentHashMap<>();
	private final String name;
	private final String revision;

	private Program(String name, String revision) {
		this.name = name;
		this.revision = revision;
	}

	public static Program getProgram(String name, String revision) {
		// The key list compares by its elements, so getProgram("A", "1") called twice yields the
		// same object; computeIfAbsent keeps this true across threads.
		return programs.computeIfAbsent(Arrays.asList(name, revision), k -> new Program(name, revision));
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		return name + " rev " + revision;
	}
}
