package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.User;

import java.text.MessageFormat;

/**
 * Model Issue to indicate that a group is assigned a user ID that cannot be
 * resolved to any user/account on the system.
 *
 */
public class UnresolvedUserIssue extends AbstractUserIssue {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public UnresolvedUserIssue(AbstractModel model, User unresolvedUser) {
		super(model,unresolvedUser);
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.UNRESOLVED_USER_ISSUE;
	}

	@Override
	public String getIssueName() {
		// The user name fills argument {0} of the message pattern. MessageFormat treats single
		// quotes in the pattern as quoting.
		return MessageFormat.format(Messages.UnresolvedUserIssueName, getUserName());
	}
	
	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.UnresolvedUserIssueDesc, getUserName());
	}

	@Override
	public String getIssueTypeName() { 
		return Messages.UnresolvedUserIssueTypeName;
	}
}
