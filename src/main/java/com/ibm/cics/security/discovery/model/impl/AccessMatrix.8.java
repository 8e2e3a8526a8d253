package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.impl.Access.AccessType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AccessMatrix implements Serializable {

	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	private int baseGeneratedRole = 0;

	private final List<User> users; // Rows
	private final List<Role> roles; // Row headers
	private final List<Boolean> resourceApprovalStatus; // Approve status in a column
	private final List<Resource> resources; // Columns
	private final List<Profile> profiles; // Column headers
	private final List<ESMClass> classes; // Column headers for class types
	private final List<Map<Integer, Access>> accessMatrix; // Matrix
	private final Map<String, Integer> userRoleMap;
	private String activeClassType = "XTRAN";
	private Application applicationFilter;
	private final Map<User, List<Role>> userRoles; //Cache of user to all the roles in the matrix that the user is associated with.

	/**
	 * Update the proposed model.
	 */
	public void refreshResourceApprovalStatus(final IProgressMonitor monitor, final boolean removeProposals, final boolean updateInferredAccesses) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		refreshMaps();

		if (updateInferredAccesses) {

			if (removeProposals) {
				removeAllGroupProposedPermissions();
			}

			setProposedForSDD();

			// Update inferred permissions for roles (children, parents and individual)
			Collection<Role> allRoles = getAllRoles();
			SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 95, allRoles.size());
			for (Role r : allRoles) {
				updateInferredAccesses(r, activeClassType, true);
				if (r.isGeneratedName() && isEmpty(r)) {
					deleteRole(r, true, new NullProgressMonitor());
				}
				if (r.isIndividual() && isEmpty(r)) {
					deleteRole(r, true, new NullProgressMonitor());
				}
				ModelUtil.incrementMonitorTick(loopSubMonitor);
			}

			if (applicationFilter == null) {
				updateUngrouped(activeClassType, new NullProgressMonitor());
				updateUnresolved(activeClassType, new NullProgressMonitor());
			}

			//re-run updateInferredAccesses to handle any updates that were done to unresolved ungrouped
			for (Role r : allRoles) {
				refreshMaps();
				updateInferredAccesses(r, activeClassType, false);
			}
			clearEmptyAccesses();
			removeEmptyColumns();
			loopSubMonitor.done();
		}

		// Reset the approval status with 'true' for each resource
		resourceApprovalStatus.clear();
		for (int index=0; index<resources.size(); index++) {
			resourceApprovalStatus.add(Boolean.TRUE);
		}

		// If any approval needs to be proposed for a resource, set the status to 'false' for that resource
		for (int i = 0; i < users.size(); i++) {
			Map<Integer, Access> row = accessMatrix.get(i);
			for (int key:row.keySet()) {
				if (row.get(key).isGroupInferred()) {
					resourceApprovalStatus.set(key, Boolean.FALSE);
				}
			}
		}

		updateUacc();
		subMonitor.done();
	}

	/* If the lower access given at UACC level overrides or is identical to higher-access given at specific user level, then
	 * creates a dummy specific user ACCESS pointing to the UACC access.
	 */
	void updateUacc() {
		for (int i = 0; i < resources.size(); i++) {
			Resource resource = resources.get(i);
			Profile profile = profiles.get(i);
			if (resource.hasUACC() || profile.hasUACC()) {
				// Resources with UACCs are in the deny list
				boolean flagAsDeny = false;
				boolean flagAsMatching = false;

				int resourceProfileIndex = findResourceProfileIndex(profile, resource);

				if (resourceProfileIndex >= 0) {
					for (Map<Integer, Access> row : accessMatrix) {
						Access access = row.get(resourceProfileIndex);
						if (access != null) {
							if (access.isWarningDenyList()) {
								flagAsDeny = true;
							}
							if (access.isWarningUACCMatchesSpecificAccess()) {
								flagAsMatching = true;
							}
						} else {
							AccessType uacc = (!Access.noAccess(resource.getUACC())) ? resource.getUACC() : profile.getUACC();
							access = new Access(true); // Create with proposed permission flag set to true
							access.setUaccAccess(uacc);
							row.put(resourceProfileIndex, access);
						}
					}
					resource.setWarningDenyList(flagAsDeny);
					resource.setWarningUACCMatchesSpecificAccess(flagAsMatching);
				}
			}
		}
	}

	/**
	 * Propose the SDD access as group inferred access wherever it is higher than the ESM, group and UACC accesses.
	 */
	private void setProposedForSDD() {
		for (Map<Integer, Access> row : accessMatrix) {

			for (Access access : row.values()) {
				AccessType sddAccess = access.getSDDAccess();
				if (sddAccess != null) {
					AccessType esmAccess = access.getESMAccess();
					AccessType groupAccess = access.getGroupAccess();
					AccessType uaccAccess = access.getUaccAccess();
					if (Access.isHigherThan(sddAccess, esmAccess) && Access.isHigherThan(sddAccess, groupAccess) && Access.isHigherThan(sddAccess, uaccAccess)) {
						access.setGroupInferred(sddAccess);
					}
				}
			}
		}
	}

	/**
	 * Remove all group proposed permissions from the access rows.  Group permissions are permissions in
	 * an unkown role that is not allowed or denied to the user.
	 */
	private void removeAllGroupProposedPermissions() {
		for (Map<Integer, Access> row : accessMatrix) {
			List<Integer> toRemove = new ArrayList<>();
			for (int key : row.keySet()) {
				Access access = row.get(key);
				// clear the group inferred access that came from SDD proposal
				if (Access.noAccess(access.getSDDAccess())) {
					access.setGroupInferred(null);
				}
				if (Access.noAccess(access)) {
					toRemove.add(key);
				}
			}
			for (int key : toRemove) {
				row.remove(key);
			}
		}
	}

	/**
	 * Given a resource/profile, return its approved status (proposed when updated)
	 * @param resource to be queried
	 * @param profile to be queried
	 * @return : true of the resource has not proposed changes.
	 */
	public Boolean getResourceApprovalStatus(Resource resource, Profile profile) {
		int index = findResourceProfileIndex(profile, resource);
		if (index != -1)
			return resourceApprovalStatus.get(index);

		return null;
	}

	/**
	 * @return the accessMatrix
	 */
	List<Map<Integer, Access>> getAccessMatrix() {
		return accessMatrix;
	}

	/**
	 * Return the index role-user in the matrix
	 * @param user
	 * @param role
	 * @return index
	 */
	int userRoleIndex(User user, Role role) {
		Integer index = userRoleMap.get(getUserRoleKey(user, role));
		return index;
	}

	/**
	 * @return userRoleMap
	 */
	Map<String, Integer> getUserRoleMap() {
		return userRoleMap;
	}

	/**
	 * @return the set of the classType used currently. e.g. XTRAN, XFACILITY, XPCT.
	 */
	public Set<String> getUsedClassTypes() {
		Set<String> usedClassTypes = new HashSet<>();
		for (ESMClass esmClass: classes) {
			usedClassTypes.add(esmClass.getClassType());
		}
		return usedClassTypes;
	}

	/**
	 * This predicate returns true if a column has at least one role-resource row with any type of access
	 * @param resource
	 * @param profile
	 * @return boolean
	 */
	private boolean hasRoleAccess(Resource resource, Profile profile) {
		boolean ret = false;
		List<Access> resourceProfileColumn = getResourceProfileColumn(resource, profile, true);
		for (int i = 0; i < resourceProfileColumn.size(); i++) {
			if (!Access.noAccess(resourceProfileColumn.get(i))) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * This predicate returns true if a user-profile row has at least one resource access (any type)
	 * @param user
	 * @param role
	 * @return boolean
	 */
	private boolean hasVisibleProfileAccess(User user, Role role) {
		boolean ret = false;
		List<Access> userRoleRow = getVisibleUserRoleRow(user, role, true);
		for (int i = 0; i < userRoleRow.size(); i++) {
			if (!Access.noAccess(userRoleRow.get(i))) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Return true if at least one resource belongs to the ungrouped profile or the dummy role is visible
	 */
	public boolean hasUngroupedTransactions() {
		Profile dummyProfile = Profile.getUngroupedProfile("XTRAN");

		if (!getProfileResources(dummyProfile).isEmpty() || getVisibleRoleSet("XTRAN").contains(Role.DUMMY_ROLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Group ungrouped resources that have identical user/role pairings (i.e. the columns match).
	 *
	 * Then if the user/role pairing is used in a new profile it is added to it.
	 *
	 * Does not permit a resource in UNGROUPED to be used if it has a UACC defined.
	 */
	void groupMatchingUngroupedResourcesWithRoleAccess(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Profile dummyProfile = Profile.getUngroupedProfile(getActiveClassType());
		List<Resource> ungroupedResources = getProfileResources(dummyProfile);
		handleRedundantUngroupedResources(dummyProfile);

		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, ungroupedResources.size());
		//start with a ungrouped resource
		for(Resource refResource :ungroupedResources) {

			//check if the resource includes any role access and that it doesn't have a UACC
			if(Access.noAccess(refResource.getUACC()) && hasRoleAccess(refResource, dummyProfile)) {

				//create a new profile and associate it to the known resource
				Profile newProfile = generateNewProfile();

				//process rest of ungrouped resources and associate those whose column is identical to the column of the seed resource.

				List<Access> refColumn = getResourceProfileColumn(refResource, dummyProfile, true);

				//migrate reference resource
				for(int i=0;i<refColumn.size();i++) {
					//leave accesses to ungrouped profile
					if (roles.get(i).isDummy()) {
						continue;
					}
					setAccess(users.get(i), roles.get(i), refResource, newProfile, refColumn.get(i));
					setAccess(users.get(i), roles.get(i), refResource, dummyProfile, null);
				}

				//migrate all identical matching resources
				for(Resource resource:getProfileResources(dummyProfile)) {
					if ((!resource.equals(refResource)) && hasRoleAccess(resource, dummyProfile)) {
						List<Access> testColumn = getResourceProfileColumn(resource, dummyProfile, true);
						if (ModelUtil.matchingLists(refColumn, testColumn)) {
							for(int i=0; i<testColumn.size(); i++) {
								//leave accesses to ungrouped profile
								if (roles.get(i).isDummy()) {
									continue;
								}
								setAccess(users.get(i), roles.get(i), resource, newProfile, testColumn.get(i));
								setAccess(users.get(i), roles.get(i), resource, dummyProfile, null);
							}
						}
					}
				}
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		updateUngrouped(getActiveClassType(), subMonitor);
		updateUnresolved(getActiveClassType(), subMonitor);
	}

	/**
	 * Handle any UNGROUPED profiles that represent redundant access.  They are redundant as profile
	 * exists in the model with a superset of the UNGROUPED profile resources and the exact same access
	 * to the resources in the profile.
	 */
	private void handleRedundantUngroupedResources(Profile dummyProfile) {
		//handle any ungrouped resources that are a subset of an existing profile and no transaction in the profile has different permissions

		List<Resource> ungroupedResources = getProfileResources(dummyProfile);

		if(ungroupedResources.isEmpty()) {
			return;
		}

		List<User> users = getUsers();
		List<Role> roles = getRoles();

		//loop over all the users and roles in the model.
		for(int i=0; i<users.size(); i++) {
			User user = users.get(i);
			Role role = roles.get(i);

			if (user.isDummy() || role.isDummy()) {
				continue;
			}

			//get all the ungrouped resources that are not a no access for the user-role pairing.
			Map<Resource, Access> ungroupedResourceAccess = new HashMap<>();
			for(Resource resource:ungroupedResources) {
				Access access = getAccess(user, role, resource, dummyProfile);
				if (!Access.noAccess(access)) {
					ungroupedResourceAccess.put(resource, access);
				}
			}

			if(!ungroupedResourceAccess.isEmpty()) {
				//find superset profiles that contain all the ungrouped resources for that user-role pairing
				Collection<Profile> supersetProfiles = getSupersetProfiles(ungroupedResourceAccess.keySet(), getProfileList(getActiveClassType()));

				//checks if the ungrouped access is an exact match of the access under one of the superset profiles
				for(Profile profile:supersetProfiles) {
					if (profile.isDummy()) {
						continue;
					}

					Access profileAccess = getAccess(role, profile, false);

					boolean mismatch = false;
					for(Access ungroupedAccess:ungroupedResourceAccess.values()) {
						if(!ModelUtil.esmAccessMatch(profileAccess, ungroupedAccess)) {
							mismatch = true;
							break;
						}
					}

					//match found, move the ungrouped resources to this profile and stop searching
					if(!mismatch) {
						for(Resource ungroupedResource:ungroupedResourceAccess.keySet()) {
							Access access = ungroupedResourceAccess.get(ungroupedResource);
							setAccess(user, role, ungroupedResource, profile, access);
							setAccess(user, role, ungroupedResource, dummyProfile, null);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Return a list of profiles that are distinct and have all the resources in their resource list.
	 * i.e. the resources are a subset of their resource list.
	 */
	private Collection<Profile> getSupersetProfiles(Set<Resource> resources, List<Profile> profileList) {
		List<Profile> supersetProfiles = new ArrayList<>();
		for(Profile profile:profileList) {
			List<Resource> profileResources = getProfileResources(profile);
			if(profileResources.size() >= resources.size() && profileResources.containsAll(resources)) {
				supersetProfiles.add(profile);
			}
		}
		return supersetProfiles;
	}

	/**
	 * Group matching unresolved users
	 */
	void groupMatchingUnresolvedUsersWithProfileAccess(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<User> unresolvedUsers = getRoleUsers(Role.DUMMY_ROLE);
		Set<Role> roleSet = getAllRoles();

		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, unresolvedUsers.size());
		//start with a unresolved user
		for(User refUser : unresolvedUsers) {

			//check if the user has any access to any resource (the user is not a deadwoods user)
			if(hasVisibleProfileAccess(refUser, Role.DUMMY_ROLE)) {

				//get the row associated to the refUser
				List<Access> refRow = getVisibleUserRoleRow(refUser, Role.DUMMY_ROLE, true);

				if(isNoAccess(refRow)) {
					continue;
				}

				//create a new role and associate it to the known user
				Role newRole = new Role(String.format("g%07d", baseGeneratedRole++), (byte) 2);
				while(roleSet.contains(newRole)) {
					newRole = new Role(String.format("g%07d", baseGeneratedRole++), (byte) 2);
				}

				//associate reference user to new role
				for(int i=0;i<refRow.size();i++) {
					//leave accesses to ungrouped profile
					if (profiles.get(i).isDummy()) {
						continue;
					}
					setAccess(refUser, newRole, resources.get(i), profiles.get(i), refRow.get(i));
					setAccess(refUser, Role.DUMMY_ROLE, resources.get(i), profiles.get(i), null);
				}

				//process rest of unresolved users and add to role if their row is identical to the reference user's row.
				for(User user:unresolvedUsers) {
					//check that the filter applies
					if (user.equals(refUser) || !hasVisibleProfileAccess(user, Role.DUMMY_ROLE)) {
						continue;
					}
					List<Access> testRow = getVisibleUserRoleRow(user, Role.DUMMY_ROLE, true);

					if (isNoAccess(testRow)) {
						continue;
					}

					if (ModelUtil.matchingLists(refRow, testRow)) {
						for(int i=0;i<testRow.size();i++) {
							//leave accesses to ungrouped profile
							if (profiles.get(i).isDummy()) {
								continue;
							}
							setAccess(user, newRole, resources.get(i), profiles.get(i), testRow.get(i));
							setAccess(user, Role.DUMMY_ROLE, resources.get(i), profiles.get(i), null);
						}
					}
				}
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		updateUngrouped(getActiveClassType(), subMonitor.split(30));
		updateUnresolved(getActiveClassType(), subMonitor.split(30));
	}

	/**
	 * Removes profiles in the new profile list that have the same resources as a profile in the old profile list.
	 *
	 * @param oldProfileList
	 */
	public void removeContainedProfiles(List<Profile> oldProfileList) {
		IProgressMonitor nullMonitor = new NullProgressMonitor();

		List<Profile> newProfileList = getProfileList();

		for (Profile profile: oldProfileList) {
			if (profile.isDummy() || profile.isDiscrete()) {
				continue;
			}

			AccessVector profileColumn = new AccessVector(getProfileColumnAsArray(profile));
			if (ModelUtil.isNoAccess(profileColumn.accessRow)) {
				continue;
			}

			List<Resource> profileResources = getProfileResources(profile);
			for (Profile nProfile: newProfileList) {
				if (oldProfileList.contains(nProfile)) {
					continue;
				}

				List<Resource> nProfileResources = getProfileResources(nProfile);
				if (ModelUtil.matchingResourceLists(profileResources, nProfileResources)) {
					for (Resource resource: nProfileResources) {
						moveResourceToProfile(resource, nProfile, profile, nullMonitor);
					}
					deleteProfile(nProfile, nullMonitor);
				}
			}
		}
	}

	/**
	 * Given a role, return its child roles for the active class type, one per access level.
	 * @param role
	 * @return child roles
	 */
	List<Role> getChildRoles(Role role) {
		List<Role> childRoles = new ArrayList<>(4);
		childRoles.add(new Role(role, activeClassType, AccessType.READ));
		childRoles.add(new Role(role, activeClassType, AccessType.UPDATE));
		childRoles.add(new Role(role, activeClassType, AccessType.CONTROL));
		childRoles.add(new Role(role, activeClassType, AccessType.ALTER));
		return childRoles;
	}

	/**
	 * Given a Role and Profile return the the highest Access of the child roles to the resources within the Profile.
	 * @param role
	 * @param profile
	 * @return Access.
	 */
	Access getHighestChildRoleAccess(Role role, Profile profile) {
		Access access = null;
		for (Role childRole : getChildRoles(role)) {
			Access childAccess = getAccess(childRole, profile, false);
			if (childAccess == null) {
				continue;
			}

			if (access == null) {
				access = childAccess;
			} else if (Access.isHigherThan(childAccess.getSDDAccess(), access.getSDDAccess())) {
				access = childAccess;
			}
		}
		return access;
	}

	/**
	 * Moves an SDD access from the DUMMY role to the selected role for the specified user.
	 */
	private void moveSDDAccessToRole(User unresolvedUser, Role role, List<Resource> ungroupedResources) {
		final String METHOD_NAME = "moveSDDAccessToRole";  //$NON-NLS-1$

		if (ungroupedResources.isEmpty()) {
			return;
		}

		Profile dummyProfile = Profile.getUngroupedProfile(ungroupedResources.get(0).getClassType());

		if (role.isIndividual()) {
			// This is an individual role.  Just move across the permission of the unresolved user to
			// the role.  Individual roles do not have associated generated roles.
			for (Resource ungroupedResource : ungroupedResources) {
				Access sddAccess = getAccess(unresolvedUser, Role.DUMMY_ROLE, ungroupedResource, dummyProfile);
				setAccess(unresolvedUser, Role.DUMMY_ROLE, ungroupedResource, dummyProfile, null);
				if (sddAccess != null && !Access.noAccess(sddAccess.getSDDAccess())) {
					Access individualAccess = new Access(sddAccess);
					if (!individualAccess.hasESMAccess()) {
						individualAccess.setGroupInferred(sddAccess.getSDDAccess());
					}
					setAccess(new User(role.getName()), role, ungroupedResource, dummyProfile, individualAccess);
				}
			}
			return;
		}

		// We must promote the SDD access to the role by falling through the generated roles
		// from the begnning to the end, or the end to the beginning to get to the role.

		// If the role is the generated role READ, then an SDD of update becomes
		// a generated read and an individual update, so we can create the individual roles
		// right away.  For role ALTER an SDD UPDATE becomes a generated ALTER then CONTROL,
		// and then a UPDATE individual.  Before we generate the individual roles we have to
		// do all the generated roles first.

		Access highestAccess = getHighestChildRoleAccess(role, dummyProfile);

		List<Role> childRoles = getChildRoles(role);
		int highestIndex = 0;
		if (highestAccess != null) {
			// A negative ordinal means there is no SDD access.
			highestIndex = highestAccess.getSDDAccessTypeOrdinal();
			if (highestIndex < 0) {
				highestIndex = AccessType.READ.ordinal() - 1;
			}
		}
		for (Resource ungroupedResource : ungroupedResources) {
			// Get the current access to the resource by the user
			Access currentAccess = getAccess(unresolvedUser, Role.DUMMY_ROLE, ungroupedResource, dummyProfile);
			if (Access.noAccess(currentAccess) || !currentAccess.hasSDDAccess()) {
				// No access, so continue to the next resource.
				continue;
			}
			int currentIndex = currentAccess.getSDDAccessTypeOrdinal();
			Access newAccess = new Access(currentAccess);
			newAccess.setGroupInferred(newAccess.getSDDAccess());
			setAccess(unresolvedUser, childRoles.get(currentIndex), ungroupedResource, dummyProfile, newAccess);
			setAccess(unresolvedUser, Role.DUMMY_ROLE, ungroupedResource, dummyProfile, null);

			if (highestAccess == null) {
				// There is no highest access for a child, so we don't add in any extra permissions.
				continue;
			}

			int fromIndex;
			int toIndex;
			if (currentIndex > highestIndex) {
				fromIndex = highestIndex;
				toIndex = currentIndex - 1;
			} else {
				fromIndex = currentIndex + 1;
				toIndex = highestIndex - 1;
			}

			for (int i = fromIndex; i <= toIndex; i++) {
				AccessType accessType = AccessType.values()[i];
				Access nAccess = new Access(true, accessType, Access.AccessSource.SDD);
				setAccess(unresolvedUser, childRoles.get(i), ungroupedResource, dummyProfile, nAccess);
			}
		}
	}

	/**
	 * Given a list of roles returns a count of the number which are parent roles
	 * @param roles
	 * @return : The number of parent roles
	 */
	private int countParentRoles(List<Role> roles) {

		int count = 0;
		for (Role r : roles) {
			if (!r.isChildRole()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Handle access from unresolved users.
	 * <ol>
	 * <li>handle access from users not approved with one access to role</li>
	 * <li>find matching paths - from set with lowest sum</li>
	 * </ol>
	 */
	public void processSDDAccesses(String classType, IProgressMonitor monitor) {

		SubMonitor subMonitor = SubMonitor.convert(monitor);
		SubMonitor splitMonitor = subMonitor.split(3);

		Profile dummyProfile = Profile.getUngroupedProfile(classType);

		List<User> unresolvedUsers = getRoleUsers(Role.DUMMY_ROLE);

		Map<User, List<Role>> allUserRoles = new HashMap<>();

		for (User unresolvedUser: unresolvedUsers) {

			List<Role> userRoles = getUserRoles(unresolvedUser);
			if (userRoles.size() == 1) {
				DEBUG.error("processSDDAccesses", "Unresolved users are not expected. Please run Analyze to put the user in a role"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			allUserRoles.put(unresolvedUser, userRoles);
		}

		// 1. handle access from users not approved with one access to role
		//////////////////////////////////////////////////////////////

		ModelUtil.incrementMonitorTick(splitMonitor);

		List<Resource> ungroupedResources = getProfileResources(dummyProfile);

		for(User unresolvedUser : unresolvedUsers) {
			//need unresolved users that are only matched with one role aside from DUMMY_ROLE
			List<Role> userRoles = allUserRoles.get(unresolvedUser);
			if (countParentRoles(userRoles) == 2) {
				Role role = userRoles.get(0);
				if(role.isDummy()) {
					role = userRoles.get(1);
				}
				moveSDDAccessToRole(unresolvedUser, role, ungroupedResources);
			}
		}

		// 2. find matching paths - from set with lowest sum
		//////////////////////////////////////////////////////////////

		//count similarities
		ModelUtil.incrementMonitorTick(splitMonitor);


		Map<Integer, List<AccessVector>> distanceGroups = Similarity.findDistanceGroups(getRoleUserRows(Role.DUMMY_ROLE));
		Integer[] keys = distanceGroups.keySet().toArray(new Integer[distanceGroups.size()]);
		Arrays.sort(keys);
		for (Integer key : keys)  {
			List<AccessVector> users = distanceGroups.get(key);
			for (AccessVector v : users) {
				//handle similarity roles
				User unresolvedUser = v.getUser();
				List<Role> userRoles = allUserRoles.get(unresolvedUser);
				if (countParentRoles(userRoles) < 3) {
					continue;
				}

				Role maxMatchingSDDRole = Role.DUMMY_ROLE;
				int minimumInferredCount = users.size();

				for (Role role : userRoles) {
					if (role.isDummy()) {
						continue;
					}

					int userCount = getRoleUsers(role).size();
					List<Access> unresolvedUserRow = getUserRoleRow(unresolvedUser, Role.DUMMY_ROLE,  false);
					List<Access> roleRow = null;
					if (role.isIndividual()) {
						roleRow = getUserRoleRow(new User(role.getName()), role, false);
					} else {
						roleRow = getAllChildRoleAccesses(role);
					}
					if (roleRow == null) {
						continue;
					}
					int inferredCount = userCount - ModelUtil.getMatchingSDDAccessCount(unresolvedUserRow, roleRow);

					if (inferredCount < minimumInferredCount || maxMatchingSDDRole.isDummy()) {
						minimumInferredCount = inferredCount;
						maxMatchingSDDRole = role;
					}
				}

				if (maxMatchingSDDRole.isDummy()) {
					DEBUG.warning("processSDDAccesses", "user: " + v.getUser() + " role: " + v.getRole() + ". Should have had other access then DUMMY"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					moveSDDAccessToRole(unresolvedUser, maxMatchingSDDRole, ungroupedResources);
				}
			}
		}

		ModelUtil.incrementMonitorTick(splitMonitor);

	}

}
