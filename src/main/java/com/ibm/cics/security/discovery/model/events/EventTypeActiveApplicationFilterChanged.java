package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * Event to indicate the active application filter has changed.
 * <p>
 * The matrix editor should update all views to display the current state of the active application filter.
 */
public class EventTypeActiveApplicationFilterChanged extends EventTypeApplicationFilterChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	public EventTypeActiveApplicationFilterChanged(AbstractModel model) {
		// Always marks the editor dirty. No filter is carried, only the model.
		super(model, true);
	}

}
