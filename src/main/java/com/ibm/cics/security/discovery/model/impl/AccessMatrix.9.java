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
import org.eclipse.core.runtime.NullProgressMonitor;

public class AccessMatrix implements Serializable
{
	private static final Debug DEBUG = new Debug(AccessMatrix.class);

	// Defines users and roles
	private final List<Role> roles;

	// Defines resources and profiles where interface is same size as accessMatrix
	private final List<Resource> resources;
	private final List<Profile> profiles;
	private final List<ESMClass> classes;
	private final Map<Resource, List<Profile>> resourceProfiles;
	private final List<ModelDataWarning> warnings;

	// Permissions
	private final List<Map<Integer, Access>> accessMatrix;
	private final Map<String, Integer> resourceProfileMap;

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
		Resource dResource = resource;
		// type 4: individual role
		Role individual = new Role(user.getName(), (byte) 4);
		Access existing = getAccess(user, individual, dResource, dProfile);
		Access addAccess1 = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess1))
		{
			return false;
		}

		if ((addAccess1.hasSDDAccess()) && (!addAccess1.hasESMAccess()))
		{
			//group inferred
			Access.AccessType groupAccess = null;
			if (existing != null)
			{
				groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
			}
			addAccess1.setGroupInferred(groupAccess);

		}

		Access addAccess = addAccess1;

		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		setAccess(user, individual, dResource, dProfile, newAccess);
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
			Role individual = new Role(user.getName(), (byte) 4);
			Access existing = getAccess(user, individual, resource, profile);
			Access addAccess1 = getAccess(user, role, resource, profile);
			if (Access.noAccess(addAccess1))
			{
				return false;
			}

			if ((addAccess1.hasSDDAccess()) && (!addAccess1.hasESMAccess()))
			{
				//group inferred
				Access.AccessType groupAccess = null;
				if (existing != null)
				{
					groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
				}
				addAccess1.setGroupInferred(groupAccess);

			}

			Access addAccess = addAccess1;

			Access newAccess = ModelUtil.collateAccess(existing, addAccess);
			setAccess(user, individual, resource, profile, newAccess);
			setAccess(user, role, resource, profile, null);
		}
		return true;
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
			List<Resource> proposedResourcesForGeneric = isOnlyGenericAccess(user, role, genericResource, profile);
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
	
		int confirmedAccessCount = getConfirmedAccessCount(getUserRoleRow(user, role, false));
		if(0 == confirmedAccessCount) 
			removeUserRoleMapEntry(user, role);
		
		return true;
	}
	
	private List<Resource> isOnlyGenericAccess(User user, Role role, Resource genericResource, Profile profile)
	{
		boolean isOnlyGeneric = true;
		List<Resource> proposedResourcesForGeneric = new ArrayList<Resource>();
		List<Resource> profileResources = getProfileResources(profile);
		for (Resource r : profileResources)
		{
			if (r.isProposedResourceForGeneric())
			{
				boolean proposed = false;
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
		if (!profile.isDummy())
		{
			DEBUG.warning(METHOD_NAME, "profile: " + profile + ". Not allowed. Only ungrouped can move to discrete"); //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		}
		Profile dProfile; 
		if (genericResource == null)
		{
			// type 5: discrete profile
			dProfile = new Profile(resource.getName(), resource.getClassType(), (byte) 5);
		}
		else
		{
			dProfile = getDiscreteProfile(genericResource);
			if (dProfile == null)
			{
				dProfile = Profile.createDiscreteProfile(resource);
			} 
		}
		Resource dResource = resource;
		Access existing = getAccess(user, role, dResource, dProfile);
		Access addAccess1 = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess1))
		{
			return false;
		}

		if ((addAccess1.hasSDDAccess()) && (!addAccess1.hasESMAccess()))
		{
			//group inferred
			Access.AccessType groupAccess = null;
			if (existing != null)
			{
				groupAccess = existing.getESMOrGroupAccess(METHOD_NAME);
			}
			addAccess1.setGroupInferred(groupAccess);

		}

		Access addAccess = addAccess1;

		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		setAccess(user, role, dResource, dProfile, newAccess);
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
		Profile dProfile = Profile.createDiscreteProfile(resource);
		Resource dResource = resource;
		Access existing = getAccess(user, role, dResource, dProfile);
		Access addAccess1 = getAccess(user, role, resource, profile);
		if (Access.noAccess(addAccess1))
		{
			return false;
		}

		Access addAccess = addAccess1;
		Access newAccess = ModelUtil.collateAccess(existing, addAccess);
		setAccess(user, role, dResource, dProfile, newAccess);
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
		Integer index = new Integer(resourceProfileIndex);
		for ( int i = 0; i < accessMatrix.size(); i++)
		{
			Map<Integer, Access> row = accessMatrix.get(i);
			if (row != null)
			{
				Access access = row.get(index);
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
	 * @param role name of the role to find
	 * @return Role found, or null if there is none
	 */
	Role getRoleUnfiltered(String role)
	{
		Role retRole = null;
		for (Role next : getRoleList())
		{
			if (next.getName().equals(role))
			{
				retRole = next;
				break;
			}
		}
		return retRole;
	}

}
