/*
 * Holds export choices as plain fields with getters and setters and no checks. The fields are a
 * filtered flag, whether to include unresolved and ungrouped items, an application filter string,
 * and lists of roles, memberlists and resource types.
 */
package com.ibm.cics.security.discovery.model.impl;

import java.util.List;

public class ExportFilter {
    /**
     * Starts false. The other fields start null or false until they are set, so readers must allow
     * for null lists and a null filter.
     */
    private boolean isFiltered = false;
    private boolean includeUnresUngrouped;
    private String applicationFilter;
    private List<RoleOrUser> roles;
    private List<ProfileOrResource> memberlists;
    private List<String> resourceTypes;

    public boolean isFiltered() {
        return this.isFiltered;
    }

    public void setFiltered(boolean filtered) {
        this.isFiltered = filtered;
    }

    /**
     * Keeps the caller's list itself, not a copy; setRoles and setMemberlists do the same.
     */
    public void setResourceTypes(List<String> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    public void setIncludeUnresolvedUngrouped(boolean include) {
        this.includeUnresUngrouped = include;
    }

    public boolean getIncludeUnresolvedUngrouped() {
        return this.includeUnresUngrouped;
    }

    public List<String> getResourceTypes() {
        return this.resourceTypes;
    }

    public String getApplicationFilter() {
        return applicationFilter;
    }

    public List<RoleOrUser> getRoles() {
        return roles;
    }

    public List<ProfileOrResource> getMemberlists() {
        return memberlists;
    }

    public void setApplicationFilter(String applicationFilter) {
        this.applicationFilter = applicationFilter;
    }

    public void setRoles(List<RoleOrUser> roles) {
        this.roles = roles;
    }

    public void setMemberlists(List<ProfileOrResource> memberlists) {
        this.memberlists = memberlists;
    }

}
