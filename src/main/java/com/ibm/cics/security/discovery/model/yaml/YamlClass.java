package com.ibm.cics.security.discovery.model.yaml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a type of RACF class in the snakeyaml format that is
 * present in all ESM and all capture formats.
 */
public class YamlClass {

	/** The classType of this class */
	public String yamlClass;

	/** The name of this class (e.g. 'GCICSTRN' on RACF) */
	public String name;

	/** This contains all the profiles belonging to this class */
	public List<YamlProfile> profiles;

	
	/** No-arg constructor required by SnakeYaml. */
	public YamlClass() {
	}

	/**
	 * Constructor for a class of a specific name and type
	 */
	public YamlClass(String name, String classType) {
		// Public field names serve as the YAML keys, so yamlClass is read from and written to a
		// key of that name.
		this.name = name;
		this.yamlClass = classType;
		this.profiles = new ArrayList<>();
	}
	
	/** Method to return the Class type 
	 * @return class */
	public String getClassType() {
		return yamlClass;
	}

	/** Method to return the Class name 
	 * @return name */
	public String getClassName() {
		return name;
	}

	/** Method to return the Profiles contained in this class
	 * @return profiles */
	public List<YamlProfile> getProfilesInClass() {
		// A new empty list is returned when profiles is null and is not stored; additions to it
		// are lost.
		return profiles != null ? profiles : new ArrayList<>();
	}
}
