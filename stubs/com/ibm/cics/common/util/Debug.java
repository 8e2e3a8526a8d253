package com.ibm.cics.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for CICS Explorer's trace logger, which cannot be had outside CICS Explorer.
 * It writes through java.util.logging to a logger named after the class it was made for,
 * so the level that the plug-in's Activator sets on its logger applies to it.
 */
public class Debug {

	private final Logger logger;

	public Debug(Class<?> clazz) {
		logger = Logger.getLogger(clazz.getName());
	}

	public void enter(String methodName, Object... parameters) {
		logger.logp(Level.FINER, logger.getName(), methodName, "ENTRY", parameters);
	}

	public void exit(String methodName, Object... results) {
		logger.logp(Level.FINER, logger.getName(), methodName, "RETURN", results);
	}

	public void info(String message) {
		logger.fine(message);
	}

	public void info(String methodName, String message) {
		logger.logp(Level.FINE, logger.getName(), methodName, message);
	}

	public void info(String methodName, String message, Object detail) {
		log(Level.FINE, methodName, message, detail);
	}

	public void warning(String methodName, String message) {
		logger.logp(Level.WARNING, logger.getName(), methodName, message);
	}

	public void warning(String methodName, String message, Object detail) {
		log(Level.WARNING, methodName, message, detail);
	}

	public void error(String methodName, String message) {
		logger.logp(Level.SEVERE, logger.getName(), methodName, message);
	}

	private void log(Level level, String methodName, String message, Object detail) {
		if (detail instanceof Throwable) {
			logger.logp(level, logger.getName(), methodName, message, (Throwable) detail);
		} else {
			logger.logp(level, logger.getName(), methodName, message + " " + detail);
		}
	}
}
