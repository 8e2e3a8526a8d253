package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * This event type can be sent when the table repainting needs updating due to
 * disable and enable of rows instead of a change in content
 *
 *
 */
public class EventTypeTableRepaintRequired extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "PID 5655-Y04 Copyright IBM Corp. 2024."; //$NON-NLS-1$

	public EventTypeTableRepaintRequired(AbstractModel model) {
		// Always passes true, so a repaint also marks the editor dirty.
		super(model, true);
	}

}
