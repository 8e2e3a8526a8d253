package com.ibm.cics.security.discovery.model.yaml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a type of Group (a group_list entry) in the snakeyaml format.
 */
public class YamlGroup {

	/** This is the name of the group */
	public String name;

	/** This contains the IDs of the users in the group */
	public List<String> users;


	/** No-arg constructor required by SnakeYaml. */
	public YamlGroup() {
	}

	/** Constructor 
	 * @param name - name of Group
	 */
	public YamlGroup(String name) {
		this.name = name;
		this.users = new ArrayList<>();
	}

	/** Method to return the group name 
	 * @return name */
	public String getName() {
		return name;
	}

	/** Method to return the users in the group 
	 * @return users */
	public List<String> getUsersInGroup() {
		if (users == null) {
			return new ArrayList<>();
		}
		return users;
	}
}
