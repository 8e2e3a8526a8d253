package com.ibm.cics.security.discovery.model.impl.exceptions;

import java.io.IOException;

/**
 * An IOException that carries an error type, an optional line number in the ESM extract and
 * substitution parameters. The message is fixed at construction, for example
 * "ESMParseException.INVALID_TOKEN, line: 12, ABC".
 */
public class ESMParseException extends IOException {

	static final String	COPYRIGHT	= "Copyright Acme Systems 2023, 2025."; 

	private static final long		serialVersionUID	= 1L;
	private final int				lineNumber;
	private final String[]			parms;
	private final ERROR_TYPE		errorType;
	
	public enum ERROR_TYPE {
		
		/**
		 * Line contains a record of NO_ACCESS to a resource.
		 */
		NO_ACCESS_IN_LINE,

		/**
		 * Profile contains a record of NO_ACCESS to a resource.
		 */
		
		NO_ACCESS_IN_PROFILE,
		
		/**
		 * Incorrect ESM version
		 */
		INCORRECT_ESM_VERSION,
		
		/**
		 * Incorrect ESM format
		 */
		INCORRECT_ESM_FORMAT,
		
		/**
		 * Incorrect ESM class type
		 */
		INCORRECT_ESM_CLASSTYPE,
		
		/**
		 * Invalid ESM token
		 */
		INVALID_TOKEN,

		/**
		 * Non-printable character
		 */
		NON_PRINTABLE_CHAR,
		
		/**
		 * ESM file contained a record of NO_ACCESS to a resource.
		 */
		NO_ACCESS_IN_ESM,

		/**
		 * Generic with members
		 */
		GENERIC_WITH_MEMBERS,
		
		/**
		 * YAML parse failed on ESM file.
		 */
		ESM_YAML_PARSE_FAIL,
		
		/**
		 * ESM YAML file contains key that was not expected.
		 */
		ESM_YAML_BAD_KEY,
		
		/**
		 * ESM YAML file contains key that has unexpected data type
		 */
		ESM_YAML_BAD_DATA,

		/**
		 * ESM YAML file contains invalid version
		 */
		ESM_YAML_INVALID_VERSION,

		/**
		 * ESM YAML file contains invalid userid
		 */
		ESM_YAML_BAD_USERID,
		
		/**
		 * ESM YAML file contains invalid resource class
		 */
		ESM_YAML_BAD_CLASSTYPE,
		
		/**
		 * ESM YAML file contains a class with no profiles
		 */
		ESM_YAML_NO_PROFILE_IN_CLASS,
		
		/**
		 * ESM YAML file contains invalid access type allowed
		 */
		ESM_YAML_BAD_ACCESS_TYPE,
		
		/**
		 * ESM YAML file preprocess failed
		 */
		ESM_YAML_PREPROCESS,
		
		/**
		 * ESM YAML file contains a record of NO_ACCESS to a resource.
		 */
		ESM_YAML_NO_ACCESS_IN_PROFILE,

		/**
		 * ESM YAML file contains a generic with members
		 */
		ESM_YAML_GENERIC_WITH_MEMBERS,
		
		/**
		 * ESM YAML file is missing the security prefix
		 */
		ESM_YAML_NO_SECPREFIX,
		
		/**
		 * ESM YAML file is missing a userid
		 */
		ESM_YAML_MISSING_USERID
	}
	
	/**
	 * Create an ESMParseException
	 * 
	 * @param errorType		The type of error associated with this exception
	 * @param parms			Variable number of substitution parameters
	 */
	public ESMParseException(ERROR_TYPE errorType, String ...parms) {
		// A line number of 0 means "no line". createMessage then leaves out the ", line:" part.
		this(errorType, 0, parms);
	}
	
	/**
	 * Create an ESMParseException
	 *
	 * @param errorType		The type of error associated with this exception
	 * @param lineNumber	The line number in the ESM extract file where this exception occurred
	 * @param parms 		Variable number of substitution parameters
	 */
	public ESMParseException(ERROR_TYPE errorType, int lineNumber, String ...parms) {
		// The message must be built before any field is set, because super must come first. So
		// createMessage works from the arguments, not the fields.
		super(createMessage(errorType, lineNumber, parms));
		this.errorType = errorType;
		this.lineNumber = lineNumber;
		// An explicit null varargs array is stored as an empty array, so getParmCount and getParm
		// never meet a null array.
		if (parms != null) {
			this.parms = parms;
		} else {
			this.parms = new String[0];
		}
	}

	/**
	 * Create an ESMParseException with no parameters
	 * 
	 * @param errorType		The type of error associated with this exception
	 */
	public ESMParseException(ERROR_TYPE errorType) {
		super(createMessage(errorType));
		this.errorType = errorType;
		this.lineNumber = 0;
		this.parms = new String[0];
	}

	private static String createMessage(ERROR_TYPE errorType) {
		StringBuilder msg = new StringBuilder("ESMParseException.");

		if (errorType != null) {
			msg.append(errorType.toString());
		}

		return msg.toString();
	}

	private static String createMessage(ERROR_TYPE errorType, int lineNumber, String ...parms) {
		StringBuilder msg = new StringBuilder("ESMParseException.");

		if (errorType != null) {
			msg.append(errorType.toString());
		}
		if (lineNumber != 0) {
			msg.append(", line: ").append(lineNumber);
		} else {
			msg.append(" ");
		}
		if (parms != null) {
			for (String parm : parms) {
				msg.append(", ").append(parm);
			}
		}
		return msg.toString();
	}

	public ERROR_TYPE getErrorType() {
		return errorType;
	}

	public int getLineNumber() {
		return lineNumber;
	}
	
	public int getParmCount() {
		return parms.length;
	}
	
	/**
	 * An index past the end returns null rather than throwing. A negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getParm(int index) {
		if (index < parms.length) {
			return parms[index];
		}
		return null;
	}

}
