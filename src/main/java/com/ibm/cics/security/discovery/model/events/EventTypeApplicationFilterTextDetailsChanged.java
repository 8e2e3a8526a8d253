package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Application;

/**
 * Event to indicate that the text details (such as scope and memberlist names) of an application filter were changed.
 * <p>
 * The matrix editor should update things depending on the text details that may have changed, like the resource descriptions, profile names, etc.
 * <p>
 * We'll also indicate the application filter that has changed.
 */
public class EventTypeApplicationFilterTextDetailsChanged extends EventTypeApplicationFilterChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private final Application applicationFilter;

	/**
	 * Always marks the editor dirty. The event covers text such as scope and memberlist names.
	 * Only the filter is carried, and the previous text is not recorded.
	 */
	public EventTypeApplicationFilterTextDetailsChanged(AbstractModel model, Application applicationFilter) {
		super(model, true);
		this.applicationFilter = applicationFilter;
	}

	/**
	 * @return the application filter that has changed.
	 */
	public Application getApplicationFilter() {
		return this.applicationFilter;
	}
}
