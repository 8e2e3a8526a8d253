/*
 * Base for issues tied to one profile. It reports that profile as referenced and counts as valid
 * only when a profile is present. It matches another issue of the same type by the profile's
 * display name and discreteness, and update takes the profile of a matching newer issue.
 */
package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Profile;

/**
 * An issue that references a single profile.
 *
 */
public abstract class AbstractProfileIssue extends AbstractIssue {

	
	private static final long	serialVersionUID	= 1L;
	private Profile				profile;
	
	AbstractProfileIssue(AbstractModel model, Profile profile) {
		super(model);
		this.profile = profile;
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + profile;
	}

	@Override
	protected boolean isValid() {
		if(profile != null) {
			return true;
		}else {
		return false;
		}
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		return profile.equals(modelObject);
	}
	
	public Profile getProfile() {
		return profile;
	}

	public String getProfileName() {
		return getProfileName(profile);
	}
	
	@Override
	public boolean matches(AbstractIssue otherIssue) {
		if (otherIssue == null) {
			return false;
		}
		if (this.equals(otherIssue)) {
			return true;
		}
		if (!getIssueType().equals(otherIssue.getIssueType())) {
			return false;
		}
		
		if (otherIssue instanceof AbstractProfileIssue) {
			AbstractProfileIssue profileIssue = (AbstractProfileIssue) otherIssue;
			// Compares display names, and every discrete profile gets the same label, so two
			// discrete-profile issues of one type match whatever their real names. The
			// discreteness test stops a non-discrete profile whose name equals that label from
			// matching a discrete one.
			if (this.getProfileName().equals(profileIssue.getProfileName()) &&
				this.getProfile().isDiscrete() == profileIssue.getProfile().isDiscrete()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	protected void update(AbstractIssue newIssue) {
		if (newIssue instanceof AbstractProfileIssue) {
			AbstractProfileIssue other = (AbstractProfileIssue) newIssue;
			this.profile = other.profile;
		}
	}
}
