package com.ibm.cics.security.discovery.model.yaml;

/**
 * This class represents a type of User in the snakeyaml format.
 */
public class YamlUser {

	/** This is the ID of the user */
	public String user;
	
	/** this is the name of the user */
	public String username = "";
	
	
	/** No-arg constructor required by SnakeYaml. */
	public YamlUser() {
	}
	
	/** Constructor 
	 * @param user
	 * @param username
	 */
	public YamlUser(String user, String username) {
		this.user = user;
		// A null username overrides the empty default; the no-arg constructor keeps "" when the
		// key is absent.
		this.username = username;
	}
	
	/** Method to return user ID 
	 * @return user */
	public String getUser() {
		return user;
	}

	/**  Method to return username 
	 * @return username */
	public String getUsername() {
		return username;
	}
	
}
