/*
 * Base of every model event, holding the model that raised it and whether handling it should mark
 * the editor dirty. Both are fixed at construction. Listeners receive it through
 * IModelListener.modelChanged.
 */
package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

public abstract class EventType {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	private final AbstractModel model;

	/**
	 * Each subclass chooses this value in its own constructor.
	 */
	private final boolean setEditorDirty;

	public EventType(AbstractModel model, boolean setEditorDirty) {
		this.model = model;
		this.setEditorDirty = setEditorDirty;
	}

	public boolean isSetEditorDirty() {
		return this.setEditorDirty;
	}

	public AbstractModel getModel() {
		return this.model;
	}

}
