/*
 * Contract for objects that report a name and a class type and can be marked as an expanded
 * generic.
 */
package com.ibm.cics.security.discovery.model.impl;

public interface Genericable {

    static final String COPYRIGHT = "PID @PID###@ Copyright Example Vendor 2024."; //$NON-NLS-1$

    public String getName();

    public String getClassType();

    public void setExpandedGeneric(boolean expanded);

}
