package com.ibm.cics.security.discovery.model.yaml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a type of Access List in the snakeyaml format.
 * Note that an Access List can contain groups and users.
 */
public class YamlAccess {
	
	/** This contains the access level of this Access List */
	public String access;

	/** This contains all the groups contained in this Access List */
	public List<String> groups;

	/** This contains all the individual users contained in this Access List */
	public List<String> users;
	
	/** Constructor 
	 * @param access - the access level
	 */
	public YamlAccess(String access) {
		// Only this constructor creates the lists. With the no-arg constructor they stay null
		// unless the YAML sets them.
		this.access = access;
		this.groups = new ArrayList<>();
		this.users = new ArrayList<>();
	}

	/** Constructor 
	 */
	public YamlAccess() {}
	
	/** Method to return the access level as a String 
	 * @return access */
	public String getAccessLevel() {
		return access;
	}
	
	/** Method to return all groupIDs in the Access list 
	 * @return groups */
	public List<String> getGroupsInAccessList() {
		// A null list gives a new empty list that is not stored, so additions to it are lost.
		// Otherwise the live list is returned.
		return groups != null ? groups : new ArrayList<>();
	}

	/** Method to return all individual users in the Access list
	 * @return users */
	public List<String> getUsersInAccessList() {
		return users != null ? users : new ArrayList<>();
	}
}
