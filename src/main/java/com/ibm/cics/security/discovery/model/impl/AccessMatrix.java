package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.common.Pair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AccessMatrix implements Serializable {

	static final String COPYRIGHT = "Copyright Example Maker 2023, 2025.";

	private static final long serialVersionUID = 1L;

	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	private final List<User> users;
	private final List<Role> roles;
	private final List<Boolean> resourceApprovalStatus;
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<ESMClass> classes;
	private final List<ResourceAccess> resourceAccesses;
	private final List<Application> applications;
	private final List<Map<Integer, Access>> accessMatrix;
	private final String esmVersion = "2"; // supported ESM file format version
	private String esm = "RACF";
	private final String sddVersion = "1.0"; // supported SDD file format version
	private String secprfx = "NO";
	private int accessCount = 0;
	private final Map<String, Integer> userRoleMap;
	private final Map<String, Integer> resourceProfileMap;
	private final boolean isRACF;
	private String activeClassType = "XTRAN";
	private final List<ModelDataWarning> warnings;
	private Application applicationFilter;

	private int baseGeneratedProfile = 0;
	private int baseGeneratedRole = 0;

	// Internal mappings
	private final Map<Role, List<Integer>> roleUserIndexes;
	private final Map<User, List<Role>> userRoles;

	private final Map<Resource, List<Profile>> resourceProfiles;
	private final Map<Profile, List<Integer>> profileResourceIndexes;
	public final String hashString = Integer.toHexString(hashCode());

	public AccessMatrix(boolean isRACF) {
		this.isRACF = isRACF;
		accessMatrix = new ArrayList<>();
		users = new ArrayList<>();
		resources = new ArrayList<>();
		resourceApprovalStatus = new ArrayList<>();
		roles = new ArrayList<>();
		profiles = new ArrayList<>();
		classes = new ArrayList<>();
		resourceAccesses = new ArrayList<>();
		applications = new ArrayList<>();
		userRoleMap = new HashMap<>();
		resourceProfileMap = new HashMap<>();
		warnings = new ArrayList<>();

		roleUserIndexes = new HashMap<>();
		userRoles = new HashMap<>();
		profileResourceIndexes = new HashMap<>();;
		resourceProfiles = new HashMap<>();
	}

	public AccessMatrix(AccessMatrix other) {
		this(other.isRACF);

		final String METHOD_NAME = "AccessMatrix(AccessMatrix other)";
		activeClassType = other.activeClassType;

		for (Map<Integer, Access> row : other.accessMatrix) {
			Map<Integer, Access> newRow = new HashMap<>();
			accessMatrix.add(newRow);
			for (Integer key : row.keySet()) {
				newRow.put(key, new Access(row.get(key)));
			}
		}

		for (User user : other.users) {
			users.add(new User(user));
		}

		for (Role role : other.roles) {
			roles.add(new Role(role));
		}

		// patch up cached parent references in the copy
		for (Role role : other.roles) {
			if (role.isChildRole()) {
				Role otherParent = role.getParent();
				Role newParent = getRoleUnfiltered(otherParent.getName());
				Role newRole = getRoleUnfiltered(role.getName());
				newRole.setParent(newParent);
			}
		}

		for (Profile profile : other.profiles) {
			profiles.add(new Profile(profile));
		}

		for (Resource resource : other.resources) {
			resources.add(new Resource(resource));
		}

		// And fixup cached references to mapped generics
		for (int i = 0; i < resources.size(); i++) {
			Resource resource = resources.get(i);
			Profile mappedGenericProfile = resource.getMappedGenericProfile();
			if (mappedGenericProfile != null) {
				int index = ModelUtil.getObjectIndex(mappedGenericProfile, other.profiles);
				if (index >= 0) {
					resource.setMappedGenericProfile(profiles.get(index));
				} else {
					DEBUG.info(METHOD_NAME, "Couldn't find correct mapped generic profile for resource " + resource);
				}
			}
			Resource mappedGenericResource = resource.getMappedGenericResource();
			if (mappedGenericResource != null) {
				int index = ModelUtil.getObjectIndex(mappedGenericResource, other.resources);
				if (index >= 0) {
					resource.setMappedGenericResource(resources.get(index));
				} else {
					DEBUG.info(METHOD_NAME, "Couldn't find correct mapped generic resource for resource " + resource);
				}
			}
		}

		for (ESMClass cls : other.classes) {
			classes.add(new ESMClass(cls));
		}

		for (ResourceAccess resa : other.resourceAccesses) {
			resourceAccesses.add(new ResourceAccess(resa));
		}

		for (Application oldApp : other.applications) {
			Application newApp = new Application(oldApp);
			applications.add(newApp);
			if (oldApp != null && oldApp.equals(other.applicationFilter)) {
				applicationFilter = newApp;
			}
		}

		// since Boolean immutable
		for (Boolean apStatus : other.resourceApprovalStatus) {
			resourceApprovalStatus.add(apStatus);
		}

		// since String and Int both immutable
		for (String key : other.userRoleMap.keySet()) {
			userRoleMap.put(key, new Integer(other.userRoleMap.get(key).intValue()));
		}

		for (String key : other.resourceProfileMap.keySet()) {
			resourceProfileMap.put(key, other.resourceProfileMap.get(key));
		}

		for (ModelDataWarning warning : other.warnings) {
			warnings.add(warning);
		}

		secprfx = other.secprfx;
		accessCount = other.accessCount;
		esm = other.esm;
		baseGeneratedProfile = other.baseGeneratedProfile;
		baseGeneratedRole = other.baseGeneratedRole;

		for (User user : other.userRoles.keySet()) {
			userRoles.put(user, userRoles.get(user));
		}

		for (Role role : other.roleUserIndexes.keySet()) {
			roleUserIndexes.put(role, roleUserIndexes.get(role));
		}

		for (Resource resource : other.resourceProfiles.keySet()) {
			resourceProfiles.put(resource, resourceProfiles.get(resource));
		}

		for (Profile profile : other.profileResourceIndexes.keySet()) {
			profileResourceIndexes.put(profile, profileResourceIndexes.get(profile));
		}

		refreshApplication(new NullProgressMonitor());
	}

	Map<Role, List<Integer>> getRoleUserIndexMapping() {
		return roleUserIndexes;
	}

	Map<Profile, List<Integer>> getProfileResourceIndexMapping() {
		return profileResourceIndexes;
	}

	// Deal with older persisted Access Matrix instances
	private void readObject(ObjectInputStream ois) throws java.lang.ClassNotFoundException, IOException {
		ois.defaultReadObject();

		if (accessMatrix == null) {
			ModelUtil.setFinalFieldValue(this, null, "accessMatrix", new ArrayList<>());
		}
		if (users == null) {
			ModelUtil.setFinalFieldValue(this, null, "users", new ArrayList<>());
		}
		if (resources == null) {
			ModelUtil.setFinalFieldValue(this, null, "resources", new ArrayList<>());
		}
		if (resourceApprovalStatus == null) {
			ModelUtil.setFinalFieldValue(this, null, "resourceApprovalStatus", new ArrayList<>());
		}
		if (roles == null) {
			ModelUtil.setFinalFieldValue(this, null, "roles", new ArrayList<>());
		}
		if (profiles == null) {
			ModelUtil.setFinalFieldValue(this, null, "profiles", new ArrayList<>());
		}
		if (classes == null) {
			ModelUtil.setFinalFieldValue(this, null, "classes", new ArrayList<>());
		}
		if (resourceAccesses == null) {
			ModelUtil.setFinalFieldValue(this, null, "resourceAccesses", new ArrayList<>());
		}
		if (applications == null) {
			ModelUtil.setFinalFieldValue(this, null, "applications", new ArrayList<>());
		}
		if (userRoleMap == null) {
			ModelUtil.setFinalFieldValue(this, null, "userRoleMap", new HashMap<>());
		}
		if (resourceProfileMap == null) {
			ModelUtil.setFinalFieldValue(this, null, "resourceProfileMap", new HashMap<>());
		}
		if (warnings == null) {
			ModelUtil.setFinalFieldValue(this, null, "warnings", new ArrayList<>());
		}
		if (roleUserIndexes == null) {
			ModelUtil.setFinalFieldValue(this, null, "roleUsers", new HashMap<>());
		}
		if (userRoles == null) {
			ModelUtil.setFinalFieldValue(this, null, "userRoles", new HashMap<>());
		}
		if (profileResourceIndexes == null) {
			ModelUtil.setFinalFieldValue(this, null, "profileResources", new HashMap<>());
		}
		if (resourceProfiles == null) {
			ModelUtil.setFinalFieldValue(this, null, "resourceProfiles", new HashMap<>());
		}
		if (roleUserIndexes == null) {
			ModelUtil.setFinalFieldValue(this, null, "roleUserIndexes", new HashMap<>());
		}
		if (profileResourceIndexes == null) {
			ModelUtil.setFinalFieldValue(this, null, "profileResourceIndexes", new HashMap<>());
		}
	}

	/**
	 * Overlays the SDD data onto this (ESM) matrix.
	 * Loop through all users in the SDD data and merge each SDD access with the ESM access of that user,
	 * then insert new resource accesses from the SDD and, if requested, update the origins of existing ones.
	 */
	void overlaySDD(AbstractModel model, AccessMatrix sddMatrix, boolean updateOrigins, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		if (!getSecprfx().equalsIgnoreCase(sddMatrix.getSecprfx())) {
			DEBUG.warning("overlaySDD", "SECPRFX does not match!");
			return;
		}
		// Compare class names of SDD resources with ESM resources
		List<ESMClass> esmClasses = sddMatrix.getEsmClasses();
		for (ESMClass cls : esmClasses) {
			ESMClass esmClass = getEsmClass(cls.getClassType());
			if (esmClass == null) {
				if (!cls.isDummy()) {
					DEBUG.info("overlaySDD", "Resource class in SDD does not exist in ESM file :" + cls.getClassType());
				}
				continue;
			} else if (!esmClass.equals(cls)) {
				if (esmClass.isDummy() || cls.isDummy()) {
					DEBUG.warning("overlaySDD", "Empty class name on SDD or ESM files");
				} else {
					DEBUG.error("overlaySDD", "Different class names, incompatible SDD and ESM files!");
					return;
				}
			}
		}
		if (!getSecprfx().equalsIgnoreCase(sddMatrix.getSecprfx())) {
			DEBUG.error("overlaySDD", "SECPRFX does not match!");
			return;
		}
		Set<User> sddUserList = sddMatrix.getUserSet();
		// if SDD does not have users, do nothing
		if (sddUserList.size() == 0) {
			return;
		}
		// Work through user by user, compare to ESM data
		List<Resource> sddResources = sddMatrix.getResources();
		SubMonitor sddUserLoopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, sddUserList.size());
		refreshMaps();
		for (User user : sddUserList) {
			ModelUtil.incrementMonitorTick(sddUserLoopSubMonitor);
			Map<Integer, Access> sddRow = sddMatrix.getUserRowMap(user, Role.DUMMY_ROLE);
			for (Integer key : sddRow.keySet()) {
				Resource resource = sddResources.get(key);
				Access esmAccess = getAccessFast(user, resource, false);
				Profile dummyProfile = Profile.getUngroupedProfile(resource.getClassType());
				Access sddAccess = sddMatrix.getAccess(user, Role.DUMMY_ROLE, resource, dummyProfile);

				// Deal with .SDD accesses
				if (Access.noAccess(esmAccess)) {
					setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);

				} else if (sddAccess.isHigherThan(esmAccess)) {
					addSddAccess(user, resource, sddAccess.getSDDAccess());
					setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);

				} else if (esmAccess.isHigherThan(sddAccess)) {
					boolean hasLowerAccess = addSddAccessToLowestMatch(user, resource, sddAccess.getSDDAccess());
					if (!hasLowerAccess) {
						setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);
					}
				} else { // matching accesses
					addSddAccess(user, resource, sddAccess.getSDDAccess());
				}
			}
		}

		List<ResourceAccess> esmResourceAccesses = getResourceAccesses();
		List<ResourceAccess> sddResourceAccesses = sddMatrix.getResourceAccesses();
		// insert new and update existing resource accesses
		SubMonitor sddResourceLoopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, sddResourceAccesses.size());
		for (ResourceAccess resa : sddResourceAccesses) {
			if (!esmResourceAccesses.contains(resa)) {
				addResourceAccess(resa);
			} else if (updateOrigins) {
				ResourceAccess ra = getResourceAccess(resa);
				List<Resource> origins = resa.getOrigins();
				List<Resource> transactions = resa.getTransactions();
				List<Access> accesses = resa.getAccesses();
				for (int i = 0; i < origins.size(); i++) {
					ra.addAccess(transactions.get(i), origins.get(i), accesses.get(i));
				}
			}
			ModelUtil.incrementMonitorTick(sddResourceLoopSubMonitor);
		}
		refreshResourceApprovalStatus(false, subMonitor.split(15));
	}

	/**
	 * Restore the user-entered proposed resources for generics, then overlay the SDD again
	 * 
	 * @param model
	 * @param sddMatrix
	 * @param genericMappings <Profile or Resource representing generic protection, List of Resources>
	 */
	void restoreProposedResourcesForGenerics(AbstractModel model, AccessMatrix sddMatrix, Map<Genericable, List<Resource>> genericMappings) {
		final String METHOD_NAME = "restoreProposedResourcesForGenerics";
		DEBUG.enter(METHOD_NAME, genericMappings);

		if (genericMappings == null || genericMappings.isEmpty()) {
			DEBUG.exit(METHOD_NAME, "no-op");
			return;
		}
		// List<profile, resources representing that generic resource/profile>
		List<Pair<Profile, Resource>> genericResourcePairs = new ArrayList<>();
		List<Profile> genericProfiles = new ArrayList<>();
		// first, list all generics represented in the proposed additions
		for (Genericable generic : genericMappings.keySet()) {
			if (generic instanceof Resource) {
				List<Resource> modelResources = getResources();
				List<Profile> modelProfiles = getProfiles();
				for (int i = 0; i < modelResources.size(); i++) {
					Resource modelResource = modelResources.get(i);
					if (generic.equals(modelResource)) {
						// There may be more than one match
						genericResourcePairs.add(new Pair<Profile, Resource>(modelProfiles.get(i), modelResource));
					}
				}
			} else if (generic instanceof Profile) {
				if (getProfiles().contains(generic)) {
					genericProfiles.add((Profile) generic);
				} else {
					DEBUG.info(METHOD_NAME, "the generic profile we expected to find is no longer in the model " + generic);
				}
			} else {
				// not handling roles or other
				DEBUG.info(METHOD_NAME, "generic is not a Resource or Profile " + generic);
			}
		}
		// all the generic profiles that we expect to have proposed resources against, and for which we need to set base permissions
		for (Profile genericProfile : genericProfiles) {
			List<Resource> resourcesToRestore = genericMappings.get(genericProfile);
			if (resourcesToRestore == null || resourcesToRestore.isEmpty()) {
				continue;
			}
			// once we get here, we know this generic profile has actual proposed resources to restore
			// get what the base access on the profile was that we must apply to every resource
			List<UserRoleAccess> userRoleAccesses = getRoleUserAccesses(genericProfile);
			// so reapply to every resource under that profile...
			for (Resource proposedResource : resourcesToRestore) {
				addResource(proposedResource, genericProfile);
				addAccessForProposedResource(userRoleAccesses, genericProfile, proposedResource);
			}
		}
		// generic protection by a resource
		for (Pair<Profile, Resource> pair : genericResourcePairs) {
			Profile profile = pair.getFirst();
			Resource genericResource = pair.getSecond();
			List<Resource> resourcesToRestore = genericMappings.get(genericResource);
			if (resourcesToRestore == null || resourcesToRestore.isEmpty()) {
				continue;
			}
			List<UserRoleAccess> userRoleAccesses = getRoleUserAccesses(profile, genericResource);
			for (Resource proposedResource : resourcesToRestore) {
				addResource(proposedResource, profile);
				addAccessForProposedResource(userRoleAccesses, profile, proposedResource);
			}
		}

		// Reapply the SDD overlay
		removeSDDAccesses(new NullProgressMonitor());
		overlaySDD(model, sddMatrix, false, new NullProgressMonitor());
		DEBUG.exit(METHOD_NAME, "Completed");
	}

	public void setAccessCount(int count) {
		this.accessCount = count;
	}

	public int getAccessCount() {
		return this.accessCount;
	}

	public void setActiveClassType(String classType) {
		this.activeClassType  = classType;
		// Class type affects which resources are approved or not
		refreshResourceApprovalStatus(false, new NullProgressMonitor());
	}

	public String getActiveClassType() {
		return this.activeClassType;
	}

	public boolean isRacf() {
		return this.isRACF;
	}

	public String getSupportedEsmVersion() {
		return esmVersion;
	}

	public String getEsm() {
		return esm;
	}

	public String getSupportedSddVersion() {
		return sddVersion;
	}

	public void setSecprfx(String secprfx) {
		if (secprfx != null && !secprfx.equals("") && !secprfx.toUpperCase().equals("NO")) {
			this.secprfx = secprfx;
		}
	}

	public void setEsm(String esm) {
		if (!esm.equals("")) {
			this.esm = esm;
		}
	}

	public String getSecprfx() {
		return this.secprfx;
	}

	public void addApplication(Application application) {
		if (application != null && !applications.contains(application)) {
			applications.add(application);
		}
	}

	public void deleteApplication(Application app) {
		this.applications.remove(app);
	}

	public List<Application> getApplications() {
		return applications;
	}

	// may return null if no such application named
	public Application getApplicationByName(String name) {
		for (Application app : getApplications()) {
			if (app.getName().equals(name)) {
				return app;
			}
		}
		return null;
	}

	/** 
	 * Convert the UACC access of a profile/resource into accesses for the given roles and users.
	 * 
	 * @param profile
	 * @param resource
	 * @param accessType the access to give
	 * @param rolesOrUsers List of roles and users to which this access applies
	 * @param monitor
	 * @return false if profile or resource not found in model
	 */
	boolean convertUACCAccesses(Profile profile, Resource resource, Access.AccessType accessType, List<RoleOrUser> rolesOrUsers, IProgressMonitor monitor) {

		final String METHOD_NAME = "convertUACCAccesses";

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		int index = findResourceProfileIndex(profile, resource);
		Integer resourceProfileIndex;
		if (index >= 0) {
			resourceProfileIndex = Integer.valueOf(index);
			int rowCount = accessMatrix.size();
			SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, rowCount);
			for (int row = 0; row < rowCount; row++) {
				Access access = accessMatrix.get(row).get(resourceProfileIndex);
				User user = users.get(row);
				Role role = roles.get(row);
				boolean convertPermission;
				if (role.isDummy()) {
					convertPermission = rolesOrUsers.contains(user);
				} else {
					convertPermission = rolesOrUsers.contains(role);
				}
				if (access == null) {
					if (convertPermission) {
						access = new Access(true, accessType, Access.AccessSource.ESM);
						accessMatrix.get(row).put(resourceProfileIndex, access);
					}
				} else if (!access.convertUACCAccess(convertPermission ? accessType : null)) {
					accessMatrix.get(row).remove(resourceProfileIndex);
				}
				ModelUtil.incrementMonitorTick(loopSubMonitor);
			}
		} else {
			DEBUG.info(METHOD_NAME, "Failed to find profile/resoruce " + profile.getName() + "/" + resource.getName() + ", so cannot convert UACC");
			return false;
		}
		resource.setUACC(null);

		return true;
	}

	public void addResourceAccess(String resourceName, String classType, Resource origin, Resource transaction, Access access) {
		ResourceAccess resa = new ResourceAccess(resourceName, classType);
		// Check whether that ResourceAccess object is already instantiated, if instantiated then get the pointer to compare
		// else add from parameter and return. Using indexOf as contains doesn't return an object
		if (resourceAccesses.contains(resa)) {
			resa = this.resourceAccesses.get(resourceAccesses.indexOf(resa));
			resa.addAccess(transaction, origin, access);
		} else {
			resa.addAccess(transaction, origin, access);
			resourceAccesses.add(resa);
		}
	}

	/**
	 * This method only adds the parameter ResourceAccess object to collection.
	 * @param resa the ResourceAccess object to add to collection
	 */
	public void addResourceAccess(ResourceAccess resa) {
		this.resourceAccesses.add(resa);
	}

	/** 
	 * Finds the ResourceAccess in the model that equals the given one.
	 * @param resa the ResourceAccess object to find
	 * @return null if not found in the model, otherwise returns matching object from the model
	 */
	public ResourceAccess getResourceAccess(ResourceAccess resa) {
		ResourceAccess ret = null;
		if (resourceAccesses.contains(resa)) {
			ret = this.resourceAccesses.get(resourceAccesses.indexOf(resa));
		}
		return ret;
	}

	/**
	 * 
	 * @param resourceName
	 * @param classType
	 * @return null if not found, else the matching ResourceAccess from the model
	 */
	public ResourceAccess getResourceAccess(String resourceName, String classType) {
		ResourceAccess ret = new ResourceAccess(resourceName, classType);
		if (resourceAccesses.contains(ret)) {
			ret = this.resourceAccesses.get(resourceAccesses.indexOf(ret));
		} else {
			ret = null;
		}
		return ret;
	}

	public List<ResourceAccess> getResourceAccesses() {
		return this.resourceAccesses;
	}

	/**
	 * @param profile
	 * @return null if no resource with the profile's name is found in the Ungrouped profile of its class
	 */
	public Pair<Profile, Resource> getUngroupedGenericProfileResource(Profile profile) {
		String name = profile.getName();
		String classType = profile.getClassType();

		Profile dummyProfile = Profile.getUngroupedProfile(classType);
		List<Resource> resources = getProfileResources(dummyProfile);
		for (Resource resource : resources) {
			if (name.equals(resource.getName())) {
				return new Pair<Profile, Resource>(dummyProfile, resource);
			}
		}
		return null;
	}

	/**
	 * Search through discrete profiles with the same name and class as the passed profile
	 * for one that holds a generic profile resource.
	 * 
	 * @param profile The ungrouped Profile
	 * @return the matching discrete Profile and its first Resource, or null if none found
	 */
	public Pair<Profile, Resource> getDiscreteGenericProfileResource(Profile profile) {
		String name = profile.getName();
		String classType = profile.getClassType();
		Collection<Profile> discreteProfiles = getDiscreteProfiles();
		for (Profile discreteProfile : discreteProfiles) {
			if (name.equals(discreteProfile.getName()) && classType.equals(discreteProfile.getClassType())) {
				List<Resource> resources = getProfileResources(discreteProfile);
				for (Resource resource : resources) {
					if (resource.isGenericProfileResource()) {
						return new Pair<Profile, Resource>(discreteProfile, resources.get(0));
					}
				}
			}
		}
		return null;
	}
}
