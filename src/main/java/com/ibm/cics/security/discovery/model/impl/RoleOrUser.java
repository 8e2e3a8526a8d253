/*
 * Marker type with no members of its own; Role implements it.
 */
package com.ibm.cics.security.discovery.model.impl;
public interface RoleOrUser extends ModelObject {
}
