/*
 * Immutable link between one role, one user and their access; the constructor is package-private,
 * so only classes in this package create instances.
 */
package com.ibm.cics.security.discovery.model.impl;

public class UserRoleAccess {
	
	static final String COPYRIGHT = "Copyright IBM Corp. 2024, 2025.";
	
	private final Role role;
	private final User user;
	private final Access access;
	
	UserRoleAccess(Role role, User user, Access access) {
		this.role = role;
		this.user = user;
		this.access = access;
	}

	public Role getRole() {
		return role;
	}

	public User getUser() {
		return user;
	}

	public Access getAccess() {
		return access;
	}
	
}
