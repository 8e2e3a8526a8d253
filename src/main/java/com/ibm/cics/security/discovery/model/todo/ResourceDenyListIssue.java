package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Resource;

import java.text.MessageFormat;

/**
 * Issue about one resource under one profile. The name shows only the resource, and the
 * description shows the resource as {0} and the profile as {1}.
 */
public class ResourceDenyListIssue extends AbstractResourceIssue {

	private static final long serialVersionUID = 1L;

	public ResourceDenyListIssue(AbstractModel model, Profile profile, Resource resource) {
		super(model, profile, resource);
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.RESOURCE_DENY_LIST_ISSUE;
	}

	@Override
	public String getIssueName() {
		return MessageFormat.format(Messages.resourceUACCDenyListIssueName, getResourceName());

	}

	@Override
	public String getIssueDescription() {
		// Special profiles get the NotMemberList wording. Both patterns receive the same two
		// arguments.
		if (isSpecialProfile()) {
			return MessageFormat.format(Messages.resourceUACCDenyListIssueDescNotMemberList, getResourceName(),
					getProfileName());
		} else {
			return MessageFormat.format(Messages.resourceUACCDenyListIssueDesc, getResourceName(), getProfileName());
		}
	}
	
	@Override
	public String getIssueTypeName() {
		return Messages.resourceUACCDenyListIssueTypeName;
	}

}
