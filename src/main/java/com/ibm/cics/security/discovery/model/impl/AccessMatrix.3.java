package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.common.Pair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AccessMatrix implements Serializable {

	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	private final List<User> users;
	private final List<Role> roles;
	private final List<Resource> resources;
	private final List<Profile> profiles;

	/**
	 * Access matrix holding access rights to resources.
	 * <p>
	 * It is implemented as a list of maps. Each row is stored at the top level of the
	 * list, and entries (columns) in each row are stored in a map with the column index as the key.
	 */
	private final List<Map<Integer,Access>> accessMatrix;

	private String activeClassType = "XTRAN";
	private Application applicationFilter;
	private final Map<User,List<Role>> userRoles;
	private final Map<Resource,List<Profile>> resourceProfiles;

	/**
	 * Holds the row indexes for each role that appears in this matrix
	 */
	private final Map<Role,List<Integer>> roleUserIndexes;
	/**
	 * Holds the column indexes for each profile that appears in this matrix
	 */
	private final Map<Profile,List<Integer>> profileResourceIndexes;

	public Access getAccess(User user, Role role, Profile profile) {
		List<Resource> profileResources = getProfileResources(profile);
		Access retAccess = null;
		for (Resource resource : profileResources) {
			//Skip the proposed profiles when collating.
			if (resource.shouldBeIncludedInCollate(true)) {
				retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
			}
		}
		return retAccess;
	}

	public Access getAccessPlus(User user, Role role, Profile profile) {
		Access retAccess = null;
		Access.AccessType foundGroupAccess = null;
		List<Integer> resourceIndexes = profileResourceIndexes.get(profile);
		if (resourceIndexes != null) {
			for (Integer resourceIndex : resourceIndexes) {
				Resource resource = resources.get(resourceIndex);
				Access access = getAccess(user, role, resource, profile);
				if (access != null && (Access.noAccess(access) || access.isGroupInferred())) {
					foundGroupAccess = access.getGroupAccess();
				}
				retAccess = ModelUtil.collateAccess(access, retAccess);
			}
		}
		if (foundGroupAccess != null && retAccess!=null) {
			retAccess.setGroupInferred(foundGroupAccess);
		}
		return retAccess;
	}

	public Access getAccess(User user, Role role, Resource resource, boolean confirmed) {
		List<Profile> resourceProfiles = getResourceProfiles(resource);
		Access retAccess = null;
		for (Profile profile : resourceProfiles) {
			//When only confirmed access is wanted, skip dummy profiles
			if (confirmed && profile.isDummy()) {
				continue;
			}
			retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
		}
		return retAccess;
	}

	public Access getAccess(User user, Resource resource, boolean confirmed) {
		List<Profile> resourceProfiles = getResourceProfiles(resource);
		List<Role> userRoles = getUserRoles(user);
		Access retAccess = null;
		for (Profile profile : resourceProfiles) {
			for (Role role : userRoles) {
				//When only confirmed access is wanted, skip cells where both role and profile are dummies
				if (confirmed && role.isDummy() && profile.isDummy()) {
					continue;
				}
				retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
			}
		}
		return retAccess;
	}

	/**
	 * Similar to getAccess(User, Resource, boolean) but Roles and Profiles are looked up in indexed maps
	 * for speed.
	 * @param user
	 * @param resource
	 * @param includeUnresolved whether dummy roles are included
	 * @param includeUngrouped whether dummy profiles are included
	 * @return the collated access, or null if none
	 */
	public Access getAccessFast(User user, Resource resource, boolean includeUnresolved, boolean includeUngrouped) {
		Access retAccess = null;
		if (resourceProfiles.containsKey(resource)) {
			for (Profile profile : resourceProfiles.get(resource)) {
				if (!includeUngrouped && profile.isDummy()) {
					continue;
				}
				if (userRoles.containsKey(user)) {
					for (Role role : userRoles.get(user)) {
						if (!includeUnresolved && role.isDummy()) {
							continue;
						}
						retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
					}
				}
			}
		}
		return retAccess;
	}

	/**
	 * Similar to getAccess(User, Resource, boolean) but Roles and Profiles are looked up in indexed maps
	 * for speed.
	 * @param user
	 * @param resource
	 * @param confirmed
	 * @return the collated access, or null if none
	 */
	public Access getAccessFast(User user, Resource resource, boolean confirmed) {
		Access retAccess = null;
		if (resourceProfiles.containsKey(resource)) {
			for (Profile profile : resourceProfiles.get(resource)) {
				if (userRoles.containsKey(user)) {
					for (Role role : userRoles.get(user)) {
						//When only confirmed access is wanted, skip cells where both role and profile are dummies
						if (confirmed && role.isDummy() && profile.isDummy()) {
							continue;
						}
						retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
					}
				}
			}
		}
		return retAccess;
	}

	/**
	 * Add SDDAccess to every access of the user to a resource
	 * across the user's roles and the resource's profiles.
	 * @param user the user
	 * @param resource the resource in question
	 * @param sddAccess the access to add
	 */
	private void addSddAccess(User user, Resource resource, Access.AccessType sddAccess) {
		for (Profile profile : resourceProfiles.get(resource)) {
			for (Role role : userRoles.get(user)) {
				Access access = getAccess(user, role, resource, profile);
				if (!Access.noAccess(access)) {
					access.setSDDAccess(sddAccess);
				}
			}
		}
	}

	/**
	 * Add SDDAccess to the lowest access combination for a specified user and resource.
	 * @param user
	 * @param resource
	 * @param sddAccessType
	 * @return true if SDDAccess has been set to at least one Access object
	 */
	protected boolean addSddAccessToLowestMatch(User user, Resource resource, Access.AccessType sddAccessType) {
		final String METHOD_NAME = "addSddAccessToLowestMatch";
		Access.AccessType lowestAccessFound = null;
		List<Pair<Profile, Role>> foundAccesses = new ArrayList<Pair<Profile, Role>>();
		//Go through all rows to find the lowest access that is not below the SDD access
		List<Profile> profiles = resourceProfiles.get(resource);
		if (profiles != null) {
			for (Profile profile : profiles) {
				List<Role> roles = userRoles.get(user);
				if (roles != null) {
					for (Role role : roles) {
						Access access = getAccess(user, role, resource, profile);
						if (!Access.noAccess(access)) {
							if (!access.isLowerThan(sddAccessType)) {
								if (lowestAccessFound == null || access.isLowerThan(lowestAccessFound)) {
									lowestAccessFound = access.getPreferredAccess();
									foundAccesses.clear();
									foundAccesses.add(new Pair<Profile, Role>(profile, role));
								} else {
									foundAccesses.add(new Pair<Profile, Role>(profile, role));
								}
								access.setSDDAccess(sddAccessType);
							}
						}
					}
				}
			}
		}
		//and now mark the combinations found with the lowest matching access

		boolean sddAccessSet = false;
		for (Pair<Profile, Role> pair : foundAccesses) {
			Access access = getAccess(user, pair.getSecond(), resource, pair.getFirst());
			access.setSDDAccess(sddAccessType);
			sddAccessSet = true;
		}

		return sddAccessSet;
	}


	public Access getAccess(User user, Resource resource, Profile profile, boolean confirmed) {
		List<Role> userRoles = getUserRoles(user);
		Access retAccess = null;
		for (Role role : userRoles) {
			//When only confirmed access is wanted, skip dummy roles
			if (confirmed && role.isDummy()) {
				continue;
			}
			retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
		}
		return retAccess;
	}

	public Access getAccess(Role role, Resource resource, Profile profile, boolean confirmed) {
		//A dummy role has no access of its own
		if (role.isDummy()) {
			return null;
		}
		List<User> roleUsers = getRoleUsers(role);
		Access retAccess = null;
		//a group should have the same group inferred applied to all of its "children"
		Access.AccessType esmAccessFound = null;
		for (User user : roleUsers) {
			Access access = getAccess(user, role, resource, profile);
			retAccess = ModelUtil.collateAccess(access, retAccess);
			if (access != null && !access.hasESMAccess()) {
				esmAccessFound = access.getESMAccess();
			}
		}
		if (retAccess == null) {
			return null;
		}
		if (confirmed) {
			retAccess.unSetSDDAccess();
		} else {
			if (esmAccessFound!=null && retAccess.hasESMAccess()) {
				retAccess.setGroupInferred(esmAccessFound);
			}
		}
		return retAccess;
	}

	public Access getAccess(Role role, Resource resource, Profile profile) {
		List<User> roleUsers = getRoleUsers(role);
		Access retAccess = null;
		for (User user : roleUsers) {
			Access access = getAccess(user, role, resource, profile);
			retAccess = ModelUtil.collateAccess(access, retAccess);
		}
		return retAccess;
	}

	/**
	 * Collates the access of a role to a profile, with Users and Resources looked up in indexed maps
	 * for speed.
	 * @param role
	 * @param profile
	 * @return the collated access, or null if none
	 */
	public Access getAccessFast(Role role, Profile profile) {
		Access retAccess = null;
		for (Integer userIndex : roleUserIndexes.get(role)) {
			for (Integer resourceIndex : profileResourceIndexes.get(profile)) {
				retAccess = ModelUtil.collateAccess(
						getAccess(users.get(userIndex), role, resources.get(resourceIndex), profile),
						retAccess);
			}
		}
		return retAccess;
	}

	/**
	 * Should there be multiple access for a user/role/profile
	 * it returns the best access answer
	 *
	 * @param role
	 * @param profile
	 * @param skipProposedForGenerics - true when collating for profile/user
	 * @return the collated access, or null if none
	 */
	public Access getAccess(Role role, Profile profile, boolean skipProposedForGenerics) {
		List<User> roleUsers = getRoleUsers(role);

		List<Resource> profileResources = getProfileResources(profile);
		Access retAccess = null;
		for (User user : roleUsers) {
			for (Resource resource : profileResources) {
				if (resource.shouldBeIncludedInCollate(skipProposedForGenerics)) {
					retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
				}
			}
		}
		return retAccess;
	}

	/**
	 * Should there be multiple access for a user/role/profile
	 * it returns the best access answer, without skipping
	 * any resources
	 *
	 * If res is null then all resources in the profile are
	 * examined otherwise only the resource given is used
	 *
	 * @param role
	 * @param profile
	 * @param res
	 * @return the collated access, or null if none
	 */
	public Access getAccessForExport(Role role, Profile profile, Resource res) {

		List<User> roleUsers = getRoleUsers(role);

		List<Resource> profileResources;
		if (res != null) {
			profileResources = new ArrayList<Resource>();
			profileResources.add(res);
		} else {
			profileResources = getProfileResources(profile);
		}

		Access retAccess = null;
		for (User user : roleUsers) {
			for (Resource resource : profileResources) {
				retAccess = ModelUtil.collateAccess(getAccess(user, role, resource, profile), retAccess);
			}
		}
		return retAccess;
	}

	public Access getAccessPlus(Role role, Profile profile) {
		Access retAccess = null;
		Access.AccessType foundGroupAccess = null;
		List<Integer> userIndexes = roleUserIndexes.get(role);
		List<Integer> resourceIndexes = profileResourceIndexes.get(profile);
		if (userIndexes != null && resourceIndexes != null) {
			for (Integer userIndex : userIndexes) {
				for (Integer resourceIndex : resourceIndexes) {
					//Read the access directly from the matrix
					Map<Integer, Access> accessRow = accessMatrix.get(userIndex);
					Access access = accessRow.get(resourceIndex);

					if (access != null && (Access.noAccess(access) || access.isGroupInferred())) {
						foundGroupAccess = access.getGroupAccess();
					}
					retAccess = ModelUtil.collateAccess(access, retAccess);
				}
			}
		}
		if (foundGroupAccess != null && retAccess != null) {
			retAccess.setGroupInferred(foundGroupAccess);
			// Clear the ESM access of the group-inferred result
			retAccess.unSetESMAccess();
		}
		return retAccess;
	}

	/**
	 * Approves a group-inferred access entry.
	 * @param access
	 * @return true if regarded as a change; false if not
	 */
	private boolean approveAccess(Access access) {
		boolean updated = false;
		if (!Access.noAccess(access) && access.isGroupInferred()) {
			access.approve();
			updated = true;
		}
		return updated;
	}
	/**
	 * Converts a generic access entry.
	 * @param access
	 * @return true if regarded as a change; false if not
	 */
	private boolean acceptProposedAccess(Access access) {
		boolean updated = false;
		if (!Access.noAccess(access) && access.isGenericAccess()) {
			access.convertGeneric();
			updated = true;
		}
		return updated;
	}

	/**
	 * Approves all group-inferred access entries in the column defined by the resource and profile
	 * @param resource
	 * @param profile
	 * @param monitor
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveColumn(Resource resource, Profile profile, IProgressMonitor monitor) {
		boolean updated = false;
		int columnIndex = findResourceProfileIndex(profile, resource);
		updated |= approveColumn(columnIndex, monitor);
		return updated;
	}

	/**
	 * Approves all group-inferred access entries in the specified column
	 * @param columnIndex
	 * @param monitor
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveColumn(int columnIndex, IProgressMonitor monitor) {
		boolean updated = false;
		Set<Role> roleList = getAllRoles();
		SubMonitor subMonitor = SubMonitor.convert(monitor, roleList.size());
		for (Role role : roleList) {
			List<AccessVector> roleUserRows = getVisibleRoleUserRows(role);
			for (AccessVector accessRow : roleUserRows) {
				if (accessRow!=null) {
					Access access = accessRow.get(columnIndex);
					updated |= approveAccess(access);
				}
			}
			ModelUtil.incrementMonitorTick(subMonitor);
		}
		return updated;
	}

	/**
	 * Approves all visible group-inferred access entries in the row defined by the user and role
	 * @param user
	 * @param role
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveRow(User user, Role role) {
		boolean updated = false;
		int rowIndex = findUserRoleIndex(role, user);
		Access[] rowAccesses = getVisibleAccessMatrixRow(rowIndex);
		for (Access access : rowAccesses) {
			updated |= approveAccess(access);
		}
		return updated;
	}

	/**
	 * Approves all visible group-inferred access entries in the row defined by the rowIndex entry
	 * @param rowIndex
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveRow(int rowIndex) {
		boolean updated = false;
		Access[] rowAccesses = getVisibleAccessMatrixRow(rowIndex);
		for (Access access : rowAccesses) {
			updated |= approveAccess(access);
		}
		return updated;
	}

	/**
	 * Approves the group-inferred access entries in all visible rows of a role.
	 * This only applies to the current view.
	 * @param role
	 * @param monitor
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveRole(Role role, IProgressMonitor monitor) {
		final String METHOD_NAME = "approveRole";
		DEBUG.enter(METHOD_NAME, role);
		boolean updated = false;
		List<AccessVector> roleUserRows = getVisibleRoleUserRows(role);
		SubMonitor subMonitor = SubMonitor.convert(monitor, roleUserRows.size());
		DEBUG.info(METHOD_NAME, "Row count is "+roleUserRows.size());
		for (AccessVector row : roleUserRows) {
			if ((row!=null)) {
				for (Access access : row.accessRow) {
					updated |= approveAccess(access);
				}
				ModelUtil.incrementMonitorTick(subMonitor);
			}
		}
		DEBUG.exit(METHOD_NAME, updated);
		return updated;
	}


	/**
	 * Approves the group-inferred access entries of a role for a specific resource and profile.
	 * This only applies to the current view.
	 * @param role
	 * @param resource
	 * @param profile
	 * @param monitor
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveRoleColumn(Role role, Resource resource, Profile profile, IProgressMonitor monitor) {
		boolean updated = false;
		Set<Role> roleList = getAllRoles();
		int columnIndex = findResourceProfileIndex(profile, resource);
		SubMonitor subMonitor = SubMonitor.convert(monitor, roleList.size());

		List<AccessVector> roleUserRows = getVisibleRoleUserRows(role);
		for (AccessVector accessRow : roleUserRows) {
			if (accessRow!=null) {
				Access access = accessRow.get(columnIndex);
				updated |= approveAccess(access);
			}
		}
		ModelUtil.incrementMonitorTick(subMonitor);
		return updated;
	}

	/**
	 * For all users/roles in the view, approves any group-inferred entries in the set of columns for the profile
	 * @param profile
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveProfile(Profile profile) {
		boolean updated = false;
		Set<Role> roleList = getAllRoles();

		List<Resource> profileResources = getProfileResources(profile);
		//We could just find the first here and use that to scan all columns...
		//however this is probably cleaner
		List<Integer> columnList = new ArrayList<Integer>();
		for (Resource resource : profileResources) {
			columnList.add(findResourceProfileIndex(profile, resource));
		}

		for (Role role : roleList) {
			List<AccessVector> roleUserRows = getVisibleRoleUserRows(role);
			for (AccessVector accessRow : roleUserRows) {
				if (accessRow!=null) {
					for (Integer columnIndex : columnList) {
						Access access = accessRow.get(columnIndex);
						updated |= approveAccess(access);
					}
				}
			}
		}
		return updated;
	}

	/**
	 * Approve the specific user/role/resource/profile group-inferred access
	 * @param user
	 * @param role
	 * @param resource
	 * @param profile
	 * @return true if regarded as a change; false if not
	 */
	public boolean approveCell(
			User user,
			Role role,
			Resource resource,
			Profile profile) {
		boolean updated = false;
		Access access = getAccess(user, role, resource, profile);
		updated |= approveAccess(access);
		return updated;
	}

	/**
	 * Convert all generic access entries in the column defined by the resource and profile
	 */
	boolean convertGenericProfileMemberlist(Resource resource, Profile profile) {
		boolean updated = false;
		int columnIndex = findResourceProfileIndex(profile, resource);

		Set<Role> roleList = getAllRoles();
		for (Role role : roleList) {
			List<AccessVector> roleUserRows = getVisibleRoleUserRows(role);
			for (AccessVector accessRow : roleUserRows) {
				if (accessRow!=null) {
					Access access = accessRow.get(columnIndex);
					updated |= acceptProposedAccess(access);
				}
			}
		}
		if (resource.getMappedGenericResource()!= null || resource.getMappedGenericProfile()!= null) {
			resource.setNotGeneric();
		}
		return updated;
	}

	//Counter used to generate profile names that are not duplicated in a class
	private int baseGeneratedProfile = 0;

	/**
	 * Creates a profile whose generated name does not clash with a current profile of the active class type
	 * @return the new profile
	 */
	private Profile generateNewProfile() {

		List<Profile> profileList = getProfileList(activeClassType);
		String prefix = "";

		if (activeClassType.equals("XTRAN")) {
			prefix = "trn";
		} else if (activeClassType.equals("XUSER")) {
			prefix = "usr";
		} else
		{
			prefix = activeClassType.substring(1,4).toLowerCase();
		}

		Profile newProfile = new Profile(String.format(prefix+"%03d", baseGeneratedProfile++), activeClassType, (byte) 2);
		while (profileList.contains(newProfile)) {
			newProfile = new Profile(String.format(prefix+"%03d", baseGeneratedProfile++), activeClassType, (byte) 2);
		}
		return newProfile;
	}

	/**
	 * Find resources to be grouped into new memberlists
	 * Logic:
	 * take each visible, ungrouped resource of the active class type that has no UACC
	 * give it a newly generated memberlist
	 * then move every later visible resource with a matching access column into the same memberlist.
	 */
	public void groupResources(IProgressMonitor monitor) {
		if (activeClassType.equals("ALL")) {
			DEBUG.error("groupResources", "New memberlists should not be created in \"ALL\" view");
			return;
		}
		//Get old profile list so that we can work out which are orphans at the end of the process
		List<Profile> oldProfileList = getProfileList(activeClassType);
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor splitMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, getResourceSet().size()/2);
		for (int i = 0; i < resources.size() ; i++) {
			ModelUtil.incrementMonitorTick(splitMonitor);
			if (isVisible(i)) {
				Resource refResource = resources.get(i);
				if ((refResource.isDummy())) {
					continue;
				}
				if (!refResource.getClassType().equals(activeClassType)) {
					continue;
				}
				if (!Access.noAccess(refResource.getUACC())) {
					//Resources with a UACC are not grouped
					continue;
				}
				Profile refProfile = getProfiles().get(i);
				if (!refProfile.isDummy()) {
					//already allocated
					continue;
				}
				Profile newProfile = generateNewProfile();
				//Set this one
				replaceResourceProfileMapEntry(refResource, refResource, refProfile, newProfile);
				//Find the rest and set them to this
				for (int j = i+1; j < resources.size() ; j++) {
					if (isVisible(j) && matchingColumns(i,j)) {
						Resource matchResource =  resources.get(j);
						replaceResourceProfileMapEntry(matchResource, matchResource, refProfile, newProfile);
					}
				}
			}
		}
		//Tidy up the old profiles
		removeContainedProfiles(oldProfileList);

	}

	private boolean isVisible(int column) {
		if (activeClassType.equals("ALL")) {
			return true;
		}
		Resource resource = resources.get(column);
		if (!resource.getClassType().equals(activeClassType)) {
			return false;
		}
		if (applicationFilter == null) {
			return true;
		}
		Profile profile = profiles.get(column);
		boolean retValue = false;
		//An ungrouped resource is checked against the application directly,
		//a grouped one through its profile.
		if (profile.isDummy() && isResourceAccessedByTheApplication(resource)) {
			retValue = true;
		} else if (!profile.isDummy() && isProfileAccessedByTheApplication(profile)) {
			retValue = true;
		}
		return retValue;
	}

	private Access[] getAccessMatrixRow(int index){
		Access[] retValue = new Access[resources.size()];

		if (index!=-1) {
			Map<Integer, Access> matrixAccessRow = accessMatrix.get(index);

			for (Integer key : matrixAccessRow.keySet()) {
				retValue[key] = matrixAccessRow.get(key);
			}
		}

		return retValue;
	}

	private Access[] getVisibleAccessMatrixRow(int index){
		Access[] retValue = new Access[resources.size()];

		if (index!=-1) {
			Map<Integer, Access> matrixAccessRow = accessMatrix.get(index);

			for (Integer key : matrixAccessRow.keySet()) {
				if (isVisible(key)) {
					retValue[key] = matrixAccessRow.get(key);
				}
			}
		}

		return retValue;
	}

	private boolean isResourceAccessedByTheApplication(Resource resource) {
		if (applicationFilter == null) {
			return true;
		}
		boolean retValue = false;
		if (resource.getClassType().equals("XTRAN")) {
			if (applicationFilter.getSelectedApplicationTransactions().contains(resource)) {
				retValue = true;
			}
		} else {
			if (applicationFilter.getApplicationResources().contains(resource)) {
				retValue = true;
			}
		}
		return retValue;
	}

	private boolean isProfileAccessedByTheApplication(Profile profile) {
		if (applicationFilter == null) {
			return true;
		}
		return applicationFilter.getApplicationMemberlists().contains(profile);
	}

	public Map<RoleOrUser,Access.AccessType> getDenyListObjects(Profile profile, boolean denyList) {
		Map<RoleOrUser,Access.AccessType> results = new HashMap<RoleOrUser,Access.AccessType>();
		if (profile!=null) {
			Access.AccessType uacc = profile.getUACC();
			if (uacc!=null) {
				Integer index = getFirstIndex(profile);
				if (index!=null) {
					getDenyListObjectsCommon(results,index, uacc, denyList);
				}
			}
		}
		return results;
	}

	public Map<RoleOrUser,Access.AccessType> getDenyListObjects(Profile profile, Resource resource, boolean denyList) {
		Map<RoleOrUser,Access.AccessType> results = new HashMap<RoleOrUser,Access.AccessType>();
		if (profile!=null && resource!=null) {
			Access.AccessType uacc = resource.getUACC();
			if (uacc!=null) {
				int resourceIndex = findResourceProfileIndex(profile, resource);
				if (resourceIndex>=0) {
					Integer index = resourceIndex;
					getDenyListObjectsCommon(results, index, uacc, denyList);
				}
			}
		}
		return results;
	}

	private void getDenyListObjectsCommon(Map<RoleOrUser,Access.AccessType> results, Integer index, Access.AccessType uacc, boolean denyList) {
		for (int i = 0; i < users.size(); i++) {
			Map<Integer, Access> row = accessMatrix.get(i);
			Access access = row.get(index);
			if (access!=null) {
				Access.AccessType accessType = access.getHighestESMOrGroupAccess();
				if (accessType!=null) {
					if (
							(denyList && Access.isLowerThan(accessType, uacc))
							||
							(!denyList && uacc.equals(accessType))
							)
					{
						Role role = roles.get(i);
						if (role.isDummy()) {
							results.put(users.get(i), accessType);
						}
						else {
							results.put(role, accessType);
						}
					}
				}
			}
		}
	}

	protected Integer getFirstIndex(Profile profile) {
		Integer profileIndex = null;
			for (int i = 0; i < profiles.size(); i++) {
				Profile p = profiles.get(i);
				if(profile.equals(p)) {
					profileIndex = i;
					break;
				}
			}
		return profileIndex;
	}
}
