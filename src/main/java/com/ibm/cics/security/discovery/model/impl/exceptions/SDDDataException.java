package com.ibm.cics.security.discovery.model.impl.exceptions;

import java.io.IOException;

/**
 * An IOException carrying an error type and substitution parameters. No message is passed to the
 * superclass, so the details are available only through getErrorType and getParm.
 */
public class SDDDataException extends IOException {

	static final String	COPYRIGHT	= "Licensed Materials - Property of Acme Systems 5655-Y04 (c) Copyright Acme Systems 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

	private static final long		serialVersionUID	= 1L;
	private final String[]			parms;
	private final ErrorType			errorType;

	public enum ErrorType{
		/**
		 * The security prefix in the SDD file does not match what was previously set in the SDD data
		 */
		SECPRFX_NOT_MATCH,

		/**
		 * The resource class name in the SDD file does not match what was previously set in the SDD data
		 */
		RESOURCE_CLASS_NAME_NOT_MATCH,

		/**
		 * The incorrect version
		 */
		INCORRECT_VERSION
	}

	public SDDDataException(ErrorType errorType, String ...parms) {
		this.errorType = errorType;
		// An explicit null varargs array becomes an empty array, so getParmCount never meets null.
		if (parms != null) {
			this.parms = parms;
		} else {
			this.parms = new String[0];
		}
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public int getParmCount() {
		return parms.length;
	}

	/**
	 * An index past the end returns null. A negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getParm(int index) {
		if (index < parms.length) {
			return parms[index];
		}
		return null;
	}

}
