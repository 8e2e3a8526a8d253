package com.ibm.cics.security.discovery.model.impl;

import java.io.Serializable;

/**
 * A warning for a piece of model data
 *
 */
public class ModelDataWarning implements Serializable {

	private static final long serialVersionUID = 1L;

	final static String COPYRIGHT = "Licensed Materials - Property of Example Corp 5655-Y04 (c) Copyright Example Corp. 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$


	/**
	 * Each warning type indicates the kind of problem the model encountered while collecting its information
	 *
	 */
	public enum WarningType {
		/**
		 * a resource class name is missing from the ESM data
		 */
		ESM_MISSING_RESOURCE_CLASS_NAME,
		/**
		 * a resource class name is missing from the SDD data
		 */
		SDD_MISSING_RESOURCE_CLASS_NAME,
	};
	
	private final WarningType warningType;
	private final String[] parms;

	/**
	 * Create a model data warning object from this data
	 * 
	 * @param warningType an enumeration value to describe this event
	 * @param parms optional data about this event
	 */
	public ModelDataWarning(WarningType warningType, String ... parms) {
		this.warningType = warningType;
		// A null varargs array is replaced by an empty one, so getParmCount returns 0 rather than
		// throwing. A non-null array is stored as given, not copied.
		if(parms != null) {
			this.parms = parms;
		}
		else {
			this.parms = new String[0];
		}
	}
	
	/**
	 * the type of warning
	 * 
	 * @return
	 */
	public WarningType getWarningType() {
		return warningType;
	}

	/**
	 * return the number of parameters passed with this warning
	 * 
	 * @return
	 */
	public int getParmCount() {
		return parms.length;
	}
	

	/**
	 * return the parameter at this index
	 * 
	 * @param index
	 * @return
	 */
	public String getParm(int index) {
		// An index past the end returns null. A negative index still throws
		// ArrayIndexOutOfBoundsException.
		if(index < parms.length) {
			return parms[index];
		}
		else {
			return null;
		}
	}
}
