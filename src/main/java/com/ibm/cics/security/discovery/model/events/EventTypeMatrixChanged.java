package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * Parent class for most changes to the model.
 * <p>
 * These changes are events that will have an effect on the displays, so we have a "setEditorDirty" flag as well to indicate that the editor should reflect that the user can save.
 */
public abstract class EventTypeMatrixChanged extends EventType {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Subclasses choose the dirty flag. EventTypeResourceFilterScopeChanged passes false, while
	 * the other subclasses in this package pass true.
	 */
	public EventTypeMatrixChanged(AbstractModel model, boolean setEditorDirty) {
		super(model, setEditorDirty);
	}

}
