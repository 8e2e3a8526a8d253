package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.text.MessageFormat;

/**
 * Issue about a pair of roles. Its name and description patterns take the first role name as {0}
 * and the second as {1}.
 */
public class DuplicateRoleAccessesIssue extends AbstractDuplicateRoleIssue {

	private static final long serialVersionUID = 1L;

	public DuplicateRoleAccessesIssue(AbstractModel analysis, Role role1, Role role2) {
		super(analysis, role1, role2);
	}

	@Override
	public IssueType getIssueType() {
		// This class reports the plain duplicate-role type. The users variant has a type of its
		// own.
		return IssueType.DUPLICATE_ROLE_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.duplicateRoleIssueName, getRole1Name(), getRole2Name());
	}
	
	@Override
	public String getIssueDescription() {
				return MessageFormat.format(Messages.duplicateRoleIssueDesc, getRole1Name(), getRole2Name());
	}

	@Override
	public String getIssueTypeName() {
		return Messages.duplicateRoleIssueTypeName;
	}

}
