package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.text.MessageFormat;

/**
 * Issue tied to one role, formatted with the role name as {0}.
 */
public class InvalidRoleNameIssue extends AbstractRoleIssue {

	private static final long serialVersionUID = 1L;

	public InvalidRoleNameIssue(AbstractModel analysis, Role role) {
		super(analysis, role);
	}

	/**
	 * Overrides the inherited setting so that this issue can never be hidden.
	 */
	@Override
	public boolean canBeHidden() {
		return false;
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.INVALID_ROLE_NAME_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.invalidRoleNameIssueName, getRoleName());
	}
	
	@Override
	public String getIssueDescription() {
				return MessageFormat.format(Messages.invalidRoleNameIssueDesc, getRoleName());
	}

	@Override
	public String getIssueTypeName() {
		return Messages.invalidRoleNameIssueTypeName;
	}

}
