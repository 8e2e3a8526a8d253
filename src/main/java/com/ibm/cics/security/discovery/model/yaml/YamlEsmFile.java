package com.ibm.cics.security.discovery.model.yaml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the whole snakeyaml file and contains a collection of
 * all elements contained in the ESM.
 * 
 * An instance of a YamlEsmFile has a YamlGroup list, YamlUser list,
 * YamlClass list and a secprfx - which is the security prefix string (may be
 * an empty string).
 *
 */
public class YamlEsmFile {

	/**
	 * Field names are the literal YAML keys, hence the underscores. Renaming a field changes the
	 * file format.
	 */
	public List<Map<String,String>> file_created;
	public List<YamlGroup> group_list;
	public List<YamlApplication> application;
	public List<YamlUser> user_list;
	public List<YamlClass> classes;
	/**
	 * Stays 0 when the file has no version key.
	 */
	public int version;
	/**
	 * The empty default stays when the key is absent. A key given with a null value would replace
	 * it with null.
	 */
	public String secprfx = "";
	
	
	/** Constructor. Note that secprfx is empty when not specified */
	public YamlEsmFile() {
		// classes and file_created are not preset and stay null until loaded; their getters return
		// new empty lists.
		this.group_list = new ArrayList<>();
		this.user_list = new ArrayList<>();
		this.application = new ArrayList<>();
	}

	/** Method to return the version 
	 * @return version */
	public int getVersion() {
		return version;
	}

	/** Method to return the Security Prefix (empty if not set) 
	 * @return secprfx */
	public String getSecPrefix() {
		return secprfx;
	}
	
	/** Method to return the file metadata (or "file_created") as an Object
	 * @return list of key-value maps (one map per line) */
	public List<Map<String,String>> getFileMetadata() {
		if (file_created == null) {
			return new ArrayList<>();
		}
		return file_created;
	}
		
	
	/** Method to return Application info as an Object 
	 * @return application */
	public List<YamlApplication> getApplication() {
		if (application == null) {
			return new ArrayList<>();
		}
		return application;
	}
		
	/** Method to return all groups in this ESM file 
	 * @return group_list */
	public List<YamlGroup> getGroupList() {
		if (group_list == null) {
			return new ArrayList<>();
		}
		return group_list;
	}

	/** Method to return all users in this ESM file 
	 * @return user_list*/
	public List<YamlUser> getUserList() {
		if (user_list == null) {
			return new ArrayList<>();
		}
		return user_list;
	}

	/** Method to return all RACF classes in this ESM file 
	 * @return classes */
	public List<YamlClass> getRacfClasses() {
		if (classes == null) {
			return new ArrayList<>();
		}
		return classes;
	}

	/** Method to return groups referencing a given user 
	 * @param user username of user 
	 * @return groupsByUser - list of user's groups */
	public List<YamlGroup> getGroupsByUser(String user) {
		List<YamlGroup> groupsByUser = new ArrayList<>();
		if (this.getGroupList() == null) {
			return groupsByUser;
		}
		for (YamlGroup group : this.getGroupList()) {
			// The match uses List.contains, so the user ID must be equal to an entry exactly.
			if (group.getUsersInGroup().contains(user)) {
				groupsByUser.add(group);
			}
		}
		return groupsByUser;
	}
}
