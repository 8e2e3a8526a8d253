package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * Parent class for all events that affect the Todo List view.
 */
public abstract class EventTypeTodoListChanged extends EventType {

	public EventTypeTodoListChanged(AbstractModel model) {
		super(model, true);
	}

}
