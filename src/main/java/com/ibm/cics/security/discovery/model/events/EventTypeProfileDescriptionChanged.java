/*
 * Event raised when a profile description changes, carrying the affected profile. It always passes
 * true to the parent constructor, so isSetEditorDirty reports true and the editor shows that the
 * user has changes to save.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;

/**
 *
 * The event indicates a profile description has chnaged
 */
public class EventTypeProfileDescriptionChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	private final Profile profile;

	public EventTypeProfileDescriptionChanged(AbstractModel model, Profile profile){
		super(model,true);
		this.profile=profile;
	}

	public Profile getProfile() {
		return this.profile;
	}
}
