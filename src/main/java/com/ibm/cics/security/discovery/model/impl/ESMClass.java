/*
 * Model object for a class with a fixed class type and a display name that can change. rename only
 * sets newName, so the name that equality uses stays the same.
 */
package com.ibm.cics.security.discovery.model.impl;

public class ESMClass extends AbstractModelObject {

	static final String COPYRIGHT = "Copyright Example Vendor 2023, 2025."; //$NON-NLS-1$
	private static final long serialVersionUID = 1L;

	private String newName;
    private final String classType;

    public ESMClass(String name, String classType) {
        super(name);
        this.newName = name;
        this.classType = classType;
    }

    /**
     * Uses the no-argument super constructor, so the object is a dummy named "DUMMY_", and newName
     * also starts as "DUMMY_".
     */
    public ESMClass(String type) {
        this.newName = this.name;
        this.classType = type;
    }

    public ESMClass(ESMClass other) {
    	super(other);
    	this.classType = other.classType;
    	this.newName = other.newName;
    }
    
    public String getClassType() {
        return classType;
    }

    public String getNewName() {
        return newName;
    }
    
    public void rename(String newName) {
    	this.newName = newName;
    }
    
    @Override
    public boolean equals(Object v) {

        boolean retVal = false;

        if (v instanceof ESMClass) {
            final ESMClass ptr = (ESMClass) v;

            retVal = this.getClassType().equals(ptr.getClassType());
        }

        // Equal only when the class types match and the base equality also holds: same runtime
        // class, and either the same name or both dummies.
        if (retVal && super.equals(v)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.getClassType().hashCode();
        return hash + super.hashCode();
    }

    /**
     * Shows the class type, not the name.
     */
    public String toString() {
        return this.classType;
    }

}
