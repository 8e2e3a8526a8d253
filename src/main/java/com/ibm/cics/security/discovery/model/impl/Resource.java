package com.ibm.cics.security.discovery.model.impl;

import java.util.List;

import com.ibm.cics.security.discovery.model.impl.Access.AccessType;

/**
 * A resource of one class: a column of the access matrix. Besides the plain resources, a
 * resource can stand for a generic profile (its generic profile resource), have a generic
 * name, or be proposed as a member of a generic profile or resource that matches it.
 */
public class Resource extends AbstractModelObject implements Genericable, ProfileOrResource {

	private static final long serialVersionUID = 1L;

	private final String classType;
	private AccessType uacc;
	private boolean warningDenyList;
	private boolean warningUACCMatchesSpecificAccess;
	private boolean genericProfileResource;
	private boolean expandedGeneric;
	private boolean displayAsExpandedGeneric;
	private Profile mappedGenericProfile;
	private Resource mappedGenericResource;

	public Resource(String name, String classType) {
		super(name);
		this.classType = classType;
	}

	/**
	 * Construct the dummy resource of a class, which keeps an empty profile in the matrix
	 */
	public Resource(String classType) {
		super();
		this.classType = classType;
	}

	/**
	 * Construct the resource that stands for a generic profile
	 */
	public Resource(Profile genericProfile) {
		super(genericProfile.getName(), genericProfile.getDescription());
		this.classType = genericProfile.getClassType();
		this.genericProfileResource = true;
		this.mappedGenericProfile = genericProfile;
	}

	public Resource(Resource other) {
		super(other);
		this.classType = other.classType;
		this.uacc = other.uacc;
		this.warningDenyList = other.warningDenyList;
		this.warningUACCMatchesSpecificAccess = other.warningUACCMatchesSpecificAccess;
		this.genericProfileResource = other.genericProfileResource;
		this.expandedGeneric = other.expandedGeneric;
		this.displayAsExpandedGeneric = other.displayAsExpandedGeneric;
		this.mappedGenericProfile = other.mappedGenericProfile;
		this.mappedGenericResource = other.mappedGenericResource;
	}

	/**
	 * Construct the resource that a transaction section of the SDD file names
	 */
	public Resource(ResourceAccess resourceAccess) {
		super(resourceAccess.getResourceName());
		this.classType = resourceAccess.getClassType();
	}

	/**
	 * Construct a resource proposed as a member of a generic profile
	 *
	 * @param name
	 * @param genericProfile the generic profile that matches the name
	 * @param genericProfileResources the resources already mapped to the generic profile, whose display it follows
	 */
	public Resource(String name, Profile genericProfile, List<Resource> genericProfileResources) {
		this(name, genericProfile.getClassType());
		this.mappedGenericProfile = genericProfile;
		if (!genericProfileResources.isEmpty()) {
			this.displayAsExpandedGeneric = genericProfileResources.get(0).displayAsExpandedGeneric;
		}
	}

	/**
	 * Construct a resource proposed as a member of a generic resource
	 */
	public Resource(String name, Resource genericResource) {
		this(name, genericResource.getClassType());
		this.mappedGenericResource = genericResource;
	}

	@Override
	public String getClassType() {
		return classType;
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
	 * @return true when this resource stands for a generic profile
	 */
	public boolean isGenericProfileResource() {
		return genericProfileResource;
	}

	/**
	 * @return true when the resource's own name is generic
	 */
	public boolean isGenericResource() {
		return !genericProfileResource && Profile.isGenericName(getName());
	}

	public boolean isExpandedGeneric() {
		return expandedGeneric;
	}

	@Override
	public void setExpandedGeneric(boolean expanded) {
		this.expandedGeneric = expanded;
	}

	public void setDisplayAsExpandedGeneric(boolean display) {
		this.displayAsExpandedGeneric = display;
	}

	/**
	 * @return true when the resource is proposed as a member of a generic profile or resource
	 */
	public boolean isProposedResourceForGeneric() {
		return (mappedGenericProfile != null && !genericProfileResource) || mappedGenericResource != null;
	}

	/**
	 * @param skipProposedForGenerics
	 * @return false for a resource proposed for a generic when those are skipped
	 */
	public boolean shouldBeIncludedInCollate(boolean skipProposedForGenerics) {
		return !(skipProposedForGenerics && isProposedResourceForGeneric());
	}

	/**
	 * The resource is no longer proposed for a generic
	 */
	public void setNotGeneric() {
		mappedGenericProfile = null;
		mappedGenericResource = null;
	}

	public Profile getMappedGenericProfile() {
		return mappedGenericProfile;
	}

	public void setMappedGenericProfile(Profile mappedGenericProfile) {
		this.mappedGenericProfile = mappedGenericProfile;
	}

	public void removeMappedGenericProfile() {
		this.mappedGenericProfile = null;
	}

	public Resource getMappedGenericResource() {
		return mappedGenericResource;
	}

	public void setMappedGenericResource(Resource mappedGenericResource) {
		this.mappedGenericResource = mappedGenericResource;
	}

	public void removeMappedGenericResource() {
		this.mappedGenericResource = null;
	}

	/**
	 * Resources of the same name in different classes are different resources
	 */
	@Override
	public boolean equals(Object v) {
		return super.equals(v) && classType.equals(((Resource) v).classType);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + classType.hashCode();
	}

	@Override
	public String toString() {
		return getName() + "(" + classType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
