/*
 * Keeps named options in one process-wide concurrent map, reached through the single instance.
 */
package spry.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewOptionsManager {
	private static final NewOptionsManager INSTANCE = new NewOptionsManager();
	/**
	 * ConcurrentHashMap rejects nulls, so calling setOption with a null value throws
	 * NullPointerException.
	 */
	private final Map<String, Object> options = new ConcurrentHashMap<>();

	public static NewOptionsManager getInstance() {
		return INSTANCE;
	}

	public void setOption(String name, Object value) {
		options.put(name, value);
	}

	/** An option that is not set is false */
	public boolean optionIsTrue(String name) {
		// Only the value Boolean.TRUE counts; a String such as "true" gives false.
		return Boolean.TRUE.equals(options.get(name));
	}
}
