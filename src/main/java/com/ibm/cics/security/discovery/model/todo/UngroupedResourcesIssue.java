package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;

import java.text.MessageFormat;

/**
 * Model Issue to indicate that some resources have not been assigned to any
 * class of resource.
 */
public class UngroupedResourcesIssue extends AbstractIssue {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private int ungroupedTransactionsCount = 0;
	
	/** Constructor */
	public UngroupedResourcesIssue(AbstractModel model, int count) {
		super(model);
		this.ungroupedTransactionsCount = count;
	}

	@Override
	protected boolean isValid() {
		if (ungroupedTransactionsCount > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + ungroupedTransactionsCount;
	}

	@Override
	public boolean references(AbstractModelObject modelObject) {
		return false;
	}

	public int getUngroupedTransactionsCount() {
		return ungroupedTransactionsCount;
	}

	@Override
	protected void update(AbstractIssue newIssue) {
		// An issue of any other class leaves the count unchanged.
		if (newIssue instanceof UngroupedResourcesIssue) {
			UngroupedResourcesIssue issue = (UngroupedResourcesIssue)newIssue;
			ungroupedTransactionsCount = issue.getUngroupedTransactionsCount();
		}
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.UNGROUPED_RESOURCES_ISSUE;
	}

	@Override
	public String getIssueName() {
		return Messages.UngroupedResourcesIssueName;
	}
		
	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.UngroupedResourcesIssueDesc, ungroupedTransactionsCount);
	}

	@Override
	public String getIssueTypeName() {
		return Messages.UngroupedResourcesIssueTypeName;
	}

	@Override
	public boolean matches(AbstractIssue otherIssue) {
		if (otherIssue == null) {
			return false;
		}
		
		if (equals(otherIssue)) {
			return true;
		}
		// Matching on class alone pairs any new issue of this class with the existing one,
		// whatever its count.
		return otherIssue instanceof UngroupedResourcesIssue;
	}
}
