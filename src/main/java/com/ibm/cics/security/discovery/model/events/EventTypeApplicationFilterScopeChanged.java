package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Application;

/**
 * Event to indicate that the scope of an application filter was changed.
 * <p>
 * The matrix editor should update things depending on scopes that may have changed, like the resource descriptions, profile names, etc.
 * <p>
 * We'll also indicate the old and new scopes of the application filter that has changed.
 */
public class EventTypeApplicationFilterScopeChanged extends EventTypeApplicationFilterChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private final Application oldScope;
	private final Application newScope;

	/**
	 * Always marks the editor dirty. Only the old and new scopes are carried, not the filter whose
	 * scope changed. Both are Application objects of the same type, so swapping the arguments
	 * still compiles but reverses the change.
	 */
	public EventTypeApplicationFilterScopeChanged(AbstractModel model, Application oldScope, Application newScope) {
		super(model, true);
		this.oldScope = oldScope;
		this.newScope = newScope;
	}

	/**
	 * @return the old scope of the application filter that has changed.
	 */
	public Application getOldScope() {
		return this.oldScope;
	}

	/**
	 * @return the new scope of the application filter that has changed.
	 */
	public Application getNewScope() {
		return this.newScope;
	}

}
