package com.ibm.cics.security.discovery.model.events;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.todo.AbstractIssue;

/**
 * Event to indicate that an issue has been hidden or unhidden.
 * <p>
 * The matrix editor should update things depending on what issues are hidden, like the Todo List.
 */
public class EventTypeTodoListIssueHiddenUnhidden extends EventTypeTodoListChanged {

	private final AbstractIssue issue;
	private final boolean nowHidden;

	/**
	 * nowHidden is the state after the change: true means the issue was just hidden, false that it
	 * was unhidden. The parent class marks the editor dirty.
	 */
	public EventTypeTodoListIssueHiddenUnhidden(AbstractModel model, AbstractIssue issue, boolean nowHidden) {
		super(model);
		this.issue = issue;
		this.nowHidden = nowHidden;
	}

	/**
	 * @return the issue that has changed.
	 */
	public AbstractIssue getIssue() {
		return this.issue;
	}

	/**
	 * @return <code>true</code> if the issue is now hidden, <code>false</code> if it is now unhidden.
	 */
	public boolean isNowHidden() {
		return this.nowHidden;
	}
}
