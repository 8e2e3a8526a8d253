/*
 * Base for issues that name two roles, held as an unordered pair. Two issues match when they share
 * an issue type and the same two raw role names in either order. A matching newer issue can pass
 * its role objects in through update.
 */
package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Role;

public abstract class AbstractDuplicateRoleIssue extends AbstractIssue {

	private static final long	serialVersionUID	= 1L;
	private Role				role1;
	private Role				role2;

	public AbstractDuplicateRoleIssue(AbstractModel model, Role role1, Role role2) {
		super(model);
		this.role1 = role1;
		this.role2 = role2;
	}

	@Override
	public String toString() {
		return super.toString() + " " + role1 + "/" + role2;
	}

	public Role getRole1() {
		return role1;
	}

	public Role getRole2() {
		return role2;
	}
	
	/**
	 * Returns a display label rather than always the raw name: a dummy role yields the
	 * unresolved-role message and an individual role yields the individual-role message.
	 */
	public String getRole1Name() {
		return getRoleName(role1);
	}
	
	public String getRole2Name() {
		return getRoleName(role2);
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		if (!role1.equals(modelObject) && !role2.equals(modelObject)) {
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean isValid(){
		if(role1 != null && role2 != null){
			return true;
		}else {
			return false;
		}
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
		if (otherIssue instanceof AbstractDuplicateRoleIssue) {
			AbstractDuplicateRoleIssue other = (AbstractDuplicateRoleIssue) otherIssue;
			return roleNamesMatch(other);
		}
		return false;
	}
	
	protected boolean roleNamesMatch(AbstractDuplicateRoleIssue other) {
		String thisName1 = role1.getName();
		String thisName2 = role2.getName();
		String otherName1 = other.role1.getName();
		String otherName2 = other.role2.getName();
		// The pair is unordered, so roles named PAYR and HRAD match another issue holding HRAD and
		// PAYR as well as one holding PAYR and HRAD.
		if ((thisName1.equals(otherName1) && thisName2.equals(otherName2)) ||
				(thisName1.equals(otherName2) && thisName2.equals(otherName1))) {
			return true;
		}
		return false;
	}

	@Override
	protected void update(AbstractIssue newIssue) {
		if (newIssue instanceof AbstractDuplicateRoleIssue) {
			AbstractDuplicateRoleIssue other = (AbstractDuplicateRoleIssue) newIssue;
			this.role1 = other.role1;
			this.role2 = other.role2;
		}
	}
}
