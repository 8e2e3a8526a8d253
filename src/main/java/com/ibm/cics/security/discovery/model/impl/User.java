/*
 * Models a user with an optional ESM user name and four access flags: principal, session and
 * region, plus default. Each flag starts false and can only be turned on by its setter, never
 * cleared.
 */
package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.security.discovery.model.yaml.YamlUser;

public class User extends AbstractModelObject implements RoleOrUser {
    
    static final String COPYRIGHT = "Copyright IBM Corp. 2023, 2025.";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared placeholder made by the private no-argument constructor, so its flags are false and
	 * its ESM user name is null.
	 */
	public static final User DUMMY_USER = new User(); //A placeholder user instance

    private String userNameFromESM;
    private boolean principalAccess = false;
    private boolean sessionAccess = false;
    private boolean regionAccess = false;
    private boolean defaultAccess = false;

  /**
   * Create an instance of a User object.
   *
   * @param name The name of the user
   */
  public User(String name) {
    super(name);
  }

  /**
   * Only the name comes from the YAML record; the ESM user name and flags keep their defaults.
   */
  public User(YamlUser user) {
    super(user.getUser());
  }
  
  /**
   * Construct a 'dummy' version of the user.
   */
  private User() {
    super();
  }
  
  /**
   * Copies the base state through the superclass, then every field here, so the copy keeps the
   * original's flags.
   */
  public User(User other) {
    super(other);
    userNameFromESM = other.userNameFromESM;
    principalAccess = other.principalAccess;
    sessionAccess = other.sessionAccess;
    regionAccess = other.regionAccess;
    defaultAccess = other.defaultAccess;
  }
  
  public String getUserNameFromESM() {
    return userNameFromESM;
  }
  
  public void setUserNameFromESM(String userNameFromESM) {
    this.userNameFromESM = userNameFromESM;
  }

  public boolean isPrincipal() {
    return principalAccess;
  }

  public boolean isSession() {
    return sessionAccess;
  }

  public boolean isRegion() {
    return regionAccess;
  }

  public boolean isDefault() {
    return defaultAccess;
  }

  public void setPrincipal() {
    this.principalAccess = true;
  }

  public void setSession() {
    this.sessionAccess = true;
  }

  public void setRegion() {
    this.regionAccess = true;
  }

  public void setDefault() {
    this.defaultAccess = true;
  }
 
}
