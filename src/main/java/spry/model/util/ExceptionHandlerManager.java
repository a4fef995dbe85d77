/*
 * A single shared handler that logs any throwable at WARNING to the "spry.model.util" logger, with
 * its toString as the message and its stack trace attached.
 */
package spry.model.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionHandlerManager {
	private static final ExceptionHandlerManager INSTANCE = new ExceptionHandlerManager();
	private static Logger logger = Logger.getLogger("spry.model.util");

	public static ExceptionHandlerManager getInstance() {
		return INSTANCE;
	}

	public void handleException(Throwable t) {
		logger.log(Level.WARNING, t.toString(), t);
	}
}
