package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Role;

public class TodoUtil {
	
	/**
	 * Simple utility method to return the name of the profile to display in the UI
	 * 
	 * @param profile
	 * @return profile name
	 */
	static String getProfileName(Profile profile) {
		// The dummy check comes first, so a profile that is both dummy and discrete is shown as
		// ungrouped.
		if (profile.isDummy()) {
			return Messages.UngroupedProfile;
		}
		if (profile.isDiscrete()) {
			return Messages.DiscreteProfile;
		}
		return profile.getName();
	}
	
	/**
	 * Simple utility method to return the name of the role to display in the UI
	 * 
	 * @param role
	 * @return role name
	 */
	static String getRoleName(Role role) {
		// The dummy check comes first, so a role that is both dummy and individual is shown as
		// unresolved.
		if (role.isDummy()) {
			return Messages.UnresolvedRole;
		}
		if (role.isIndividual()) {
			return Messages.IndividualRole;
		}
		return role.getName();
	}
	
	
	/**
	 * Method to return if the profile is a special profile - i.e. Discrete or Ungrouped
	 * 
	 * @param profile
	 * @return true if a discrete or ungrouped profile else false
	 */
	static boolean isSpecialProfile(Profile profile) {
		// These are the same two cases for which getProfileName shows a fixed label instead of the
		// name.
		if(profile.isDummy() || profile.isDiscrete()) {
			return true;
		}
		return false;
	}
}
