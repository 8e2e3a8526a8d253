package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.security.discovery.model.todo.AbstractIssue;
import com.ibm.cics.security.discovery.model.todo.AnalyseTransactionsIssue;
import com.ibm.cics.security.discovery.model.todo.DuplicateMemberListResourcesIssue;
import com.ibm.cics.security.discovery.model.todo.DuplicateRoleAccessesIssue;
import com.ibm.cics.security.discovery.model.todo.DuplicateRoleUsersIssue;
import com.ibm.cics.security.discovery.model.todo.EmptyMemberListIssue;
import com.ibm.cics.security.discovery.model.todo.EmptyRoleIssue;
import com.ibm.cics.security.discovery.model.todo.InvalidRoleNameIssue;
import com.ibm.cics.security.discovery.model.todo.MemberListDenyListIssue;
import com.ibm.cics.security.discovery.model.todo.MemberListUACCIssue;
import com.ibm.cics.security.discovery.model.todo.MemberListUaccMatchingAccessIssue;
import com.ibm.cics.security.discovery.model.todo.ProfileDenyListIssue;
import com.ibm.cics.security.discovery.model.todo.ProfileUACCIssue;
import com.ibm.cics.security.discovery.model.todo.ProfileUaccMatchingAccessIssue;
import com.ibm.cics.security.discovery.model.todo.ResourceDenyListIssue;
import com.ibm.cics.security.discovery.model.todo.ResourceUACCIssue;
import com.ibm.cics.security.discovery.model.todo.ResourceUaccMatchingAccessIssue;
import com.ibm.cics.security.discovery.model.todo.TodoList;
import com.ibm.cics.security.discovery.model.todo.UngroupedResourcesIssue;
import com.ibm.cics.security.discovery.model.todo.UnresolvedUserIssue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * scan the people/roles and people/resources model looking for issues to be raised
 *
 */
public class IssueScanner {
	
	/**
	 * Matches any run of upper-case letters, digits, '#', '@' and '$'. Role names with any other
	 * character, including lower case, raise an InvalidRoleNameIssue.
	 */
	private final static Pattern validRoleNamePattern = Pattern.compile("[A-Z0-9#@\\$]*");		//$NON-NLS-1$ - match ANY number of the chars in the set, including zero

	/**
	 * Issues are found once, in the constructor; later model changes need a new scanner.
	 */
	private final AbstractModel model;
	private final AccessMatrix esmMatrix;
	
	private int unresolvedXTranUserCount = 0;
	private int ungroupedXTranTransactionsCount = 0;
	private User onlyUnresolvedUser = null;
	
	private final List<AbstractIssue> issues = new ArrayList<AbstractIssue>();
	
	private List<Role> roles;
	private List<User> users;
	private List<Profile> profiles;
	private List<Resource> resources;

	private List<Role> rolesNoDuplicates;		//duplicate roles removed from here
	Map<Role, List<Integer>> roleUserIndexMapping;
	private Map<Role, List<Access>> roleAccesses;	//model data is converted to simple lists, for faster scanning
	private Map<Role, List<String>> roleUserNames;		//model data is converted to simple lists, for faster scanning

	private List<Profile> profilesNoDuplicates;
	private Map<Profile, List<Integer>> profileResourceIndexMapping;
	private Map<Profile, List<Access>> profileAccesses;		//model data is converted to simple lists, for faster scanning
	private Map<Profile, List<String>> profileResourceNames;		//model data is converted to simple lists, for faster scanning
	
	/**
	 * Create a new scanner for this model
	 * 
	 * @param model
	 * @param monitor
	 */
	public IssueScanner(AbstractModel model, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.model = model;
		this.esmMatrix = model.getEsmMatrix();
		scanModel(subMonitor.split(80));
		updateModel(subMonitor.split(20));
	}


	private void updateModel(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		TodoList todoList = model.getTodoList();
		todoList.updateIssues(issues, subMonitor);
	}
	
	/**
	 * return the list of issues found in the scan
	 * 
	 * @return
	 */
	public List<AbstractIssue> getIssues() {
		return issues;
	}
	
	private void scanModel(IProgressMonitor monitor) {
		// Ticks sum to 100: 10 for indexes, 20 for each of the four scans, 10 for whole-model
		// issues.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		
		// The index mappings read next come from the matrix, so its maps must be refreshed first.
		esmMatrix.refreshMaps();
		
		initScanningIndexes(subMonitor.split(10));

		//first scan the list of users
		scanUsers(subMonitor.split(20));		//currently does nothing
		
		//next scan the role names and the accesses associated with them
		scanRoles(subMonitor.split(20));
		
		//next scan the lists of resources and their users / lists
		scanResources(subMonitor.split(20));
		
		//finally scan the grouping profiles and their associated resource lists
		scanProfiles(subMonitor.split(20));
		
		//finally look for any overall issues that aren't related to individual elements
		createWholeModelIssues(subMonitor.split(10));
	}


