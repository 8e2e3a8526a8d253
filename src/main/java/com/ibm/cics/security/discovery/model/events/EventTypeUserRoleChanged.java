/*
 * Event raised when a user's role assignment changes. It carries the user, the role held before
 * the change and the role held after it, so listeners can update both roles. The editor-dirty flag
 * is always true, so the change counts as an unsaved edit.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;
import com.ibm.cics.security.discovery.model.impl.User;

/**
 * This event indicates a user has had roles changed
 */
public class EventTypeUserRoleChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private final User user;
	/**
	 * Role the user had before the change.
	 */
	private final Role oldRole;
	/**
	 * Role the user has after the change.
	 */
	private final Role newRole;

	public EventTypeUserRoleChanged(AbstractModel model, User user, Role oldRole, Role newRole) {
		super(model,true);
		this.user=user;
		this.oldRole=oldRole;
		this.newRole=newRole;
	}

	public User getUser(){
		return this.user;
	}

	public Role getOldRole(){
		return this.oldRole;
	}

	public Role getNewRole(){
		return this.newRole;
	}
}
