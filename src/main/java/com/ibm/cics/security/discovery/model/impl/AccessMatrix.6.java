package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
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

    // index in the AccessList array to User/Role/Resource/Profile
    private final List<User> users;
    private final List<Role> roles;

    private final List<Resource> resources;
    private final List<Profile> profiles;

    private final List<Map<Integer, Access>> accessMatrix;

    private final Map<Role, List<Integer>> roleUserIndexes;

    /**
     * Remove all columns from the matrix that contain only no access that
     * have corresponding no access entries in resources table
     */
    private void removeEmptyColumns() {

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

            for (final Integer integer : row.keySet()) {

                final int key = integer.intValue();
                final Access access = row.get(key);

                if (access.hasESMAccess() || access.hasSDDAccess()) {
                    emptyColumn[key] = false;
                }
            }
        }

        for (int i = resources.size() - 1; i >= 0; i--) {

            if (emptyColumn[i]) {
                final Profile profile = profiles.get(i);
                if (!profile.isDummy()) {
                    deletedProfiles.add(profile);
                }
            }
        }

        for (int i = resources.size() - 1; i >= 0; i--) {
            if (emptyColumn[i]) {
                removeColumn(i);
            }
        }

        // Re-add removed profiles that are no longer present in the matrix
        for (final Profile profile : deletedProfiles) {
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

        boolean isSDDInferred = false;
        // Get the role profile access for the input profile
        Access roleProfileAccess = getAccess(role, profile, true);
        if (roleProfileAccess != null && roleProfileAccess.hasSDDAccess()) {
            if (!roleProfileAccess.hasESMAccess())
                isSDDInferred = true;
            roleProfileAccess.unSetSDDAccess();
        }

        // Loop through the users in the role and process access
        final List<Integer> roleUserIndexes = getRoleUserIndexesFast(role);
        if (roleUserIndexes != null) {
            for (final Integer userIndex : roleUserIndexes) {
                final User user = users.get(userIndex);

                if (user.isDummy())
                    continue;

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
        final String METHOD_NAME = "processRoleProfileAccess"; //$NON-NLS-1$
        boolean hasHigherSDD = false;

        final List<Resource> profileResources = getProfileResources(profile);

        for (final Resource resource : profileResources) {

            if (resource.isDummy())
                continue;

            // For dummy profiles use the role/resource access
            if (profile.isDummy()) {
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

                if (!Access.noAccess(unresolvedUngroupedAccess) && unresolvedUngroupedAccess.hasSDDAccess()
                        && !roleProfileAccess.isHigherThan(unresolvedUngroupedAccess)) {
                    hasHigherSDD = true;
                }

            }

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

        final List<Access> resourceColumn = getResourceProfileColumn(resourceToRemove, profile, false);

        final SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 60, resourcesToAdd.size());
        
        for (final Resource resource : resourcesToAdd) {
            addResource(resource, profile);
            setResourceProfileColumnAccess(profile, resource, resourceColumn);
            ModelUtil.incrementMonitorTick(loopSubMonitor);
        }
        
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

        removeResourceProfileMapEntry(resource, profile, subMonitor.split(40));

        if (!profiles.contains(profile) && !profile.isDiscrete()) {
            addProfile(profile);
        }
    }

    public void moveToUnresolved(final User user, final Role role, final boolean refreshMaps,
            final IProgressMonitor monitor) {
        final String METHOD_NAME = "moveToUnresolved"; //$NON-NLS-1$
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        
        // Loop through all the role/resource connections
        
        final SubMonitor moveSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, resources.size());
        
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
                currentRole = new Role(user.getName(), (byte) 4);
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

        Role newRole = new Role(String.format("g%03d", Integer.valueOf(baseGeneratedRole++)), (byte) 2); //$NON-NLS-1$
        while (roleList.contains(newRole)) {
            newRole = new Role(String.format("g%03d", Integer.valueOf(baseGeneratedRole++)), (byte) 2); //$NON-NLS-1$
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

                    if (ModelUtil.matchingUserLists(getRoleUsers(role), getRoleUsers(nRole))) {
                        renameRole(nRole, role + "+a", nullMonitor); //$NON-NLS-1$
                        // Set generated name to flag that this is a combined role
                        nRole.setGeneratedName();
                    }
                }
            }
        }
    }

}
