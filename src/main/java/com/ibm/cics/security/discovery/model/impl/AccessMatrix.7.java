package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AccessMatrix implements Serializable
{
	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	// row or column labels
	private final List<User> users;
	private final List<Role> roles;
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<ESMClass> classes;
	private final List<Application> applications;
	// The matrix itself
	private final List<Map<Integer, Access>> accessMatrix;

	private int accessCount = 0;

	// Hash maps to access items in the matrix
	private final Map<String, Integer> userRoleMap;
	private final Map<String, Integer> resourceProfileMap;

	private String activeClassType = "XTRAN";
	private Application applicationFilter;

	private final Map<Resource, List<Profile>> resourceProfiles;

	/**
	 * Move a resource from one profile to another.
	 * 
	 * The original resource/profile column is removed from the model once no
	 * confirmed access is left in it.
	 * 
	 * @param resource
	 *            Resource to move
	 * @param currentProfile
	 *            profile the resource currently lives in
	 * @param newProfile
	 *            profile to move it to
	 * @param monitor
	 */
	public void moveResourceToProfile(Resource resource,
			Profile currentProfile, Profile newProfile, IProgressMonitor monitor) {
		final String METHOD_NAME = "moveResourceToProfile";

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// any attempt to move a resource to the dummy profile
		// means that we are reverting the resource to the "ungrouped state"
		// ie it's own profile
		if (newProfile.isDummy()) {
			// if a discrete profile is to be "moved", we need to recreate
			// another discrete profile of the same kind
			if(currentProfile.isDiscrete())
				currentProfile = Profile.createDiscreteProfile(resource);
			moveToUngrouped(resource, currentProfile, subMonitor.split(10));
			return;
		}

		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, roles.size());
		boolean moved = false;

		for(Role role : roles) {
			for(User user : getRoleUsers(role)) {
				Access currentAccess = getAccess(user, role, resource, currentProfile);

				// if there's no access, then don't worry about it!

				if(Access.noAccess(currentAccess)) {
					continue;
				}

				// clear the UACC access before collating

				currentAccess.setUaccAccess(null);

				Access targetAccess = getAccess(user, role, resource, newProfile);

				// collate the access into the profile access group
				// if there are differences, then they'll be hit here

				setAccess(user, role, resource, newProfile, ModelUtil.collateAccess(targetAccess, currentAccess, false, false));

				// clear the old access

				setAccess(user, role, resource, currentProfile, null);

				moved = true;
			}

			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		if(!moved)
			DEBUG.info(METHOD_NAME, "Didn't move resource " + resource + " from profile " + currentProfile + " to " + newProfile);

		// if we've moved all of the resource instances for this profile then
		// we can remove it

		if(getConfirmedAccessCount(getResourceProfileColumn(resource, currentProfile, false)) == 0) {
			removeResourceProfileMapEntry(resource, currentProfile, subMonitor.split(20));
		}

		// make sure the current profile is still in the model

		if(!currentProfile.isDummy() && !currentProfile.isDiscrete() && !profiles.contains(currentProfile)) {
			addProfile(currentProfile);
		}

		refreshApplication(subMonitor.split(20));
		subMonitor.done();
	}

	public void removeUnrelatedMemberlists() {
		if(activeClassType.equals("XTRAN"))
			return;

		Set<Profile> profileSet = getUnfilteredProfilesSet(activeClassType);
		Set<Profile> applicationResourceMemberlists = new HashSet<Profile>();

		for(Application app : applications) {
			applicationResourceMemberlists.addAll(app.getResourceMemberlists());
		}

		IProgressMonitor nullMonitor = new NullProgressMonitor();

		for(Profile profile : profileSet) {
			if(profile.isDummy() || applicationResourceMemberlists.contains(profile)) {
				continue;
			}

			for(Resource resource : getProfileResources(profile)) {
				moveToUngrouped(resource, profile, nullMonitor);
			}
		}
	}



	/**
	 * Delete the row for the user/role combination
	 * 
	 * @param user
	 *            user
	 * @param role
	 *            role
	 */
	public void deleteUserRow(User user, Role role) {
		removeUserRoleMapEntry(user, role);
	}

	public void deleteAllResourceInstances(Resource resource, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		List<Profile> resourceProfiles = getResourceProfiles(resource);

		if(resourceProfiles.size() > 0) {
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, resourceProfiles.size());
			for(Profile profile : resourceProfiles) {
				deleteResourceColumn(resource, profile, loopMonitor);
			}
		}
	}

	/**
	 * Delete all cells in the column defined by resource and profile
	 * 
	 * @param resource
	 *            resource
	 * @param profile
	 *            profile
	 * @param monitor
	 */
	public void deleteResourceColumn(Resource resource, Profile profile, IProgressMonitor monitor) {
		removeResourceProfileMapEntry(resource, profile, monitor);
	}

	/**
	 * Remove the map entry for the row identified by the user and role
	 * 
	 * @param user
	 *            the user
	 * @param role
	 *            the role
	 * @return success or not
	 */
	private boolean removeUserRoleMapEntry(User user, Role role) {
		int index = findUserRoleIndex(role, user);
		if(index == -1) {
			return false;
		}

		return removeUserRoleMapEntry(user, role, index);
	}

	/**
	 * Remove the map entry for the row indexed by index
	 * 
	 * @param index
	 *            the index of the row
	 * @return success or not
	 */
	private boolean removeUserRoleMapEntry(int index) {
		if(index < 0) {
			return false;
		}

		User user = users.get(index);
		Role role = roles.get(index);
		return removeUserRoleMapEntry(user, role, index);
	}

	/**
	 * Remove the map entry for the row indexed by index
	 * 
	 * @param user
	 *            the user
	 * @param role
	 *            the role
	 * @param index
	 *            the index of the row
	 * @return success or not
	 */
	private boolean removeUserRoleMapEntry(User user, Role role, int index) {
		roles.remove(index);
		users.remove(index);
		accessMatrix.remove(index);
		userRoleMap.remove(getUserRoleKey(user, role));
		reMap(userRoleMap, index);

		if(!role.isDummy() && !user.isDummy() && !roles.contains(role) && !role.isIndividual()) {
			addRole(role);
		}

		return true;
	}

	/**
	 * Add a new, empty map entry for a user/role row. This row may always
	 * contain a map entry for some resource/profile pairing, e.g. the row
	 * corresponding to the group
	 * 
	 * @param user
	 * @param role
	 */
	private int addUserRoleMapEntry(User user, Role role) {

		int index = accessMatrix.size();
		users.add(user);
		roles.add(role);

		Map<Integer, Access> userRoleRow = new HashMap<Integer, Access>();
		accessMatrix.add(userRoleRow);
		userRoleMap.put(getUserRoleKey(user, role), index);

		return index;
	}

	private int addUserRoleMapEntry(User user, Role role, List<Access> accessRow) {
		users.add(user);
		roles.add(role);

		Map<Integer, Access> matrixAccessRow = new HashMap<Integer, Access>();
		for(int i = 0; i < accessRow.size(); i++) {
			Access access = accessRow.get(i);
			if(access != null) {
				matrixAccessRow.put(i, access);
			}
		}
		int index = accessMatrix.size();
		accessMatrix.add(matrixAccessRow);
		userRoleMap.put(getUserRoleKey(user, role), index);

		return index;
	}

	/**
	 * Remove the index record for a resource/profile pair based on the position
	 * of the accesses in the map.
	 * 
	 * Also shift all of the indexes for the profiles/resources in front of this
	 * one in the lists back a place
	 * 
	 * @param resource
	 *            the resource
	 * @param profile
	 *            the profile
	 * @return success or not
	 */
	@SuppressWarnings("nls")
	private boolean removeResourceProfileMapEntry(Resource resource, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ModelUtil.incrementMonitorTick(subMonitor);

		// step 1: remove the index record

		int index = findResourceProfileIndex(profile, resource);
		if(index == -1) {
			return false;
		}

		profiles.remove(index);
		resources.remove(index);

		// step 2: remove the index from the access vector
		for(int i = 0; i < accessMatrix.size(); i++) {
			accessMatrix.get(i).remove(index);
		}

		// step 3: shift all references to the resource in front of this one
		// back uno spot

		ModelUtil.incrementMonitorTick(subMonitor, 9);
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, accessMatrix.size());

		for(int i = 0; i < accessMatrix.size(); i++) {
			Map<Integer, Access> accessMatrixRow = accessMatrix.get(i);

			if(accessMatrixRow == null) {
				continue;
			}

			ArrayList<Integer> keySet = new ArrayList<Integer>(accessMatrixRow.keySet());
			Collections.sort(keySet);

			for(int key : keySet) {
				if(key > index) {
					Access access = accessMatrixRow.remove(key);
					if(access != null) {
						accessMatrixRow.put(key - 1, new Access(access));
					}
				}
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		resourceProfileMap.remove(getResourceProfileKey(resource, profile));
		reMap(resourceProfileMap, index);

		if(!profile.isRawGeneric() && !profile.isDummy() && !resource.isDummy() && !profiles.contains(profile) && !profile.isDiscrete()) {
			addProfile(profile);
		}

		subMonitor.done();

		return true;
	}

	/**
	 * Remove a column from the model
	 * 
	 * This involves knocking out all of the accesses in that column, then
	 * shifting all of the accesses in columns after the one being removed over
	 * 
	 * @param index
	 *            the index of the column to remove
	 */
	@SuppressWarnings("nls")
	private void removeColumn(int index) {
		Profile profile = profiles.get(index);

		// never let the dummy profile touch the container. Otherwise there can
		// be a LOT of accesses being moved around needlessly.

		if(profile.isDummy()) {
			return;
		}

		Resource resource = resources.get(index);

		// Step 1: remove the profile/resource entry from the row/column index,
		// and their contents

		profiles.remove(index);
		resources.remove(index);

		for(int i = 0; i < accessMatrix.size(); i++) {
			Map<Integer, Access> accessMatrixRow = accessMatrix.get(i);

			if(accessMatrixRow == null) {
				continue;
			}

			// Step 2: move all of the remaining user/role pairs

			ArrayList<Integer> keySet = new ArrayList<Integer>(accessMatrixRow.keySet());
			Collections.sort(keySet);

			for(int key : keySet) {
				// all values before the index are unaffected
				if(key >= index) {
					// move the value of any index above the column back by one.
					Access access = accessMatrixRow.remove(key);
					if(access != null && key > index) {
						accessMatrixRow.put(key - 1, new Access(access));
					}
				}
			}
		}

		resourceProfileMap.remove(getResourceProfileKey(resource, profile));
		reMap(resourceProfileMap, index);
	}

	private int addResourceProfileMapEntry(Resource resource, Profile profile) {
		int index = resources.size();

		resources.add(resource);
		profiles.add(profile);
		ESMClass cls = new ESMClass(profile.getClassType());
		addClassTypeIfMissing(cls);
		resourceProfileMap.put(getResourceProfileKey(resource, profile), index);

		return index;
	}

	private void addClassTypeIfMissing(ESMClass cls) {
		boolean found = false;

		for(ESMClass existingClass : classes) {
			if(cls.getClassType().equals(existingClass.getClassType())) {
				found = true;
				break;
			}
		}

		if(!found) {
			classes.add(cls);
		}
	}

	public void removeSDDAccesses(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<Map<Integer, Access>> accessMatrix = getAccessMatrix();

		if(accessMatrix.isEmpty())
			return;

		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, accessMatrix.size());

		List<Integer> linesToRemove = null;

		for(int i = 0; i < accessMatrix.size(); i++) {
			Map<Integer, Access> accessLine = accessMatrix.get(i);

			List<Integer> accessesToRemove = null;

			for(Integer key : accessLine.keySet()) {
				Access access = accessLine.get(key);

				if(access != null) {
					Access.AccessType sddAccess = access.getSDDAccess();

					if(sddAccess != null) {
						access.unSetSDDAccess();

						Access.AccessType groupAccess = access.getGroupAccess();

						if(sddAccess.equals(groupAccess)) {
							access.setGroupInferred(null);
						}

						if(Access.noAccess(access)) {
							if(accessesToRemove == null)
								accessesToRemove = new ArrayList<Integer>();

							accessesToRemove.add(key);
						}
					}
				}
			}

			// destroy the accesses that need to go

			if(accessesToRemove != null) {
				for(Integer keyToRemove : accessesToRemove) {
					accessLine.remove(keyToRemove);
					accessCount--;
				}
			}

			// if there's no access left, then whack the line
			if(accessLine.isEmpty()) {
				if(linesToRemove == null)
					linesToRemove = new ArrayList<Integer>();

				linesToRemove.add(i);
			}

			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		if(linesToRemove != null) {

			for(int i = linesToRemove.size() - 1; i >= 0; i--) {
				int line = linesToRemove.get(i);
				removeUserRoleMapEntry(line);
			}
		}
	}

	/**
	 * For a particular row/column in the maps, replace the resource and profile
	 * to do so.
	 * 
	 * @param oldResource
	 *            the old resource object we're looking for
	 * @param newResource
	 *            the new resource to put in its place
	 * @param oldProfile
	 *            the old profile
	 * @param newProfile
	 *            the new propfile
	 * @return the index in the column map of the now adjusted entry, -1 if it
	 *         isn't found
	 */
	public int replaceResourceProfileMapEntry(Resource oldResource, Resource newResource, Profile oldProfile, Profile newProfile) {
		Integer index = resourceProfileMap.remove(getResourceProfileKey(oldResource, oldProfile));

		if(index == null) {
			DEBUG.warning("replaceResourceProfileMapEntry", "Member list to be replaced not found! :" + oldProfile);
			return -1;
		}

		resources.set(index, newResource);
		profiles.set(index, newProfile);

		resourceProfileMap.put(getResourceProfileKey(newResource, newProfile), index);

		return index;
	}

	/**
	 * For a particular row in the maps, replace the user and role.
	 * 
	 * @param oldUser
	 *            the old user object we're looking for
	 * @param newUser
	 *            the new user to put in its place
	 * @param oldRole
	 *            the old role
	 * @param newRole
	 *            the new role
	 * @return the index in the row map of the now adjusted entry, -1 if it
	 *         isn't found
	 */
	public int replaceUserRoleMapEntry(User oldUser, User newUser, Role oldRole, Role newRole) {
		Integer index = userRoleMap.remove(getUserRoleKey(oldUser, oldRole));

		if(index == null) {
			DEBUG.warning("replaceUserRoleMapEntry", "Role to be replaced not found! :" + oldRole);
			return -1;
		}

		users.set(index, newUser);
		roles.set(index, newRole);

		userRoleMap.put(getUserRoleKey(newUser, newRole), index);

		return index;
	}

	/**
	 * Re-map all key/index pairs in the map that are greater than the column
	 * being removed back a notch
	 * 
	 * @param map
	 *            the map to modify
	 * @param index
	 *            the index we removed
	 */
	private void reMap(Map<String, Integer> map, int index) {
		ArrayList<String> keySet = new ArrayList<String>(map.keySet());

		for(String key : keySet) {
			Integer value = map.get(key);
			if(value > index) {
				map.put(key, value - 1);
			}
		}
	}

	public Role renameRole(Role role, String newName, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Role newRole = new Role(newName, (byte) 3);
		List<Role> roleList = getRoleList();

		if(roleList.contains(newRole)) {
			DEBUG.warning("renameRole", "New role already exists! :" + role);
			return role;
		}

		// paso uno: rename users in roles list
		List<User> roleUsers = getRoleUsers(role, true);

		SubMonitor userLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, roleUsers.size());

		for(User user : roleUsers) {
			replaceUserRoleMapEntry(user, user, role, newRole);
			ModelUtil.incrementMonitorTick(userLoopMonitor);
		}

		// paso dos: rename roles in roles parents list
		SubMonitor roleLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, roleList.size());

		for(Role loopRole : roleList) {
			if(role.equals(loopRole.getParent())) {
				loopRole.replaceParent(newRole);
			}
			ModelUtil.incrementMonitorTick(roleLoopMonitor);
		}

		// past three: delete the old role
		this.deleteRole(role, true, subMonitor);

		return newRole;
	}

	public Profile renameProfile(Profile profile, String newName, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<Resource> profileResources = getProfileResources(profile);
		SubMonitor profileLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, profileResources.size());

		Profile newProfile = new Profile(profile, newName);

		for(Resource r : profileResources) {
			replaceResourceProfileMapEntry(r, r, profile, newProfile);
			ModelUtil.incrementMonitorTick(profileLoopMonitor);
		}

		SubMonitor appLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 20, applications.size());

		for(Application app : applications) {
			app.updateRenamedMemberlist(profile, newProfile);
			ModelUtil.incrementMonitorTick(appLoopMonitor);
		}

		if(applicationFilter != null) {
			refreshApplication(subMonitor);
		}

		// don't bother with cleanup for the original profile, so we get used to
		// the idea
		// that it exists until somebody deliberately removes it!
		return newProfile;
	}

	/**
	 * Delete this role, BUT if its name wasn't generated put the role back
	 * 
	 * @param role
	 * @param monitor
	 */
	public void deleteRoleIfGenereated(Role role, IProgressMonitor monitor) {
		deleteRole(role, true, monitor);
		if(!role.isGeneratedName()) {
			addRole(role);
		}
	}

	public void deleteRole(Role role, boolean refreshMaps, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		if(isNoAccess(getRoleRow(role))) {
			List<User> roleUsers = getRoleUsers(role);
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 90, roleUsers.size());

			for(User user : roleUsers) {
				removeUserRoleMapEntry(user, role);
				ModelUtil.incrementMonitorTick(loopMonitor);
			}

			// remove the dummy user role row - required for no access roles
			removeUserRoleMapEntry(User.DUMMY_USER, role);

			if(refreshMaps) {
				refreshUserRoles();
				refreshRoleUsers();
			}
		} else
			DEBUG.warning("deleteRole", "Attempting to delete a non-empty role: " + role);
	}

	public void deleteRoles(Collection<Role> rolesToDelete, boolean delete, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		IProgressMonitor nullMonitor = new NullProgressMonitor();
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, rolesToDelete.size());

		for(Role role : rolesToDelete) {
			ModelUtil.incrementMonitorTick(loopSubMonitor);

			if(role.isDummy() || role.isIndividual()) {
				continue;
			}

			for(User user : getRoleUsers(role)) {
				if(user.isDummy()) {
					continue;
				}

				moveToUnresolved(user, role, false, nullMonitor);
			}

			if(delete) {
				deleteRole(role, false, nullMonitor);
			}
		}

		// so we don't have to rely on the selectors being refreshed
		refreshUserRoles();
		refreshRoleUsers();
	}

	public void deleteAllRoles(IProgressMonitor monitor) {
		deleteRoles(getAllRoles(), true, monitor);
	}

	public void mergeRole(Role oldRole, Role targetRole, IProgressMonitor monitor) throws InvalidModelStateException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// this is the easy option! We don't care if
		// one is the parent or not (this might pull
		// other roles with us, but it's what we're
		// signing up for)

		// assign all users of the old role to the target role
		List<User> roleUsers = getRoleUsers(oldRole);
		IProgressMonitor nullProgressMonitor = new NullProgressMonitor();
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 90, roleUsers.size());
		for(User user : roleUsers) {
			if(applicationFilter != null) {
				moveVisibleUserAccessesToRole(user, oldRole, targetRole);
			} else {
				moveUserToRole(user, oldRole, targetRole, nullProgressMonitor);
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		deleteRoleIfGenereated(oldRole, subMonitor.split(10));

		subMonitor.done();
	}

	/**
	 * Merge two roles that don't have a parent/child relationship
	 * 
	 * @param oldRole
	 * @param targetRole
	 * @param monitor
	 * @throws InvalidModelStateException
	 */
	public void mergeRoleIntersect(Role oldRole, Role targetRole, IProgressMonitor monitor) throws InvalidModelStateException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<User> oldRoleUsers = getRoleUsers(oldRole);
		List<Access> targetRoleRow = getRoleRow(targetRole);

		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 70, oldRoleUsers.size());

		for(User user : oldRoleUsers) {

			// get the accesses that this user has
			AccessVector userAccesses = getAccessRow(user, oldRole);

			// inspect every column in the row of accesses

			for(int i = 0; i < userAccesses.size(); i++) {
				Profile profile = profiles.get(i);

				// skip resources that we're not interested in
				if(!profile.getClassType().equals(activeClassType))
					continue;

				Resource resource = resources.get(i);

				Access userAccess = userAccesses.get(i);
				Access roleAccess = targetRoleRow.get(i);

				// if there's no role access, then don't worry about it! Come
				// back when there is

				if(Access.noAccess(roleAccess))
					continue;

				// otherwise, merge in every instance of role access
				Access newAccess = new Access(roleAccess);

				// if there's user/role level access, then in common with the
				// role-role merge it's not deleted.
				// this will change the appearance of the matrix, giving direct
				// accesses a primary
				// position, but that's called as design

				if(!Access.noAccess(userAccess)) {

					// carry over the group inferred, SDD and generic accesses of the user

					if(userAccess.isGroupInferred()) {
						newAccess.setGroupInferred(userAccess.getGroupAccess());
					}
					
					if(userAccess.hasSDDAccess()) {
						newAccess.setSDDAccess(userAccess.getSDDAccess());
					}
					
					if(userAccess.isGenericAccess()) {
						newAccess.setGenericAccess(userAccess.getESMAccess());
					}
				} else {
					// if the user has no direct access, create a group
					// inference that comes from whatever
					// the other user had
					// otherwise what we're really saying is "there's a change
					// of private access" when there isn't

					newAccess.setGroupInferred(userAccess.getESMAccess());
				}

				// set the merged access in our new role
				setAccess(user, targetRole, resource, profile, newAccess);

				// make sure that we clear any direct access if it isn't
				// distinct from what came from the role!

				if(!Access.noAccess(userAccess) && !userAccess.isHigherThan(roleAccess)) {
					setAccess(user, oldRole, resource, profile, null);
				}
			}

			ModelUtil.incrementMonitorTick(loopMonitor);
		}

		deleteRoleIfGenereated(oldRole, subMonitor.split(30));
	}

	public void mergeProfile(Profile oldProfile, Profile targetProfile, IProgressMonitor monitor) throws InvalidModelStateException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<Resource> profileResources = getProfileResources(oldProfile);
		IProgressMonitor nullMonitor = new NullProgressMonitor();
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, profileResources.size());

		for(Resource resource : profileResources) {
			moveResourceToProfile(resource, oldProfile, targetProfile, nullMonitor);
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		deleteProfile(oldProfile, subMonitor.split(20));

		subMonitor.done();
	}

	/**
	 * Just allow the user access to be specified
	 * 
	 * @param user
	 * @param newRole
	 * @param accessRow
	 */
	public void setUserRole(User user, Role newRole, List<Access> accessRow) {

		// remove the orphan to the role

		removeUserRoleMapEntry(user, Role.DUMMY_ROLE);
		addUserRoleMapEntry(user, newRole, accessRow);
	}

	int countRoleInstances(Role currentRole) {
		int roleCount = 0;

		for(Role role : roles) {
			if(role.equals(currentRole)) {
				roleCount++;
			}
		}

		return roleCount;
	}

	int countUserInstances(User currentUser) {
		int userCount = 0;

		for(User user : users) {
			if(user.equals(currentUser)) {
				userCount++;
			}
		}

		return userCount;
	}

	public void refreshResourceApprovalStatus(boolean removeProposals, IProgressMonitor monitor) {
		refreshResourceApprovalStatus(monitor, removeProposals, true);
	}
}
