package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Role;

/**
 * An issue that references a single role.
 *
 */
public abstract class AbstractRoleIssue extends AbstractIssue {

	
	private static final long	serialVersionUID	= 1L;
	private Role				role;
	
	public AbstractRoleIssue(AbstractModel model, Role role) {
		super(model);
		this.role = role;
	}

	@Override
	protected boolean isValid(){
		if(role != null){
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + role;
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		// The role must be non-null here, otherwise a NullPointerException is thrown.
		return role.equals(modelObject);
	}
	
	public Role getRole() {
		return role;
	}
	
	/**
	 * Returns the raw name, unlike AbstractIssue.getRoleName(Role), which substitutes labels for
	 * dummy and individual roles.
	 */
	public String getRoleName() {
		return role.getName();
	}
	
	/**
	 * An AbstractRoleIssue matches another AbstractRoleIssue if they are of the same issue
	 * type and the name of the role they refer to is the same.
	 * 
	 * @param otherIssue the issue to compare with
	 * @return true if both issues are equivalent
	 */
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
		if (otherIssue instanceof AbstractRoleIssue) {
			AbstractRoleIssue other = (AbstractRoleIssue) otherIssue;
			// Raw names are compared, so dummy or individual roles are told apart by their actual
			// names, not their shared labels.
			return this.role.getName().equals(other.role.getName());
		}
		return false;
	}
	
	@Override
	protected void update(AbstractIssue newIssue) {
		// An issue of another class is ignored and this role is kept.
		if (newIssue instanceof AbstractRoleIssue) {
			AbstractRoleIssue other = (AbstractRoleIssue) newIssue;
			this.role = other.role;
		}
	}
}
