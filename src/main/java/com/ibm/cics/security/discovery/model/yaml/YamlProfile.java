package com.ibm.cics.security.discovery.model.yaml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a type of Profile in the snakeyaml format.
 * Note that a Profile can contain Access Lists.
 */
public class YamlProfile {

	/** This is the name of the profile */
	public String name;
	
	/** This can contain the universal_access of this profile if it has one */
	public String universal_access;
	
	/** This contains all the members of this profile */
	public List<String> members;

	/** This contains all the access_list items of this profile */
	public List<YamlAccess> access_lists;
	
	
	/** No-arg constructor required by SnakeYaml. */
	public YamlProfile() {}
	
	/** Constructor 
	 * @param name - name of Profile
	 */
	public YamlProfile(String name) {
		this.name = name;
		this.members = new ArrayList<>();
		this.access_lists = new ArrayList<>();
	}
	
	/** Method to return the profile name 
	 * @return name */
	public String getName() {
		return name;
	}

	/** Method to return the profile's universal_access string 
	 * @return universal_access */
	public String getUniversalAccess() {
		// Null when the profile has no universal_access entry.
		return universal_access;
	}

	/** Method to return the profile members 
	 * @return members */
	public List<String> getMembersInProfile() {
		// Unlike the other getters, this stores the new list, so members added through the
		// returned list are kept.
		if (members==null) {
			members = new ArrayList<String>();
		}
		return members;
	}

	/** Method to return the access_lists items as an Object 
	 * @return access_lists */
	public List<YamlAccess> getAccessListsInProfile() {
		// The new empty list is not stored, so access lists added to it are lost.
		if (access_lists == null) {
			return new ArrayList<>();
		}
		return access_lists;
	}

	
}
