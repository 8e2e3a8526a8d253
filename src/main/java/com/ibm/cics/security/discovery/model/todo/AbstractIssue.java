package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Role;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of all issues. Subclasses define identity through matches() rather than equals(), and the
 * hidden flag and creation time belong to the instance.
 */
public abstract class AbstractIssue implements Serializable {

	
	public static enum IssueType {
		LOAD_MODEL_ISSUE,
		ANALYSE_TRANSACTION_ISSUE,
		UNGROUPED_RESOURCES_ISSUE,
		UNRESOLVED_USER_ISSUE,
		INVALID_ROLE_NAME_ISSUE,
		DUPLICATE_ROLE_ISSUE,
		DUPLICATE_ROLE_USERS_ISSUE,
		DUPLICATE_MEMBERLIST_RESOURCES_ISSUE,
		PROFILE_UACC_ISSUE,
		MEMBER_LIST_UACC_ISSUE,
		PROFILE_UACC_MATCHING_ACCESS_ISSUE,
		MEMBER_LIST_UACC_MATCHING_ACCESS_ISSUE,
		PROFILE_DENY_LIST_ISSUE,
		MEMBER_LIST_DENY_LIST_ISSUE,
		RESOURCE_UACC_ISSUE,
		RESOURCE_UACC_MATCHING_ACCESS_ISSUE,
		RESOURCE_DENY_LIST_ISSUE,
		EMPTY_ROLE_ISSUE,
		EMPTY_MEMBERLIST_ISSUE
	}

	private static final Debug	DEBUG				= new Debug(AbstractIssue.class);
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Set once. update() does not touch it, so a retained issue keeps its original creation time.
	 */
	private final Date creationTimestamp;
	protected boolean hidden;
	protected final AbstractModel model;

	/**
	 * Package-private, so only classes in this package can extend AbstractIssue directly.
	 */
	AbstractIssue(AbstractModel model) {
		this.model = model;
		this.hidden = false;
		this.creationTimestamp = new Date();
	}

	public abstract IssueType getIssueType();
	public abstract String getIssueName();
	public abstract String getIssueDescription();
	public abstract String getIssueTypeName();
	public abstract boolean references(AbstractModelObject modelObject);

	/**
	 * Update this issue with any relevant details from another issue.
	 * This allows updating data that is displayed to the user in situations
	 * where the issue already exists and is retained with another issue
	 * being discarded.
	 */
	protected abstract void update(AbstractIssue newIssue);
	
	/**
	 * Determine whether this issue is equivalent to another issue. Equivalency is determined
	 * based on the particular type of issue both issues thereby ignoring the model as a basis
	 * for equality. Note that this equality method compares two issues that are conceptually
	 * the same rather than literally the same object; it is the responsibility of the 
	 * implementor to decide whether two issues are equal. 
	 * 
	 * If one of the objects was discarded during model creation then the subsequently generated
	 * issue must be equal to the object that was kept. Furthermore fields pertaining to
	 * user decisions should not form part of the equality and must only be informational in nature.
	 * 
	 * Furthermore it is the responsibility of the implementing class to determine which
	 * fields must always be displayed to the user - it may not always be appropriate to display
	 * all fields.
	 * 
	 * These can be checked for equivalency using the matches() method in implementing subclasses.
	 * 
	 * @param otherIssue the issue to compare with
	 * @return true if both issues are equivalent
	 */
	public abstract boolean matches(AbstractIssue otherIssue);

	/**
	 * Check whether this issue is valid for this model.
	 * 
	 * @return true if the issue is valid. 
	 */
	protected abstract boolean isValid();
	
	public AbstractModel getModel() {
		return model;
	}
	
	public Date getCreationTimestamp() {
		return creationTimestamp;
	}
	
	/**
	 * Whether this issue can be hidden.
	 * 
	 * @return true if the issue can be hidden
	 */
	public boolean canBeHidden() {
		// The default allows hiding. Subclasses that return false make setHidden(true) a logged
		// no-op.
		return true;
	}
	
	public void setHidden(boolean hidden) {
		final String METHOD_NAME = "setHidden"; //$NON-NLS-1$
		// Only hiding is checked. Unhiding is always allowed.
		if (hidden) {
			if (!canBeHidden()) {
				DEBUG.info(METHOD_NAME, "Hiding not allowed for this issue type"); //$NON-NLS-1$
				return;
			}
		}
		this.hidden = hidden;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public static String getProfileName(Profile profile) {
		// The dummy check comes before the discrete check, so a profile that is both shows the
		// ungrouped label. The profile must be non-null.
		if (profile.isDummy()) {
			return Messages.UngroupedProfile;
		} else if (profile.isDiscrete()) {
			return Messages.DiscreteProfile;
		} else {
			return profile.getName();
		}
	}

	public static String getRoleName(Role role) {
		// The dummy check comes before the individual check. Dummy and individual roles show fixed
		// labels instead of their names. The role must be non-null.
		if (role.isDummy()) {
			return Messages.UnresolvedRole;
		} else if(role.isIndividual()){
			return Messages.IndividualRole;
		} else {
			return role.getName();
		}
	}

}
