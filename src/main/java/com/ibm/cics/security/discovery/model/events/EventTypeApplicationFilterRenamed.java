package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Application;

/**
 * Event to indicate that the name of applications was changed.
 * <p>
 * The matrix editor should update things depending on names of applications that may have changed, like the application list.
 * <p>
 * We'll also indicate the application filter that has changed, and its old name.
 */
public class EventTypeApplicationFilterRenamed extends EventTypeApplicationFilterChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private final Application applicationFilter;

	private final String oldName;

	/**
	 * Always marks the editor dirty. oldName is the only record of the previous name, so listeners
	 * that keep entries by name can find the entry to update. Both values are stored unchecked.
	 */
	public EventTypeApplicationFilterRenamed(AbstractModel model, Application applicationFilter, String oldName) {
		super(model, true);
		this.applicationFilter = applicationFilter;
		this.oldName = oldName;
	}

	/**
	 * @return the application filter that has changed.
	 */
	public Application getApplicationFilter() {
		return this.applicationFilter;
	}

	/**
	 * @return the old name of the application filter that has changed.
	 */
	public String getOldName() {
		return this.oldName;
	}

}
