package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;

import java.text.MessageFormat;

/**
 * Issue tied to one profile. The profile name is the only argument, {0}, to both the name and
 * description patterns.
 */
public class EmptyMemberListIssue extends AbstractProfileIssue {

	private static final long serialVersionUID = 1L;

	public EmptyMemberListIssue(AbstractModel model, Profile profile) {
		super(model, profile);
	}
	
	@Override
	public IssueType getIssueType() {
		return IssueType.EMPTY_MEMBERLIST_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.EmptyMemberListIssueName, getProfileName());
	}
	
	@Override
	public String getIssueDescription() {
				return MessageFormat.format(Messages.EmptyMemberListIssueDesc, getProfileName());
	}

	@Override
	public String getIssueTypeName() {
		return Messages.EmptyMemberListIssueTypeName;
	}

}
