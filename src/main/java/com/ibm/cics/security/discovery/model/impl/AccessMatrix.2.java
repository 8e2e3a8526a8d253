package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.common.Pair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AccessMatrix implements Serializable {
	private static final Debug DEBUG = new Debug(AccessMatrix.class);
	private final List<User> users;
	private final List<Role> roles;
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<ESMClass> classes;
	private final List<ResourceAccess> resourceAccesses;
	private final List<Map<Integer, Access>> accessMatrix;
	private int accessCount = 0;
	private final Map<String, Integer> userRoleMap;
	private final Map<String, Integer> resourceProfileMap;
	private Application applicationFilter;
	private final Map<User, List<Role>> userRoles;
	private final Map<Resource, List<Profile>> resourceProfiles;
	private final Map<Role, List<Integer>> roleUserIndexes;
	private final Map<Profile, List<Integer>> profileResourceIndexes;

	public Set<Resource> getTransactionsRunByTheOrigin(Resource origin) {
		Set<Resource> transactions = new HashSet<Resource>();
		for (ResourceAccess resa : resourceAccesses) {
			List<Resource> origins = resa.getOrigins();
			//origins and transactions are parallel lists
			for (int i = 0; i < origins.size(); i++) {
				if(origins.get(i).equals(origin)) {
					transactions.add(new Resource(resa.getTransactions().get(i)));
				}
			}
		}
		return transactions;
	}

	public Set<Profile> getMemberlistsOfTheTransactionsRunByTheOrigin(Resource origin) {
		Set<Profile> memberlists = new HashSet<Profile>();
		if(origin == null) {
			return memberlists;
		}
		Set<Resource> transactions = getTransactionsRunByTheOrigin(origin);
		for (Resource t : transactions) {
			memberlists.addAll(getResourceProfiles(t));
		}
		return memberlists;
	}

	public Set<Resource> getTransactionsRunByTheApplicationOrigins() {
		Set<Resource> transactions = new HashSet<Resource>();
		if(applicationFilter != null) {
			for (Resource origin : applicationFilter.getOrigins()) {
				transactions.addAll(getTransactionsRunByTheOrigin(origin));
			}
		}
		return transactions;
	}

	public Set<Resource> getResourcesAccessedByTheSelectedApplicationTransactions() {
		Set<Resource> transactions = getSelectedTransactionsIncludedInTheApplication();
		Set<Resource> retList = new HashSet<Resource>();
		if(transactions != null && transactions.size() != 0) {
			for (ResourceAccess resa : resourceAccesses) {
				Set<Resource> matchingTransactions = new HashSet<Resource>();
				for (Resource r : resa.getTransactions()) {
					matchingTransactions.add(new Resource(r));
				}
				matchingTransactions.retainAll(transactions);
				//transaction resources themselves are not included
				if(matchingTransactions.size() > 0 && !resa.getClassType().equals("XTRAN")) {
					Resource resource = new Resource(resa);
					retList.add(resource);
				}
			}
		}
		return retList;
	}

	public Set<Resource> getSelectedTransactionsIncludedInTheApplication() {
		if(applicationFilter == null) {
			return null;
		}
		Set<Resource> transactions = new HashSet<Resource>();
		for (Profile memberlist : applicationFilter.getSelectedTransactionMemberlists()) {
			transactions.addAll(getProfileResources(memberlist));
		}
		transactions.retainAll(getTransactionsRunByTheApplicationOrigins());
		return transactions;
	}

	public Set<Resource> getTransactionsNotYetIncludedInTheApplication() {
		if(applicationFilter == null) {
			return null;
		}
		Set<Resource> transactions = new HashSet<Resource>();
		transactions.addAll(getTransactionsRunByTheApplicationOrigins());
		transactions.removeAll(getSelectedTransactionsIncludedInTheApplication());
		return transactions;
	}

	public Set<Profile> getMemberListsIncludingTransactionsRunByApplicationOrigins() {
		Set<Profile> memberlists = new HashSet<Profile>();
		if(applicationFilter != null) {
			List<Resource> transactions = applicationFilter.getApplicationTransactions();
			for (Resource t : transactions) {
				memberlists.addAll(getResourceProfiles(t));
			}
		}
		return memberlists;
	}

	public Set<Profile> getMemberListsIncludingResourcesAccessedByApplicationOrigins() {
		Set<Profile> memberlists = new HashSet<Profile>();
		if(applicationFilter != null) {
			List<Resource> resources = applicationFilter.getApplicationResources();
			for (Resource r : resources) {
				memberlists.addAll(getResourceProfiles(r));
			}
		}
		return memberlists;
	}

	boolean hasNoProposedResources(Resource genericResource) {
		if(genericResource != null && genericResource.isGenericResource()) {
			//true when no resource is mapped to this generic resource
			for (Resource resource : resources) {
				if(genericResource.equals(resource.getMappedGenericResource())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	boolean hasNoProposedResources(Profile genericProfile) {
		if(genericProfile != null && genericProfile.isGeneric()) {
			//true when no non-generic resource is mapped to this generic profile
			for (Resource resource : resources) {
				if(!resource.isGenericProfileResource() && genericProfile.equals(resource.getMappedGenericProfile())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public boolean hasOrigins() {
		for (ResourceAccess resa : resourceAccesses) {
			List<Resource> origins = resa.getOrigins();
			if(origins != null && !origins.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public List<Resource> getOrigins(Resource resource) {
		List<Resource> origins = new ArrayList<Resource>();
		if(resource == null) {
			//no resource given - collect every origin
			for (ResourceAccess resa : resourceAccesses) {
				for (Resource r : resa.getOrigins()) {
					if(!origins.contains(r)) {
						origins.add(r);
					}
				}
			}
			return origins;
		}
		for (ResourceAccess resa : resourceAccesses) {
			List<Resource> resourceOrigins = resa.getOrigins(resource);
			if(resourceOrigins != null) {
				for (Resource origin : resourceOrigins) {
					if(!origins.contains(origin)) {
						origins.add(origin);
					}
				}
			}
		}
		return origins;
	}

	public void modifyApplication(List<Profile> updatedMemberlists, IProgressMonitor monitor) {
		if(updatedMemberlists != null) {
			applicationFilter.setSelectedTransactionMemberlists(updatedMemberlists);
			refreshApplication(monitor);
		}
	}

	public void refreshApplication(IProgressMonitor monitor) {
		if(applicationFilter == null) {
			return;
		}
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ModelUtil.incrementMonitorTick(subMonitor);
		//recalculate the application's transactions, member lists, resources and roles in order
		applicationFilter.setApplicationTransactions(getTransactionsRunByTheApplicationOrigins());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.setSelectedApplicationTransactions(getSelectedTransactionsIncludedInTheApplication());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.setAllTransactionMemberlists(getMemberListsIncludingTransactionsRunByApplicationOrigins());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.updateSelectedTransactionMemberlists();
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.setApplicationResources(getResourcesAccessedByTheSelectedApplicationTransactions());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.setResourceMemberlists(getMemberListsIncludingResourcesAccessedByApplicationOrigins());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
		applicationFilter.setApplicationRoles(getApplicationRoleList());
		ModelUtil.incrementMonitorTick(subMonitor, 12);
	}
	
	public void deleteEsmClass (ESMClass cl) {
		classes.remove(cl);
	}
	
	public void addEsmClass(String esmClassName, String classType) {
		String METHOD_NAME = "addEsmClass";
		DEBUG.enter(METHOD_NAME, esmClassName, classType);
		//look for existing class
		ESMClass esmClass = null;
		if(esmClassName == null) {
			esmClass = new ESMClass(classType);
		} else {
			esmClass = new ESMClass(esmClassName, classType);
		}
		boolean found = false;
		for (int i = 0; i < classes.size(); i++) {
			ESMClass existingClass = classes.get(i);
			String existingclassType = existingClass.getClassType();
			if(existingclassType.equals(classType)) {
				found = true;
				if(existingClass.isDummy()) {
					//replace with new class
					DEBUG.info(METHOD_NAME, "Replacing dummy class " + esmClassName);
					classes.set(i, esmClass);
				} else {
					String existingClassName = existingClass.getName();
					if(!existingClassName.equals(esmClassName)) {
						DEBUG.error(METHOD_NAME, "Class type " + classType + "existing name " + existingClassName + "new class name " + esmClassName);
					} else {
						//esm class already exists - ignore
						DEBUG.info(METHOD_NAME, "Ignoring matching class " + esmClassName);
					}
				}
				break;
			}
		}
		if(!found) {
			DEBUG.info(METHOD_NAME, "Adding ESMClass " + esmClassName);
			classes.add(esmClass);
		}
		DEBUG.exit(METHOD_NAME, classType);
	}
	public List<ESMClass> getEsmClasses() {
		return classes;
	}
	
	public ESMClass getEsmClass(
			String esmClassType) {
		ESMClass ret = null;
		for (ESMClass cls : classes) {
			if(cls.getClassType().equals(esmClassType)) {
				ret = cls;
				break;
			}
		}
		return ret;
	}
	
	int findUserRoleIndex(Role role, User user) {
		int index = -1;
		Integer value = userRoleMap.get(getUserRoleKey(user,role));
		if(value != null) {
			index = value.intValue();
		}
		return index;
	}
	
	public int addUser(User user) {
		return addUser(user, Role.DUMMY_ROLE);
	}

	public int addUser(User user, Role role) {
		if(user.isDummy() && getRoleUsers(role).size() > 0) {
			return -1;
		}
		int userIndex = users.indexOf(user);
		if(userIndex != -1) {
			user = users.get(userIndex);
		}
		int index = findUserRoleIndex(role, user);
		if(index == -1) {
			//check for dummy condition
			if(isNoAccess(getUserRoleRow(User.DUMMY_USER, role, false))) {
				//remove dummy entry
				removeUserRoleMapEntry(User.DUMMY_USER,role);
			}
			index = addUserRoleMapEntry(user,role);
		}
		return index;
	}

	public int addRole(Role role) {
		return addUser(User.DUMMY_USER, role);
	}
	
	public int findResourceProfileIndex(Profile profile, Resource resource) {
		int index = -1;
		Integer value = resourceProfileMap.get(getResourceProfileKey(resource, profile));
		if(value != null) {
			index = value.intValue();
		}
		return index;
	}
	
	public boolean matchingColumns(int index1, int index2) {
		List<Access> column1 = getResourceProfileColumn(resources.get(index1), profiles.get(index1));
		List<Access> column2 = getResourceProfileColumn(resources.get(index2), profiles.get(index2));
		
		return ModelUtil.matchingLists(column1, column2);
	}

	public int addResource(Resource resource) {
		Profile profile = Profile.getUngroupedProfile(resource.getClassType());
		return addResource(resource, profile);
	}

	public int addResource(Resource resource, Profile profile) {
		int index = findResourceProfileIndex(profile, resource);
		if(index == -1) {
			removeResourceProfileMapEntry(new Resource(profile.getClassType()), profile, new NullProgressMonitor());
			index = addResourceProfileMapEntry(resource, profile);
		} 
		return index;
	}

	public int addProfile(Profile profile) {
		return addResource(new Resource(profile.getClassType()), profile);
	}
	
	public void deleteGenericResource(Resource resource, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor,100);
		String METHOD_NAME = "deleteGenericResource";
		if (!resource.isGenericResource()) {
			DEBUG.info(METHOD_NAME, "Can't delete resource that is not a generic resource" + resource);
		}

		// split into units of 50
		List<Profile> profiles = getResourceProfiles(resource);
		
		if(profiles.size() > 0) {
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor,50, profiles.size());
			//delete all entries with this resource in it
			for (Profile profile : profiles) {
				removeResourceProfileMapEntry(resource, profile, loopMonitor);
			}
			if(resource.isExpandedGeneric()) {
				removeGenericResourceReferences(resource, subMonitor.split(50));
			}
		}
		DEBUG.info(METHOD_NAME, "could not find generic profile resource to be deleted" + resource);
	}


	protected void removeGenericResourceReferences(
			Resource resource,
			IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor,100);
		String METHOD_NAME = "removeGenericResourceReferences";
		if(resource == null || !resource.isGenericResource()) {
			DEBUG.info(METHOD_NAME, "Not passed a generic resource " + resource);
		}
		List<Pair<Resource, Profile>> resourcesToMove = new ArrayList<Pair<Resource, Profile>>();
		
		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 50, resources.size());

		for (int i = 0; i < resources.size(); i++) {
			ModelUtil.incrementMonitorTick(loopMonitor);
			Resource r = resources.get(i);
			if(resource.equals(r.getMappedGenericResource())) {
				r.removeMappedGenericResource();
				Profile p = profiles.get(i);
				if (!p.isDummy()) {
					resourcesToMove.add(new Pair<Resource, Profile>(r, p));
				} 
			}
		}
		if(resourcesToMove.size() > 0) {
			loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 50, resourcesToMove.size());

			//move all resources with no esm resources back to ungrouped list
			for (Pair<Resource, Profile> pair : resourcesToMove) {
				moveToUngrouped(pair.getFirst(), pair.getSecond(), loopMonitor);
			}
		}
	}

	public void deleteGenericProfileResource(Resource resource, Profile profile, IProgressMonitor monitor) {
		List<Resource> profileResources = getProfileResources(profile);
		if(profileResources.contains(resource)) {
			removeResourceProfileMapEntry(resource, profile, monitor);		
		}
        DEBUG.warning("deleteGenericProfileResource", "could not find generic profile resource to be deleted" + resource);
	}

	public void deleteProfile(Profile profile, IProgressMonitor monitor) {
		List<Resource> profileResources = getProfileResources(profile);
		if(profile.isRawGeneric() ||
				(profileResources.size() ==  1 && profileResources.get(0).isDummy()) ) {
			removeResourceProfileMapEntry(profileResources.get(0), profile, monitor);
		} else {
			DEBUG.warning("deleteProfile", "Attempting to delete non-empty member list: "+profile);
			return;
		}
	}
	
	public void deleteProfiles(List<Profile> profilesToDelete, boolean delete, IProgressMonitor monitor) {
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		IProgressMonitor nullMonitor = new NullProgressMonitor();
		//split into units of 100
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor,100, profilesToDelete.size());
		for (Profile profile : profilesToDelete) {
			ModelUtil.incrementMonitorTick(loopSubMonitor);
			// don't delete dummy or discrete profiles
			if (!(profile.isDummy() || profile.isDiscrete())) {
				List<Resource> profileResources = getProfileResources(profile);
				for (Resource resource : profileResources) {
					if (!resource.isDummy()) {
						moveToUngrouped(resource, profile, nullMonitor); 
					}
				}
				// double check that all resources are in ungrouped list before deleting
				if (delete) {
					deleteProfile(profile, nullMonitor);
				}
				
			}
		}
	}
	
	public void deleteAllProfiles(IProgressMonitor monitor) {
		List<Profile> profiles = getProfileList();
		deleteProfiles(profiles, true, monitor);
	}
	
	public int setAccess(User user, Role role, Resource resource, Profile profile, Access access) {
		Integer userRoleIndex = userRoleMap.get(getUserRoleKey(user, role));
		if(userRoleIndex == null) {
			userRoleIndex = addUser(user,role);
		}
		Integer resourceProfileIndex = resourceProfileMap.get(getResourceProfileKey(resource, profile));
		if(resourceProfileIndex == null) {
			resourceProfileIndex = addResource(resource, profile);
		}
		Map<Integer,Access> userRoleRow = accessMatrix.get(userRoleIndex.intValue());
		Access currentAccess = userRoleRow.get(resourceProfileIndex);
		if(Access.noAccess(access)) {
			userRoleRow.remove(resourceProfileIndex);
			if(!Access.noAccess(currentAccess)) {
				accessCount--;
			}
		} else {
			if(Access.noAccess(currentAccess)) {
				userRoleRow.put(resourceProfileIndex, new Access(access));	
				accessCount++;
			} else {
				currentAccess.copyAccess(access);
			}
		}
		return userRoleIndex;
	}
	
	public int setAccess(User user, Resource resource, Access access) {
		Profile profile = Profile.getUngroupedProfile(resource.getClassType());
		return setAccess(user, Role.DUMMY_ROLE, resource, profile, access);
	}
	
	public int setAccess(User user, Profile profile, Access access) {
		List<Resource> resList = getProfileResources(profile);
		int index = -1;
		int userIndex = users.indexOf(user);
		if(userIndex != -1) {
			user = users.get(userIndex);
		}
		if(resList.size() > 0) {
			for (Resource resource : resList) {
				index = setAccess(user, Role.DUMMY_ROLE, resource, profile, new Access(access));
			}
			return index;
		} else {
			Resource resource = new Resource(profile.getClassType());
			index = setAccess(user, Role.DUMMY_ROLE, resource, profile, access);
		}
		return index;
	}
	
	public int setAccess(User user, Role role, Resource resource, Access access) {
		List<Profile> resourceProfiles = getResourceProfiles(resource);
		int index = -1;
		for (Profile profile : resourceProfiles) {
			if (profile.isDummy()) continue;
			Access currentAccess = getAccess(user, role, resource, profile);
			if(!Access.noAccess(currentAccess)) {
				access = ModelUtil.collateAccess(currentAccess, access);
			}
			index = setAccess(user, role, resource, profile, access);
		}
		return index;
	}
	
	public int setAccess(User user, Resource resource, Profile profile, Access access) {
		return setAccess(user, Role.DUMMY_ROLE, resource, profile, access);
	}

	public int setAccess(Role role, Profile profile, Access access) {
		int index = -1;
		List<User> roleUsers = getRoleUsers(role);
		List<Resource> profileResources = getProfileResources(profile);
		for (User user : roleUsers) {
			for (Resource resource : profileResources) {
				index = setAccess(user, role, resource, profile, access);
			}
		}
		return index;
	}
	
	public int setAccess(User user, Role role, Profile profile, Access access) {
		//Add a single resource entry to this profile so we can see it
		Resource resource = new Resource(profile.getClassType());
		return setAccess(user, role, resource, profile, access);
	}
	
	public int setAccess(User user, Role role, Access access, String classType) {
		//Add a single resource entry to this profile so we can see it
		Resource resource = new Resource(classType);
		Profile profile = Profile.getUngroupedProfile(classType);
		return setAccess(user, role, resource, profile, access);
	}
	
	public int setAccess(Role role, Resource resource, Access access) {
		Profile profile = Profile.getUngroupedProfile(resource.getClassType());
		return setAccess(role, resource, profile, access);
	}
	public int setAccess(Role role, Resource resource, Profile profile, Access access) {
		int index = -1;
		List<User> roleUsers = getRoleUsers(role);
		for (User user : roleUsers) {
			index = setAccess(user, role, resource, profile, new Access(access));
		}
		return index;
	}
	
	public Access getAccess(User user, Role role, Resource resource, Profile profile) {
		return getAccess(user, role, resource, profile, true);
	}
	public Access getAccess(User user, Role role, Resource resource, Profile profile, boolean skipNonApplicationDummy) {
		int userRoleIndex = findUserRoleIndex(role,user);
		int resourceProfileIndex = findResourceProfileIndex(profile, resource);

		if (userRoleIndex != -1 && resourceProfileIndex != -1) {
			if (skipNonApplicationDummy && profile.isDummy() && !isResourceAccessedByTheApplication(resource)) {
				return null;
			}
			Map<Integer,Access> matrixAccessRow = accessMatrix.get(userRoleIndex);
			Access access = matrixAccessRow.get(resourceProfileIndex);
			return access;
		}
		else {
			return null;
		}	
	}	

	void refreshUserRoles() {
		Set<User> userList = new HashSet<User>(users);

		userRoles.clear();
		for (User user : userList) {
			userRoles.put(user, getUserRoles(user));
		}
	}

	void refreshRoleUsers() {

		Set<Role> roleList = new HashSet<Role>(roles);
		roleUserIndexes.clear();
		for (Role role : roleList) {
			roleUserIndexes.put(role, getRoleUserIndexes(role));
		}
	}

	private void refreshResourceProfiles() {
		Set<Resource> resourceList = new HashSet<Resource>(resources);
		resourceProfiles.clear();
		for (Resource resource : resourceList) {
			resourceProfiles.put(resource, getResourceProfiles(resource));
		}
	}

	private void refreshProfileResources() {
		Set<Profile> profileList = new HashSet<Profile>(profiles);
		profileResourceIndexes.clear();
		for (Profile profile : profileList) {
			profileResourceIndexes.put(profile, getProfileResourceIndexes(profile));
		}
	}

};
