package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.security.discovery.model.impl.Access.AccessType;

/**
 * A profile of one resource class: a member list, a generic profile, a discrete profile
 * (one resource) or, as a dummy, the header of the class's ungrouped resources.
 * It heads the columns of the access matrix.
 */
public class Profile extends AbstractGroupingObject implements Genericable, ProfileOrResource {

	private static final long serialVersionUID = 1L;

	private final String classType;
	private AccessType uacc;
	private boolean warningDenyList;
	private boolean warningUACCMatchesSpecificAccess;
	private boolean expandedGeneric;
	private boolean displayAsExpandedGeneric;

	public Profile(String name, String classType, byte nameState) {
		super(name, nameState);
		this.classType = classType;
	}

	public Profile(String name, String classType, byte nameState, String description) {
		super(name, description, nameState);
		this.classType = classType;
	}

	public Profile(Profile other) {
		super(other);
		this.classType = other.classType;
		this.uacc = other.uacc;
		this.warningDenyList = other.warningDenyList;
		this.warningUACCMatchesSpecificAccess = other.warningUACCMatchesSpecificAccess;
		this.expandedGeneric = other.expandedGeneric;
		this.displayAsExpandedGeneric = other.displayAsExpandedGeneric;
	}

	/**
	 * Copy a profile under a new name, which the user gave it: a generated name becomes a renamed one
	 */
	public Profile(Profile other, String newName) {
		this(other);
		this.name = newName;
		if (isGeneratedName()) {
			setRenamedName();
		}
	}

	/**
	 * Construct the dummy profile that holds the ungrouped resources of a class
	 */
	private Profile(String classType) {
		super();
		this.classType = classType;
	}

	/**
	 * @param classType
	 * @return the profile of the class's ungrouped resources
	 */
	public static Profile getUngroupedProfile(String classType) {
		return new Profile(classType);
	}

	/**
	 * @param resource
	 * @return a discrete profile, which protects this resource alone
	 */
	public static Profile createDiscreteProfile(Resource resource) {
		return new Profile(resource.getName(), resource.getClassType(), STATE_DISCRETE);
	}

	/**
	 * @param name
	 * @return true when the name holds a generic character (* or %)
	 */
	public static boolean isGenericName(String name) {
		return name.contains("*") || name.contains("%"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getClassType() {
		return classType;
	}

	public boolean isDiscrete() {
		return getNameState() == STATE_DISCRETE;
	}

	/**
	 * @return true for a generic profile as named in the ESM
	 */
	public boolean isRawGeneric() {
		return isGenericName(getName());
	}

	/**
	 * @return true for a generic profile, or one expanded from a generic profile
	 */
	public boolean isGeneric() {
		return isRawGeneric() || expandedGeneric;
	}

	@Override
	public void setExpandedGeneric(boolean expanded) {
		this.expandedGeneric = expanded;
	}

	public void setDisplayAsExpandedGeneric(boolean display) {
		this.displayAsExpandedGeneric = display;
	}

	public AccessType getUACC() {
		return uacc;
	}

	public void setUACC(AccessType uacc) {
		this.uacc = uacc;
	}

	/**
	 * @return true when the universal access is above NONE
	 */
	public boolean hasUACC() {
		return !Access.noAccess(uacc);
	}

	public boolean isWarningDenyList() {
		return warningDenyList;
	}

	public void setWarningDenyList(boolean warningDenyList) {
		this.warningDenyList = warningDenyList;
	}

	public boolean isWarningUACCMatchesSpecificAccess() {
		return warningUACCMatchesSpecificAccess;
	}

	public void setWarningUACCMatchesSpecificAccess(boolean warningUACCMatchesSpecificAccess) {
		this.warningUACCMatchesSpecificAccess = warningUACCMatchesSpecificAccess;
	}

	/**
	 * Profiles of the same name in different classes are different profiles
	 */
	@Override
	public boolean equals(Object v) {
		return super.equals(v) && classType.equals(((Profile) v).classType);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + classType.hashCode();
	}

	/**
	 * @return the name and class of the profile
	 */
	public String toStringNoSuffix() {
		return getName() + "(" + classType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return toStringNoSuffix() + (isDiscrete() ? " discrete" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
