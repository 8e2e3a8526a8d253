/*
 * A checked exception that adds no message or fields of its own.
 */
package com.ibm.cics.security.discovery.model.impl;

public class InvalidModelStateException extends Exception {

	private static final long serialVersionUID = 1L;

}
