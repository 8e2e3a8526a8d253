/*
 * Event raised when a resource moves from one profile to another. It carries the resource, the
 * profile it left and the profile it joined, so listeners can update both the source and the
 * target. The editor-dirty flag is always true, so the move counts as an unsaved edit.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Resource;

/**
 *
 * The event indicates some resource has changed profile
 */
public class EventTypeResourceProfileChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	private final Resource resource;
	/**
	 * Profile the resource belonged to before the move.
	 */
	private final Profile currentProfile;
	/**
	 * Profile the resource belongs to after the move.
	 */
	private final Profile newProfile;

	public EventTypeResourceProfileChanged(AbstractModel model,Resource resource,Profile currentProfile,Profile newProfile){
		super(model,true);
		this.resource=resource;
		this.currentProfile=currentProfile;
		this.newProfile=newProfile;
	}

	public Resource getResource() {
		return this.resource;
	}

	public Profile getCurrentProfile() {
		return this.currentProfile;
	}

	public Profile getNewProfile() {
		return this.newProfile;
	}
}
