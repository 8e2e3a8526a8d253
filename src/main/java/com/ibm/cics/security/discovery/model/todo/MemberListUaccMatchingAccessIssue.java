package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Access;
import com.ibm.cics.security.discovery.model.impl.Profile;

import java.text.MessageFormat;

public class MemberListUaccMatchingAccessIssue extends AbstractProfileIssue {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the messages as {1}. Null is accepted here, but it makes the issue invalid.
	 */
	private final Access.AccessType accessType;

	public MemberListUaccMatchingAccessIssue(AbstractModel model, Profile profile, Access.AccessType accessType) {
		super(model, profile);
		this.accessType = accessType;
	}
	
	@Override
	protected boolean isValid() {
		// The null test short-circuits, so the inherited check only runs when an access type is
		// present.
		if (accessType == null || !super.isValid()) {
			return false;
		}
		
		return true;
	}
	
	public Access.AccessType getAccessType() {
		return accessType;
	}
	
	@Override
	public IssueType getIssueType() {
		return IssueType.MEMBER_LIST_UACC_MATCHING_ACCESS_ISSUE;
	}

	@Override
	public String getIssueName() {
		// A null access type makes name() throw NullPointerException. Only an issue that passes
		// isValid formats safely.
		return MessageFormat.format(Messages.profileUACCMatchingAccessMemberListIssueName, getProfileName(), accessType.name());
	}

	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.profileUACCMatchingAccessMemberListIssueDesc, getProfileName(), accessType.name());
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.profileUACCMatchingAccessMemberListIssueTypeName;
	}

}
