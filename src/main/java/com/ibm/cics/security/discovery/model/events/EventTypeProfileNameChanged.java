/*
 * Event raised after a profile is renamed, carrying the profile together with the name it had
 * before the change. Listeners can use that name to find entries still keyed by it. The
 * editor-dirty flag is always true.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;

/**
 *
 * The event indicates a profile name has changed
 */
public class EventTypeProfileNameChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	/**
	 * Name before the rename; the event holds no separate new name.
	 */
	private final String oldName;
	private final Profile profile;

	public EventTypeProfileNameChanged(AbstractModel model, String oldName, Profile profile){
		super(model,true);
		this.oldName=oldName;
		this.profile=profile;
	}

	public String getOldName() {
		return this.oldName;
	}

	public Profile getProfile() {
		return this.profile;
	}
}
