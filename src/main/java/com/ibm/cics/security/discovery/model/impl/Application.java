/*
 * Gathers the resources, profiles and roles that make up one application. The constructor keeps
 * the origins and selected transaction memberlists lists that are passed in, or uses new empty
 * lists when given null. The other collections start empty and are filled by the set methods; each
 * set method clears its collection first and leaves it empty on null. Getters return the live
 * collections, so a caller's changes alter the application. The copy constructor builds new
 * collections and copies each element with its copy constructor.
 */
package com.ibm.cics.security.discovery.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Application extends AbstractModelObject {

	static final String COPYRIGHT = "Copyright Example Vendor 2024, 2025."; //$NON-NLS-1$ //$NON-NLS-2$

	private static final long serialVersionUID = 1L;
	private final List<Resource> origins; // tranids in imported CICS application, not necessarily resolved into
											// selectedApplicationTransactions
	private final List<Profile> selectedTransactionMemberlists; // TRANIDMBR resources which have been selected by the
																// user
	private final List<Resource> applicationTransactions;
	private final List<Resource> applicationResources;
	private final List<Resource> selectedApplicationTransactions;
	private final Set<Profile> allTransactionMemberlists;
	private final Set<Profile> resourceMemberlists;
	private final Set<Role> applicationRoles;

	public Application(String name, List<Resource> origins, List<Profile> selectedMemberlists) {
		super(name);
		// The caller's list is kept rather than copied, so later changes to it by either side are
		// shared.
		this.origins = origins == null ? new ArrayList<>() : origins;
		this.selectedTransactionMemberlists = selectedMemberlists == null ? new ArrayList<>() : selectedMemberlists;
		this.applicationTransactions = new ArrayList<>();
		this.applicationResources = new ArrayList<>();
		this.selectedApplicationTransactions = new ArrayList<>();
		this.allTransactionMemberlists = new HashSet<>();
		this.resourceMemberlists = new HashSet<>();
		this.applicationRoles = new HashSet<>();
	}

	/**
	 * No collection is shared with other, and every element in the new collections is a new object
	 * built from the matching element of other.
	 */
	public Application(Application other) {
		super(other);
		this.origins = new ArrayList<>();
		for (Resource r : other.origins) {
			this.origins.add(new Resource(r));
		}
		this.selectedTransactionMemberlists = new ArrayList<>();
		for (Profile p : other.selectedTransactionMemberlists) {
			this.selectedTransactionMemberlists.add(new Profile(p));
		}
		this.applicationTransactions = new ArrayList<>();
		for (Resource r : other.applicationTransactions) {
			this.applicationTransactions.add(new Resource(r));
		}
		this.applicationResources = new ArrayList<>();
		for (Resource r: other.applicationResources) {
			this.applicationResources.add(new Resource(r));
		}
		this.selectedApplicationTransactions = new ArrayList<>();
		for (Resource r : other.selectedApplicationTransactions) {
			this.selectedApplicationTransactions.add(new Resource(r));
		}
		this.allTransactionMemberlists = new HashSet<>();
		for (Profile p : other.allTransactionMemberlists) {
			this.allTransactionMemberlists.add(new Profile(p));
		}
		this.resourceMemberlists = new HashSet<>();
		for (Profile p : other.resourceMemberlists) {
			this.resourceMemberlists.add(new Profile(p));
		}
		this.applicationRoles = new HashSet<>();
		for (Role role : other.applicationRoles) {
			this.applicationRoles.add(new Role(role));
		}
	}

	public List<Resource> getOrigins() {
		return origins;
	}

	public List<Profile> getSelectedTransactionMemberlists() {
		return selectedTransactionMemberlists;	
	}
	
	
	/**
	 * "XTRAN" returns the selected transaction memberlists list itself. "ALL" returns a new list
	 * with the selected transaction memberlists first and then all resource memberlists, so a
	 * profile found in both appears twice. Any other value returns a new set of only those
	 * resource memberlists whose class type matches.
	 */
	public Collection<Profile> getMemberListsForClassType(String activeClassType) { 
		Collection<Profile> appProfiles;
		
		if ("XTRAN".equals(activeClassType)) { //$NON-NLS-1$
			appProfiles = getSelectedTransactionMemberlists();
		} else if ("ALL".equals(activeClassType)) { //$NON-NLS-1$
			Collection<Profile> txnProfiles = getSelectedTransactionMemberlists();
			Collection<Profile> allResourceProfiles = getResourceMemberlists();
			appProfiles = new ArrayList<>();
			appProfiles.addAll(txnProfiles);
			appProfiles.addAll(allResourceProfiles);
		} else {
			Set<Profile> allResourceProfiles = getResourceMemberlists();
			appProfiles = filterMemberlistList(allResourceProfiles, activeClassType);
		}
		
		return appProfiles; 
	}
	
	
	private Collection<Profile> filterMemberlistList(Collection<Profile> memberlists, String activeClassType) {
		Set<Profile> filteredMemberlists = new HashSet<>();
		
		if ("ALL".equals(activeClassType)) { //$NON-NLS-1$
			// Not filtering here so return
			filteredMemberlists.addAll(memberlists);
			return filteredMemberlists;
		}
		
		// classType is set, so filter
		for (Profile memberlist : memberlists) {
			// A memberlist is kept only when its class type equals activeClassType; the result is
			// a HashSet, so input order is lost.
			if (memberlist.getClassType().equals(activeClassType)) {
				filteredMemberlists.add(memberlist);
			}
		}
		return filteredMemberlists;
	}

	public void addOrigin(Resource transaction) {
		origins.add(transaction);
	}

	/**
	 * Clears first, so null leaves origins empty; the same list object is kept, so lists obtained
	 * earlier from getOrigins see the change.
	 */
	public void replaceOrigins(List<Resource> newOrigins) {
		origins.clear();
		if (newOrigins != null) {
			origins.addAll(newOrigins);
		}
	}

	public void addSelectedTransactionMemberList(Profile profile) {
		selectedTransactionMemberlists.add(profile);
	}
	
	public void removeSelectedTransactionMemberList(Profile memberlist) {
		selectedTransactionMemberlists.remove(memberlist);
	}
	
	public void setSelectedTransactionMemberlists(List<Profile> newMemberlists) {
		selectedTransactionMemberlists.clear();
		if (newMemberlists != null) {
			selectedTransactionMemberlists.addAll(newMemberlists);
		}
	}

	/**
	 * Drops every selected memberlist that is not in allTransactionMemberlists, using the
	 * profiles' equals. Call it after setAllTransactionMemberlists so the selection stays a subset
	 * of that set.
	 */
	public void updateSelectedTransactionMemberlists() {
		selectedTransactionMemberlists.retainAll(allTransactionMemberlists);
	}
	
	/**
	 * Copies the elements into the existing set rather than keeping the argument, so later changes
	 * to the argument are not seen; the other set methods below follow the same pattern.
	 */
	public void setAllTransactionMemberlists(Set<Profile> set) { 
		allTransactionMemberlists.clear();
		if (set == null) {
			return;
		}
		allTransactionMemberlists.addAll(set);
	}
	
	public void setResourceMemberlists(Set<Profile> set) {
		resourceMemberlists.clear();
		if (set == null) {
			return;
		}
		resourceMemberlists.addAll(set);
	}

	/**
	 * The list order follows the iteration order of the set that is passed in.
	 */
	public void setApplicationTransactions(Set<Resource> set) {
		applicationTransactions.clear();
		if (set == null) {
			return;
		}
		applicationTransactions.addAll(set);
	}
	
	public void setApplicationResources(Set<Resource> resources) {
		applicationResources.clear();
		if (resources == null) {
			return;
		}
		applicationResources.addAll(resources);
	}

	public void setSelectedApplicationTransactions(Set<Resource> set) {
		this.selectedApplicationTransactions.clear();
		if (set == null) {
			return;
		}
		this.selectedApplicationTransactions.addAll(set);
	}

	public void setApplicationRoles(Set<Role> roles) {
		this.applicationRoles.clear();
		if (roles == null) {
			return;
		}
		this.applicationRoles.addAll(roles);
	}

	public List<Resource> getApplicationTransactions() {
		return applicationTransactions;
	}
	
	public List<Resource> getApplicationResources() {
		return applicationResources;
	}

	public List<Resource> getSelectedApplicationTransactions() {
		return selectedApplicationTransactions;
	}

	public Set<Profile> getAllTransactionMemberlists() {
		return allTransactionMemberlists;
	}
	
	/**
	 * Builds a new set on each call, so a profile that is in both sources appears once, and
	 * changing the result does not touch the application.
	 */
	public Set<Profile> getApplicationMemberlists() {
		Set<Profile> applicationMemberlists = new HashSet<>();
		applicationMemberlists.addAll(getSelectedTransactionMemberlists());
		applicationMemberlists.addAll(getResourceMemberlists());
		return applicationMemberlists;
	}

	public Set<Profile> getResourceMemberlists() {
		return resourceMemberlists;
	}

	public Set<Role> getApplicationRoles() {
		return applicationRoles;
	}

	/**
	 * Changes the name that equals, hashCode and compareTo use. An application held in a
	 * hash-based collection must be removed before renaming and added back afterwards, or lookups
	 * will miss it.
	 */
	public void rename(String newName) {
		this.name = newName;
	}

	/**
	 * Replaces oldProfile with newProfile in each memberlist collection that holds it. In the
	 * selected list the new profile goes to the end, not to the old position, and only the first
	 * occurrence is removed.
	 */
	public void updateRenamedMemberlist(Profile oldProfile, Profile newProfile) {
		if (selectedTransactionMemberlists.contains(oldProfile)) {
			selectedTransactionMemberlists.remove(oldProfile);
			selectedTransactionMemberlists.add(newProfile);
		}
		if (allTransactionMemberlists.contains(oldProfile)) {
			allTransactionMemberlists.remove(oldProfile);
			allTransactionMemberlists.add(newProfile);
		}
		if (resourceMemberlists.contains(oldProfile)) {
			resourceMemberlists.remove(oldProfile);
			resourceMemberlists.add(newProfile);
		}
	}
	
	
	
}
