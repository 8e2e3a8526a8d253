package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * Parent class for all events that affect the active application filter.
 * <p>
 * If you might need to access the application filter, please consider using an {@link EventTypeActiveApplicationFilterChanged} event when one occurs.
 * <p>
 */
public abstract class EventTypeApplicationFilterChanged extends EventType {

	/**
	 * Extends EventType directly rather than EventTypeMatrixChanged, so a listener testing for
	 * matrix changes by type does not match filter events. Each subclass chooses the dirty flag.
	 */
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	public EventTypeApplicationFilterChanged(AbstractModel model, boolean setEditorDirty) {
		super(model, setEditorDirty);
	}

}