	private void initScanningIndexes(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		//grab the full models, so that we have all the data vectors conveniently on hand
		roles = esmMatrix.getRoles();
		users = esmMatrix.getUsers();
		profiles = esmMatrix.getProfiles();
		resources = esmMatrix.getResources();
		
		//now grab the filtered people / role index mappings
		//note these mappings have NOT had their duplicate role entries removed
		roleUserIndexMapping = esmMatrix.getRoleUserIndexMapping();

		//now create maps / indexes from roles without duplicates to their accesses and users (as these operations are slower)
		rolesNoDuplicates = new ArrayList<Role>(roleUserIndexMapping.keySet());
		roleAccesses = new HashMap<Role, List<Access>>();
		roleUserNames = new HashMap<Role, List<String>>();
		for(Role role : rolesNoDuplicates) {
			roleAccesses.put(role, esmMatrix.getVisibleRoleHeader(role));
			
			//now generate a list of users associated with this role
			List<User> roleUsers = esmMatrix.getRoleUsers(role, false);
			List<String> userNames = null;
			if(roleUsers != null && !roleUsers.isEmpty()) {
				userNames = new ArrayList<String>();
				for(User user : roleUsers) {
					userNames.add(user.getName());
				}
			}
			roleUserNames.put(role, userNames);
		}
		
		//now grab the filtered resource / profile index mappings
		//note these mappings have NOT had their duplicate profile entries removed
		profileResourceIndexMapping = esmMatrix.getProfileResourceIndexMapping();

		//now create maps / indexes from profiles without duplicates to their accesses and resource names (as these operations are slower)
		profilesNoDuplicates = new ArrayList<Profile>(profileResourceIndexMapping.keySet());
		profileAccesses = new HashMap<Profile, List<Access>>();
		profileResourceNames = new HashMap<Profile, List<String>>();
		for(Profile profile : profilesNoDuplicates) {
			profileAccesses.put(profile, esmMatrix.getProfileColumn(profile));

			//now generate a list of resources associated with this profile
			List<Resource> profileResources = esmMatrix.getProfileResources(profile);
			List<String> resourceNames = null;
			if(profileResources != null && !profileResources.isEmpty()) {
				resourceNames = new ArrayList<String>();
				for(Resource resource : profileResources) {
					resourceNames.add(resource.getName());
				}
			}
			profileResourceNames.put(profile, resourceNames);
		}
		
		subMonitor.done();
	}

	private void scanUsers(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		subMonitor.done();
	}

