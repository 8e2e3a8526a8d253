package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Access;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Resource;

import java.text.MessageFormat;

public class ResourceUaccMatchingAccessIssue extends AbstractResourceIssue {

	private static final long serialVersionUID = 1L;
	/**
	 * Appears in the description as {2}. Null is accepted here, but it makes the issue invalid.
	 */
	private final Access.AccessType accessType;

	public ResourceUaccMatchingAccessIssue(AbstractModel model, Profile profile, Resource resource,
			Access.AccessType accessType) {
		super(model, profile, resource);
		this.accessType = accessType;
	}

	@Override
	protected boolean isValid() {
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
		return IssueType.RESOURCE_UACC_MATCHING_ACCESS_ISSUE;
	}

	@Override
	public String getIssueName() {
		// The name leaves out the access type, so it cannot throw on a null value. The description
		// can.
		return MessageFormat.format(Messages.resourceUACCMatchingAccessIssueName, getResourceName());
	}

	@Override
	public String getIssueDescription() {
		// Special profiles use the NotProfile key, not a NotMemberList one. Both branches pass
		// resource {0}, profile {1} and access type {2}, and name() throws on a null access type.
		if (isSpecialProfile()) {
			return MessageFormat.format(Messages.resourceUACCMatchingAccessIssueDescNotProfile, getResourceName(),
					getProfileName(), accessType.name());
		} else {
			return MessageFormat.format(Messages.resourceUACCMatchingAccessIssueDesc, getResourceName(),
					getProfileName(), accessType.name());
		}
	}

	@Override
	public String getIssueTypeName() {
		return Messages.resourceUACCMatchingAccessIssueTypeName;
	}

}
