package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.security.discovery.model.impl.Access.AccessType;
import com.ibm.cics.security.discovery.model.yaml.YamlGroup;

/**
 * A role (an ESM group): it heads the rows of the access matrix. An individual role holds
 * one user's own accesses; a child role holds the accesses of its parent role at one access
 * level of one class; the dummy role heads the rows of the unresolved users.
 */
public class Role extends AbstractGroupingObject implements RoleOrUser {

	private static final long serialVersionUID = 1L;

	public static final Role DUMMY_ROLE = new Role(); // The role of the unresolved users

	private Role parent;
	private String classType;
	private AccessType accessType;

	public Role(String name, byte nameState) {
		super(name, nameState);
	}

	public Role(String name, String description, byte nameState) {
		super(name, description, nameState);
	}

	public Role(Role other) {
		super(other);
		this.parent = other.parent;
		this.classType = other.classType;
		this.accessType = other.accessType;
	}

	public Role(YamlGroup group, byte nameState) {
		super(group.getName(), nameState);
	}

	/**
	 * Construct the child role of a role for one class and access level
	 */
	public Role(Role parent, String classType, AccessType accessType) {
		super(getChildName(parent, classType, accessType), STATE_GENERATED);
		this.parent = parent;
		this.classType = classType;
		this.accessType = accessType;
	}

	/**
	 * Construct the dummy role
	 */
	private Role() {
		super();
	}

	private static String getChildName(Role parent, String classType, AccessType accessType) {
		return parent.getName() + "." + classType + "." + accessType.name(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isIndividual() {
		return getNameState() == STATE_INDIVIDUAL;
	}

	public boolean isChildRole() {
		return parent != null;
	}

	public Role getParent() {
		return parent;
	}

	public void setParent(Role parent) {
		this.parent = parent;
	}

	/**
	 * Make the child role a child of another role, and name it after that role
	 */
	public void replaceParent(Role newParent) {
		this.parent = newParent;
		this.name = getChildName(newParent, classType, accessType);
	}
}
