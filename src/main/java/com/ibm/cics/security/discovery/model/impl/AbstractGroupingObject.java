package com.ibm.cics.security.discovery.model.impl;

/**
 * An object which can be grouped by the application model
 * 
 *
 */
public class AbstractGroupingObject extends AbstractModelObject {

	static final String COPYRIGHT = "Copyright Example Vendor 2023, 2025."; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * There has been no initialization of this ModelObject
	 */
	public static final byte STATE_DUMMY = 0;
	/**
	 * Name was imported and has not been modified
	 */
	public static final byte STATE_IMPORTED = 1;
	/**
	 * Name was created from a group collection algorithm
	 */
	public static final byte STATE_GENERATED = 2;
	/**
	 * Name was created from a group collection algorithm but modified by the
	 * user
	 */
	public static final byte STATE_RENAMED = 3;
	/**
	 * The user created this individually
	 */
	public static final byte STATE_INDIVIDUAL = 4;
	public static final byte STATE_DISCRETE = 5;

	private static final long serialVersionUID = 1L;
	/**
	 * The low two bits hold the name state (dummy, imported, generated or renamed).
	 * STATE_MASK_NOT_NAME keeps the other six bits apart, so the name setters leave those bits as
	 * they are.
	 */
	private static final byte STATE_MASK_NAME = (byte) 0x03;
	private static final byte STATE_MASK_NOT_NAME = (byte) 0xFC;

	private byte state;

	/**
	 * Sets the state of properties about a name and description
	 * 
	 * @param name
	 *            The name of this object
	 * @param nameState
	 *            The state of the name/description
	 */
	public AbstractGroupingObject(String name, byte nameState) {
		super(name);
		this.state = nameState;		
	}
	
	public AbstractGroupingObject(String name, String description, byte nameState) {
		super(name, description);
		this.state = nameState;		
	}

	public AbstractGroupingObject() {
		this.state = STATE_DUMMY;
	}

	/**
	 * Copies the whole state byte, including any bits outside the name mask.
	 */
	public AbstractGroupingObject(AbstractGroupingObject other) {
		super(other);
		this.state = other.state;
	}

	/**
	 * 
	 * @return The state of this object
	 */
	public byte getNameState() {
		return this.state;
	}

	/**
	 * Package-private. Unlike the protected setters below, this overwrites the whole byte,
	 * including bits outside STATE_MASK_NAME.
	 */
	void setNameState(byte state) {
		this.state = state;
	}

	/**
	 * 
	 * @return True when the object showing a default dummy state
	 */
	public boolean isDummyName() {
		// Only the low two bits are compared, so bits outside STATE_MASK_NAME never affect these
		// checks.
		if ((this.state & STATE_MASK_NAME) == STATE_DUMMY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return True when the object has not been modified by the user and is the
	 *         name/description which was imported
	 */
	public boolean isImportedName() {
		if (STATE_IMPORTED == (this.state & STATE_MASK_NAME)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return True when this name was automatically assigned from a collection
	 *         algorithm which has not been modified by the user
	 */
	public boolean isGeneratedName() {
		if (STATE_GENERATED == (this.state & STATE_MASK_NAME)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return True when this name was originally assigned from a collection
	 *         algorithm but has been modified by the user
	 */
	public boolean isRenamedName() {
		if (STATE_RENAMED == (this.state & STATE_MASK_NAME)) {
			return true;
		} else {
			return false;
		}
	}

	protected void setDummyName() {
		// Clears the two name bits and ORs in the new value, keeping the other bits. The byte cast
		// is needed because the bitwise result is an int.
		this.state = (byte) ((STATE_MASK_NOT_NAME & this.state) | STATE_DUMMY);
	}

	protected void setImportedName() {
		this.state = (byte) ((STATE_MASK_NOT_NAME & this.state) | STATE_IMPORTED);
	}

	protected void setGeneratedName() {
		this.state = (byte) ((STATE_MASK_NOT_NAME & this.state) | STATE_GENERATED);
	}

	protected void setRenamedName() {
		// For example, a state of 0x04 becomes 0x07 here, and 0x07 goes back to 0x04 through
		// setDummyName.
		this.state = (byte) ((STATE_MASK_NOT_NAME & this.state) | STATE_RENAMED);
	}
	
}
