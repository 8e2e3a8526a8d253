package com.ibm.cics.security.discovery.model.events;

/**
 *
 * This interface is used by objects which want to listen to an
 * instance of the model.
 */
public interface IModelListener {

	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * EventType is abstract, so event is always a subclass instance. Listeners branch on its type
	 * to decide what to refresh.
	 */
	void modelChanged(EventType event);
}
