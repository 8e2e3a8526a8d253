/*
 * Base for issues tied to a profile and a resource within it, and valid only when both are set.
 * The issue counts as referencing either object. Two issues of the same type match when their
 * profile display names and resource names agree, after which update copies the newer profile and
 * resource in.
 */
package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Resource;

/**
 * An issue that references a profile and a resource.
 *
 */
public abstract class AbstractResourceIssue extends AbstractIssue {

	
	private static final long	serialVersionUID	= 1L;
	private Profile				profile;
	private Resource			resource;
	
	AbstractResourceIssue(AbstractModel model, Profile profile, Resource resource) {
		super(model);
		this.profile = profile;
		this.resource = resource;
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + profile + "/" + resource;
	}
	
	@Override
	protected boolean isValid(){
		if(profile != null && resource != null){
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		if (!profile.equals(modelObject) && !resource.equals(modelObject)) {
			return false;
		}
		return true;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	public Resource getResource() {
		return resource;
	}
	
	public String getProfileName() {
		return getProfileName(profile);
	}
	
	public String getResourceName(){
		return resource.getName();
	}

	protected boolean isSpecialProfile() {
		return TodoUtil.isSpecialProfile(profile);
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
		if (otherIssue instanceof AbstractResourceIssue) {
			AbstractResourceIssue other = (AbstractResourceIssue) otherIssue;
			// Profile names go through getProfileName, so dummy profiles all compare by the
			// ungrouped label and discrete profiles by the discrete label; resource names are
			// compared raw. For example, two issues on different discrete profiles that both list
			// resource PAY1 match.
			if (this.getProfileName().equals(other.getProfileName()) &&
				this.getResourceName().equals(other.getResourceName())) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	@Override
	protected void update(AbstractIssue newIssue) {
		if (newIssue instanceof AbstractResourceIssue) {
			AbstractResourceIssue other = (AbstractResourceIssue) newIssue;
			this.profile = other.profile;
			this.resource = other.resource;
		}
	}

}
