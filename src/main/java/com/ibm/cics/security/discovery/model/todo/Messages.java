package com.ibm.cics.security.discovery.model.todo;

import org.eclipse.osgi.util.NLS;

/**
 * Message texts loaded by NLS. Each public static String is filled from the bundle key with
 * exactly the same name, case included. A field with no matching key gets a missing-message
 * placeholder text instead of failing.
 */
public class Messages extends NLS {

	static final String COPYRIGHT = "Copyright Example Corp. 2025."; //$NON-NLS-1$

	/**
	 * Must match the package and base name of the properties file. If it does not, no field
	 * receives its real text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cics.security.discovery.model.todo.messages"; //$NON-NLS-1$

	public static String analyseTransactionIssueName;
	public static String analyseTransactionIssueDesc;
	public static String analyseTransactionIssueTypeName;

	public static String UngroupedResourcesIssueTypeName;
	public static String UngroupedResourcesIssueName;
	public static String UngroupedResourcesIssueDesc;
	
	public static String UnresolvedUserIssueTypeName;
	public static String UnresolvedUserIssueName;
	public static String UnresolvedUserIssueDesc;

	/**
	 * Patterns passed to MessageFormat.format use numbered placeholders such as {0}. A single
	 * quote in them has to be written twice to show. TypeName entries are returned as they are,
	 * without formatting.
	 */
	public static String duplicateRoleIssueName;
	public static String duplicateRoleIssueDesc;
	public static String duplicateRoleIssueTypeName;
	public static String duplicateRoleUsersIssueName;
	public static String duplicateRoleUsersIssueDesc;
	public static String duplicateRoleUsersIssueTypeName;
	public static String duplicateMemberListResourcesIssueName;
	public static String duplicateMemberListResourcesIssueDesc;
	public static String duplicateMemberListResourcesIssueTypeName;
	
	public static String invalidRoleNameIssueName;
	public static String invalidRoleNameIssueDesc;
	public static String invalidRoleNameIssueTypeName;

	public static String profileUACCMemberListIssueName;
	public static String profileUACCMemberListIssueDesc;
	public static String profileUACCMemberListIssueTypeName;
	public static String profileUACCProfileIssueName;
	public static String profileUACCProfileIssueDesc;
	public static String profileUACCProfileIssueTypeName;
	
	public static String resourceUACCIssueName;
	public static String resourceUACCIssueDesc;
	public static String resourceUACCIssueDescNotMemberList;
	public static String resourceUACCIssueTypeName;
	
	public static String resourceUACCDenyListIssueName;
	public static String resourceUACCDenyListIssueDesc;
	public static String resourceUACCDenyListIssueDescNotMemberList;
	public static String resourceUACCDenyListIssueTypeName;
	
	public static String profileDenyListMemberListIssueName;
	public static String profileDenyListMemberListIssueDesc;
	public static String profileDenyListMemberListIssueTypeName;
	public static String profileDenyListProfileIssueTypeName;
	public static String profileDenyListProfileIssueName;
	public static String profileDenyListProfileIssueDesc;
	
	public static String profileUACCMatchingAccessMemberListIssueName;
	public static String profileUACCMatchingAccessMemberListIssueDesc;
	public static String profileUACCMatchingAccessMemberListIssueTypeName;
	public static String profileUACCMatchingAccessProfileIssueName;
	public static String profileUACCMatchingAccessProfileIssueDesc;
	public static String profileUACCMatchingAccessProfileIssueTypeName;
	
	public static String resourceUACCMatchingAccessIssueName;
	public static String resourceUACCMatchingAccessIssueDesc;
	public static String resourceUACCMatchingAccessIssueDescNotProfile;
	public static String resourceUACCMatchingAccessIssueTypeName;
	
	public static String actionMergeRolesName;
	public static String actionRenameRoleName;
	
	public static String actionPerformAnalysisName;

	public static String loadModelIssueName;
	public static String loadModelIssueDesc;
	public static String loadModelTypeName;
	
	public static String EmptyRoleIssueName;
	public static String EmptyRoleIssueDesc;
	public static String EmptyRoleIssueTypeName;
	
	public static String EmptyMemberListIssueTypeName;
	public static String EmptyMemberListIssueName;
	public static String EmptyMemberListIssueDesc;
	
	/**
	 * The static initializer below fills these fields the first time the class is used, before any
	 * issue reads them.
	 */
	public static String UnresolvedRole;
	public static String DiscreteProfile;
	public static String UngroupedProfile;
	public static String IndividualRole;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Not meant to be instantiated. The class only holds static fields.
	 */
	private Messages() {
	}
}
