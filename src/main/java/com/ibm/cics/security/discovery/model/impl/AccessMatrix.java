package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.common.Pair;
import com.ibm.cics.security.discovery.model.impl.Access.AccessType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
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

	static final String COPYRIGHT = "Copyright Example Maker 2023, 2025.";

	private static final long serialVersionUID = 1L;

	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	/**
	 * users and roles are parallel and line up with accessMatrix: row i is the pair users[i],
	 * roles[i], with cells accessMatrix[i]. A user appears once per role, so one user can fill
	 * several rows.
	 */
	private final List<User> users;
	private final List<Role> roles;
	/**
	 * Holds one entry per column and is rebuilt only by refreshResourceApprovalStatus.
	 */
	private final List<Boolean> resourceApprovalStatus;
	/**
	 * resources and profiles are parallel column lists: column i is resources[i] within
	 * profiles[i]. A resource appears once per profile that holds it.
	 */
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<ESMClass> classes;
	private final List<ResourceAccess> resourceAccesses;
	private final List<Application> applications;
	/**
	 * Access matrix holding access rights to resources.
	 * <p>
	 * It is implemented as a list of maps. Each row is stored at the top level of the
	 * list, and entries (columns) in each row are stored in a map with the column index as the key.
	 */
	private final List<Map<Integer, Access>> accessMatrix;
	private final String esmVersion = "2"; // supported ESM file format version
	private String esm = "RACF";
	private final String sddVersion = "1.0"; // supported SDD file format version
	private String secprfx = "NO";
	/**
	 * Counts stored cells that hold access; setAccess and removeSDDAccesses keep it up to date,
	 * and setAccessCount overwrites it.
	 */
	private int accessCount = 0;
	/**
	 * userRoleMap maps a getUserRoleKey key to a row index, and resourceProfileMap maps a
	 * getResourceProfileKey key to a column index. Both must be shifted with reMap on every row or
	 * column removal.
	 */
	private final Map<String, Integer> userRoleMap;
	private final Map<String, Integer> resourceProfileMap;
	private final boolean isRACF;
	private String activeClassType = "XTRAN";
	private final List<ModelDataWarning> warnings;
	/**
	 * Null means no filter: every column is visible and ungrouped cells are returned.
	 */
	private Application applicationFilter;

	//Counter used to generate profile names that are not duplicated in a class
	private int baseGeneratedProfile = 0;
	/**
	 * Shared by both role-name generators; it only ever grows.
	 */
	private int baseGeneratedRole = 0;

	// Internal mappings
	/**
	 * Holds the row indexes for each role that appears in this matrix
	 */
	private final Map<Role, List<Integer>> roleUserIndexes;
	/**
	 * Cached lookups rebuilt by refreshMaps. Lists of indexes go stale whenever rows or columns
	 * are added or removed, and lists of roles and profiles go stale on any relabelling.
	 */
	private final Map<User, List<Role>> userRoles;

	private final Map<Resource, List<Profile>> resourceProfiles;
	/**
	 * Holds the column indexes for each profile that appears in this matrix
	 */
	private final Map<Profile, List<Integer>> profileResourceIndexes;
	/**
	 * Computed once from hashCode when the object is created.
	 */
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
		profileResourceIndexes = new HashMap<>();
		resourceProfiles = new HashMap<>();
	}

	public AccessMatrix(AccessMatrix other) {
		// Copies cells, users, roles, profiles, resources, classes, resource accesses and
		// applications, then re-links the references between the copied objects.
		this(other.isRACF);

		final String METHOD_NAME = "AccessMatrix(AccessMatrix other)";
		activeClassType = other.activeClassType;

		for (Map<Integer, Access> row : other.accessMatrix) {
			Map<Integer, Access> newRow = new HashMap<>();
			accessMatrix.add(newRow);
			for (Integer key : row.keySet()) {
				// Cells are copied one by one, so later changes to this matrix never reach the
				// source.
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
			// A copied role still points to the source matrix's parent role. Parent and child are
			// both looked up by name among the new roles, so every parent must itself be in the
			// roles list.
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
			// A copied resource still points at the source's generic profile or resource. That
			// object's position in the source list gives the position of its copy here, because
			// profiles and resources were copied in the same order.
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
			// The application filter is matched by equals and replaced with its copy, so the
			// filter refers to this matrix's own applications.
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
			userRoleMap.put(key, other.userRoleMap.get(key));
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

		// The cached maps are copied entry by entry, but their keys and list values are still the
		// source's objects. refreshMaps rebuilds them from this matrix's own lists.
		for (User user : other.userRoles.keySet()) {
			userRoles.put(user, other.userRoles.get(user));
		}

		for (Role role : other.roleUserIndexes.keySet()) {
			roleUserIndexes.put(role, other.roleUserIndexes.get(role));
		}

		for (Resource resource : other.resourceProfiles.keySet()) {
			resourceProfiles.put(resource, other.resourceProfiles.get(resource));
		}

		for (Profile profile : other.profileResourceIndexes.keySet()) {
			profileResourceIndexes.put(profile, other.profileResourceIndexes.get(profile));
		}

		// Recomputes the filter's transactions, member lists, resources and roles against the
		// copied data; it returns at once when there is no filter.
		refreshApplication(new NullProgressMonitor());
	}

	Map<Role, List<Integer>> getRoleUserIndexMapping() {
		// Returns the live map, not a copy.
		return roleUserIndexes;
	}

	Map<Profile, List<Integer>> getProfileResourceIndexMapping() {
		return profileResourceIndexes;
	}

	// Deal with older persisted Access Matrix instances
	private void readObject(ObjectInputStream ois) throws java.lang.ClassNotFoundException, IOException {
		// Streams written by older forms of this class may lack some collections, and
		// defaultReadObject leaves those final fields null. Each one is set to an empty collection
		// through ModelUtil.setFinalFieldValue so the rest of the class can assume the fields are
		// non-null.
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
		// Merge order: check that the prefix and classes are compatible, merge each SDD user's
		// cells, then merge resource accesses, then refresh the approval status.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// The SDD data must use the same security prefix as the ESM data; otherwise nothing is
		// merged.
		if (!getSecprfx().equalsIgnoreCase(sddMatrix.getSecprfx())) {
			DEBUG.warning("overlaySDD", "SECPRFX does not match!");
			return;
		}
		// Compare class names of SDD resources with ESM resources
		List<ESMClass> esmClasses = sddMatrix.getEsmClasses();
		// An SDD class whose type is absent from the ESM data is skipped. Differing names stop the
		// merge unless one side is a dummy class with no name.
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
		// getAccessFast, addSddAccess and addSddAccessToLowestMatch read the cached maps, so these
		// must match the current rows and columns.
		refreshMaps();
		for (User user : sddUserList) {
			ModelUtil.incrementMonitorTick(sddUserLoopSubMonitor);
			// SDD accesses are held under the dummy role and keyed by the SDD matrix's own column
			// indexes. The key therefore picks the resource from the SDD resource list, not from
			// this matrix's list.
			Map<Integer, Access> sddRow = sddMatrix.getUserRowMap(user, Role.DUMMY_ROLE);
			for (Integer key : sddRow.keySet()) {
				Resource resource = sddResources.get(key);
				Access esmAccess = getAccessFast(user, resource, false);
				Profile dummyProfile = Profile.getUngroupedProfile(resource.getClassType());
				Access sddAccess = sddMatrix.getAccess(user, Role.DUMMY_ROLE, resource, dummyProfile);

				// Deal with .SDD accesses
				if (Access.noAccess(esmAccess)) {
					// With no ESM access, the SDD cell is written as an ungrouped cell under the
					// dummy role.
					setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);

				} else if (sddAccess.isHigherThan(esmAccess)) {
					// When SDD is higher than ESM, every existing cell of the user on this
					// resource is marked with the SDD level, and the ungrouped cell carries the
					// SDD access as well.
					addSddAccess(user, resource, sddAccess.getSDDAccess());
					setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);

				} else if (esmAccess.isHigherThan(sddAccess)) {
					// When ESM is higher, the SDD level goes only on the cells with the lowest
					// access not below it. If no cell qualifies, the SDD access is stored as an
					// ungrouped cell.
					boolean hasLowerAccess = addSddAccessToLowestMatch(user, resource, sddAccess.getSDDAccess());
					if (!hasLowerAccess) {
						setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, sddAccess);
					}
				} else { // matching accesses
					// With equal levels, the existing cells are only marked.
					addSddAccess(user, resource, sddAccess.getSDDAccess());
				}
			}
		}

		List<ResourceAccess> esmResourceAccesses = getResourceAccesses();
		List<ResourceAccess> sddResourceAccesses = sddMatrix.getResourceAccesses();
		// insert new and update existing resource accesses
		SubMonitor sddResourceLoopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, sddResourceAccesses.size());
		// Resource accesses the ESM data does not have are added whole; ones it has only gain the
		// SDD origins when updateOrigins is set. origins, transactions and accesses are parallel
		// lists, and entry i of each describes one access.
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
		// The overlay changes cells, so approval status and inferred accesses are recomputed
		// without removing existing proposals.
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

		// This restores what removeProposedResourcesForGenerics took out; null or empty mappings
		// mean nothing was removed.
		if (genericMappings == null || genericMappings.isEmpty()) {
			DEBUG.exit(METHOD_NAME, "no-op");
			return;
		}
		// List<profile, resources representing that generic resource/profile>
		List<Pair<Profile, Resource>> genericResourcePairs = new ArrayList<>();
		List<Profile> genericProfiles = new ArrayList<>();
		// first, list all generics represented in the proposed additions
		for (Genericable generic : genericMappings.keySet()) {
			// A generic resource may sit in several columns, once per profile, so every column
			// whose resource equals it is collected together with its profile.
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
		overlaySDD(model, sddMatrix, false, new NullProgressMonitor());
		DEBUG.exit(METHOD_NAME, "Completed");
	}

	public void setAccessCount(int count) {
		this.accessCount = count;
	}

	public int getAccessCount() {
		return this.accessCount;
	}

	/**
	 * Every call runs a full refreshResourceApprovalStatus, including calls made by methods that
	 * switch the type only temporarily.
	 */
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
		// Null, empty and NO in any case are ignored, so once a prefix is set, this method cannot
		// set it back to NO.
		if (secprfx != null && !secprfx.equals("") && !secprfx.toUpperCase().equals("NO")) {
			this.secprfx = secprfx;
		}
	}

	public void setEsm(String esm) {
		// An empty string is ignored; null throws.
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
			// Linear search that returns the first match.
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

		// Rows under the dummy role are matched by user and all other rows by role. An empty cell
		// that is selected gets a new ESM access at accessType. An existing cell is converted, and
		// removed when convertUACCAccess reports nothing left.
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
		// The resource's UACC is cleared only when the column was found; if it was not, the UACC
		// is kept and false is returned.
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
		// Does not check for duplicates; overlaySDD calls contains first.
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

	public Set<Resource> getTransactionsRunByTheOrigin(Resource origin) {
		Set<Resource> transactions = new HashSet<Resource>();
		for (ResourceAccess resa : resourceAccesses) {
			List<Resource> origins = resa.getOrigins();
			//origins and transactions are parallel lists
			for (int i = 0; i < origins.size(); i++) {
				if(origins.get(i).equals(origin)) {
					// Copies are added, so the returned set does not hold the model's own Resource
					// objects.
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
		// With no filter, the selected transactions are null and an empty set is returned.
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

	/**
	 * Returns null, not an empty set, when there is no application filter. Otherwise it returns
	 * the transactions in the selected member lists that are also run from the application's
	 * origins.
	 */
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
		// Returns false, not true, when the argument is null or not generic.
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
			// An application filter must be set whenever updatedMemberlists is non-null.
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
			// There is one ESMClass per class type. A dummy class for the type is replaced by the
			// named one; a named class with a different name is logged and kept.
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
	
	/**
	 * Argument order is (role, user). Returns -1 when the pair has no row.
	 */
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

	/**
	 * Adds a user/role row if there is none and returns its index. The dummy user is refused with
	 * -1 for a role that already has real users, because the dummy user only stands in for a role
	 * with no users.
	 */
	public int addUser(User user, Role role) {
		if(user.isDummy() && getRoleUsers(role).size() > 0) {
			return -1;
		}
		// The stored User object is reused when an equal one exists, so all rows of a user share
		// one instance.
		int userIndex = users.indexOf(user);
		if(userIndex != -1) {
			user = users.get(userIndex);
		}
		int index = findUserRoleIndex(role, user);
		// When the pair is new and the role's dummy-user row holds no access, that placeholder row
		// is removed before the real row is appended. Removing it shifts later row indexes down by
		// one, which is why the new index is only taken afterwards.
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

	/**
	 * A role without users is represented by a row for the dummy user.
	 */
	public int addRole(Role role) {
		return addUser(User.DUMMY_USER, role);
	}
	
	/**
	 * Argument order is (profile, resource), the reverse of the key. Returns -1 when the pair has
	 * no column.
	 */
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

	/**
	 * Adding a real resource removes the profile's placeholder column, a Resource built from the
	 * class type alone, which is how an empty member list is kept visible. If the placeholder is
	 * removed, later columns shift left by one before the new column is appended at the end.
	 */
	public int addResource(Resource resource, Profile profile) {
		int index = findResourceProfileIndex(profile, resource);
		if(index == -1) {
			removeResourceProfileMapEntry(new Resource(profile.getClassType()), profile, new NullProgressMonitor());
			index = addResourceProfileMapEntry(resource, profile);
		} 
		return index;
	}

	/**
	 * An empty profile is held as a single placeholder column whose resource is made from the
	 * class type alone.
	 */
	public int addProfile(Profile profile) {
		return addResource(new Resource(profile.getClassType()), profile);
	}
	
	public void deleteGenericResource(Resource resource, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor,100);
		String METHOD_NAME = "deleteGenericResource";
		if (!resource.isGenericResource()) {
			DEBUG.info(METHOD_NAME, "Can't delete resource that is not a generic resource" + resource);
			return;
		}

		// split into units of 50
		List<Profile> profiles = getResourceProfiles(resource);
		
		if(profiles.size() > 0) {
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor,50, profiles.size());
			//delete all entries with this resource in it
			for (Profile profile : profiles) {
				removeResourceProfileMapEntry(resource, profile, loopMonitor);
			}
			// Proposed resources mapped to an expanded generic lose that mapping and move back to
			// ungrouped.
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

		// Pairs are collected first because moveToUngrouped removes columns, which would shift the
		// indexes this loop walks. Resources already in an ungrouped profile only lose their
		// mapping.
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
		// Only raw generic profiles and profiles holding just their placeholder column are
		// deleted, and only the profile's first column is removed.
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
	
	/**
	 * This is the core cell writer; every other setAccess overload ends here. A missing user/role
	 * row or resource/profile column is appended first. Writing a no-access value deletes the
	 * cell, so an empty cell is always absent from the row map. accessCount goes up by one when an
	 * empty cell gains access and down by one when a cell with access is cleared.
	 */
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
				// A new cell holds a copy, so the caller may reuse or change its own Access
				// afterwards.
				userRoleRow.put(resourceProfileIndex, new Access(access));	
				accessCount++;
			} else {
				// An existing cell is updated in place, so every other holder of that Access
				// object sees the new value.
				currentAccess.copyAccess(access);
			}
		}
		// Returns the row index, not the column index.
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
				// Each resource gets its own copy. An empty profile is given access through its
				// placeholder column.
				index = setAccess(user, Role.DUMMY_ROLE, resource, profile, new Access(access));
			}
			return index;
		} else {
			Resource resource = new Resource(profile.getClassType());
			index = setAccess(user, Role.DUMMY_ROLE, resource, profile, access);
		}
		return index;
	}
	
	/**
	 * Collates the new access with the existing one for every non-dummy profile of the resource.
	 * access is reassigned inside the loop, so each later profile is collated with the running
	 * result rather than with the original argument.
	 */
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

	/**
	 * The same Access is passed for every cell. setAccess copies it into new cells and copies its
	 * values into existing ones, so no two cells share it.
	 */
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
			// By default, an ungrouped cell is hidden when an application filter is set and the
			// application does not use the resource. With no filter, every cell is returned.
			if (skipNonApplicationDummy && profile.isDummy() && !isResourceAccessedByTheApplication(resource)) {
				return null;
			}
			return accessMatrix.get(userRoleIndex).get(resourceProfileIndex);
		}
		else {
			return null;
		}	
	}	

	void refreshUserRoles() {
		// The cached maps are rebuilt from the positional lists. A HashSet avoids repeating work,
		// because a user appears once per role row.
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
				// Any group-inferred cell makes the collated result group inferred, at the group
				// level of the last such cell.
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
		// Reads the cached resourceProfiles and userRoles maps, so refreshMaps must have run since
		// rows or columns last changed. A user or resource absent from the maps yields null.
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
		// Uses the cached maps without null checks, so the resource and the user must both be in
		// them, as they are after refreshMaps in overlaySDD.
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
								} else if (access.isAccessTypeEquals(lowestAccessFound)) {
									foundAccesses.add(new Pair<Profile, Role>(profile, role));
								}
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

		// False means no cell reached the SDD level; overlaySDD then stores the SDD access as an
		// ungrouped cell.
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
		// With confirmed set, the SDD part is dropped from the result.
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
		// The role and the profile must both be in the cached index maps.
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
		// Only cells that have access and are group inferred change.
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
		int columnIndex = findResourceProfileIndex(profile, resource);
		return approveColumn(columnIndex, monitor);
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
		// Only visible rows are approved: getVisibleRoleUserRows drops rows with no access in
		// visible columns, and hidden columns are null in the rows it returns.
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
		// An unknown user/role pair gives index -1 and an all-null row, so nothing is approved.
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
		// roleList only sizes the monitor, and a single tick is reported.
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
		Access access = getAccess(user, role, resource, profile);
		return approveAccess(access);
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
		// Once its cells are converted, a proposed resource is no longer tied to a generic.
		if (resource.getMappedGenericResource()!= null || resource.getMappedGenericProfile()!= null) {
			resource.setNotGeneric();
		}
		return updated;
	}

	/**
	 * Creates a profile whose generated name does not clash with a current profile of the active class type
	 * @return the new profile
	 */
	private Profile generateNewProfile() {

		List<Profile> profileList = getProfileList(activeClassType);
		String prefix = "";

		// A name is a three-letter prefix plus a zero-padded counter: prefix trn with counter 7
		// gives trn007, and from 1000 the number widens to four digits. Other class types use
		// their second to fourth characters in lower case, so the class type must be at least four
		// characters long.
		if (activeClassType.equals("XTRAN")) {
			prefix = "trn";
		} else if (activeClassType.equals("XUSER")) {
			prefix = "usr";
		} else
		{
			prefix = activeClassType.substring(1,4).toLowerCase();
		}

		Profile newProfile = new Profile(String.format(prefix+"%03d", baseGeneratedProfile++), activeClassType, Profile.STATE_GENERATED);
		// The counter advances past every name already taken and is never reset, so numbers are
		// not reused even after profiles are deleted.
		while (profileList.contains(newProfile)) {
			newProfile = new Profile(String.format(prefix+"%03d", baseGeneratedProfile++), activeClassType, Profile.STATE_GENERATED);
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
				// The seed column and each later matching column are relabelled in place with
				// replaceResourceProfileMapEntry, so column indexes do not move while i and j walk
				// the lists.
				Profile newProfile = generateNewProfile();
				//Set this one
				replaceResourceProfileMapEntry(refResource, refResource, refProfile, newProfile);
				//Find the rest and set them to this
				for (int j = i+1; j < resources.size() ; j++) {
					// Only columns after i are compared. A matching column that is not under
					// refProfile is not found by the relabel and stays as it is.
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
		// Column visibility: everything is visible in the ALL view. Otherwise only the active
		// class type is shown, and with an application filter only ungrouped resources the
		// application uses, or grouped ones whose member list it uses.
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
		// Expands a sparse row map into an array indexed by column, with null for empty cells.
		// Index -1 gives an all-null array.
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
				// A profile's UACC is checked against the profile's first column only.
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
					getDenyListObjectsCommon(results, resourceIndex, uacc, denyList);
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
					// In deny-list mode, rows whose highest ESM or group access is below the UACC
					// are collected; otherwise, rows whose access equals the UACC. Dummy-role rows
					// are reported by user and other rows by role, so several users of one role
					// collapse into a single entry and the last one wins.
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

	public List <Access> getUserRoleRow(final User user, final Role role, final boolean confirmed) {
		final int index = findUserRoleIndex(role, user);
		if (index == -1) DEBUG.info("getUserRoleRow", "user: " + user + " role: " + role + " does not exist");
		final Access[] accessList = getAccessMatrixRow(index);
		// With confirmed set, all ungrouped columns are blanked. Without it, an application filter
		// blanks only the ungrouped columns of resources the application does not use. The
		// returned list has a fixed size, but its entries can be set.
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
		if (index == -1) DEBUG.warning("getVisibleUserRoleRow", "user: " + user + " role: " + role + " does not exist");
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
		// A null user asks for the role header row instead of one user's row.
		if (user != null) {
			final int index = findUserRoleIndex(role, user);
			if (index == -1) {
				DEBUG.error("getRow", "user: " + user + " role: " + role + " does not exist");
				return row;
			}
			final Access[] accessList = getVisibleAccessMatrixRow(index);
			for (int i=0; i< resources.size(); i++) {
				if (accessList[i] != null) row[i] = accessList[i].getDisplayText(false);
			}
		}
		else {
			final List<Access> accessList = getVisibleRoleHeader(role);
			for (int i=0; i< resources.size(); i++) {
				if (accessList.get(i) != null) row[i] = accessList.get(i).getDisplayText(false);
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
			// Returns null when the pair is unknown or has no visible access, which is how callers
			// skip hidden rows.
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
			if (!Access.noAccessIgnoreUACC(access)) profileRoles.add(role);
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
		// A role with no visible rows gets an empty list, not one sized to the columns, because
		// the capacity argument adds no entries.
		if (userRows.size()==0) return new ArrayList<Access>(resources.size());
		final AccessVector visibleRoleRow = userRows.get(0);
		for (int i=1; i< userRows.size(); i++) {
			// Collates into the first row's vector, which was built for this call.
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
		// The dummy role, and any role with no visible rows, gets a fixed-size all-null list with
		// one entry per column.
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
		// Call this after any change that adds, removes or relabels rows or columns; the Fast
		// getters and getAccessFast read these maps without checking them.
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
		// Throws if the role is not in the cached map.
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
					// Returns the first discrete profile found among the columns of an equal
					// resource.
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
				// index advances on every resource, not only on matches; only the add is under the
				// if.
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
		// Moves each visible unresolved cell of the user that holds access into the user's
		// individual role. Columns map to resources and profiles by position.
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
		final Role individual = new Role(user.getName(), Role.STATE_INDIVIDUAL);
		final Set<Profile> discreteProfiles = getDiscreteProfiles();
		moveToUnresolved(user,individual  ,true,subMonitor.split(70));
		final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, discreteProfiles.size());
		final IProgressMonitor nullMonitor = new NullProgressMonitor();
		for (Profile profile : discreteProfiles) {
			final List<Integer> resourceIndexes = getProfileResourceIndexes(profile);
			// Columns are removed highest index first, so the indexes still to be visited stay
			// valid.
			Collections.reverse(resourceIndexes);
			boolean removeProfile = false;
			for (Integer resourceIndex : resourceIndexes) {
				final Resource resource = resources.get(resourceIndex);
				if (isNoAccess(getResourceProfileColumn(resource, profile))) {
					removeResourceProfileMapEntry(resource, profile, nullMonitor);
					removeProfile = true;
				}
			}
			// A profile is deleted only if one of its columns was removed, and deleteProfile
			// refuses unless only the placeholder column is left.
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
			// An individual role left with no access loses all its rows, highest index first,
			// before the role itself is deleted.
			if (isNoAccess(getRoleRow(role))) {
				final List<Integer> userIndexes = getRoleUserIndexes(role);
				Collections.reverse(userIndexes);
				for (Integer userIndex : userIndexes)
					removeUserRoleMapEntry(userIndex.intValue());
				deleteRole(role, false, nullMonitor);
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
		// The cached user and role maps are rebuilt because row indexes have changed.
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
		return new HashSet<User>(users);
	}

	public Set<Resource> getResourceSet() {
		return new HashSet<Resource>(resources);
	}

	/**
	 * Returns a list of distinct roles for the AccessMatrix.
	 * @return roleList a List<Role> of distinct roles.
	 */
	public List<Role> getRoleList(){
		// Distinct roles, in no fixed order.
		Collection<Role> roleSet = new HashSet<Role>(roles);
		final List<Role> roleList = new ArrayList<Role>(roleSet);
		return roleList;
	}

	/*
	 * Return the distinct set of all profiles.
	 */
	public Set<Profile> getAllProfilesSet () {
		return new HashSet<Profile>(this.profiles);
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
		return new HashSet<Role>(this.roles);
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
			// Each switch of the active class type reruns refreshResourceApprovalStatus. This loop
			// therefore does one full refresh per class, plus one more when the original type is
			// restored.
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
		// Switching the class type here and back triggers two full refreshResourceApprovalStatus
		// runs.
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
			// With a filter, the list holds the selected transaction member lists, the ungrouped
			// transaction profile if the application has it, and the resource member lists. When
			// the first two contribute nothing, the list is empty even if resource member lists
			// exist.
			displayedMemberLists.addAll(applicationFilter.getSelectedTransactionMemberlists());
			// Include the ungrouped profile if the application has it
			Set<Profile> allMemberlists = applicationFilter.getAllTransactionMemberlists();
			Profile dummyProfile = Profile.getUngroupedProfile("XTRAN");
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
		// Distinct profiles, in no fixed order.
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
				// Only cells backed by ESM or SDD access count; cells that are only group inferred
				// or only UACC do not.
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
		// A null list counts as no access.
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
		// Removes ungrouped access that the user's member-list access already covers, then drops
		// unresolved rows and ungrouped columns left empty.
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
					// Collates access through member lists in any of the user's roles, including
					// the unresolved one; ungrouped cells are left out.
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
						// Each removed level is remembered per user so it can be restored if the
						// role's shared access has to be kept.
						usersWithESMAccessRemoved.put(user, ungroupedAccess.getESMAccess());
						ungroupedAccess.unSetESMAccess();
						if (confirmedAccess.getSDDAccess() != null && ungroupedAccess.getSDDAccess() != null) {
							usersWithSDDAccessRemoved.put(user, ungroupedAccess.getSDDAccess());
							ungroupedAccess.unSetSDDAccess();
						}
					}

					// If SDD access remains, a higher member-list ESM level is copied onto the
					// ungrouped cell, and an equal one is removed as above.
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
						// Passing null makes setAccess delete the cell.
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
				if (!role.isDummy() && roleUsers.size() > usersWithESMAccessRemoved.size() && !usersWithESMAccessRemoved.isEmpty()) {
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
								// A cell deleted above is recreated from the saved ESM level.
								access = new Access(true, esmAccessToRestore, Access.AccessSource.ESM);
								setAccess(user, role, resource, ungroupedProfile, access);
							}
							Access.AccessType sddAccessToRestore = usersWithSDDAccessRemoved.get(user);
							if (sddAccessToRestore != null) {
								// The saved SDD level is reapplied as SDD access.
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
				// Unresolved rows left empty are removed. Later work looks rows up by user and
				// role, not by index, so the shift does not affect it.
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
	      // An ungrouped column with no access left in any row is removed.
	      if (isNoAccess(getResourceProfileColumn(resource, ungroupedProfile, false))) {
	        removeResourceProfileMapEntry(resource, ungroupedProfile, new NullProgressMonitor());
	      }
		}
	}

	/*
	 * Need to proccess all roles for unresolved access in order to populate the
	 * userRole and resourceProfile maps.
	 */
	private void updateUnresolved (String classType, IProgressMonitor monitor) {
		// Removes unresolved access that the user's access through named roles, in any profile,
		// already covers. Then it drops ungrouped columns and unresolved rows left empty.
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
			// Clearing one member can only break a real member list that has more than one column.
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
						// Every member of the list is checked for this user before the unresolved
						// cell is changed.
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
			// Rows are looked up by user and role, so removing rows here does not disturb later
			// iterations.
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
		final String METHOD_NAME = "setResourceProfileColumnAccess";
		//get the accesses for each resource in turn
		int userCount = users.size();
		// accesses must hold one entry per row, in row order. A shorter list throws after the log
		// message; extra entries are ignored.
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
		// Returns one entry per distinct role, in HashSet order, not one per row; the entries do
		// not line up with row indexes.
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
		// Returns one entry per row. Each entry collates that row's cells across all the profile's
		// columns, including the placeholder column.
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
			// profileColumn was read before the resource joined the profile, so it shows what the
			// existing members grant.
			User user = users.get(i);
			// Get the profile access
			Access profileAccess = profileColumn.get(i);
			// Get the current resource access
			Access resourceAccess = getAccess(user, resource, false);
			// If the profile access is not higher than the resource access, copy
			// the resource access into the profile
			if (Access.noAccess(profileAccess) ? (!Access.noAccess(resourceAccess) && resourceAccess.hasSDDAccess()) : (!profileAccess.isHigherThan(resourceAccess))) {
				// Reached when the profile row had no access and the user's resource access
				// includes SDD, or when the profile access is not higher than the resource access.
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
			// roleRow was read before the user joined the role, so it holds the role's access
			// without this user.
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
		// Uses the cached index map, so the profile must be in it. Empty means no columns, or only
		// the placeholder column.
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
		// Uses the cached index map, so the role must be in it. Empty means no rows, or only the
		// dummy-user row.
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
		// Profiles come from getProfileList, so an application filter narrows them.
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

    /**
     * Remove all columns from the matrix that contain only no access that
     * have corresponding no access entries in resources table
     */
    private void removeEmptyColumns() {

        // A column survives if its resource is generic, if the resource or profile has a UACC, or
        // if any row holds ESM or SDD access there. Cells that are only group inferred or only
        // UACC do not keep it.
        final boolean[] emptyColumn = new boolean[resources.size()];
        final Set<Profile> deletedProfiles = new HashSet<Profile>();
        Arrays.fill(emptyColumn, true);

        for (int i = 0; i < resources.size(); i++) {
            final Resource resource = resources.get(i);
            if (resource.isGenericProfileResource() || resource.isGenericResource()) {
                // Keep columns with generic resources and don't check their accesses
                emptyColumn[i] = false;
                continue;
            }
            if (!Access.noAccess(resource.getUACC())) {
                emptyColumn[i] = false;
            } else {
                final Profile profile = profiles.get(i);
                if (!Access.noAccess(profile.getUACC())) {
                    emptyColumn[i] = false;
                }
            }
        }

        for (int i = 0; i < users.size(); i++) {

            final Map<Integer, Access> row = accessMatrix.get(i);

            for (final Integer key : row.keySet()) {

                final Access access = row.get(key);

                if (access.hasESMAccess() || access.hasSDDAccess()) {
                    emptyColumn[key] = false;
                }
            }
        }

        // Profiles are noted before removal because removeColumn does not add back a profile that
        // has lost its last column.
        for (int i = resources.size() - 1; i >= 0; i--) {

            if (emptyColumn[i]) {
                final Profile profile = profiles.get(i);
                if (!profile.isDummy()) {
                    deletedProfiles.add(profile);
                }
            }
        }

        // Columns are removed highest index first so lower indexes stay valid.
        for (int i = resources.size() - 1; i >= 0; i--) {
            if (emptyColumn[i]) {
                removeColumn(i);
            }
        }

        // Re-add removed profiles that are no longer present in the matrix
        for (final Profile profile : deletedProfiles) {
            // A profile with no column left is added back with a placeholder column unless it is
            // dummy or has a generated name; generated member lists simply disappear.
            if (profile.isDummy() || profile.isGeneratedName() || profiles.contains(profile))
                continue;
            addProfile(profile);
        }
    }

    boolean approveProposedMemberListMembers(final Map<Profile, List<Resource>> profileResourceMap,
            final int resourceCount, final IProgressMonitor monitor) {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
       
       final SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, resourceCount);
        
        boolean updated = false;
       
        for (final Profile keyProfile : profileResourceMap.keySet()) {
           final List<Resource> resourcesToUpdate = profileResourceMap.get(keyProfile);
           for (final Resource resource : resourcesToUpdate) {
               updated |= convertGenericProfileMemberlist(resource, keyProfile);
               ModelUtil.incrementMonitorTick(loopMonitor);
           }
        }
       
        return updated;
    }

    /**
     * Remove all entries in the matrix that represent no access rights
     */
    void clearEmptyAccesses() {
        for (int i = 0; i < users.size(); i++) {
            final Map<Integer, Access> row = accessMatrix.get(i);
            final Set<Integer> keys = row.keySet();
            List<Integer> keysToRemove = null;
            // Keys are gathered first, because removing from the map while iterating its key set
            // would throw ConcurrentModificationException. accessCount is not adjusted.
            for (final Integer key : keys) {
                if (Access.noAccess(row.get(key))) {
                    if (keysToRemove == null) {
                        keysToRemove = new ArrayList<Integer>();
                    }
                    keysToRemove.add(key);
                }
            }
            if (keysToRemove != null) {
                for (final Integer key : keysToRemove) {
                    row.remove(key);
                }
            }
        }
    }

    private void updateRoleProfileAccess(final Role role, final Profile profile,
            final boolean skipDummyAndDiscrete) {

        // Only process either non dummy/discrete profiles or dummy/discrete profiles
        if ((skipDummyAndDiscrete && (profile.isDummy() || profile.isDiscrete()))
                || (!skipDummyAndDiscrete && !profile.isDummy() && !profile.isDiscrete()))
            return;

        // Each role/profile pair is handled in two passes: first real member lists only
        // (skipDummyAndDiscrete true), then dummy and discrete profiles only. isSDDInferred
        // records that the role's profile access came from SDD alone.
        boolean isSDDInferred = false;
        // Get the role profile access for the input profile
        Access roleProfileAccess = getAccess(role, profile, true);
        if (roleProfileAccess != null && roleProfileAccess.hasSDDAccess()) {
            if (!roleProfileAccess.hasESMAccess())
                isSDDInferred = true;
            // Only the ESM and group part of the role's access is pushed to its users.
            roleProfileAccess.unSetSDDAccess();
        }

        // Loop through the users in the role and process access
        final List<Integer> roleUserIndexes = getRoleUserIndexesFast(role);
        if (roleUserIndexes != null) {
            for (final Integer userIndex : roleUserIndexes) {
                final User user = users.get(userIndex);

                if (user.isDummy())
                    continue;

                // The dummy role has no shared access, so each user's own collated profile access
                // is used instead.
                if (role.isDummy()) {
                    roleProfileAccess = getAccess(user, role, profile);
                    if (roleProfileAccess != null && roleProfileAccess.hasSDDAccess()) {
                        if (!roleProfileAccess.hasESMAccess())
                            isSDDInferred = true;
                        roleProfileAccess.unSetSDDAccess();
                    }

                }

                processRoleProfileAccess(user, role, profile, roleProfileAccess, isSDDInferred);

            }
        }
    }

    private void updateUnresolvedRoleProfileAccess(final Role role, final Profile profile,
            final boolean skipDummyAndDiscrete) {

        if ((skipDummyAndDiscrete && (profile.isDummy() || profile.isDiscrete()))
                || (!skipDummyAndDiscrete && !profile.isDummy() && !profile.isDiscrete()))
            return;

        final List<Integer> roleUserIndexes = getRoleUserIndexesFast(role);
        if (roleUserIndexes != null) {
            for (final Integer userIndex : roleUserIndexes) {
                final User user = users.get(userIndex);

                Access roleProfileAccess = getAccess(user, role, profile);
                boolean isSDDInferred = false;
                if (roleProfileAccess != null && roleProfileAccess.hasSDDAccess()) {
                    if (!roleProfileAccess.hasESMAccess())
                        isSDDInferred = true;
                    roleProfileAccess.unSetSDDAccess();
                }

                if (user.isDummy())
                    continue;

                processRoleProfileAccess(user, role, profile, roleProfileAccess, isSDDInferred);
            }
        }
    }

    private void processRoleProfileAccess(final User user, final Role role, final Profile profile,
            Access roleProfileAccess, boolean isSDDInferred) {
        // For each real resource in the profile, brings the user's cell in line with the role's
        // access. When the role has none, inferred access is dropped or SDD access is kept as
        // group inferred. When the role has some, the cell is raised to it as group inferred,
        // keeping the cell's ESM level and any SDD access.
        final String METHOD_NAME = "processRoleProfileAccess"; //$NON-NLS-1$
        boolean hasHigherSDD = false;

        final List<Resource> profileResources = getProfileResources(profile);

        for (final Resource resource : profileResources) {

            if (resource.isDummy())
                continue;

            // For dummy profiles use the role/resource access
            if (profile.isDummy()) {
                // An ungrouped profile has no common access, so the role's access to this resource
                // alone is used.
                roleProfileAccess = getAccess(role, resource, profile);
                if (roleProfileAccess == null)
                    continue;

                if (roleProfileAccess != null && roleProfileAccess.hasSDDAccess()) {
                    if (!roleProfileAccess.hasESMAccess())
                        isSDDInferred = true;
                    roleProfileAccess.unSetSDDAccess();
                }

            }

            hasHigherSDD = false;

            final Access currentAccess = getAccess(user, role, resource, profile);
            final Access userResourceAccess = getAccessFast(user, resource, false);
            Access.AccessType accessType = null;

            if (currentAccess != null) {

                accessType = currentAccess.getESMAccess();
                if (Access.noAccess(accessType)) {
                    // Fall back to the group access
                    accessType = currentAccess.getGroupAccess();
                }

                final Access.AccessType uaccAccess = currentAccess.getUaccAccess();
                // When the cell has a UACC, the role's highest non-SDD access becomes the role
                // access if it is higher than the cell's ESM level.
                if (!Access.noAccess(uaccAccess)) {
                    final Access.AccessType roleHighestESMAccess = ModelUtil.getHighestNonSDDAccess(this, role,
                            user, profile, resource);
                    if (Access.isHigherThan(roleHighestESMAccess, currentAccess.getESMAccess())) {
                        // Use the highest non SDD access if it increases access
                        roleProfileAccess = new Access(currentAccess);
                        roleProfileAccess.setAccessType(roleHighestESMAccess, Access.AccessSource.ESM);
                    }
                }
            }

            if (Access.noAccess(roleProfileAccess)) {
                if (Access.noAccess(currentAccess)) {
                    // If the role/profile access was inferred from SDD then set the
                    // user/role/resource/profile access to inferred group access.
                    if (isSDDInferred) {
                        // With the cell and the role both empty, a new group-inferred cell is
                        // created only when the role access was inferred from SDD.
                        final Access access = new Access(roleProfileAccess);

                        if (Access.noAccess(accessType))
                            DEBUG.warning(METHOD_NAME,
                                    "Failed to find useful access type to assign as group access (2)"); //$NON-NLS-1$
                        access.setGroupInferred(accessType);

                        if (!Access.noAccess(userResourceAccess) && userResourceAccess.hasSDDAccess()) {
                            access.setSDDAccess(userResourceAccess.getSDDAccess());
                        }

                        setAccess(user, role, resource, profile, access);
                    }

                    continue;
                }

                // Remove the inferred access
                if (currentAccess.isGroupInferred()) {
                    currentAccess.unSetESMAccess();
                }

                // For transactions, an SDD cell is rewritten as group inferred and the case is
                // logged as a warning. Other classes mark the existing cell in place, using the
                // SDD level when it is higher.
                if (getActiveClassType().equals("XTRAN")) { //$NON-NLS-1$
                    if (currentAccess.hasSDDAccess()) {
                        final Access access = new Access(currentAccess);
                        if (Access.noAccess(accessType))
                            DEBUG.warning(METHOD_NAME,
                                    "Failed to find useful access type to assign as group access (1)"); //$NON-NLS-1$
                        access.setGroupInferred(accessType);
                        setAccess(user, role, resource, profile, access);
                        DEBUG.warning(METHOD_NAME,
                                "Member list " + profile //$NON-NLS-1$
                                        + " should not have a resource with only SDD access for role :" + role); //$NON-NLS-1$

                    }
                } else {
                    if (currentAccess.hasSDDAccess() || isSDDInferred) {
                        if (Access.noAccess(accessType))
                            DEBUG.warning(METHOD_NAME,
                                    "Failed to find useful access type to assign as group access (3)"); //$NON-NLS-1$

                        // Use the SDD access as inferred group access if it is higher
                        final Access.AccessType sddAccess = currentAccess.getSDDAccess();
                        if (Access.isHigherThan(sddAccess, accessType))
                            accessType = sddAccess;
                        currentAccess.setGroupInferred(accessType);
                    }
                }
            } else {
                // Check whether the user has SDD access at the unresolved ungrouped level
                // that is not lower than the role profile access
                final Access unresolvedUngroupedAccess = getAccess(
                        user,
                        Role.DUMMY_ROLE,
                        resource,
                        Profile.getUngroupedProfile(profile.getClassType()));

                // hasHigherSDD means the user's unresolved ungrouped cell has SDD access at least
                // as high as the role level, which forces the cell to be rewritten below.
                if (!Access.noAccess(unresolvedUngroupedAccess) && unresolvedUngroupedAccess.hasSDDAccess()
                        && !roleProfileAccess.isHigherThan(unresolvedUngroupedAccess)) {
                    hasHigherSDD = true;
                }

            }

            // The cell is rewritten when it is empty, when the role access is higher, when it has
            // SDD but no ESM access, or when hasHigherSDD holds and it has no ESM access. The new
            // cell keeps the cell's own ESM level, takes the role's ESM level as its group level
            // if it had none, and keeps SDD access from the cell or from the user's collated
            // access.
            if (!Access.noAccess(roleProfileAccess) && ((Access.noAccess(currentAccess) ||
                    !Access.noAccess(roleProfileAccess)
                            && roleProfileAccess.isHigherThan(currentAccess)) ||
                    (!currentAccess.hasESMAccess() &&
                            currentAccess.hasSDDAccess() ||
                            !currentAccess.hasESMAccess() && hasHigherSDD))) {
                final Access newAccess = new Access(roleProfileAccess);

                if (currentAccess == null)
                    newAccess.setESMAccess(null);
                else
                    newAccess.setESMAccess(currentAccess.getESMAccess());

                if (Access.noAccess(newAccess.getGroupAccess()))
                    newAccess.setGroupInferred(roleProfileAccess.getESMAccess());

                if (!Access.noAccess(currentAccess) && !currentAccess.hasESMAccess()
                        && currentAccess.hasSDDAccess()) {
                    newAccess.setSDDAccess(currentAccess.getSDDAccess());
                }

                // Retain any sdd access for the user
                if (!Access.noAccess(userResourceAccess) && userResourceAccess.hasSDDAccess()) {
                    newAccess.setSDDAccess(userResourceAccess.getSDDAccess());
                }

                setAccess(user, role, resource, profile, newAccess);
            }
        }
    }

    public void replaceResourceWithResources(final Profile profile, final Resource resourceToRemove,
            final List<Resource> resourcesToAdd, final IProgressMonitor monitor) {

        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

        // The column is read once before any change. Each new resource gets the same per-row
        // accesses, copied by setAccess.
        final List<Access> resourceColumn = getResourceProfileColumn(resourceToRemove, profile, false);

        final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 60, resourcesToAdd.size());
        
        for (final Resource resource : resourcesToAdd) {
            addResource(resource, profile);
            setResourceProfileColumnAccess(profile, resource, resourceColumn);
            ModelUtil.incrementMonitorTick(loopSubMonitor);
        }
        
        // The old column goes last, after the new columns were filled from it.
        removeResourceProfileMapEntry(resourceToRemove, profile, subMonitor);
    }

    public void moveToUngrouped(final Resource resource, final Profile profile, final IProgressMonitor monitor) {

        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        
        final Profile dummyProfile = Profile.getUngroupedProfile(resource.getClassType());

        // Move the accesses to the ungrouped profile
        final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 60, roles.size());
        
        for (int i = 0; i < roles.size(); i++) {
            final User user = users.get(i);
            final Role role = roles.get(i);

            Access access = getAccess(user, role, resource, profile);

            if (!Access.noAccess(access)) {
                // UACC and group-inferred parts do not follow the resource out of its profile;
                // only the cell's own accesses are merged into the ungrouped cell.
                access = new Access(access);
                access.setUaccAccess(null);
                access.setGroupInferred(null);
                setAccess(user, role, resource, profile, null);

                access = ModelUtil.collateAccess(access, getAccess(user, role, resource, dummyProfile));
                if (!Access.noAccess(access)) {
                    setAccess(user, role, resource, dummyProfile, access);
                }
            }

            ModelUtil.incrementMonitorTick(loopSubMonitor);
        }

        // Removing the column shifts later columns; the loop above is finished, so nothing still
        // depends on the old indexes.
        removeResourceProfileMapEntry(resource, profile, subMonitor.split(40));

        // A non-discrete profile that lost its last column is kept as an empty member list.
        if (!profiles.contains(profile) && !profile.isDiscrete()) {
            addProfile(profile);
        }
    }

    public void moveToUnresolved(final User user, final Role role, final boolean refreshMaps,
            final IProgressMonitor monitor) {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        
        // Loop through all the role/resource connections
        
        final SubMonitor moveSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, resources.size());
        
        // The user's row loses cells, but no columns move, so i stays aligned with resources and
        // profiles throughout.
        for (int i = 0; i < resources.size(); i++) {
            final Resource resource = resources.get(i);
            final Profile profile = profiles.get(i);
            Access access = getAccess(user, role, resource, profile);

            if (!Access.noAccess(access)) {

                // Move the access to the unresolved role
                access = new Access(access);
                access.setGroupInferred(null);
                setAccess(user, role, resource, profile, null);

                access = ModelUtil.collateAccess(access, getAccess(user, Role.DUMMY_ROLE, resource,
                        profile));
                if (!Access.noAccess(access)) {
                    setAccess(user, Role.DUMMY_ROLE, resource, profile, access);
                }

            }
            ModelUtil.incrementMonitorTick(moveSubMonitor);
        }

        // Removing the row of a named role with no other users adds the role back through a
        // dummy-user row.
        removeUserRoleMapEntry(user, role);
        ModelUtil.incrementMonitorTick(moveSubMonitor, 10);

        if (!roles.contains(role) && !role.isIndividual()) {
            addRole(role);
        }
        ModelUtil.incrementMonitorTick(moveSubMonitor, 10);
    }

    /**
     * Move the access of a user for a given role into a new role.
     */
    public void moveVisibleUserAccessesToRole(final User user, final Role currentRole, final Role targetRole) {

        // getProfileList honours the application filter, so only member lists visible in it are
        // moved.
        for (final Profile profile : getProfileList()) {
            final List<Resource> profileResources = getProfileResources(profile);
            for (final Resource resource : profileResources) {

                final Access currentAccess = getAccess(user, currentRole, resource, profile);

                if (Access.noAccess(currentAccess))
                    continue;

                final Access targetAccess = getAccess(user, targetRole, resource, profile);

                setAccess(user, targetRole, resource, profile, ModelUtil.collateAccess(targetAccess,
                        currentAccess));
                setAccess(user, currentRole, resource, profile, null);
            }
        }
    }

    /**
     * Move the access of a user for a given role into a new role.
     * If the target role is dummy the accesses are moved to the unresolved role; an individual
     * current role is then reconstructed from the user name.
     */
    public void moveUserToRole(final User user, Role currentRole, final Role targetRole, final IProgressMonitor monitor) {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        
        if (targetRole.isDummy()) {
            if (currentRole.isIndividual()) {
                // If this is an individual role then reconstruct for using elsewhere.
                currentRole = new Role(user.getName(), Role.STATE_INDIVIDUAL);
            }
            moveToUnresolved(user, currentRole, true, subMonitor);
            return;
        }
        
        final List<Profile> profileList = getProfileList();
        final SubMonitor profileSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, profileList.size());
        for (final Profile profile : profileList) {
            final List<Resource> profileResources = getProfileResources(profile);
            for (final Resource resource : profileResources) {

                final Access currentAccess = getAccess(user, currentRole, resource, profile);

                if (Access.noAccess(currentAccess))
                    continue;

                final Access targetAccess = getAccess(user, targetRole, resource, profile);

                setAccess(user, targetRole, resource, profile, ModelUtil.collateAccess(targetAccess,
                        currentAccess));
                setAccess(user, currentRole, resource, profile, null);
            }
            ModelUtil.incrementMonitorTick(profileSubMonitor);
        }

        // The old row is removed once no ESM- or SDD-backed access remains in it.
        if (getConfirmedAccessCount(getUserRoleRow(user, currentRole, false)) == 0) {
            removeUserRoleMapEntry(user, currentRole);
        }
        
        ModelUtil.incrementMonitorTick(subMonitor, 10);

        if (!currentRole.isDummy()  && !roles.contains(currentRole)) {
            addRole(currentRole);
        }
        
        final List<Profile> oldProfileList = new ArrayList<Profile>(getAllProfilesSet());
        removeContainedProfiles(oldProfileList);
        ModelUtil.incrementMonitorTick(subMonitor, 20);
    }

    /**
     * Generate a new role avoiding generated name clashes.
     */
    public Role generateNewRole() {
        final List<Role> roleList = getRoleList();

        // The name is g plus a three-digit counter, for example g012. The counter is shared with
        // groupMatchingUnresolvedUsersWithProfileAccess, which pads to seven digits.
        Role newRole = new Role(String.format("g%03d", Integer.valueOf(baseGeneratedRole++)), Role.STATE_GENERATED); //$NON-NLS-1$
        while (roleList.contains(newRole)) {
            newRole = new Role(String.format("g%03d", Integer.valueOf(baseGeneratedRole++)), Role.STATE_GENERATED); //$NON-NLS-1$
        }

        return newRole;
    }

    /**
     * Assign the given user to a target role for accesses that are at the unresolved range for the
     * supplied class type.
     * 
     * Target role dummy so skip and do nothing
     */
    public void moveUserToRole(final User user, final Role targetRole, final String classType) {

        if (targetRole.isDummy())
            return;

        final Profile dummyProfile = Profile.getUngroupedProfile(classType);
        final List<Resource> profileResources = getProfileResources(dummyProfile);
        for (final Resource resource : profileResources) {

            final Access currentAccess = getAccess(user, Role.DUMMY_ROLE, resource, dummyProfile);

            if (Access.noAccess(currentAccess))
                continue;

            final Access targetAccess = getAccess(user, targetRole, resource, dummyProfile);
            setAccess(user, targetRole, resource, dummyProfile, ModelUtil.collateAccess(targetAccess,
                    currentAccess));
            setAccess(user, Role.DUMMY_ROLE, resource, dummyProfile, null);
        }
    }

    /**
     * Remove from the roles not in the supplied list the user connections that are contained in
     * a role of the supplied list with matching users, and rename such a role if its users still
     * match.
     */
    public void removeContainedRoles(final List<Role> oldRoleList, final IProgressMonitor monitor) {
        
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

        // New roles are those present now but not in oldRoleList.
        final List<Role> newRoleList = getRoleList();
        newRoleList.removeAll(oldRoleList);
        if (newRoleList.isEmpty())
            return;
        
        final SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, oldRoleList.size());
        
        final IProgressMonitor nullMonitor = new NullProgressMonitor();
        
        for (final Role role : oldRoleList) {
            ModelUtil.incrementMonitorTick(loopMonitor);
            if (role.isDummy() || role.isIndividual())
                continue;

            final AccessVector roleRow = new AccessVector(getRoleRowAsArray(role));

            if (ModelUtil.isNoAccess(roleRow.getAccessList()))
                continue;

            final List<User> roleUsers = getRoleUsers(role);

            for (final Role nRole : newRoleList) {

                if (nRole.equals(role))
                    continue;

                final List<User> nRoleUsers = getRoleUsers(nRole);
                if (!ModelUtil.matchingUserLists(roleUsers, nRoleUsers))
                    continue;

                final AccessVector nRoleRow = new AccessVector(getRoleRowAsArray(nRole));
                if (ModelUtil.isNoAccess(nRoleRow.getAccessList()))
                    continue;

                // If the new role contains the old role remove the matching connections
                if (nRoleRow.contains(roleRow)) {
                    // For each user of the new role, cells equal to the old role's collated access
                    // and not group inferred are cleared, and rows left empty are deleted.
                    for (final User user : nRoleUsers) {
                        final List<Access> userNRoleRow = getUserRoleRow(user, nRole, false);
                        for (int i = 0; i < userNRoleRow.size(); i++) {
                            final Access roleAccess = roleRow.get(i);
                            if (roleAccess != null) {
                                final Access nUserAccess = userNRoleRow.get(i);
                                if (nUserAccess != null) {
                                    if (roleAccess.equals(nUserAccess) && !roleAccess.isGroupInferred()) {
                                        setAccess(user, nRole, resources.get(i), profiles.get(i), null);
                                    }
                                }
                            }
                        }

                        if (ModelUtil.isNoAccess(getUserRoleRow(user, nRole, false))) {
                            deleteUserRow(user, nRole);
                        }
                    }

                    // If the two roles still have the same users, the new role is renamed after
                    // the old one with a "+a" suffix and flagged as generated.
                    if (ModelUtil.matchingUserLists(getRoleUsers(role), getRoleUsers(nRole))) {
                        renameRole(nRole, role + "+a", nullMonitor); //$NON-NLS-1$
                        // Set generated name to flag that this is a combined role
                        nRole.setGeneratedName();
                    }
                }
            }
        }
    }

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

		// Loops over the roles list, which holds one entry per row, so a role with several rows
		// has its users visited several times. A repeat visit finds the cell already empty and
		// skips it.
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
			// The old column is removed only when no row keeps ESM or SDD access in it.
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
		// Transaction member lists are never touched. For other classes, a list that no
		// application uses as a resource member list has all its members moved to ungrouped.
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
			// deleteResourceColumn looks columns up by key, so the shifting between calls does not
			// matter.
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
		// Rows are positional, so users, roles and accessMatrix must lose the same index together,
		// and then userRoleMap values above it move down by one. When several rows go, callers
		// remove the highest index first so the indexes still to be removed stay valid.
		roles.remove(index);
		users.remove(index);
		accessMatrix.remove(index);
		userRoleMap.remove(getUserRoleKey(user, role));
		reMap(userRoleMap, index);

		// A named, non-individual role whose last row has just gone gets a dummy-user row back
		// through addRole, so the role stays listed even with no users. deleteRole relies on this
		// and removes that dummy row afterwards.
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

		// New rows are always appended, so existing row indexes never move on insert. The new row
		// starts with no cells.
		int index = accessMatrix.size();
		users.add(user);
		roles.add(role);

		Map<Integer, Access> userRoleRow = new HashMap<Integer, Access>();
		accessMatrix.add(userRoleRow);
		userRoleMap.put(getUserRoleKey(user, role), index);

		return index;
	}

	/**
	 * Cells are stored as given, not copied, and null entries leave the column empty. accessRow
	 * must be indexed by column. accessCount is not changed here.
	 */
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
		// Removing column k shifts every later column left by one in all the places that hold
		// column indexes: the resources and profiles lists, each row's map keys and the values of
		// resourceProfileMap. The cached profileResourceIndexes and resourceProfiles maps are not
		// touched here and keep the old indexes until refreshMaps runs.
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
			// Column k is dropped from every row first, so the shift below never meets an entry
			// still sitting at k.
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
						// Each moved cell is stored as a fresh copy, so Access references taken
						// before the shift no longer point into the matrix.
						accessMatrixRow.put(key - 1, new Access(access));
					}
				}
			}
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}

		// The removed pair's key must leave the map before reMap runs. reMap only lowers values
		// above k, so a key left behind would point at the column that slid into position k.
		resourceProfileMap.remove(getResourceProfileKey(resource, profile));
		reMap(resourceProfileMap, index);

		// When this was the profile's last column, a placeholder column is added back so the
		// member list stays in the model. Raw generic, dummy and discrete profiles are left to
		// disappear, and so is a profile whose placeholder column was the one removed.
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
		// Performs the same shift as removeResourceProfileMapEntry and is used by
		// removeEmptyColumns. Columns of dummy (ungrouped) profiles are never removed here, and no
		// profile is added back; removeEmptyColumns does that itself.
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

						// A group level equal to the SDD level came from the SDD proposal and is
						// removed with it.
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

			// Rows are removed highest index first, so the stored indexes of the rest stay valid.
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
		// Relabels a column in place, so its index and cells stay the same. The new pair must not
		// already be a column, or its existing key would be overwritten in the map.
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
		// Relabels a row in place, so its index and cells stay the same. The new pair must not
		// already be a row.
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
		// Lowers by one every index above the removed one. Callers delete the removed entry's key
		// first. After index 3 is removed, values 4 and 5 become 3 and 4, and values below 3 stay
		// as they are.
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

		Role newRole = new Role(newName, Role.STATE_RENAMED);
		List<Role> roleList = getRoleList();

		// If the new name is taken, nothing changes and the original role is returned.
		if(roleList.contains(newRole)) {
			DEBUG.warning("renameRole", "New role already exists! :" + role);
			return role;
		}

		// step 1: rename users in roles list
		List<User> roleUsers = getRoleUsers(role, true);

		SubMonitor userLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, roleUsers.size());

		// Rows are relabelled in place, including the dummy-user row (getRoleUsers with true), so
		// no cells move.
		for(User user : roleUsers) {
			replaceUserRoleMapEntry(user, user, role, newRole);
			ModelUtil.incrementMonitorTick(userLoopMonitor);
		}

		// step 2: rename roles in roles parents list
		SubMonitor roleLoopMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, roleList.size());

		for(Role loopRole : roleList) {
			if(role.equals(loopRole.getParent())) {
				loopRole.replaceParent(newRole);
			}
			ModelUtil.incrementMonitorTick(roleLoopMonitor);
		}

		// step 3: delete the old role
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

		// Applications are told about the new profile so they drop the old one from their member
		// lists.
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
		// deleteRole only acts when the role holds no access. A role with a chosen name is then
		// added back as an empty role, so only generated roles disappear.
		deleteRole(role, true, monitor);
		if(!role.isGeneratedName()) {
			addRole(role);
		}
	}

	public void deleteRole(Role role, boolean refreshMaps, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Only a role with no access in any row is deleted.
		if(isNoAccess(getRoleRow(role))) {
			List<User> roleUsers = getRoleUsers(role);
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 90, roleUsers.size());

			for(User user : roleUsers) {
				// Removing the last real row adds the role back through a dummy-user row. The call
				// after the loop removes that row, and because its user is the dummy, nothing is
				// added back.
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

			// Dummy and individual roles are never deleted here.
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
			// With an application filter, only the visible accesses move and the rest stays under
			// the old role.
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
				// targetRoleRow is collated per column over the target role's users and was read
				// before this loop changed anything.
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

					newAccess.setGroupInferred(roleAccess.getESMAccess());
				}

				// set the merged access in our new role
				setAccess(user, targetRole, resource, profile, newAccess);

				// make sure that we clear any direct access if it isn't
				// distinct from what came from the role!

				if(!Access.noAccess(userAccess) && !userAccess.isHigherThan(roleAccess)) {
					// Direct access that is no higher than the role's access is dropped from the
					// old role; higher access stays.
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

		// After all resources have moved, the profile keeps only its placeholder column, which
		// deleteProfile removes.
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
		// The dummy-role row is dropped and a new row is appended with the given cells; this row
		// gets a new index at the end.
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

	/**
	 * Update the proposed model.
	 */
	public void refreshResourceApprovalStatus(final IProgressMonitor monitor, final boolean removeProposals, final boolean updateInferredAccesses) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// updateInferredAccesses and isEmpty read the cached maps, so those maps are rebuilt
		// first.
		refreshMaps();

		if (updateInferredAccesses) {

			if (removeProposals) {
				// Group-inferred levels not backed by SDD access are dropped before new proposals
				// are made.
				removeAllGroupProposedPermissions();
			}

			// Any SDD level above every ESM, group and UACC level becomes a group-inferred
			// proposal.
			setProposedForSDD();

			// Update inferred permissions for roles (children, parents and individual)
			Collection<Role> allRoles = getAllRoles();
			SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 95, allRoles.size());
			// The first pass covers real member lists only. Generated and individual roles left
			// with no users are deleted here; getAllRoles returned a copy, so deleting during the
			// loop does not disturb the iteration.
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

			// Ungrouped and unresolved cleanup runs only when there is no application filter.
			if (applicationFilter == null) {
				updateUngrouped(activeClassType, new NullProgressMonitor());
				updateUnresolved(activeClassType, new NullProgressMonitor());
			}

			//re-run updateInferredAccesses to handle any updates that were done to unresolved ungrouped
			for (Role r : allRoles) {
				// The maps are rebuilt for each role because the previous role's updates may have
				// added or removed rows.
				refreshMaps();
				updateInferredAccesses(r, activeClassType, false);
			}
			// Empty cells are cleared before empty columns are looked for.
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

		// updateUacc runs last and may fill empty positions with UACC-only cells.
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
			// Only columns whose resource or profile has a UACC are processed.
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
							// Empty cells in a UACC column are filled with a proposed cell that
							// holds only the UACC, the resource's UACC taking precedence over the
							// profile's. These cells bypass setAccess and are not counted in
							// accessCount.
							AccessType uacc = (!Access.noAccess(resource.getUACC())) ? resource.getUACC() : profile.getUACC();
							access = new Access(true); // Create with proposed permission flag set to true
							access.setUaccAccess(uacc);
							row.put(resourceProfileIndex, access);
						}
					}
					// The flags reflect only the cells that existed before this pass.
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
					// The SDD level must be strictly higher than each of the ESM, group and UACC
					// levels.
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
			// Keys are collected and removed after the loop so the map is not changed while its
			// key set is being iterated.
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
		// The status list is rebuilt only by refreshResourceApprovalStatus and is indexed by
		// column, like resources.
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
		// The map value is unboxed, so the pair must exist.
		return userRoleMap.get(getUserRoleKey(user, role));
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
		// With confirmed set, dummy-role rows are skipped.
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

		// getVisibleRoleSet switches the active class type and back, and each switch reruns
		// refreshResourceApprovalStatus.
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
		// Redundant ungrouped access is folded into existing member lists first. hasRoleAccess
		// then skips any resource whose cells were moved.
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
						// Rows of the dummy role keep their cells in the ungrouped profile.
						continue;
					}
					// A cell is moved by writing it to the new profile and then clearing it in the
					// ungrouped one. refColumn was read before the move, so it still holds the
					// original accesses.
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

		// The cleanup removes ungrouped columns and unresolved rows that the moves left empty.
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

					// The role's collated access to the whole profile must match every ungrouped
					// access under ModelUtil.esmAccessMatch; the first profile that matches takes
					// them all.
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
			// Returns every profile whose columns include all the given resources.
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
				Role newRole = new Role(String.format("g%07d", baseGeneratedRole++), Role.STATE_GENERATED);
				while(roleSet.contains(newRole)) {
					newRole = new Role(String.format("g%07d", baseGeneratedRole++), Role.STATE_GENERATED);
				}

				//associate reference user to new role
				for(int i=0;i<refRow.size();i++) {
					//leave accesses to ungrouped profile, and those in columns that are not shown
					if (profiles.get(i).isDummy() || refRow.get(i) == null) {
						// Ungrouped columns stay with the unresolved row; null entries are columns
						// hidden from the visible row.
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

					// Users with an identical visible row join the same new role.
					if (ModelUtil.matchingLists(refRow, testRow)) {
						for(int i=0;i<testRow.size();i++) {
							//leave accesses to ungrouped profile, and those in columns that are not shown
							if (profiles.get(i).isDummy() || testRow.get(i) == null) {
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
				// Only profiles not in oldProfileList are candidates. One with exactly the same
				// resources as an old profile is merged into it and deleted.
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
		// Builds four child roles in the order READ, UPDATE, CONTROL, ALTER. moveSDDAccessToRole
		// indexes this list by AccessType ordinal, so these positions must match those ordinals.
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

			// The first child with access is kept unless a later child has a higher SDD level.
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

		// Worked example: the highest SDD level among the children is ALTER (index 3) and the
		// user's SDD level is UPDATE (index 1). The cell moves to the UPDATE child, and each level
		// strictly between, here CONTROL (index 2), gets a new SDD cell on its child. With highest
		// READ (0) and SDD CONTROL (2), READ and UPDATE (0 and 1) are filled. Equal indexes fill
		// nothing.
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
			// The moved cell becomes group inferred at its own SDD level.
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

			// A user whose only row is the unresolved one stops the whole pass, since no role can
			// take the access.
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
			// Two parent roles means the unresolved role plus one real role, so the access goes
			// straight to that role.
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


		// Users are handled in order of increasing distance key.
		Map<Integer, List<AccessVector>> distanceGroups = Similarity.findDistanceGroups(getRoleUserRows(Role.DUMMY_ROLE));
		Integer[] keys = distanceGroups.keySet().toArray(new Integer[distanceGroups.size()]);
		Arrays.sort(keys);
		for (Integer key : keys)  {
			List<AccessVector> distanceGroup = distanceGroups.get(key);
			for (AccessVector v : distanceGroup) {
				//handle similarity roles
				User unresolvedUser = v.getUser();
				List<Role> userRoles = allUserRoles.get(unresolvedUser);
				// Users with fewer than three parent roles were handled in step 1 or have no role
				// to choose from.
				if (countParentRoles(userRoles) < 3) {
					continue;
				}

				Role maxMatchingSDDRole = Role.DUMMY_ROLE;
				int minimumInferredCount = distanceGroup.size();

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
					// Counts the role's users minus the SDD accesses that match the user's
					// unresolved row. The role with the smallest count wins, and the first real
					// role is taken whatever its count.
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

	/**
	 * Report the number of resource-profile columns in the matrix.
	 *
	 * @return number of resource-profile columns in the matrix.
	 */
	protected int getResourceProfileCount()
	{
		return resourceProfileMap.size();
	}

	private String getResourceProfileKey(Resource resource, Profile profile)
	{
		String profileString;
		// Keys are strings built with toString, so two pairs that print alike share one column.
		// Discrete profiles use their name without the suffix in the key.
		if (profile.isDiscrete())
		{
			profileString = profile.toStringNoSuffix();
		}
		else
		{
			profileString = profile.toString();
		}
		return resource + "-" + profileString;
	}

	// generate key to accessMap based on roleName and userName
	private String getUserRoleKey(User user, Role role)
	{
		// unfortunately, the roleName might already be the user name
		if (role.isIndividual())
		{
			// generate key what contains username only.
			return user + "-" + user;
		}
		// The key is the user, a dash and the role as strings. An individual role uses the user
		// twice, so a lookup does not depend on how the individual Role object prints.
		return user + "-" + role;
	}

	/**
	 * Called when adding names to a memberlist to add the names to the active profile and create matrix cell profiles for 
	 * existing users and roles for the new names. 
	 * 
	 * @param profile - profile that memberlist was created on
	 * @param memberlistResourceNames - resources that need to be added
	 */
	public void createMemberlistForProfile(Profile profile, List<String> memberlistResourceNames)
	{
		if (memberlistResourceNames == null || memberlistResourceNames.isEmpty())
		{
			return;
		}
		List<UserRoleAccess> userRoleAccesses = getRoleUserAccesses(profile);
		// The names are added to the profile itself, to the ungrouped column of a generic profile
		// resource mapped to it, and to a discrete profile of the same name and class that holds a
		// generic profile resource.
		createProposedResourcesForProfile(profile, userRoleAccesses, memberlistResourceNames, profile);
		
		//Check for generic resources within this profile and add proposed resources for these. 
		Profile ungroupedProfile = Profile.getUngroupedProfile(profile.getClassType());
		List<Resource> ungroupedProfileResources = getProfileResources(ungroupedProfile); 
		for (Resource genericResource : ungroupedProfileResources)
		{
			if (genericResource.isGenericProfileResource() && profile.equals(genericResource.getMappedGenericProfile()))
			{
				userRoleAccesses = getRoleUserAccesses(ungroupedProfile, genericResource);
				createProposedResourcesForProfile(ungroupedProfile, userRoleAccesses, memberlistResourceNames, profile);
				break;
			}
		}
		
		//Check for a discrete version of this profile
		Pair<Profile, Resource> discreteGenericProfileResource = getDiscreteGenericProfileResource(profile);
		if (discreteGenericProfileResource != null)
		{
			Profile p = discreteGenericProfileResource.getFirst(); 
			Resource r = discreteGenericProfileResource.getSecond();
			userRoleAccesses = getRoleUserAccesses(p, r);
			createProposedResourcesForProfile(p, userRoleAccesses, memberlistResourceNames, profile); 
		}
		profile.setExpandedGeneric(true);
	}

	private void createProposedResourcesForProfile(Profile profile, List<UserRoleAccess> userRoleAccesses,
			List<String> memberlistResourceNames, Profile genericProfile)
	{
		List<Resource> profileResources = getProfileResources(profile);
		for (String resourceName : memberlistResourceNames)
		{
			// An existing resource with that name is reused. Only new names create a resource,
			// linked to the generic profile and its current mapped resources.
			Resource proposedResource = ModelUtil.findNamedResource(profileResources, resourceName);
			if (proposedResource == null)
			{
				List<Resource> genericProfileResources = getGenericProfileResources(genericProfile);
				proposedResource = new Resource(resourceName, genericProfile, genericProfileResources);
				addResource(proposedResource, profile);
			}
			for (UserRoleAccess userRoleAccess : userRoleAccesses)
			{
				User user = userRoleAccess.getUser();
				Role role = userRoleAccess.getRole();
				// Each user/role gets a new Access built from its base access on the generic.
				Access newAccess = new Access(userRoleAccess);
				setAccess(user, role, proposedResource, profile, newAccess);
			}
		}

	}

	private List<Resource> getGenericProfileResources(Profile genericProfile)
	{
		List<Resource> genericProfileResources = new ArrayList<Resource>();
		if (genericProfile != null)
		{
			for (Resource r : resources)
			{
				if (genericProfile.equals(r.getMappedGenericProfile()))
				{
					genericProfileResources.add(r);
				}
			}
			
			
			return genericProfileResources;
		}
		return genericProfileResources;
	}

	
	/**
	 * This function is called to add proposed resources to a generic resource
	 * @param genericResource - the generic resource that has memberlist
	 * @param memberlistResourceNames - memberlist names to be added as proposed resources
	 */
	public void createMemberlistForGenericResource(Resource genericResource, List<String> memberlistResourceNames)
	{
		if (memberlistResourceNames == null || memberlistResourceNames.isEmpty())
		{
			return;
		}
		List<Profile> resourceProfiles = getResourceProfiles(genericResource);
		for (Profile profile : resourceProfiles)
		{
			//Get all access for this generic resource and profile so that we know which roles and users to
			//set access for the memberlist resources.  
			List<UserRoleAccess> userRoleAccesses = getRoleUserAccesses(profile, genericResource); 
			for (String name : memberlistResourceNames)
			{
				Resource resource = new Resource(name, genericResource);
				addResource(resource, profile);
				addAccessForProposedResource(userRoleAccesses, profile, resource);
			}
		}
		genericResource.setExpandedGeneric(true);
	}

	private void addAccessForProposedResource(List<UserRoleAccess> userRoleAccesses, Profile profile, Resource resource)
	{
		for (UserRoleAccess userRoleAccess : userRoleAccesses)
		{
			User user = userRoleAccess.getUser();
			Role role = userRoleAccess.getRole();
			Access newAccess = new Access(userRoleAccess);
			setAccess(user, role, resource, profile, newAccess);
		}
	}

	private List<UserRoleAccess> getRoleUserAccesses(Profile profile)
	{
		List<UserRoleAccess> userRoleAccesses = new ArrayList<UserRoleAccess>();
		Set<Role> roles = getAllRoles();
		for (Role role : roles)
		{
			List<User> roleUsers = getRoleUsers(role, false);
			for (User user : roleUsers)
			{
			
				Access access = getAccess(user, role, profile);
				if (!Access.noAccess(access))
				{
					userRoleAccesses.add(new UserRoleAccess(role, user, access));
				}
			}
		}
		return userRoleAccesses;
	}
	
	private List<UserRoleAccess> getRoleUserAccesses(Profile profile, Resource resource)
	{
		List<UserRoleAccess> userRoleAccesses = new ArrayList<UserRoleAccess>();
		Set<Role> roles = getAllRoles();
		for (Role role : roles)
		{
			List<User> roleUsers = getRoleUsers(role, false);
			for (User user : roleUsers)
			{
			
				Access access = getAccess(user, role, resource, profile);
				if (!Access.noAccess(access))
				{
					userRoleAccesses.add(new UserRoleAccess(role, user, access));
				}
			}
		}
		return userRoleAccesses;
	}
	
	/**
	 * This method removes the generic profile resource column from the active profile.
	 * If the profile has no resources left, the profile is added again.
	 * 
	 * @param profile - active profile that generic profile mapping is being removed from
	 * @return true if a generic profile resource column was removed
	 */
	boolean removeGenericProfileResource(Profile profile, IProgressMonitor progressMonitor)
	{
		boolean found = false; 
		List<Resource> profileResources = getProfileResources(profile);
		for (Resource r : profileResources)
		{
			if (r.isGenericProfileResource())
			{
				
				deleteResourceColumn(r, profile, progressMonitor);
				found = true;
				break;
			}
		}
		//add dummy profile if there needs to be one
		if (profileResources.isEmpty())
		{
			// profileResources was read before the deletion, so this only runs when the profile
			// had no columns at all.
			addProfile(profile); 
		}
		return found; 
	}

	/**
	 * Removes the resource columns of resources that are mapped to a generic profile or generic resource,
	 * and clears the expanded display of the generics.
	 * 
	 * @return the removed resources, grouped by the generic they were mapped to
	 */
	Map<Genericable, List<Resource>> removeProposedResourcesForGenerics()
	{
		Map<Genericable, List<Resource>> genericMappings = new HashMap<Genericable, List<Resource>>(); 
		List<Pair<Profile, Resource>> resourcesToRemove = new ArrayList<Pair<Profile, Resource>>(); 
		List<Profile> profiles = getProfiles();
		List<Resource> resources = getResources(); 
		for (int i = 0; i < resources.size(); i++) {
			Resource r = resources.get(i); 
			//If the resource is not mapped to a generic profile or generic resource 
			//then skip it.  
			Genericable genericable; 
			// Generic profile resources themselves, and plain generic resources, stay in place;
			// only their expanded display is turned off.
			if (r.getMappedGenericProfile() != null)
			{
				if (r.isGenericProfileResource())
				{
					r.setDisplayAsExpandedGeneric(false); 
					continue;
				}
				else
				{
					genericable = r.getMappedGenericProfile(); 
				}
			}
			else if (r.getMappedGenericResource() != null)
			{
				Resource genericResource = r.getMappedGenericResource(); 
				genericResource.setDisplayAsExpandedGeneric(false); 
				genericable = genericResource; 
			}
			else
			{
				if (r.isGenericResource())
				{
					r.setDisplayAsExpandedGeneric(false); 
				}
				continue;
			}
			
			List<Resource> resourceList = genericMappings.get(genericable); 
			if (resourceList == null)
			{
				resourceList = new ArrayList<Resource>();
				genericMappings.put(genericable, resourceList);
			}
			Profile currentProfile = profiles.get(i);
			resourceList.add(r);
			resourcesToRemove.add(new Pair<Profile, Resource>(currentProfile, r));
		}

		//Now that the resources have been added to the map, remove their columns
		for (Pair<Profile, Resource> p : resourcesToRemove)
		{
			// Columns are removed after the scan because each removal shifts later indexes; the
			// lookups here go by key.
			Profile currentProfile = p.getFirst();
			Resource resource = p.getSecond(); 
			deleteResourceColumn(resource, currentProfile, new NullProgressMonitor());
		}
		return genericMappings;
	}
	
	void removeGenericProfileMapping(Profile p)
	{
		for (Resource r : resources)
		{
			if (p.equals(r.getMappedGenericProfile())) {
				r.removeMappedGenericProfile();
			}
		}
	}
	void removeGenericResourceMapping(Resource res)
	{
		for (Resource r : resources)
		{
			if (res.equals(r.getMappedGenericResource())) {
				r.removeMappedGenericResource();
			}
		}
		
	}
	
	public boolean isMultiMemberMemberList(Profile profile)
	{
		if (profile == null || profile.isDiscrete() || profile.isDummy())
		{
			return false; 
		}
		
		boolean foundProfile = false; 
		// Returns true on finding the profile's second non-placeholder column.
		int size = profiles.size(); 
		for (int i = 0; i < size; i++)
		{
			Profile p = profiles.get(i);
			if (!profile.equals(p)) {
				continue;
			}
			if (!resources.get(i).isDummy())
			{
				if (foundProfile)
				{
					return true; 
				}
				foundProfile = true;
			}
		}
		
		return false; 
		
	}

	/**
	 * Switches the access for a resource, profile from a user-role to an individual entry.
	 * Access that was previously from a group is marked as group inferred.
	 * 
	 * If user "##USER" has 
	 * <pre>
	 * 
	 * COB.NOTS profile:UPDATE and 
	 * ROLE1___group:NONE
	 * </pre>
	 * 
	 * After a successful moveToIndividual, we should have
	 * <pre>
	 * COB.NOTS profile:UPDATE
	 * ROLE1___group:NONE
	 * ##USER____ind:UPDATE(G)
	 * </pre>
	 * 
	 * @param user ##USER
	 * @param role user-role
	 * @param resource target resource
	 * @param profile profile of target resource
	 * @param isDiscrete true if target resource is to be moved to discrete.
	 * @return true if move is successful
	 */
	public boolean moveToIndividual(User user, Role role, Resource resource, Profile profile, boolean isDiscrete)
	{
		final String METHOD_NAME = "moveToIndividual";
		// Only unresolved access can become individual.
		if (!role.isDummy())
		{
			DEBUG.warning(METHOD_NAME, "role: " + role + " profile: " + profile + ". Not allowed. Only unresolved can move to individual"); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		Profile dProfile;
		if (isDiscrete)
		{
			// If we're moving to discrete, the discrete profile and resource
			// may already exist
			Profile discreteProfile = getDiscreteProfile(resource);
			if (discreteProfile == null)
			{
				dProfile = Profile.createDiscreteProfile(resource);
			}
			else
			{
				dProfile = discreteProfile;
			}
		}
		else
		{
			dProfile = profile;
		}
		// type 4: individual role
		Role individual = new Role(user.getName(), Role.STATE_INDIVIDUAL);
		Access existing = getAccess(user, individual, resource, dProfile);
		Access addAccess = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess))
		{
			return false;
		}

		// An SDD-only cell is marked group inferred at the level the individual cell already has,
		// or with null when there is none. This changes the stored unresolved cell, which is
		// cleared just after.
		if ((addAccess.hasSDDAccess()) && (!addAccess.hasESMAccess()))
		{
			//group inferred
			Access.AccessType groupAccess = null;
			if (existing != null)
			{
				groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
			}
			addAccess.setGroupInferred(groupAccess);

		}

		// collateKeepingESMAccess restores an ESM level that the plain collate dropped.
		Access newAccess = collateKeepingESMAccess(existing, addAccess);
		setAccess(user, individual, resource, dProfile, newAccess);
		setAccess(user, role, resource, profile, null);
		return true;
	}
	
	public boolean moveToIndividual(User user, Role role, Profile profile)
	{
		final String METHOD_NAME = "moveToIndividual";
		if (!role.isDummy())
		{
			DEBUG.warning(METHOD_NAME, "role: " + role + " profile: " + profile + ". Not allowed. Only unresolved can move to individual"); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		List<Resource> resources = getProfileResources(profile); 
		for (Resource resource : resources)
		{
			// type 4: individual role
			Role individual = new Role(user.getName(), Role.STATE_INDIVIDUAL);
			Access existing = getAccess(user, individual, resource, profile);
			Access addAccess = getAccess(user, role, resource, profile);
			if (Access.noAccess(addAccess))
			{
				continue;
			}

			if ((addAccess.hasSDDAccess()) && (!addAccess.hasESMAccess()))
			{
				//group inferred
				Access.AccessType groupAccess = null;
				if (existing != null)
				{
					groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
				}
				addAccess.setGroupInferred(groupAccess);

			}

			Access newAccess = collateKeepingESMAccess(existing, addAccess);
			setAccess(user, individual, resource, profile, newAccess);
			setAccess(user, role, resource, profile, null);
		}
		return true;
	}

	/**
	 * Collates an access moved to an individual role with the access already there, keeping the ESM access
	 * of either, which collateAccess clears when an inferred access is present
	 */
	private static Access collateKeepingESMAccess(Access existing, Access addAccess)
	{
		// existing may be null; addAccess must not be.
		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		if (newAccess.getESMAccess() == null && addAccess.getESMAccess() != null)
		{
			newAccess.setESMAccess(addAccess.getESMAccess());
		}
		else if (newAccess.getESMAccess() == null && existing != null && existing.getESMAccess() != null)
		{
			newAccess.setESMAccess(existing.getESMAccess());
		}
		return newAccess;
	}

	/**
	 * Moves an individual user-resource-profile access back to unresolved.
	 * 
	 * If the resource is mapped to a generic resource or generic profile, the access to the generic is moved as well,
	 * and if only generic access remains, the access to the generic and to all resources proposed for it is removed.
	 * 
	 * @param user
	 * @param role
	 * @param resource
	 * @param profile
	 * @return true if the access was moved
	 */
	public boolean removeFromIndividual(User user, Role role, Resource resource, Profile profile)
	{
		if (!role.isIndividual())
		{
			DEBUG.warning("removeFromIndividual", "role: " + role + " profile: " + profile + ". Not allowed. Access is not individual"); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		Access existing = getAccess(user, Role.DUMMY_ROLE, resource, profile);
		Access addAccess = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess))
		{
			return false;
		}
		
		/*
		 * Merges the access
		 */
		//addAccess can be ESMAccess or Group-inferred 
		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		if (newAccess.getESMAccess() == null && addAccess.getESMAccess() != null)
		{
			newAccess.setESMAccess(addAccess.getESMAccess());
		}
		setAccess(user, Role.DUMMY_ROLE, resource, profile, newAccess);
		setAccess(user, role, resource, profile, null);
	
		Resource genericResource = resource.getMappedGenericResource();
		if (genericResource == null && resource.getMappedGenericProfile() != null) //if ungrouped, check if there is a generic resource
		{
			Profile genericProfile = resource.getMappedGenericProfile();
			List<Resource> genericProfileResources = getProfileResources(genericProfile);
			for (Resource r : genericProfileResources)
			{
				if (r.getName().equals(genericProfile.getName()))
				{
					genericResource = r;
					break;
				}
			}
		}
		
		if (genericResource != null)
		{
	
			//If only unresolved (and possibly group inferred) access on resource and we 
			//removed unresolved access, then remove generic as well 
			//If only unresolved and/or either group-inferred or individual with proposed access on profile, then 
			//we need to remove generic from all accesses
			
			Access targetGenericAccess = getAccess(user, Role.DUMMY_ROLE, genericResource, profile);
			if (Access.noAccess(targetGenericAccess))
			{
				//move this access to unresolved 
				Access srcGenericAccess = getAccess(user, role, genericResource, profile);
				setAccess(user, Role.DUMMY_ROLE, genericResource, profile, srcGenericAccess);
			}
			// Returns null when some proposed resource of the generic has its own ESM access that
			// is not group inferred. Otherwise the generic cell and all of its proposed cells for
			// this role are cleared.
			List<Resource> proposedResourcesForGeneric = getProposedResourcesIfOnlyGenericAccess(user, role, genericResource, profile);
			if (proposedResourcesForGeneric != null)
			{
				//we remove everything
				setAccess(user, role, genericResource, profile, null);
				for (Resource proposed : proposedResourcesForGeneric)
				{
					setAccess(user, role, proposed, profile, null);
				}
			}
		}
	
		// The individual row is removed once it has no ESM- or SDD-backed access.
		int confirmedAccessCount = getConfirmedAccessCount(getUserRoleRow(user, role, false));
		if(0 == confirmedAccessCount) 
			removeUserRoleMapEntry(user, role);
		
		return true;
	}
	
	private List<Resource> getProposedResourcesIfOnlyGenericAccess(User user, Role role, Resource genericResource, Profile profile)
	{
		boolean isOnlyGeneric = true;
		List<Resource> proposedResourcesForGeneric = new ArrayList<Resource>();
		List<Resource> profileResources = getProfileResources(profile);
		for (Resource r : profileResources)
		{
			if (r.isProposedResourceForGeneric())
			{
				boolean proposed = false;
				// A proposed resource belongs to the generic through its mapped generic resource,
				// or through a mapped generic profile with the same name.
				if (genericResource.equals(r.getMappedGenericResource()))
				{
					proposed = true;
				}
				else
				{
					String genericResourceName = genericResource.getName();
					if (r.getMappedGenericProfile() != null)
					{
						proposed = genericResourceName.equals(r.getMappedGenericProfile().getName());
					}
				}
				if (proposed)
				{
					proposedResourcesForGeneric.add(r);
					Access access = getAccess(user, role, r, profile);
					if (!Access.noAccess(access))
					{
						if (access.hasESMAccess() && !access.isGroupInferred())
						{
							isOnlyGeneric = false;
						}
					}
				}
			}	
		}
		return isOnlyGeneric ? proposedResourcesForGeneric : null;
	}

	/**
	 * Switches the access for a resource, profile from a user-role to a discrete entry
	 * Access that was previously from a group is marked as group inferred.
	 * 
	 * If user "##USER" has 
	 * <pre>
	 * 
	 * COB.NOTS profile:UPDATE and 
	 * ROLE1___group:NONE
	 * </pre>
	 * 
	 * After a successful moveToDiscrete, we should have
	 * <pre>
	 * COB.NOTS+U discrete-usr:UPDATE
	 * ROLE1___group:NONE
	 * 
	 * </pre>
	 * 
	 * @param user
	 * @param role
	 * @param resource
	 * @param profile
	 * @param genericResource
	 * @return true if move is successful
	 */
	public boolean moveToDiscrete(User user, Role role, Resource resource, Profile profile, Resource genericResource)
	{
		final String METHOD_NAME = "moveToDiscrete";
		// Only ungrouped access can become discrete. Without a generic, the discrete profile is
		// named after the resource; with one, the generic's discrete profile is reused or a new
		// one is created.
		if (!profile.isDummy())
		{
			DEBUG.warning(METHOD_NAME, "profile: " + profile + ". Not allowed. Only ungrouped can move to discrete"); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		Profile dProfile; 
		if (genericResource == null)
		{
			// type 5: discrete profile
			dProfile = new Profile(resource.getName(), resource.getClassType(), Profile.STATE_DISCRETE);
		}
		else
		{
			dProfile = getDiscreteProfile(genericResource);
			if (dProfile == null)
			{
				dProfile = Profile.createDiscreteProfile(resource);
			} 
		}
		Access existing = getAccess(user, role, resource, dProfile);
		Access addAccess = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess))
		{
			return false;
		}

		if ((addAccess.hasSDDAccess()) && (!addAccess.hasESMAccess()))
		{
			//group inferred
			Access.AccessType groupAccess = null;
			if (existing != null)
			{
				groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
			}
			addAccess.setGroupInferred(groupAccess);

		}

		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		setAccess(user, role, resource, dProfile, newAccess);
		setAccess(user, role, resource, profile, null);

		return true;
	}
	
	public boolean removeFromDiscrete(User user, Role role, Resource resource, Profile profile)
	{
		final String METHOD_NAME = "removeFromDiscrete";
		if (!profile.isDiscrete())
		{
			DEBUG.warning(METHOD_NAME, " profile: " + profile + ". Not allowed. Access is not Discrete."); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		// Discrete access goes back to the ungrouped profile of the resource's class, under the
		// same role.
		Profile dProfile = Profile.getUngroupedProfile(resource.getClassType());
		Access existing = getAccess(user, role, resource, dProfile);
		Access addAccess = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess))
		{
			return false;
		}

		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		setAccess(user, role, resource, dProfile, newAccess);
		setAccess(user, role, resource, profile, null);

		return true;
	}

	/**
	 * Add a new warning to the list of warnings.
	 *
	 * @param warning warning to add
	 */
	public void addWarning(ModelDataWarning warning)
	{
		warnings.add(warning);
	}

	void removeGenericFromAccesses(Profile profile, Resource resource)
	{
		int resourceProfileIndex = findResourceProfileIndex(profile, resource);
		if (resourceProfileIndex < 0)
		{
			return; 
		}
		// Generic access is converted in every row's cell of this single column.
		for ( int i = 0; i < accessMatrix.size(); i++)
		{
			Map<Integer, Access> row = accessMatrix.get(i);
			if (row != null)
			{
				Access access = row.get(resourceProfileIndex);
				if (access != null)
				{
					access.convertGeneric();
				}
			}
		}
	}
	/**
	 * Remove a warning from the list of warnings.
	 *
	 * @param warning warning to delete
	 */
	public void removeWarning(ModelDataWarning warning)
	{
		warnings.remove(warning);
	}

	/**
	 * Get the list of current warnings.
	 *
	 * @return current warnings
	 */
	public List<ModelDataWarning> getWarnings()
	{
		return warnings;
	}

	/**
	 * Get ESM class by type, i.e. DATASET -> all the data sets
	 * 
	 * @param type class type
	 * @return esm class, or null if there is none for the type
	 */
	public ESMClass getESMClassForType(String type)
	{
		for (ESMClass currentClass : classes)
		{
			if (type.equals(currentClass.getClassType()))
			{
				return currentClass;
			}
		}
		return null;
	}

	/**
	 * Find the entry in the role list matching the specified name.
	 *
	 * @param roleName name of the role to find
	 * @return Role found, or null if there is none
	 */
	Role getRoleUnfiltered(String roleName)
	{
		Role retRole = null;
		// Searches all roles, ignoring any application filter; the copy constructor uses it to
		// find copied roles by name.
		for (Role next : getRoleList())
		{
			if (next.getName().equals(roleName))
			{
				retRole = next;
				break;
			}
		}
		return retRole;
	}
}
