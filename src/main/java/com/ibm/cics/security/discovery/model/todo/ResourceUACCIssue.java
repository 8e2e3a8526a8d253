package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Access;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Resource;

import java.text.MessageFormat;

public class ResourceUACCIssue extends AbstractResourceIssue {

	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the resource, not from the profile, when the issue is built. A null value makes
	 * the issue invalid.
	 */
	private final Access.AccessType uaccLevel;

	public ResourceUACCIssue(AbstractModel model, Profile profile, Resource resource) {
		super(model, profile, resource);
		this.uaccLevel = resource.getUACC();
	}

	@Override
	protected boolean isValid() {
		// The null test comes first, so the inherited validity check is not run when the UACC is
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
		return IssueType.RESOURCE_UACC_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.resourceUACCIssueName, getResourceName());

	}

	@Override
	public String getIssueDescription() {
		// Special profiles use the NotMemberList pattern. Both branches pass the resource name as
		// {0} and the profile name as {1}.
		if (isSpecialProfile()) {
			return MessageFormat.format(Messages.resourceUACCIssueDescNotMemberList, getResourceName(),
					getProfileName());
		} else {
			return MessageFormat.format(Messages.resourceUACCIssueDesc, getResourceName(), getProfileName());
		}
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.resourceUACCIssueTypeName;
	}

}
