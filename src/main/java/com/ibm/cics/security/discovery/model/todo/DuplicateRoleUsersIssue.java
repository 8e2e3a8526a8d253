package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.text.MessageFormat;

/**
 * Issue about a pair of roles, reported under its own type so it stays distinct from the accesses
 * variant.
 */
public class DuplicateRoleUsersIssue extends AbstractDuplicateRoleIssue {

	private static final long serialVersionUID = 1L;

	public DuplicateRoleUsersIssue(AbstractModel analysis, Role role1, Role role2) {
		super(analysis, role1, role2);
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.DUPLICATE_ROLE_USERS_ISSUE;
	}

	@Override
	public String getIssueName() {
		// The patterns take the first role name as {0} and the second as {1}.
		return MessageFormat.format(Messages.duplicateRoleUsersIssueName, getRole1Name(), getRole2Name());
	}
	
	@Override
	public String getIssueDescription() {
				return MessageFormat.format(Messages.duplicateRoleUsersIssueDesc, getRole1Name(), getRole2Name());
	}

	@Override
	public String getIssueTypeName() {
		return Messages.duplicateRoleUsersIssueTypeName;
	}

}
