package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * AccessMatrix provides a way to store and query Access data for an {@link AccessModel}
 * Given a {@link User}, {@link Role}, {@link Resource} and {@link Profile} it can
 * store or return an Access object for that relationship.
 * The full Access matrix looks like...
 *
 * <table>
 * 		<tr>
 * 			<th />
 *   		<th /><th /><th /><th>RESOURCES</th>
 * 		</tr>
 * 		<tr>
 * 			<th>U</th>
 *   		<th>S</th><th>E</th><th>R</th><th>%PROFILES%</th>
 * 		</tr>
 * 		<tr>
 * 			<td>%USERS%</td>
 *   		<th>%ROLES%</th><th>%ROLES%</th><th>%ROLES%</th><td>%ACCESS%</td>
 * 		</tr>
 * </table>
 *
 * or via accessor methods...
 *
 * <table>
 * 		<tr>
 * 			<th />
 *   		<th /><th /><th /><th>getResources()</th>
 * 		</tr>
 * 		<tr>
 * 			<th>getUsers()</th>
 *   		<th>getRoles()</th><th>getRoles()</th><th>getRoles()</th>
 *   		<td>getProfiles()</td>
 * 		</tr>
 * 		<tr>
 * 			<td />
 *   		<td /><td /><td />
 *   		<td><i>%Access Object%</i></td>
 * 		</tr>
 * </table>
 *
 * <h3>User-Role-Resource Mapping</h3>
 * <p>For each unique user-role combination there is a corresponding list of {@link Access} records
 * in the {@link AccessMatrix#accessMatrix}.  For each user-role row in the matrix, each {@link Access}
 * record in the list is mapped against the corresponding {@link Resource} and {@link Profile}
 * objects that are defined by their position in the list.  For e.g, take the repository of Users,
 * Roles, Resources and Profiles:
 *
 * <table>
 * 		<col style="border-left: 2px solid; border-right: 2px solid;">
 * 		<col>
 * 		<col>
 * 		<col style="border-left: 2px solid; border-right: 2px solid;">
 * 		<col>
 * 		<col>
 *
 * 		<tr>
 * 			<th style="border-bottom: 2px solid" valign="center">U</th>
 *   		<th style="border-bottom: 2px solid" valign="center">S</th>
 *   		<th style="border-bottom: 2px solid" valign="center">E</th>
 *   		<th style="border-bottom: 2px solid" valign="center">R</th>
 *   		<th style="border-bottom: 2px solid" valign="center">RES</th>
 *   		<th style="border-bottom: 2px solid" valign="center">PROF</th>
 * 		</tr>
 * 		<tr>
 * 			<td>U-1</td>
 *   		<td style="border-left: 2px solid; border-right: 2px solid">S-1</td>
 *   		<td>E-1</td>
 *   		<td style="border-left: 2px solid; border-right: 2px solid">R-1</td>
 *   		<td>RES-1</td>
 *   		<td>PROF-1</td>
 * 		</tr>
 * 		<tr>
 * 			<td>U-2</td>
 *   		<td style="border-left: 2px solid; border-right: 2px solid">S-2</td>
 *   		<td>E-2</td>
 *   		<td style="border-left: 2px solid; border-right: 2px solid">R-1</td>
 *   		<td>RES-2</td>
 *   		<td>PROF-2</td>
 * 		</tr>
 * </table>
 *
 * <p>Now map the {@link AccessMatrix} tables against this where the left hand column represents
 * RESOURCE-PROFILE mapped columns, the top row represent the USER-ROLE mapped rows.
 *
 * For example this could give the AccessMatrix that looks like (the values within the MAP are
 * Accesses):
 *
 * <table>
 * 		<col style="border-right: 2px solid;">
 *
 * 		<tr>
 * 			<th style="border-bottom: 2px solid;"></th>
 * 			<th style="border-bottom: 2px solid;">S-1-E-1-R-1</th>
 * 			<th style="border-bottom: 2px solid;">S-2-E-2-R-1</th>
 * 		</tr>
 * 		<tr>
 * 			<td>RES-1-PROF-1</td>
 * 			<td>A-1-TRANSACTION</td>
 * 			<td>A-5-FACILITY</td>
 * 		</tr>
 * 		<tr>
 * 			<td>RES-2-PROF-2</td>
 * 			<td>A-2-TRANSACTION</td>
 * 			<td>A-6-FACTILITY</td>
 * 		</tr>
 * </table>
 *
 * <p>This representation enables the access matrix to be quickly navigated, either down
 * the Resource-Profile or across the Role-User lines.  When a new Resource, Profile, User
 * or Role is added, it is just a matter of inserting the appropriate object and the correct
 * position in the list.
 * <p><strong>This is because all of the corresponding lists (i.e. users, roles, resources
 * and profiles) should be maintained in a 1:1 mapping so if you select all rows in = e.g.
 * Role-User and Resource_Profile then element 0 of Role-User and element 0 of
 * Resource_Profile will correspond to the correct Row and Column in the Access Matrix
 * respectively.
 *
 * <h3>Mutability</h3>
 * <p>The class is mutable.  The contents of the lists themselves should
 * not have their elements replaces or change because this would affect the mapping of
 * elements in the matrix - only added.
 *
 */
public class AccessMatrix implements Serializable {


	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	private final List<User> users;
	private final List<Role> roles;
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<Map<Integer, Access>> accessMatrix;
	private String activeClassType = "XTRAN";

	/** Map of users to roles. */
	private final Map < User, List <Role> > userRoles;
	/** Map of resources to profiles. */
	private final Map < Resource, List <Profile> > resourceProfiles;
	private final Map<Role, List<Integer>> roleUserIndexes;
	private final Map<Profile, List<Integer>> profileResourceIndexes;

	public List <Access> getUserRoleRow(final User user, final Role role, final boolean confirmed) {
		final int index = findUserRoleIndex(role, user);
		if (index == -1) DEBUG.info("getUserRoleRow", "user: " + user + " role: " + role + " does not exist");
		final Access[] accessList = getAccessMatrixRow(index);
		if (confirmed) {
			for (int i=resources.size()-1; i>=0; i--) {
				final Profile profile = profiles.get(i);
				if (profile.isDummy()) accessList[i] = null;
			}
		} else if (applicationFilter != null) {
			for (int i=resources.size()-1; i>=0; i--) {
				if (!profiles.get(i).isDummy() || isResourceAccessedByTheApplication(resources.get(i))) continue;
				accessList[i] = null;
			}
		}
		return Arrays.asList(accessList);
	}

	public List<Access> getVisibleUserRoleRow(final User user, final Role role, final boolean confirmed) {
		final int index = findUserRoleIndex(role, user);
		if (index == -1) DEBUG.warning("getUserRoleRow", "user: " + user + " role: " + role + " does not exist");
		final Access[] accessList = getVisibleAccessMatrixRow(index);
		if (confirmed) {
			for (int i=resources.size()-1; i>=0; i--) {
				final Profile profile = profiles.get(i);
				if (profile.isDummy()) accessList[i] = null;
			}
		}
		return Arrays.asList(accessList);
	}

	public String[] getRow(Role role,User user) {
		final String[] row = new String[resources.size()];
		if (user != null) {
			final int index = findUserRoleIndex(role, user);
			if (index == -1) {
				DEBUG.error("getUserRoleRow", "user: " + user + " role: " + role + " does not exist");
				return row;
			}
			final Access[] accessList = getVisibleAccessMatrixRow(index);
			for (int i=0; i< resources.size(); i++) {
				row[i] = accessList[i].getDisplayText(false);
			}
		}
		else {
			final List<Access> accessList = getVisibleRoleHeader(role);
			for (int i=0; i< resources.size(); i++) {
				row[i] = accessList.get(i).getDisplayText(false);
			}
		}

		return row;
	}

	public Map<Integer,Access> getUserRowMap(User aUser,Role aRole) {
		final int index = findUserRoleIndex(aRole, aUser);
		if (index == -1) {
			return null;
		}
		return accessMatrix.get(index);
	}

	public Map<Integer,Access> getUserRowMap(Integer index) {
		return accessMatrix.get(index);
	}

	public AccessVector getAccessRow(User user,Role role) {
		final int index = findUserRoleIndex(role, user);
		if (index == -1) return null;
		return new AccessVector(getAccessMatrixRow(index), user, role);
	}

	public AccessVector getVisibleAccessRow(User user,Role role) {
		AccessVector row = null;
		final int index = findUserRoleIndex(role, user);
		if (index != -1) {
			final Access[] accessArray = getVisibleAccessMatrixRow(index);
			if (!isNoAccess(accessArray)) row = new AccessVector(accessArray, user, role);
		}
		return row;
	}

	public List<Profile> getRoleProfiles(Role role) {
		final List<Profile> roleProfiles = new ArrayList<Profile>();
		for (Profile profile : getProfileList()) {
			final Access access = getAccess(role, profile, false);
			if (!Access.noAccess(access)) roleProfiles.add(profile);
		}
		return roleProfiles;
	}

	public List<Role> getProfileRoles(Profile profile) {
		final List<Role> profileRoles = new ArrayList<Role>();
		for (Role role : getAllRoles()) {
			final Access access = getAccess(role, profile, false);
			if (!Access.noAccess(access)) profileRoles.add(role);
		}
		return profileRoles;
	}

	public List<Role> getResourceProfileRoles(Resource resource, Profile profile) {
		final List<Role> profileResourceRoles = new ArrayList<Role>();
		for (Role role : getAllRoles()) {
			final Access access = getAccess(role, resource, profile);
			if (!Access.noAccess(access)) profileResourceRoles.add(role);
		}
		return profileResourceRoles;
	}

	public List<Role> getConfirmedProfileRoles(Profile profile) {
		final List<Role> profileRoles = new ArrayList<Role>();
		for (Role role : getAllRoles()) {
			if (role.isDummy()) continue;
			final Access access = getAccessForExport(role, profile, null);
			if (!Access.noAccess(access)) profileRoles.add(role);
		}
		return profileRoles;
	}

	public List<Role> getIndividualRoles(Profile profile) {
		final List<Role> profileRoles = new ArrayList<Role>();
		for (Role role : getAllRoles()) {
			final Access access = getAccess(role, profile, false);
			if (!Access.noAccess(access) && role.isIndividual()) profileRoles.add(role);
		}
		return profileRoles;
	}

	public List<Role> getIndividualRoles() {
		final List<Role> retList = new ArrayList<Role>();
		for (Role role : getAllRoles()) {
			if (role.isIndividual() && !isNoAccess(getRoleRow(role)))
				retList.add(role);
		}
		return retList;
	}

	public Set<User> getIndividualUsers() {
		final Set<User> userSet = new HashSet<User>();

		final Set<Role> roleSet = new HashSet<Role>();
		roleSet.addAll(roles);

		for (Role role : roleSet) {
			if (role.isIndividual()) userSet.addAll(getRoleUsers(role));
		}
		return userSet;
	}

	/**
	 * @return Return all users that are in the dummy (unresolved) role
	 */
	public List<User> getAllUnresolvedUsers(){
		final List<User> unresolvedUsers = new ArrayList<User>();
		for (int i=0; i<users.size(); i++)
			if (roles.get(i).isDummy())
				unresolvedUsers.add(users.get(i));
		return unresolvedUsers;
	}

	/**
	 * @return Return all resources that are in the dummy (ungrouped) profile
	 */
	public List<Resource> getAllUngroupedResources(){
		final List<Resource> ungroupedResources = new ArrayList<Resource>();
		for (int i=0; i<resources.size(); i++)
			if (profiles.get(i).isDummy())
				ungroupedResources.add(resources.get(i));
		return ungroupedResources;
	}

	public Set<Resource> getDiscreteResources() {
		final Set<Resource> resourceSet = new HashSet<Resource>();
		final Set<Profile> profileSet = new HashSet<Profile>();
		profileSet.addAll(profiles);
		for (Profile profile : profileSet) {
			if (profile.isDiscrete()) resourceSet.addAll(getProfileResources(profile));
		}
		return resourceSet;
	}

	public Collection<Resource> getUngroupedResources(User user) {
		final Set<Resource> retSet = new HashSet<Resource>();
		for (ESMClass cls : getEsmClasses()) {
			final Profile dummyProfile = Profile.getUngroupedProfile(cls.getClassType());
			for (Resource resource : getProfileResources(dummyProfile))
				if (!Access.noAccess(getAccess(user, Role.DUMMY_ROLE, resource, dummyProfile))) retSet.add(resource);
		}
		return retSet;
	}


	public List<Access> getUserRow(User user) {
		final int resourceCount = resources.size();
		final List<Access> userRow = new ArrayList<Access>(resourceCount);
		for (int i=0; i<resourceCount; i++) {
			userRow.add(getAccess(user, resources.get(i), profiles.get(i), false));
		}
		return userRow;
	}

	public List<Access> getFilteredUserRow(User user) {
		final List<Access> filteredUserRow = getUserRow(user);
		final String activeClassType = getActiveClassType();
		if (!activeClassType.equals("ALL")) {
			for (int i = 0; i < resources.size(); i++) {
				if (!resources.get(i).getClassType().equals(getActiveClassType())) {
					filteredUserRow.set(i, null);
				}
			}
			return filteredUserRow;
		} else {
			return filteredUserRow;
		}
	}

	private Application applicationFilter;

	/**
	 * @return The current application filter, which may be null if there isn't one.
	 */
	public Application getApplicationFilter() {
		return applicationFilter;
	}

	/**
	 * Gets the refreshed filter, making sure you get latest associations.
	 *
	 * @return The current application filter, which may be null, if there isn't one.
	 * */
	public Application getRefreshedApplicationFilter() {
		if (applicationFilter != null) {
			refreshApplication(new NullProgressMonitor());
		}
		return applicationFilter;
	}

	/**
	 * Set an application filter.
	 * If a filter is set, only the access associated with that filter is displayed.
	 * @param filter
	 * If null, all access is displayed.
	 */
	void setApplicationFilter(Application filter, IProgressMonitor monitor) {
		applicationFilter = filter;
		if (filter == null) {
			updateUngrouped(activeClassType, monitor);
			updateUnresolved(activeClassType, monitor);
		} else {
			if (!getApplications().contains(filter)) {
				addApplication(filter);
			}
			refreshApplication(monitor);
		}
	}


	public List<Access> getConfirmedRoleRow(Role role) {
		final int resourceCount = resources.size();
		final List<Access> roleHeaderRow = new ArrayList<Access>(resourceCount);

		for (int i=0; i<resourceCount; i++)
			roleHeaderRow.add(getAccess(role, resources.get(i), profiles.get(i), true));
		return roleHeaderRow;
	}

	public List<Access> getRoleRow(Role role) {
		return Arrays.asList(getRoleRowAsArray(role));
	}

	public Access[] getRoleRowAsArray(Role role) {
		final int resourceCount = resources.size();
		final Access[] roleRow = new Access[resourceCount];

		for (int i=0; i<resourceCount; i++)
			roleRow[i] = getAccess(role, resources.get(i), profiles.get(i));
		return roleRow;
	}

	public List<Access> getFilteredRoleRow(Role role) {
		final List<Access> filteredRoleRow = getRoleRow(role);
		final List<Profile> filteredProfileList = getProfileList(activeClassType);
		for (int i=0; i<resources.size(); i++) {
			if (!filteredProfileList.contains(profiles.get(i))) {
				filteredRoleRow.set(i, null);
			}
		}
		return filteredRoleRow;
	}

	/**
	 * @return The combined accesses of all child roles of the role, or null if it has none.
	 */
	public List<Access> getAllChildRoleAccesses(Role role) {
		final List<Role> childRoles = getChildRoles(role);
		if (childRoles.size() == 0) return null;
		final AccessVector childRoleAccesses = new AccessVector(getRoleRowAsArray(childRoles.get(0)));
		for (int i=1; i<childRoles.size(); i++) {
			childRoleAccesses.collate(new AccessVector(getRoleRowAsArray(childRoles.get(i))));
		}
		return childRoleAccesses.getAccessList();
	}

	public List<Access> getConfirmedUserRow(User user) {
		final int resourceCount = resources.size();
		final List<Access> userRow = new ArrayList<Access>(resourceCount);
		for (int i=0; i<resourceCount; i++)
			userRow.add(getAccess(user, resources.get(i), profiles.get(i), true));
		return userRow;
	}

	public boolean hasApprovedAccess(Role role) {
		final List<Access> roleRow = getConfirmedRoleRow(role);
		boolean retValue = true;
		for (Access access : roleRow) {
			if (!Access.noAccess(access) && access.isGroupInferred()) {
				retValue = false;
				break;
			}
		}
		return retValue;
	}


	public List<User> getRoleUsers(Role role) {
		return getRoleUsers(role,false);
	}

	public List<Integer> getRoleUserIndexes(Role role) {
		final ArrayList<Integer> userIndexes = new ArrayList<Integer>();
		for (int i=0; i<users.size(); i++) {
			final Role r = roles.get(i);
			if (r.equals(role))
				userIndexes.add(i);
		}
		return userIndexes;
	}

	public List<User> getRoleUsers(Role role, boolean includeDummy) {
		final ArrayList<User> tempUserList = new ArrayList<User>();
		int index=0;
		for (Role rle : roles) {
			if (rle.equals(role)) {
				final User user = users.get(index);
				if (includeDummy || !user.isDummy())
					tempUserList.add(user);
			}
			index++;
		}

		return tempUserList;
	}

	public List<AccessVector> getRoleUserRows(Role role) {
		final List<AccessVector> rows = new ArrayList<AccessVector>();
		int index=0;
		for(Role rle : roles){
			if (rle.equals(role)) {
				final AccessVector accessRow = getAccessRow(users.get(index),role);
				rows.add(accessRow);
			}
			index++;
		}
		return rows;
	}

	public List<AccessVector> getVisibleRoleUserRows(Role role) {
		final List<AccessVector> rows = new ArrayList<AccessVector>();
		int index=0;
		for(Role rle : roles){
			if (rle.equals(role)) {
				final AccessVector accessRow = getVisibleAccessRow(users.get(index),rle);
				if (accessRow != null) rows.add(accessRow);
			}
			index++;
		}
		return rows;
	}

	/*
	 * Returns the visible access for the specified
	 * role, collating the visible rows of its users.
	 * @param role
	 * @return non null list of access, although the user row may be null.
	 */
	public List<Access> getVisibleRoleRow(Role role) {
		final List<AccessVector> userRows = getVisibleRoleUserRows(role);
		if (userRows.size()==0) return new ArrayList<Access>(resources.size());
		final AccessVector visibleRoleRow = userRows.get(0);
		for (int i=1; i< userRows.size(); i++) {
			visibleRoleRow.collate(userRows.get(i));
		}
		return visibleRoleRow.getAccessList();
	}


	/*
	 * Returns the visible access for the specified
	 * role, combining the visible rows of its users with collatePlus.
	 * The dummy role gets a row of nulls.
	 * @param role
	 * @return non null list of access, although the user row may be null.
	 */
	public List<Access> getVisibleRoleHeader(Role role) {
		final List<AccessVector> userRows = getVisibleRoleUserRows(role);
		if (userRows.size()==0 || role.isDummy()) return Arrays.asList(new Access[resources.size()]);
		final AccessVector visibleRoleRow = userRows.get(0);
		for (int i=1; i< userRows.size(); i++) {
			visibleRoleRow.collatePlus(userRows.get(i));
		}
		return visibleRoleRow.getAccessList();
	}

	public List<AccessVector> getRoleUserRows(Role role,String classType) {
		final List<AccessVector> rows = new ArrayList<AccessVector>();
		for (int i=0 ;i < roles.size(); i++) {
			final User user = users.get(i);
			if (roles.get(i).equals(role)) {
				if (hasClassAccess(user,role,classType))
					rows.add(getAccessRow(user,role));
			}
		}
		return rows;
	}

	public boolean hasClassAccess(User user, Role role, String classType) {
		boolean ret = false;
		final List<Access> userRow = getUserRoleRow(user, role, false);
		for (int i=0; i < userRow.size(); i++) {
			final Access access = userRow.get(i);
			if (!Access.noAccess(access) && resources.get(i).getClassType().equals(classType)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Fix all the referenced objects of the maps
	 */
	public void refreshMaps() {
		refreshResourceProfiles();
		refreshUserRoles();
		refreshProfileResources();
		refreshRoleUsers();
	}

	/**
	 * Get all of user's roles using the cached map. NB The map may be out of date.
	 *
	 * @param user The user
	 * @return A list of roles
	 */
	public List<Role> getUserRolesFast(User user) {
		return userRoles.get(user);
	}

	/**
	 * Get all users who have the role using the cached map. NB The map may be out of date.
	 *
	 * @param role The role
	 * @return A list of users
	 */
	public List<User> getRoleUsersFast(Role role) {
		final List<Integer> userIndexes = roleUserIndexes.get(role);
		final List<User> userList = new ArrayList<User>();
		for ( Integer index : userIndexes)
			userList.add(users.get(index));

		return userList;
	}

	/**
	 * @param role the role
	 * @return indexes of users for role
	 */
	public List<Integer> getRoleUserIndexesFast(Role role) {
		return roleUserIndexes.get(role);
	}

// convenience methods using map cache

	public List<Integer> getProfileResourceIndexesFast(Profile profile) {
		return profileResourceIndexes.get(profile);
	}

	/**
	 * Get all of resource's profiles using the cached map. NB The map may be out of date.
	 *
	 * @param resource The resource
	 * @return A list of profiles
	 */
	public List<Profile> getResourceProfilesFast(Resource resource) {
		return resourceProfiles.get(resource);
	}

	/**
	 * Get all of the users roles from the underlying data
	 */
	public List<Role> getUserRoles(User user) {
		final List<Role> retRoles = new ArrayList<Role>();
		int index=0;
		for (final User u : users) {
			if (u.equals(user)) retRoles.add(roles.get(index));
			index++;
		}
		return retRoles;
	}

	/**
	 * @param profile the profile
	 * @return indexes of resources for a given profile
	 */
	public List<Integer> getProfileResourceIndexes(Profile profile) {
		final ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (int i=0; i<profiles.size(); i++) {
			final Profile p = profiles.get(i);
			if (p.equals(profile))
				indexes.add(i);
		}
		return indexes;
	}

	/**
	 * Get all of profiles resources
	 *
	 * @param profile the profile
	 * @return a list of resources directly associated with profile
	 */
	public List<Resource> getProfileResources(Profile profile) {
		final ArrayList<Resource> reslst = new ArrayList<Resource>();
		for (int i=0;i<profiles.size();i++) {
			final Profile p = profiles.get(i);
			if (p.equals(profile))
				reslst.add(resources.get(i));
		}
		return reslst;
	}

	public Set<Profile> getDiscreteProfiles() {
		final Set<Profile> discreteProfiles = new HashSet<Profile>();
		for (Profile profile : profiles)
			if (profile.isDiscrete())
				discreteProfiles.add(profile);
		return discreteProfiles;
	}

	public Profile getDiscreteProfile(Resource resource) {
		if (resource != null) {
			final List<Resource> resources = getResources();
			final List<Profile> profiles = getProfiles();
			for (int i=0;i<resources.size();i++) {
				final Resource r = resources.get(i);
				if (resource.equals(r)) {
					final Profile p = profiles.get(i);
					if (p.isDiscrete())
						return p;
				}
			}
		}
		return null;
	}

	public List<Profile> getResourceProfiles(Resource resource) {
		final ArrayList<Profile> profileLst = new ArrayList<Profile>();
		int index=0;
		for (Resource res : resources) {
			if (res.equals(resource))
				profileLst.add(profiles.get(index));
				index++;
		}

		return profileLst;
	}

	/**
	 * @return List of users
	 */
	public List<User> getUsers() {
		return users;
	}

	/**
	 * @param user the user
	 * @param monitor the monitor
	 */
	public void setIndividual(User user, IProgressMonitor monitor) {
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		final List<Access> unresolvedUserRow = getVisibleUserRoleRow(user, Role.DUMMY_ROLE, false);
		final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, unresolvedUserRow.size());
		for (int i=0; i<unresolvedUserRow.size(); i++) {
			if (!Access.noAccess(unresolvedUserRow.get(i)))
				moveToIndividual(user, Role.DUMMY_ROLE, resources.get(i), profiles.get(i), false);
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
	}

	/**
	 * @param user the user
	 * @param monitor for updating progress monitor
	 */
	public void removeIndividual(User user, IProgressMonitor monitor) {
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// the user's own individual role, role type 4
		final Role individual = new Role(user.getName(), (byte) 4);
		final Set<Profile> discreteProfiles = getDiscreteProfiles();
		moveToUnresolved(user,individual  ,true,subMonitor.split(70));
		final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, discreteProfiles.size());
		final IProgressMonitor nullMonitor = new NullProgressMonitor();
		for (Profile profile : discreteProfiles) {
			final List<Integer> resourceIndexes = profileResourceIndexes.get(profile);
			boolean removeProfile = false;
			for (Integer resourceIndex : resourceIndexes) {
				final Resource resource = resources.get(resourceIndex);
				if (isNoAccess(getResourceProfileColumn(resource, profile))) {
					removeResourceProfileMapEntry(resource, profile, nullMonitor);
					removeProfile = true;
				}
			}
			if (removeProfile) deleteProfile(profile, nullMonitor);
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
	}

	/**
	 * @return List of resources
	 */
	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * @param resource the resource
	 * @param profile the profile
	 * @param genericResource The specific resource goes into this
	 * @param monitor the monitor
	 */
	public void setDiscreteResource(Resource resource, Profile profile, Resource genericResource, IProgressMonitor monitor) {
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		final List<Access> ungroupedResourceColumn = getResourceProfileColumn(resource, profile, false);
		final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, ungroupedResourceColumn.size());
		for (int i=0; i<ungroupedResourceColumn.size(); i++) {
			if (!Access.noAccess(ungroupedResourceColumn.get(i)))
				moveToDiscrete(users.get(i), roles.get(i), resource, profile, genericResource);
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
	}

	public void removeDiscreteResource(Resource resource, Profile discrete, IProgressMonitor monitor) {
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		final List<Role> individualRoles = getIndividualRoles();
		moveToUngrouped(resource, discrete,subMonitor.split(60));
		final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, individualRoles.size());
		final IProgressMonitor nullMonitor = new NullProgressMonitor();
		for (Role role : individualRoles) {
			if (isNoAccess(getRoleRow(role))) {
				final List<Integer> userIndexes = roleUserIndexes.get(role);
				for (Integer userIndex : userIndexes)
					removeUserRoleMapEntry(userIndex.intValue());
				deleteRole(role, false, nullMonitor);
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
		refreshUserRoles();
		refreshRoleUsers();
	}

	/**
	 * @return List of Roles
	 */
	public List<Role> getRoles() {
		return roles;
	}

	/**
	 * @return List of profiles
	 */
	public List<Profile> getProfiles() {
		return profiles;
	}

	public Set<User> getUserSet() {
		final Set<User> userSet = new HashSet<User>(users);
		return userSet;
	}

	public Set<Resource> getResourceSet() {
		final Set<Resource> resourceSet = new HashSet<Resource>(resources);
		return resourceSet;
	}

	/**
	 * Returns a list of distinct roles for the AccessMatrix.
	 * @return roleList a List<Role> of distinct roles.
	 */
	public List<Role> getRoleList(){
		Collection<Role> roleSet = new HashSet<Role>(roles);
		final List<Role> roleList = new ArrayList<Role>(roleSet);
		return roleList;
	}

}
