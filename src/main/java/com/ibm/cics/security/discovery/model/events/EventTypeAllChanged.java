package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 *
 * This event type can be sent if most of the model has changed
 * and we wish all viewers to be refreshed
 */
public class EventTypeAllChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "PID 5655-Y04 Copyright IBM Corp. 2024."; //$NON-NLS-1$

	/**
	 * Marks the editor dirty by default. Use the two-argument form for a refresh that should leave
	 * the saved state alone.
	 */
	public EventTypeAllChanged(AbstractModel model){
		super(model,true);
	}


	public EventTypeAllChanged(AbstractModel model, boolean setEditorDirty) {
		super(model,setEditorDirty);
	}
}
