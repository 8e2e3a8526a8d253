package com.ibm.cics.security.discovery.model.impl.exceptions;

import java.io.IOException;

/**
 * The SDD file is not in the SDD format
 */
public class SDDParseException extends IOException {

	private static final long serialVersionUID = 1L;

	public SDDParseException() {
		super();
	}
}
