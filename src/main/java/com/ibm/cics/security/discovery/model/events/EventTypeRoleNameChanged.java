/*
 * Event raised after a role is renamed, carrying the role together with its name before the
 * change. Listeners can use that name to update anything still keyed by it. The editor-dirty flag
 * is always true.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

/**
 *
 * The event indicates a role name has changed
 */
public class EventTypeRoleNameChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Name before the rename; the event holds no separate new name.
	 */
	private final String oldName;
	private final Role role;

	public EventTypeRoleNameChanged(AbstractModel model, String oldName, Role role) {
		super(model,true);
		this.oldName=oldName;
		this.role=role;
	}

	public String getOldName(){
		return this.oldName;
	}

	public Role getRole(){
		return this.role;
	}

}
