package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Access;
import com.ibm.cics.security.discovery.model.impl.Profile;

import java.text.MessageFormat;

public class ProfileUACCIssue extends AbstractProfileIssue {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Captured from the profile when the issue is built. A null value marks the issue invalid.
	 */
	private final Access.AccessType uaccLevel;

	public ProfileUACCIssue(AbstractModel model, Profile profile) {
		super(model, profile);
		this.uaccLevel = profile.getUACC();
	}

	@Override
	protected boolean isValid() {
		// The null test comes first, so the inherited validity check is skipped when the UACC is
		// missing.
		if (uaccLevel == null || !super.isValid()) {
			return false;
		}
		
		return true;
	}
	
	public Access.AccessType getUACCAccessLevel() {
		return uaccLevel;
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.PROFILE_UACC_ISSUE;
	}
	
	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.profileUACCProfileIssueName, getProfileName());
	}

	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.profileUACCProfileIssueDesc, getProfileName());
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.profileUACCProfileIssueTypeName;
	}

}
