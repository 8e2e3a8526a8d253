package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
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

	/* Master list of users */
	private final List<User> users;

	/* Master list of roles */
	private final List<Role> roles;

	/* Master list of resources */
	private final List<Resource> resources;

	/* Master list of profiles */
	private final List<Profile> profiles;

	/* Class type filter */
	private final List<ESMClass> classes;

	/* Active class type */
	private String activeClassType = "XTRAN";

	/* Application filter - reduces profiles and resources */
	private Application applicationFilter = null;

	/*
	 * Table to map roles to indexes of roles in the master index users collection.
	 * Optimisation for computing role list.
	 */
	private final Map<Role, List<Integer>> roleUserIndexes;

	/*
	 * Table to map profiles to indexes of profiles in the master profiles and resources collections.
	 * Optimisation for computing profile list.
	 */
	private final Map<Profile, List<Integer>> profileResourceIndexes;

	/*
	 * Return the distinct set of all profiles.
	 */
	public Set<Profile> getAllProfilesSet () {
		Set<Profile> profileSet = new HashSet<Profile>(this.profiles);
		return profileSet;
	}

	/*
	 * Get role by name.
	 */
	public Role getRoleByName (String name) {
		for (Role r : getRoleList()) {
			if (r.getName().equals(name)) {
				return r;
			}
		}
		return null;
	}

	/*
	 * Return the full distinct set of roles.
	 */
	public Set<Role> getAllRoles () {
		Set<Role> roleSet = new HashSet<Role>(this.roles);
		return roleSet;
	}

	/*
	 * If no application is selected, return all roles
	 * If an application is selected, return only those non-dummy roles that
	 * have visible access in at least one class.
	 */
	public Set<Role> getApplicationRoleList () {
		Set<Role> roleSet = new HashSet<Role>(this.roles);
		if (applicationFilter == null) {
			return roleSet;
		}
		Set<Role> retSet = new HashSet<Role>();
		String currentActiveClassType = activeClassType;
		for (ESMClass cls : classes) {
			setActiveClassType(cls.getClassType());
			for (Role role : roleSet) {
				if (!isNoAccess(getVisibleRoleRow(role))) {
					if (!role.isDummy()){
						retSet.add(role);
					}
				}
			}
		}
		setActiveClassType(currentActiveClassType);
		return retSet;
	}

	/*
	 * Get the distinct set of roles with visible access for a class type
	 */
	public Set<Role> getVisibleRoleSet (String classType) {
		Set<Role> roleSet = new HashSet<Role>(this.roles);
		Set<Role> retRoleSet = new HashSet<Role>();
		String currentActiveClassType = activeClassType;
		setActiveClassType(classType);
		for (Role role : roleSet) {
			if (!isNoAccess(getVisibleRoleRow(role))) {
				retRoleSet.add(role);
			}
		}
		setActiveClassType(currentActiveClassType);
		return retRoleSet;
	}

	/*
	 * Get the distinct list of filtered roles
	 */
	public List<Role> getVisibleRoleList () {
		Set<Role> roleSet = new HashSet<Role>(this.roles);
		Set<Role> retRoleSet = new HashSet<Role>();
		for (Role role : roleSet) {
			if (!isNoAccess(getVisibleRoleRow(role))) {
				retRoleSet.add(role);
			}
		}
		return new ArrayList<Role>(retRoleSet);
	}

	/*
	 * Get the list of users that map to a given role, eliminating the
	 * dummy user 
	 */
	public List<User> getVisibleUserList (Role role) {
		List<User> retUsers = new ArrayList<User>();
		for (int i=0; i<users.size(); i++) {
			if (role.equals(roles.get(i) )) {
				if (!users.get(i).isDummy()) {
					Access[] accessArray = getVisibleAccessMatrixRow(i);
					if (!isNoAccess(accessArray)) {
						retUsers.add(users.get(i));
					}
				}
			}
		}
		return retUsers;
	}

	/*
	 * Return the list of profiles, filtered by the application if one is selected.
	 */
	protected List<Profile> getProfileList() {
		Set<Profile> profileSet;
		List<Profile> displayedMemberLists = new ArrayList<Profile>();

		// Filter the profiles for applications
		if (applicationFilter != null) {
			displayedMemberLists.addAll(applicationFilter.getSelectedTransactionMemberlists());
			// Include the ungrouped profile if the application has it
			Set<Profile> allMemberlists = applicationFilter.getAllTransactionMemberlists();
			Profile dummyProfile = Profile.getUngroupedProfile(this.getActiveClassType());
			if (allMemberlists.contains(dummyProfile)) {
				displayedMemberLists.add(dummyProfile);
			}
			if (displayedMemberLists.size() > 0) {
				profileSet = new HashSet<Profile>(displayedMemberLists);
				profileSet.addAll(applicationFilter.getResourceMemberlists());
			}
			else {
				profileSet = new HashSet<Profile>();
			}
		}
		else {
			profileSet = new HashSet<Profile>(this.profiles);
		}
		return new ArrayList<Profile>(profileSet);
	}

	/*
	 * Return the list of profiles for a specified class type.
	 */
	protected List<Profile> getProfileList(String classType) {
		List<Profile> profileList = getProfileList();
		List<Profile> filteredProfileList = new ArrayList<Profile>();
		if (classType == null || "ALL".equals(classType)) {
			return profileList;
		}
		for (Profile profile : profileList) {
			if (profile.getClassType().equals(classType)) {
				filteredProfileList.add(profile);
			}
		}
		return filteredProfileList;
	}

	/*
	 * Return the list of profiles for a specified class type - this is to be
	 * used when processing ALL applications
	 */
	protected Set<Profile> getProfileListAllApplications(String classType) {
		Set<Profile> profileList = getAllProfilesSet();
		Set<Profile> filteredProfileList = new HashSet<Profile>();
		if (classType == null || "ALL".equals(classType)) {
			return profileList;
		}

		for (Profile profile : profileList) {
			if (profile.getClassType().equals(classType)) {
				filteredProfileList.add(profile);
			}
		}
		return filteredProfileList;
	}

	protected Set<Profile> getUnfilteredProfilesSet(String classType) {
	  Set<Profile> profileSet = new HashSet<Profile>();
    if (classType == null || "ALL".equals(classType)) {
      profileSet.addAll(this.profiles);
      return profileSet;
    }
    for (Profile profile : profiles) {
      if (profile.getClassType().equals(classType)) {
        profileSet.add(profile);
      }
    }
    return profileSet;
	}

	/* Return the access count for a set of access - only confirmed accesses count */
	public int getConfirmedAccessCount (List<Access> accessList) {
		if (accessList == null) {
			return 0;
		}
		int count = 0;
		for (Access a : accessList) {
			if (!Access.noAccess(a)) {
				if (a.hasESMAccess() || a.hasSDDAccess()) {
					count++;
				}
			}
		}
		return count;
	}

	/* Return the access count for a set of access - unresolved and ungrouped accesses count */
	public int getAccessCount (List<Access> accessList) {
		if (accessList == null) {
			return 0;
		}
		int count = 0;
		for (Access a : accessList) {
			if (!Access.noAccess(a)) {
				count++;
			}
		}
		return count;
	}

	/* Return true if a set of access contains no access */
	public boolean isNoAccess (List<Access> accessList) {
		boolean noAccess = true;
		if (accessList != null) {
			for (Access a : accessList) {
				if (!Access.noAccess(a)) {
					noAccess = false;
					break;
				}
			}
		}
		return noAccess;
	}

	/* Return true if a set of access contains no access */
	public boolean isNoAccess (Access[] accessArray) {
		boolean noAccess = true;
		for (Access a : accessArray) {
			if (!Access.noAccess(a)) {
				noAccess = false;
				break;
			}
		}
		return noAccess;
	}

	/*
	 * Process all roles for ungrouped access: remove ungrouped access that is
	 * already covered by confirmed access, then eliminate the user-role and
	 * resource-profile map entries left without access.
	 */
	private void updateUngrouped (String classType, IProgressMonitor monitor) {
		final String METHOD_NAME = "updateUngrouped";

		// Setup the monitor
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Get the active ungrouped profile
		Profile ungroupedProfile = Profile.getUngroupedProfile(classType);

		// Get the ungrouped resources
		List<Resource> ungroupedResources = getProfileResources(ungroupedProfile);

		// Get the unresolved users
		List<User> unresolvedUsers = getRoleUsers(Role.DUMMY_ROLE);

		// Prepare/refresh the maps
		refreshMaps();

		// Tick progress monitor (10%)
		ModelUtil.incrementMonitorTick(subMonitor, 10);

		// Get progress monitor to traverse users (20%)
		SubMonitor usersSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 20, unresolvedUsers.size());

		// Traverse roles
		List<Role> allRoles = getRoleList();
		for (Role role : allRoles) {

			// Get the users for the role
			List<User> roleUsers = getRoleUsers(role);

			for (Resource resource : ungroupedResources) {
				// For maintaining this user in the member list we have to do some extra work 
				// involving the +
				Map<User, Access.AccessType> usersWithESMAccessRemoved = new HashMap<User, Access.AccessType>();
				Map<User, Access.AccessType> usersWithSDDAccessRemoved = new HashMap<User, Access.AccessType>();

				// Traverse the users
				for (User user : roleUsers) {
					// Get the confirmed access
					// Only include resources in the ungrouped table which match the class type being processed
					if (!resource.getClassType().equals(classType)) {
						continue;
					}
					Access confirmedAccess = getAccessFast(user, resource, true, false);
					// Don't involve any NONE access in the calculation
					if (Access.noAccess(confirmedAccess)) {
						continue;
					}

					// Get the ungrouped access
					Access ungroupedAccess = getAccess(user, role, resource, ungroupedProfile);
					// Don't involve any NONE access in the calculation
					if (Access.noAccess(ungroupedAccess)) {
						continue;
					}
					// Don't involve any UACC + ESM access in the calculation
					if (ungroupedAccess.hasUACCAccess() && ungroupedAccess.hasESMAccess()) {
						continue;
					}

					// If the confirmed access covers the ungrouped access, remove
					// the ungrouped ESM access (and the SDD access where both have one)
					if (confirmedAccess.hasESMAccess()
							&& !ungroupedAccess.isHigherThan(confirmedAccess)) {
						usersWithESMAccessRemoved.put(user, ungroupedAccess.getESMAccess());
						ungroupedAccess.unSetESMAccess();
						if (confirmedAccess.getSDDAccess() != null && ungroupedAccess.getSDDAccess() != null) {
							usersWithSDDAccessRemoved.put(user, ungroupedAccess.getSDDAccess());
							ungroupedAccess.unSetSDDAccess();
						}
					}

					if (ungroupedAccess.hasSDDAccess()) {
						if (confirmedAccess.isHigherThan(ungroupedAccess)) {
							// Move the confirmed
							// access to the ungrouped access...
							ungroupedAccess.setESMAccess(confirmedAccess.getESMAccess());
						}
						else if (confirmedAccess.getESMAccess() != null && confirmedAccess.getESMAccess().equals(ungroupedAccess.getESMOrGroupAccess(METHOD_NAME))) {
							// If the confirmed and ungrouped accesses are equal, remove the
							// ungrouped ESM access (and the SDD access where both have one)
							usersWithESMAccessRemoved.put(user, ungroupedAccess.getESMAccess());
							ungroupedAccess.unSetESMAccess();
							if (confirmedAccess.getSDDAccess() != null && ungroupedAccess.getSDDAccess() != null) {
								usersWithSDDAccessRemoved.put(user, ungroupedAccess.getSDDAccess());
								ungroupedAccess.unSetSDDAccess();
							}
						}
					}

					// If there is no ungrouped access remaining, delete the user-res access
					if (Access.noAccess(ungroupedAccess)) {
						ungroupedAccess = null;
					}

					// Set the user-res-profile access into the matrix
					setAccess(user, role, resource, ungroupedProfile, ungroupedAccess);
				}

				// This is to check if the + condition among resources that are in the same member list has been
				// broken by performing our changes above.
				// The only way this could have happened is if all members of this member list that have access to
				// this resource had their access removed from under the + as they all had lower access than the
				// confirmed access
				if (!role.isDummy() && roleUsers.size() > usersWithESMAccessRemoved.size() && usersWithESMAccessRemoved.isEmpty() == false) {
					// If there are any users which still have ESM access on this role/resource/profile then restore all affected users
					boolean stillHaveESMAccess = false;
					for (User user : roleUsers) {
						Access access = getAccess(user, role, resource, ungroupedProfile);
						if (access != null && access.hasESMAccess()) {
							stillHaveESMAccess = true;
							break;
						}
					}
					if (stillHaveESMAccess) {
						// ...restore the ESM access to all users on this role/resource/profile
						for (User user : usersWithESMAccessRemoved.keySet()) {
							Access.AccessType esmAccessToRestore = usersWithESMAccessRemoved.get(user);
							Access access = getAccess(user, role, resource, ungroupedProfile);
							if (access != null) {
								access.setESMAccess(esmAccessToRestore);
							}
							else {
								access = new Access(true, esmAccessToRestore, Access.AccessSource.ESM);
								setAccess(user, role, resource, ungroupedProfile, access);
							}
							Access.AccessType sddAccessToRestore = usersWithSDDAccessRemoved.get(user);
							if (sddAccessToRestore != null) {
								access.setAccessType(sddAccessToRestore, Access.AccessSource.SDD);
							}
						}
					}
				}

				// Tick once per resource
				ModelUtil.incrementMonitorTick(usersSubMonitor);
			}

			// Eliminate redundant user-role pairs from the maps
			for (User user : unresolvedUsers) {
				if (isNoAccess(getUserRoleRow(user, Role.DUMMY_ROLE, false))) {
					removeUserRoleMapEntry(user,  Role.DUMMY_ROLE);
				}
			}
		}

		// Eliminate redundant resource-profiles from the maps

		// Get progress monitor to traverse resources (70%)
		SubMonitor resourceSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 70, unresolvedUsers.size());

		for (Resource resource : ungroupedResources) {
		  
	      ModelUtil.incrementMonitorTick(resourceSubMonitor);

	      // Only include resources in the ungrouped table which match the class type being processed
	      if (!resource.getClassType().equals(classType)) {
	        continue;
	      }
	      if (isNoAccess(getResourceProfileColumn(resource, ungroupedProfile, false))) {
	        removeResourceProfileMapEntry(resource, ungroupedProfile, new NullProgressMonitor());
	      }
		}
	}

	/*
	 * Need to proccess all roles for unresolved access in order to populate the
	 * UserRole and ResourceX maps.
	 */
	private void updateUnresolved (String classType, IProgressMonitor monitor) {
		final String METHOD_NAME = "updateUnresolved";
		DEBUG.enter(METHOD_NAME, classType);

		// Setup the monitor
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Get the dummy role
		Role unresolvedRole = Role.DUMMY_ROLE;

		// Get the active unresolved/ungrouped profile
		Profile dummyProfile = Profile.getUngroupedProfile(classType);

		// Get the unresolved users
		List<User> unresolvedUsers = getRoleUsers(unresolvedRole);

		// Prepare/refresh the maps
		refreshMaps();

		// Tick progress monitor (10%)
		ModelUtil.incrementMonitorTick(subMonitor, 10);

		// Get progress monitor to traverse users (20%)
		SubMonitor usersSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 20, unresolvedUsers.size());

		// For each profile, get conflicting permissions by processing the resources...
		List<Profile> allProfiles = getProfileList();
		for (Profile profile : allProfiles) {

			// Get the resources, and check whether there is more than one and if so remember this
			// since it may dictate whether we try to delete the unresolved permission
			List<Resource> profileResources = getProfileResources(profile);
			boolean multipleMembers = profileResources.size() > 1 && !profile.isDummy();

			for (Resource resource : profileResources) {
				// Only include resources in the ungrouped table which match the class type being processed
				if (!resource.getClassType().equals(classType)) {
					continue;
				}
				// For each user...
				for (User user : unresolvedUsers) {

					// Get the confirmed access
					Access confirmedAccess = getAccessFast(user, resource, false, true);
					// Don't involve any NONE access in the calculation
					if (Access.noAccess(confirmedAccess)) {
						continue;
					}

					// Get the unresolved access
					Access unresolvedAccess = getAccess(user, unresolvedRole, resource, profile);
					// Don't involve any NONE access in the calculation
					if (Access.noAccess(unresolvedAccess)) {
						continue;
					}

					// Use a defensive copy from this point on...
					unresolvedAccess = new Access(unresolvedAccess);

					// If the confirmed access covers the unresolved access, remove
					// the unresolved ESM access
					if (confirmedAccess.hasESMAccess()
							&& !unresolvedAccess.isHigherThan(confirmedAccess)) {
						unresolvedAccess.unSetESMAccess();
					}

					if (unresolvedAccess.hasSDDAccess()) {
						if (confirmedAccess.isHigherThan(unresolvedAccess)) {
							// Move the confirmed access to the unresolved
							// access...
							unresolvedAccess.setESMAccess(confirmedAccess.getESMAccess());
						}
						else if (confirmedAccess.getESMAccess() != null && confirmedAccess.getESMAccess().equals(unresolvedAccess.getESMOrGroupAccess(METHOD_NAME))) {
							// If the confirmed and unresolved accesses are equal and the
							// unresolved access has SDD access, drop the ESM+group access
							// but DO NOT unset the SDD access...
							unresolvedAccess.unSetESMAccess();
						}
					}
					if (multipleMembers) {
						// If any resource in the member list has an unresolved "+" access
						// for the user, or no confirmed access, leave the access unchanged
						// to keep the member list access intact.
						boolean dontRemovePermission = false;
						List<Resource> profileResourcesAgain = getProfileResources(profile);
						for (Resource resourceAgain : profileResourcesAgain) {
							Access resourceAccess = getAccess(user, Role.DUMMY_ROLE, resourceAgain, profile);
							if (!Access.noAccess(resourceAccess) && resourceAccess.getDisplayText(false).contains("+")) {
								dontRemovePermission = true;
								break;
							}
							Access confirmedAccessAgain = getAccessFast(user, resourceAgain, false, true);
							if (Access.noAccess(confirmedAccessAgain)) {
								dontRemovePermission = true;
								break;
							}
						}
						if (dontRemovePermission) {
							DEBUG.info(METHOD_NAME, "Skipping update of unresolved access for user " + user + " resource " + resource + " to avoid breaking member list access");
							continue;
						}
					}

					// If there is no unresolved access remaining, delete the
					// user-res access
					if (Access.noAccess(unresolvedAccess)) {
						unresolvedAccess = null;
					}

					// Set the user-res-profile access into the matrix
					setAccess(user, unresolvedRole, resource, profile, unresolvedAccess);
				}

				// Remove the resource from the ungrouped profile if no access is left there
				if (isNoAccess(getResourceProfileColumn(resource, dummyProfile, false))) {
					removeResourceProfileMapEntry(resource, dummyProfile, new NullProgressMonitor());
				}
				// Tick once per resource
				ModelUtil.incrementMonitorTick(usersSubMonitor);
			}
		}

		// Eliminate redundant user-role pairs from the maps

		// Get progress monitor to traverse users (70%)
		SubMonitor userSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 70, unresolvedUsers.size());

		for (User user : unresolvedUsers) {
			ModelUtil.incrementMonitorTick(userSubMonitor);
			if (isNoAccess(getUserRoleRow(user, unresolvedRole, false))) {
				removeUserRoleMapEntry(user, unresolvedRole);
			}
		}

		DEBUG.exit(METHOD_NAME);

	}

	/*
	 * Return list of access tuples for a given resource and profile.
	 * User index must match role index.
	 * When confirmed is set, the access from the dummy role is left out.
	 */
	public List<Access> getResourceProfileColumn (Resource resource, Profile profile, boolean confirmed) {

		// Get the access for each resource in turn
		int userCount = users.size();
		List<Access> accessColumn = new ArrayList<Access>(userCount);
		for (int i = 0; i < userCount; i++) {
			// Set a dummy access item
			accessColumn.add(null);
			// Skip the dummy role if we have been told not to worry about these...
			Role role = roles.get(i);
			if (!confirmed || !role.isDummy()) {
				// Set the access item to be the configured access
				accessColumn.set(i, getAccess(users.get(i), role, resource, profile));
			}
		}

		return accessColumn;
	}
	
	/*
	 * Set list of access tuples for a given resource and profile.
	 * User index must match role index.
	 */
	public void setResourceProfileColumnAccess(Profile profile, Resource resource, List<Access> accesses) {
		final String METHOD_NAME = "setAccess";
		//get the accesses for each resource in turn
		int userCount = users.size();
		if (userCount != accesses.size()) {
			DEBUG.info(METHOD_NAME, "Passed accesses count " + accesses.size() + " doesn't match userCount " + userCount);
		}
		for (int i = 0; i < userCount; i++) {
			setAccess(users.get(i), roles.get(i), resource, profile, accesses.get(i));
		}
	}

	/*
	 * Return list of access tuples for a given resource.
	 * User index must match role index.
	 */
	public List<Access> getResourceColumn (Resource resource) {

		// Get the access for each resource in turn
		int userCount = users.size();
		List<Access> resourceColumn = new ArrayList<Access>(userCount);
		for (int i = 0; i < userCount; i++) {
			resourceColumn.add(getAccess(users.get(i), roles.get(i), resource, false));
		}

		return resourceColumn;
	}

	/*
	 * Return list of access tuples for a given resource and profile,
	 * one per distinct role.
	 */
	public List<Access> getResourceProfileColumn (Resource resource, Profile profile) {

		// Get the access for each role in turn
		Set<Role> roleList = getAllRoles();
		List<Access> profileColumn = new ArrayList<Access>(roleList.size());
		for (Role role : roleList) {
			profileColumn.add(getAccess(role, resource, profile));
		}

		return profileColumn;
	}

	/*
	 * Return list of accesses for a given profile column.
	 * User index must match role index.
	 */
	public List<Access> getProfileColumn (Profile profile) {
		return Arrays.asList(getProfileColumnAsArray(profile));
	}

	/*
	 * Return list of accesses (as an array) for a given profile column.
	 * User index must match role index.
	 */
	public Access[] getProfileColumnAsArray (Profile profile) {
		int userCount = users.size();
		List<Resource> profileResources = getProfileResources(profile);
		Access[] profileColumn = new Access[userCount];
		for (Resource resource : profileResources) {
			List<Access> resourceProfileColumn = getResourceProfileColumn(resource, profile, false);
			for (int i = 0; i < userCount; i++) {
				// Collate the accesses for the resource into the profile
				Access pAccess = profileColumn[i];
				Access rpAccess = resourceProfileColumn.get(i);
				profileColumn[i] = ModelUtil.collateAccess(rpAccess, pAccess);
			}
		}
		return profileColumn;
	}

	/*
	 * 1. Get the profile access matrix column for the profile
	 * 2. Add the resource to the profile
	 * 3. For each user resource access:
	 * 	  a. if there is no profile access, copy the resource access if it has SDD access
	 *    b. if there is a profile access that is not higher than the resource access,
	 *       copy the resource access into the profile
	 */
	public void addResourceToProfile (Resource resource, Profile profile) {

		// Get some stuff in
		int userCount = users.size();

		// Get the profile column (i.e. all the access values for all possible
		// users for the profile in question)
		List<Access> profileColumn = getProfileColumn(profile);

		// Add the resource into the profile
		addResource(resource, profile);

		// Process each user resource access in turn
		for (int i = 0; i < userCount; i++) {
			// Get the role and user
			Role role = roles.get(i);
			User user = users.get(i);
			// Get the profile access
			Access profileAccess = profileColumn.get(i);
			// Get the current resource access
			Access resourceAccess = getAccess(user, resource, false);
			// If the profile access is not higher than the resource access, copy
			// the resource access into the profile
			if (Access.noAccess(profileAccess) ? (!Access.noAccess(resourceAccess) && resourceAccess.hasSDDAccess()) : (!profileAccess.isHigherThan(resourceAccess))) {
				if (!Access.noAccess(resourceAccess)) {
					Access newAccess = new Access(resourceAccess);
					// If there is no inherited access on the profile, remove any ESM access
					if (Access.noAccess(profileAccess) && newAccess.hasSDDAccess()) {
						newAccess.unSetESMAccess();
					}
					setAccess(user, role, resource, profile, newAccess);
				}
			}
		}
	}

	/*
	 * 1. Get the confirmed role access matrix row for the role
	 * 2. Add the user to the role
	 * 3. For each profile resource access:
	 *    a. if there is a role access
	 *       compare with the user access
	 *    b. if the role access is not higher
	 *       copy the user access into the role
	 */
	public void addUserToRole (User user, Role role) {

		// Get some stuff in
		int resourceCount = resources.size();

		// Get the role row (i.e. all the access values for all possible
		// resources for the role in question)
		List<Access> roleRow = getConfirmedRoleRow(role);

		// Add the user to the role
		addUser(user, role);

		// Process each user resource access in turn
		for (int i = 0; i < resourceCount; i++) {
			// Get the profile and resource
			Profile profile = profiles.get(i);
			Resource resource = resources.get(i);
			// Get the role access
			Access roleAccess = roleRow.get(i);
			// Get the current user access
			Access userAccess = getAccess(user, resource, false);
			// If the role access is not higher than the user access, copy the
			// user access into the role
			if (!Access.noAccess(roleAccess) && !roleAccess.isHigherThan(userAccess)) {
				if (!Access.noAccess(userAccess)) {
					Access newAccess = new Access(userAccess);
					// If there is no inherited access on the profile, remove any ESM access
					if (Access.noAccess(roleAccess) && newAccess.hasSDDAccess()) {
						newAccess.unSetESMAccess();
					}
					setAccess(user, role, resource, profile, newAccess);
				}
			}
		}
	}

	/*
	 * Move the resource from the profile to the ungrouped profile.
	 */
	public void removeResourceFromProfile(Resource resource, Profile currentProfile, IProgressMonitor monitor) {

		moveToUngrouped(resource, currentProfile, monitor);
	}
	
	private boolean isEmpty(Profile profile) {
		boolean isEmpty = false;
		List<Integer> profileResourceIndexes = getProfileResourceIndexesFast(profile);
		int numberOfProfileResources = profileResourceIndexes.size();
		if (numberOfProfileResources == 0) {
			isEmpty = true;
		}
		else if (numberOfProfileResources == 1) {
			if (resources.get(profileResourceIndexes.get(0)).isDummy()) {
				isEmpty = true;
			}			
		}
		return isEmpty;
	}
	
	private boolean isEmpty(Role role) {
		boolean isEmpty = false;
		List<Integer> roleUserIndexes = getRoleUserIndexesFast(role);
		int numberOfRoleUsers = roleUserIndexes.size();
		if (numberOfRoleUsers == 0) {
			isEmpty = true;
		}
		else if (numberOfRoleUsers == 1) {
			if (users.get(roleUserIndexes.get(0)).isDummy()) {
				isEmpty = true;
			}			
		}
		return isEmpty;
	}

	/*
	 * Update the inferred accesses of a role for each profile of a class type,
	 * using the unresolved update for the dummy role.
	 */
	private void updateInferredAccesses(Role role, String classType, boolean skipDummyAndDiscrete) {

		// Process each profile
		List<Profile> allProfiles = getProfileList(classType);
		for (Profile profile : allProfiles) {
			// Skip the dummy profile for the dummy role
			if (profile.isDummy() && role.isDummy()) {
				continue;
			}

			if (role.isDummy()) {
				updateUnresolvedRoleProfileAccess (role, profile, skipDummyAndDiscrete);
			}
			else {
				updateRoleProfileAccess (role, profile, skipDummyAndDiscrete);
			}
		}
	}
}
