package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;

import java.text.MessageFormat;

/**
 * Profile-level counterpart of MemberListDenyListIssue. It takes the same single profile-name
 * argument but uses different keys and issue type.
 */
public class ProfileDenyListIssue extends AbstractProfileIssue {
	
	private static final long serialVersionUID = 1L;

	public ProfileDenyListIssue(AbstractModel model, Profile profile) {
		super(model, profile);
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.PROFILE_DENY_LIST_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.profileDenyListProfileIssueName, getProfileName());
	}

	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.profileDenyListProfileIssueDesc, getProfileName());
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.profileDenyListProfileIssueTypeName;
	}

}
