/*
 * Keeps the bundle context in a static field for as long as the bundle runs, and sets up a logger
 * named by the plug-in ID. The framework calls start, which stores the context and raises the
 * logger to FINER when DEBUG_GENERAL is set. It then calls stop, which clears the context, so
 * getContext returns null afterwards.
 */
package com.ibm.cics.security.discovery.model;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.cics.security.discovery.model"; //$NON-NLS-1$

	/**
	 * Read only in start, so changing it later leaves the logger level as it is.
	 */
	public static boolean DEBUG_GENERAL = true;

	static private BundleContext context;

	private Logger logger;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		logger = Logger.getLogger(PLUGIN_ID);
		if (DEBUG_GENERAL){
			logger.setLevel(Level.FINER);
		}
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
