package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.User;

/**
 * An issue that references a single user.
 *
 */
public abstract class AbstractUserIssue extends AbstractIssue {

	
	private static final long	serialVersionUID	= 1L;
	private User				user;
	
	public AbstractUserIssue(AbstractModel model, User user) {
		super(model);
		this.user = user;
	}
	
	
	@Override
	protected boolean isValid(){
		if(user != null){
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + user;
	}
	
	@Override
	public boolean references(AbstractModelObject modelObject) {
		// The user must be non-null here, otherwise a NullPointerException is thrown.
		return user.equals(modelObject);
	}
	
	public User getUser() {
		return user;
	}
	
	public String getUserName() {
		return user.getName();
	}

	/**
	 * An AbstractUserIssue matches another AbstractUserIssue if they are of the same issue
	 * type and the name of the user they refer to is the same.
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
		
		if (otherIssue instanceof AbstractUserIssue) {
			AbstractUserIssue other = (AbstractUserIssue) otherIssue;
			// Only the user name is compared, so two different User objects with the same name
			// match when the issue types are equal.
			return this.getUserName().equals(other.getUserName());
		}
		return false;
		
	}
	
	@Override
	protected void update(AbstractIssue newIssue) {
		// An issue of another class is ignored and this user is kept.
		if (newIssue instanceof AbstractUserIssue) {
			AbstractUserIssue other = (AbstractUserIssue) newIssue;
			this.user = other.user;
		}
	}
	
}
