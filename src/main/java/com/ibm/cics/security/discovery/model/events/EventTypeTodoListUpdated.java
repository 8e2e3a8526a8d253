package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;

/**
 * Event to indicate that the Todo List issues themselves have been updated.
 * <p>
 * The matrix editor should update things depending on the Todo List items.
 *
 * @see EventTypeTodoListIssueHiddenUnhidden which indicates an issue was hidden/unhidden
 */
public class EventTypeTodoListUpdated extends EventTypeTodoListChanged {

	/**
	 * No issue is carried, so listeners should treat the whole list as possibly changed.
	 */
	public EventTypeTodoListUpdated(AbstractModel model) {
		super(model);
	}

}
