package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 *
 * The event indicates the filterScope within a profile has changed;
 * <p>
 * it only affects the resource name
 */
public class EventTypeResourceFilterScopeChanged extends EventTypeMatrixChanged {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023,2024 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Scopes are plain strings here, unlike the application filter scope event, which carries
	 * Application objects. Both strings are stored unchecked.
	 */
	private final String oldScope;
	private final String newScope;

	public EventTypeResourceFilterScopeChanged(AbstractModel model,String oldScope,String newScope){
		//A scope change does not mark the editor dirty
		super(model,false);
		this.oldScope=oldScope;
		this.newScope=newScope;
	}

	public String getOldScope() {
		return this.oldScope;
	}

	public String getNewScope() {
		return this.newScope;
	}

}