	private void scanRoles(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		
		SubMonitor loopScanSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, rolesNoDuplicates.size());
		for(int i = 0; i < rolesNoDuplicates.size(); i++) {
			Role role = rolesNoDuplicates.get(i);
			
			List<Integer> userIndexes = roleUserIndexMapping.get(role);
			if(role.isDummy()) {
				//this is the dummy users to groups entry, check for unresolved userIds...
				//if only one user is attached to this dummy entry, is it UNKNOWN, or is it an unresolved userId
				List<Integer> unresolvedXTranUserIndexes = ModelUtil.findUsersWithResourceAccess(model, userIndexes, "XTRAN"); //$NON-NLS-1$
				unresolvedXTranUserCount = unresolvedXTranUserIndexes.size();
				
				//if there is exactly one unresolved userId, check to see its not the UNKNOWN user
				if(unresolvedXTranUserCount == 1) {
					// One entry that is the dummy padding user means no real unresolved user, so
					// the count is reset to 0 rather than reported.
					User user = users.get(unresolvedXTranUserIndexes.get(0));
					if(user.isDummy()) {
						unresolvedXTranUserCount = 0;	//the dummy user is not an unresolved userId
					}
					else {
						onlyUnresolvedUser = user;
					}
				}
			}
			else {
				//check for an invalid access-list name
				String roleName = role.getName();
				if(!validRoleNamePattern.matcher(roleName).matches()) {
					//this name contains an invalid character, raise an issue
					issues.add(new InvalidRoleNameIssue(model, role));
				}
				
				//check for role with no users defined
				User user = users.get(userIndexes.get(0));
				if(user.isDummy()) {
					//no users are actually attached to this role, raise an issue
					issues.add(new EmptyRoleIssue(model, role));
				}
				
				//now scan for other roles with the same accesses or the same users
				scanForDuplicateRoles(i);
			}
			
			ModelUtil.incrementMonitorTick(loopScanSubMonitor);
		}
	}

	
	private void scanResources(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		//scan the resources list
		SubMonitor loopScanSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, resources.size());
		for(int i = 0; i < resources.size(); i++) {
			Resource resource = resources.get(i);
			// Assumes profiles and resources are parallel lists, with profiles.get(i) being the
			// profile that owns resources.get(i).
			Profile profile = profiles.get(i);
			
			if(profile.isDummy() && "XTRAN".equals(profile.getClassType())) { //$NON-NLS-1$
				ungroupedXTranTransactionsCount++;
			}
			
			//scan the single lists for entries with UACC and deny access
			scanForUACCResources(i, resource);
			
			ModelUtil.incrementMonitorTick(loopScanSubMonitor);
		}
	}


	private void scanProfiles(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		//scan the profiles list
		SubMonitor loopScanSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, profilesNoDuplicates.size());
		for(int i = 0; i < profilesNoDuplicates.size(); i++) {
			Profile profile = profilesNoDuplicates.get(i);
			
			List<Integer> resourceIndexes = profileResourceIndexMapping.get(profile);
			
			if(profile.isDummy() && "XTRAN".equals(profile.getClassType())) { //$NON-NLS-1$
				// Overwrites any count gathered in scanResources with the size of the dummy XTRAN
				// profile's resource list.
				ungroupedXTranTransactionsCount = resourceIndexes.size();
				if(ungroupedXTranTransactionsCount == 1) {
					Resource resource = resources.get(resourceIndexes.get(0));
					if(resource.isDummy()) {
						ungroupedXTranTransactionsCount = 0;		//this dummy resource is being used to pad the empty dummy XTRAN member list
					}
				}
			}
			else {
				//scan the single lists for entries with UACC and deny access
				scanForUACCProfiles(i, profile);
				
				//if this is not a generic profile, then check for an empty list
				if(!profile.isGeneric()) {
					// Non-generic profiles are expected to be padded with one dummy resource when
					// empty, so index 0 exists for them.
					Resource resource = resources.get(resourceIndexes.get(0));
					if(resource.isDummy()) {
						//no resources are actually attached to this list, raise an issue
						issues.add(new EmptyMemberListIssue(model, profile));
					}
				}
				
				scanForDuplicateProfileResources(i);
			}
			
			ModelUtil.incrementMonitorTick(loopScanSubMonitor);
		}
	}

	
	/**
	 * Compares only with later roles, so each pair is reported once, with the earlier role first.
	 * Dummy and individual roles are never compared.
	 */
	private void scanForDuplicateRoles(int currentIndex) {
		//get the current role
		Role currentRole = rolesNoDuplicates.get(currentIndex);
		
		if(currentRole.isDummy()) {
			return;
		}
		else if(currentRole.isIndividual()) {
			return;
		}
		else {
			//cache the data for the current role
			boolean compareAccesses = false;
			boolean compareUsers = false;
			List<Access> currentRoleAccess = roleAccesses.get(currentRole);
			if(currentRoleAccess != null && !Access.noESMAccess(currentRoleAccess)) {
				//the role provides some ESM access
				compareAccesses = true;
			}
			Collection<String> currentRoleUserNames = roleUserNames.get(currentRole);
			if(currentRoleUserNames != null && !currentRoleUserNames.isEmpty()) {
				//the role is assinged to some users
				compareUsers = true;
			}
			// Nothing to match on if the role grants no ESM access and has no users.
			if(!compareAccesses && !compareUsers) {
				return;
			}
			
			//for each following role
			for(int i = currentIndex + 1; i < rolesNoDuplicates.size(); i++) {
				//get the next role
				Role otherRole = rolesNoDuplicates.get(i);
				
				if(otherRole.isDummy()) {
					continue;
				}
				else if(otherRole.isIndividual()) {
					continue;
				}
				else {
					if(compareAccesses) {
						//get the data for the other role
						List<Access> otherRoleAccess = roleAccesses.get(otherRole);
						if(otherRoleAccess != null) {
							if(ModelUtil.compareAccessRowsESM(currentRoleAccess, otherRoleAccess)) {
								issues.add(new DuplicateRoleAccessesIssue(model, currentRole, otherRole));
							}
						}
					}
					
					if(compareUsers) {
						//get the data for the other role
						Collection<String> otherRoleUserNames = roleUserNames.get(otherRole);
						if(otherRoleUserNames != null && !otherRoleUserNames.isEmpty()) {
							// The lists are treated as the same users when they have equal size
							// and one contains all of the other. Order is ignored.
							if(currentRoleUserNames.size() == otherRoleUserNames.size()) {
								if(currentRoleUserNames.containsAll(otherRoleUserNames)) {
									issues.add(new DuplicateRoleUsersIssue(model, currentRole, otherRole));
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Same forward-only pairing as scanForDuplicateRoles. Dummy and discrete profiles, and
	 * profiles without resources, are skipped.
	 */
	private void scanForDuplicateProfileResources(int currentIndex) {
		//get the current profile
		Profile currentProfile = profilesNoDuplicates.get(currentIndex);
		
		if(currentProfile.isDummy()) {
			return;
		}
		else if(currentProfile.isDiscrete()) {
			return;
		}
		else {
			//cache the data for the current profile
			Collection<String> currentProfileResourceNames = profileResourceNames.get(currentProfile);
			if(currentProfileResourceNames == null || currentProfileResourceNames.isEmpty()) {
				//the profile doesn't have any resource, so skip it
				return;
			}
			
			//for each following profile
			for(int i = currentIndex + 1; i < profilesNoDuplicates.size(); i++) {
				//get the next profile
				Profile otherProfile = profilesNoDuplicates.get(i);
				
				if(otherProfile.isDummy()) {
					continue;
				}
				else if(otherProfile.isDiscrete()) {
					continue;
				}
				else {
					//get the data for the other profile
					Collection<String> otherProfileResourceNames = profileResourceNames.get(otherProfile);
					if(otherProfileResourceNames != null && !otherProfileResourceNames.isEmpty()) {
						if(currentProfileResourceNames.size() == otherProfileResourceNames.size()) {
							if(currentProfileResourceNames.containsAll(otherProfileResourceNames)) {
								issues.add(new DuplicateMemberListResourcesIssue(model, currentProfile, otherProfile));
							}
						}
					}
				}
			}
		}
	}
	
	private void scanForUACCProfiles(int profileIndex, Profile profile) {
		//UACC greater than NONE, issues are: UACC, DENYLIST if applicable, and UACC matches specific access if applicable
		if(profile.hasUACC()) {
			boolean isGenericProfile = Profile.isGenericName(profile.getName());

			//raise a Profile or Member List UACC issue 
			if(isGenericProfile) {
				issues.add(new ProfileUACCIssue(model, profile));
			}
			else {
				issues.add(new MemberListUACCIssue(model, profile));
			}
			
			if(profile.isWarningDenyList()) {
				//possibly some users who want access have their userids on the DENY list
				//issues related to this kind of problem:
				  //who is on DENYLIST?
				if(isGenericProfile) {
					issues.add(new ProfileDenyListIssue(model, profile));
				}
				else {
					issues.add(new MemberListDenyListIssue(model, profile));
				}
			}
			
			if(profile.isWarningUACCMatchesSpecificAccess()) {
				//issues related to matching UACC access types:
				  //access should be scrutinized:
				  //  "Profile is granting UACCLevel access which is the same as other authorization provisions."
				Access.AccessType accessType = profile.getUACC();
				if(isGenericProfile) {
					issues.add(new ProfileUaccMatchingAccessIssue(model, profile, accessType));
					}
					else {
					issues.add(new MemberListUaccMatchingAccessIssue(model, profile, accessType));
				}
			}
		}
	}
	
	private void scanForUACCResources(int resourceIndex, Resource resource) {
		//UACC greater than NONE, 
		if(resource.hasUACC()) {
			Profile profile = profiles.get(resourceIndex);
			
			//raise a Resource UACC issue 
			issues.add(new ResourceUACCIssue(model, profile, resource));
			
		  if(resource.isWarningDenyList()) {
		    //possibly some users who want access have their userids on the DENY list
		    //issues related to this kind of problem:
			    //who is on DENYLIST?
			    issues.add(new ResourceDenyListIssue(model, profile, resource));
			  }
		  
			if(resource.isWarningUACCMatchesSpecificAccess()) {
		    //issues related to matching UACC access types:
			    //access should be scrutinized:
			    //  "Resource is granting UACCLevel access which is the same as other authorization provisions."
					Access.AccessType accessType = resource.getUACC();
					issues.add(new ResourceUaccMatchingAccessIssue(model, profile, resource, accessType));
			  }
		}	  
	}
	
	private void createWholeModelIssues(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		
		// Needs the counts set by scanRoles and scanProfiles, so this runs last. Two or more
		// unresolved users give one summary issue; otherwise each case gets its own issue.
		if(unresolvedXTranUserCount >= 2) {
			issues.add(new AnalyseTransactionsIssue(model, unresolvedXTranUserCount, ungroupedXTranTransactionsCount));
		}
		else {
 			if(onlyUnresolvedUser != null) {
				issues.add(new UnresolvedUserIssue(model, onlyUnresolvedUser));
			}
			if(ungroupedXTranTransactionsCount > 0) {
				issues.add(new UngroupedResourcesIssue(model, ungroupedXTranTransactionsCount));
			}
		}
		
		subMonitor.done();
	}
}
