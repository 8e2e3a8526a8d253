package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.text.MessageFormat;

/**
 * Issue tied to one role. The role name is passed as {0} to both the name and description
 * patterns.
 */
public class EmptyRoleIssue extends AbstractRoleIssue {

	private static final long serialVersionUID = 1L;

	public EmptyRoleIssue(AbstractModel analysis, Role role) {
		super(analysis, role);
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.EMPTY_ROLE_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.EmptyRoleIssueName, getRoleName());
	}
	
	@Override
	public String getIssueDescription() {
				return MessageFormat.format(Messages.EmptyRoleIssueDesc, getRoleName());
	}

	@Override
	public String getIssueTypeName() {
		return Messages.EmptyRoleIssueTypeName;
	}


}
