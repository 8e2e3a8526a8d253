package com.ibm.cics.security.discovery.model.impl;

/**
 * Identify the features of any model object classes so that they can be handled consistently
 *
 */
public interface ModelObject {
	
	/**
	 * True for padding entries that scanners skip or treat as empty.
	 */
	boolean isDummy();
	String getName();

}
