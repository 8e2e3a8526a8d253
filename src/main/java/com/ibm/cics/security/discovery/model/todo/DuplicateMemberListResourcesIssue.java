/*
 * Holds two profiles and reports a reference to either one; it is valid only when both are set.
 * Matching uses raw profile names in either order, while the issue name and description show
 * display labels through getProfileName. Update swaps in the profiles of a matching newer issue.
 */
package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Profile;

import java.text.MessageFormat;

/**
 * An issue which represents the same resource being listed in more than one profile.
 *
 */
public class DuplicateMemberListResourcesIssue extends AbstractIssue {

	
	private static final long	serialVersionUID	= 1L;
	private Profile				profile1;
	private Profile				profile2;
	
	public DuplicateMemberListResourcesIssue(AbstractModel model, Profile profile1, Profile profile2) {
		super(model);
		this.profile1 = profile1;
		this.profile2 = profile2;
	}

	@Override
	protected boolean isValid(){
		if(profile1 != null && profile2 != null){
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + profile1 + "/" + profile2;
	}

	public Profile getProfile1() {
		return profile1;
	}
	
	public Profile getProfile2() {
		return profile2;
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		if (!profile1.equals(modelObject) && !profile2.equals(modelObject)) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean matches(AbstractIssue otherIssue) {
		if (otherIssue == null) {
			return false;
		}
		if (this.equals(otherIssue)) {
			return true;
		}
		// No issue-type comparison is made here; the class test alone decides.
		if (otherIssue instanceof DuplicateMemberListResourcesIssue) {
			DuplicateMemberListResourcesIssue other = (DuplicateMemberListResourcesIssue) otherIssue;
			String thisName1 = this.profile1.getName();
			String thisName2 = this.profile2.getName();
			String otherName1 = other.profile1.getName();
			String otherName2 = other.profile2.getName();
			// Order does not matter, so profiles named A1 and B2 match an issue holding B2 and A1.
			// Raw names are used, so two dummy profiles with different names do not match even
			// though both display the ungrouped label.
			if ((thisName1.equals(otherName1) && thisName2.equals(otherName2)) ||
					(thisName1.equals(otherName2) && thisName2.equals(otherName1))) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public IssueType getIssueType() {
		return IssueType.DUPLICATE_MEMBERLIST_RESOURCES_ISSUE;
	}

	@Override
	public String getIssueName() {
		// Both profiles pass through getProfileName, so a dummy profile appears as the ungrouped
		// label and a discrete one as the discrete label in place of its own name.
		return MessageFormat.format(Messages.duplicateMemberListResourcesIssueName, getProfileName(profile1), getProfileName(profile2));
	}

	@Override
	public String getIssueDescription() {
		return MessageFormat.format(Messages.duplicateMemberListResourcesIssueDesc, getProfileName(profile1), getProfileName(profile2));
	}

	@Override
	public String getIssueTypeName() {
		return Messages.duplicateMemberListResourcesIssueTypeName;
	}

	@Override
	protected void update(AbstractIssue newIssue) {
		if (newIssue instanceof DuplicateMemberListResourcesIssue) {
			DuplicateMemberListResourcesIssue other = (DuplicateMemberListResourcesIssue) newIssue;
			this.profile1 = other.profile1;
			this.profile2 = other.profile2;
		}
	}

}
