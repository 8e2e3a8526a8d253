package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.text.MessageFormat;

/**
 * Represents an issue where there are duplicate CICS roles present in the model.
 */
public class DuplicateRoleIssue extends AbstractDuplicateRoleIssue {

	/** Unique ID for serialisability */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor to create a DuplicateRoleIssue object:
	 * 
	 * @param model        model to which this issue relates
	 * @param role1        first of the two duplicate CICS roles
	 * @param role2        second of the two duplicate CICS roles
	 */
	public DuplicateRoleIssue(AbstractModel model, Role role1, Role role2) {
		super(model, role1, role2);
	}
	
	/**
	 * Check whether the other issue is a duplicate of this issue
	 * @param otherIssue issue that may be a duplicate
	 */
	@Override
	public boolean matches(AbstractIssue otherIssue) {
		// A null issue never matches, so callers need no null check.
		if (otherIssue == null) {
			return false;
		}
		
		if (this.equals(otherIssue)) {
			// Trivially, we always match ourself
			return true;
		}
		
		// Only DuplicateRoleIssue instances can match, so another subclass of
		// AbstractDuplicateRoleIssue never matches here, even for the same role names.
		if (otherIssue instanceof DuplicateRoleIssue) {
			// Another DuplicateRoleIssue is a duplicate if both relate to the same role names.
			DuplicateRoleIssue other = (DuplicateRoleIssue)otherIssue;
			return roleNamesMatch(other);			
		}
		
		return false;
	}
	
	/**
	 * Update this issue based on the supplied duplicate issue. 
	 * <p>
	 * In this case we don't do anything.
	 */
	@Override
	protected void update(AbstractIssue newIssue) {
		// Nothing to do.
	}

	/**
	 * Get the issue type for this Issue
	 * @return an IssueType enum term
	 */
	@Override
	public IssueType getIssueType() {
		return IssueType.DUPLICATE_ROLE_ISSUE;
	}

	/**
	 * Get a short name for the Issue.
	 */
	@Override
	public String getIssueName() {
		// The argument order binds role1's name to {0} and role2's name to {1} in the message
		// pattern. MessageFormat treats single quotes as escapes, so a literal apostrophe in the
		// pattern must be doubled.
		return MessageFormat.format(Messages.duplicateRoleIssueName, getRole1Name(), getRole2Name());
	}

	/**
	 * Get a description of the issue.
	 */
	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.duplicateRoleIssueDesc, getRole1Name(), getRole2Name());
	}

	/**
	 * Get the Issue type name for this Issue to be presented to 
	 * end-users in the report.
	 */
	@Override
	public String getIssueTypeName() {
		return Messages.duplicateRoleIssueTypeName;
	}
}
