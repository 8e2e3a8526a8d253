package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;

import java.io.Serializable;
import java.util.List;

public class Access implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final  Debug DEBUG = new Debug(Access.class);
	static final String COPYRIGHT = "Copyright IBM Corp. 2023, 2025."; //$NON-NLS-1$
	public static enum AccessType
	{
		/**
		 * All higher/lower checks use compareTo, which is declaration order. NONE must stay first,
		 * and reordering these changes every comparison and every display letter.
		 */
		NONE,READ,UPDATE,CONTROL,ALTER,
		// cmdsec
		INQUIRE,SET,COLLECT,PERFORM,
		// dfhstand
		EXECUTE,CREATE,DISCARD,DEFINE,
		// everybody else
		INSTALL,START,SUBMIT,DELETE,SET_CONTROL,SET_ALTER,QUERY
	};
	/*
	 * Each a char representation for each AccessType
	 */
	public static enum AccessTypeR
	{
		/**
		 * Each letter is matched to an AccessType by ordinal, so both enums must stay the same
		 * length and in the same order. For example, INSTALL is ordinal 13, which gives 'L'.
		 * Ordinal 0 is shown as a blank, never as 'N'.
		 */
		N,R,U,C,A,I,S,G,P,E,T,K,F,L,X,B,D,Z,Y,Q
	};
	public enum AccessSource
	{
		ESM,SDD,GROUP,GENERIC  
	}
	// file, transient data, tempstore, js have no sdd option
	// assume genericAccess=false if esmAccessType !=null and groupAccessType == null
	/*
	 * Sources of access:
	 * -need ESMaccess, groupaccess. Also know if generic since one removes the '.'
	 * - if esmAccess==null then access is group access, or uacc;
	 * - sddAccess may exist with or without esmAccess. esm has ultimate say
	 * -for cmd sec - defaults to uacc of resource - and ignores esmAccess... should set to null
	 */
	private AccessType groupAccessType;
	private AccessType sddAccessType;
	private AccessType esmAccessType;
	// uacc does not apply to cmdsec, tranid, transient data 
	private AccessType uaccAccessType;
	/** true if this access has been derived from a generic access
	 * (i.e. esmAccessType set indirectly from a generic access (without a dot))
	 * this is used to display the + after the access text if true */
	private boolean genericAccess;
	private boolean warningUaccMatchesSpecific;
	private final boolean isRACF;
	
	/**
	 * UACC counts here as set access; noAccessIgnoreUACC leaves it out.
	 */
	public static boolean noAccess(Access access) {
		if(access == null) {
			return true;
		}
		if (access.isAccessSet()) {
			return false;
		}
		return true;
	}

	public static boolean noESMAccess(Access access) {
		if(access == null) {
			return true;
		}
		AccessType esm = access.getESMAccess();
		if(esm!= null && ! AccessType.NONE.equals(esm) ) {
			return false;
		}
		return true;
	}
	
	public static boolean noAccess(AccessType access) {
		if(access == null) {
			return true;
		}
		if(AccessType.NONE.equals(access))
		{
			return true;
		}
		return false;
	}
	
	public static boolean noAccessIgnoreUACC(Access access) {
		if(access == null) {
			return true;
		}
		if (access.isAccessSetIgnoreUACC()) {
			return false;
		}
		return true;
	}

	/**
	 * A null or empty list counts as no ESM access. One entry above NONE is enough to return
	 * false.
	 */
	public static boolean noESMAccess(List<Access> esmAccess) {
		if(esmAccess!= null)
		{
			for (Access access : esmAccess) {
				if (!noESMAccess(access)) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * To enforce the model access settings must have esmAccessType out of ESM and setAccessType 
	 */
	public Access(boolean isRACF) {
		this.isRACF = isRACF;
		this.groupAccessType = null;
		this.sddAccessType = null;
		this.esmAccessType = null;
		this.uaccAccessType = null;
		this.genericAccess = false;
	}
	
	public Access(boolean isRACF,  AccessType uaccAccess) {
		this.isRACF = isRACF;
		this.groupAccessType = null;
		this.sddAccessType = null;
		this.esmAccessType = null;
		this.uaccAccessType = uaccAccess;
		this.genericAccess = false;
	}

	/*
	 * Most fields are primitive or immutable so shallow copy OK
	 */
	public Access(Access from) {
		// isRACF is final, so it is passed through the constructor; copyAccess then copies the
		// remaining fields.
		this(from.isRACF);
		copyAccess(from);
	}

	/**
	 * Group access wins unless ESM is strictly higher or group is null. UACC is used only when
	 * both are null, so an ESM of NONE with no group gives NONE, not the UACC.
	 */
	AccessType getPreferredAccess()
	{
		AccessType returnType = groupAccessType;
		if(isHigherThan(esmAccessType,groupAccessType)) 
			{
			returnType = esmAccessType;
			}
		if (returnType != null)
		{
			return returnType;
		}
		return this.uaccAccessType;
	}
	public boolean isHigherThan(Access other) {
		// A group-inferred other is never counted as lower. If other has no preferred access, any
		// value except NONE is higher.
		if ((other == null) || other.isGroupInferred()) {
			return false;
		}
		final AccessType a = getPreferredAccess();
		if (a == null) {
			return false;
		}
		final AccessType b = other.getPreferredAccess();
		if (b == null) {
			return !AccessType.NONE.equals(a);
		} 
		return a.compareTo(b) > 0;
	}
	
	public boolean isHigherThan(AccessType otherAccess)
	{
		boolean higher = false;
		if (otherAccess != null) {
			final AccessType a = this.getPreferredAccess();
			higher = (a != null && a.compareTo(otherAccess) > 0);
		}
		return higher;
	}
	
	public boolean isLowerThan(AccessType otherAccess)
	{
		final AccessType a = this.getPreferredAccess();
		return isLowerThan(a, otherAccess);
	}
	
	public boolean isAccessTypeEquals(AccessType otherAccess) {

		if (otherAccess == null) {
			return false;
		}
		final AccessType thisAccess = this.getPreferredAccess();
		if (otherAccess == thisAccess) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null a counts as lower only than a b that is not NONE. A null b is never exceeded.
	 */
	public static boolean isLowerThan(AccessType a, AccessType b)
	{
		boolean lower = false;
		if (b != null) {
			/*
			 * b is not null and not previous error
			 */
			if (a == null) {
				return !AccessType.NONE.equals(b);
			}
			lower = (a.compareTo(b) < 0);
		}
		return lower;
	}
	
	/**
	 * A null a is never higher, even than a null b. Any non-null a, including NONE, is higher than
	 * a null b.
	 */
	public static boolean isHigherThan(AccessType a, AccessType b)
	{
		if(a==null)
		{
			return false;
		}
		else if(b==null)
		{
			return true;
		}
		else if(a.compareTo(b)>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	void copyAccess(Access from) {
		if (from != null) {
			this.esmAccessType = from.esmAccessType;
			this.groupAccessType = from.groupAccessType;
			this.sddAccessType = from.sddAccessType;
			this.uaccAccessType = from.uaccAccessType;
			this.warningUaccMatchesSpecific = from.warningUaccMatchesSpecific;
			this.genericAccess = from.genericAccess;
		}
	}

	public Access(UserRoleAccess userRoleAccess) {
		// Using GENERIC sets genericAccess to true. The following lines overwrite only ESM, group
		// and UACC, so the generic flag stays set, while SDD and the UACC warning stay at their
		// defaults.
		this(true, userRoleAccess.getAccess().getESMAccess(), AccessSource.GENERIC);
		this.uaccAccessType = userRoleAccess.getAccess().uaccAccessType;
		this.esmAccessType = userRoleAccess.getAccess().getESMAccess();
		this.groupAccessType = userRoleAccess.getAccess().getGroupAccess();
	}
	
	public Access(boolean isRACF, AccessType t, AccessSource s)
	{
		this(isRACF);
		switch(s) {
			case ESM:
				this.esmAccessType = t;
				break;
			case SDD:
				this.sddAccessType = t;
				break;
			case GROUP:
				this.groupAccessType = t;
				break;
			case GENERIC:
				this.esmAccessType = t;
				this.genericAccess = true;
				break;
			default:
				break;
		
		}
	}
	
	void setSDDAccess(AccessType t)
	{
		this.sddAccessType = t;
	}
	
	void unSetSDDAccess() {
		this.sddAccessType = null;
	}
	
	void unSetESMAccess() {
		this.esmAccessType = null;
	}
	
	public void  setGroupInferred(AccessType t) {
		this.groupAccessType = t;
	}

	/** set sdd access to a racf access 
	 *  guidelines specify the racf equivalent for each sdd access
	 * */
	void mapSDD2RACF()
	{
		if (this.sddAccessType != null) {
			AccessType a;
			switch (sddAccessType) {
			case UPDATE:
				a = AccessType.UPDATE;
				break;
			case CONTROL:
				a = AccessType.CONTROL;
				break;
			case ALTER:
				a = AccessType.ALTER;
				break;
			case SET:
				a = AccessType.UPDATE;
				break;
			case PERFORM:
				a = AccessType.UPDATE;
				break;
			case CREATE:
				a = AccessType.ALTER;
				break;
			case DISCARD:
				a = AccessType.ALTER;
				break;
			case DEFINE:
				a = AccessType.ALTER;
				break;
			case INSTALL:
				a = AccessType.UPDATE;
				break;
			case DELETE:
				a = AccessType.ALTER;
				break;
			case SET_CONTROL:
				a = AccessType.CONTROL;
				break;
			case SET_ALTER:
				a = AccessType.ALTER;
				break;
			// NONE, READ, INQUIRE, COLLECT, EXECUTE, START, SUBMIT and QUERY all map to READ, so
			// an SDD value of NONE becomes READ here.
			default: {
				a = AccessType.READ;
			}
			}
			this.sddAccessType = a;
		}
	}
	
	public boolean isAccessSet() {
		/*
		 * if any access fields are set, then access is set
		 */
		if (this.esmAccessType == null && this.groupAccessType == null && this.sddAccessType == null
				&& this.uaccAccessType == null && !this.genericAccess) {
			/*
			 * There is no access.
			 * 
			 * This will include transient data resources as none of the values will have been set.
			 * 
			 * However for other resources the UACC may be null if ESM access is NONE.
			 */
			return false;
		}
		return true;
	}

	public boolean isAccessSetIgnoreUACC() {
		/*
		 * if any access fields are set, then access is set
		 */
		if (this.esmAccessType == null && this.groupAccessType == null && this.sddAccessType == null
				&& !this.genericAccess) {
			/*
			 * There is no access.
			 * 
			 * This will include transient data resources as none of the values will have been set.
			 * 
			 * However for other resources the UACC may be null if ESM access is NONE.
			 */
			return false;
		}
		return true;
	}
	

	
	void setAccessType(AccessType t,AccessSource s)
	{
		switch(s) {
		case ESM:
			this.esmAccessType = t;
			break;
		case SDD:
			this.sddAccessType = t;
			break;
		case GROUP:
			this.groupAccessType = t;
			break;
		case GENERIC:
			this.esmAccessType = t;
			this.genericAccess = true;
			break;
		default:
			break;
	
		}
	}

	public int getPreferredAccessTypeOrdinal()
	{
		// NONE gives -1 and READ gives 0. The preferred access must be non-null; otherwise
		// ordinal() throws a NullPointerException.
		return this.getPreferredAccess().ordinal()-1; // -1 for the none type
	}
	
	public int getSDDAccessTypeOrdinal()
	{
		return this.getSDDAccess().ordinal()-1; // -1 for the none type
	}
	
	public String getPreferredAccessTypeName()
	{
		return this.getPreferredAccess().name();
	}

	public String getESMAccessTypeName()
	{
		return this.getPreferredAccess().name();
	}

	public static AccessType getAccessTypeFromString(String accessString) {
		AccessType at = null;
		// Switching on a null String throws, so null is guarded and returns null. Unknown text
		// also returns null.
		if (accessString != null) {
			accessString = accessString.toUpperCase();
			switch (accessString) {
			case "NONE":
				at = AccessType.NONE;
				break;
			
			case "READ":
				at = AccessType.READ;
				break;
			case "UPDATE":
				at = AccessType.UPDATE;
				break;
			case "CONTROL":
				at = AccessType.CONTROL;
				break;
			case "ALTER":
				at = AccessType.ALTER;
				break;

			case "INQUIRE":
				at = AccessType.INQUIRE;
				break;
			case "SET":
				at = AccessType.SET;
				break;
			case "COLLECT":
				at = AccessType.COLLECT;
				break;
			case "PERFORM":
				at = AccessType.PERFORM;
				break;

			case "EXECUTE":
				at = AccessType.EXECUTE;
				break;
			case "CREATE":
				at = AccessType.CREATE;
				break;
			case "DISCARD":
				at = AccessType.DISCARD;
				break;
			case "DEFINE":
				at = AccessType.DEFINE;
				break;
			case "INSTALL":
				at = AccessType.INSTALL;
				break;
			case "START":
				at = AccessType.START;
				break;
			case "SUBMIT":
				at = AccessType.SUBMIT;
				break;
			case "DELETE":
				at = AccessType.DELETE;
				break;
			case "SET_CONTROL":
				at = AccessType.SET_CONTROL;
				break;
			case "SET_ALTER":
				at = AccessType.SET_ALTER;
				break;
			case "QUERY":
				at = AccessType.QUERY;
				break;
			
				
			}
		}
		
		return at;
	}
	
	public static Access getEsmAccessFromString(boolean isRACF, String accessString) {
		Access access = null;
		
		if (accessString == null) {
			access = null;
		}
		else {
			accessString = accessString.toUpperCase();
			// Only the five base levels are accepted as ESM access; command-specific names return
			// null.
			switch (accessString) {
			case "NONE":
				access = new Access(isRACF, AccessType.NONE, AccessSource.ESM);
				break;
			
			case "READ":
				access = new Access(isRACF, AccessType.READ, AccessSource.ESM);
				break;
			case "UPDATE":
				access = new Access(isRACF, AccessType.UPDATE, AccessSource.ESM);
				break;
			case "CONTROL":
				access = new Access(isRACF, AccessType.CONTROL, AccessSource.ESM);
				break;
			case "ALTER":
				access = new Access(isRACF, AccessType.ALTER, AccessSource.ESM);
				break;
			default:
				access = null;
			}
		}
		
		return access;
	}
	
	public boolean isGroupInferred() {
		
		// This is true only when group access is not NONE and is strictly above ESM access, or ESM
		// is null.
		if ((!Access.noAccess(groupAccessType)) && 
			(this.isHigherThan(groupAccessType, esmAccessType))){
			/*
			 *  case where there is RACF esm access but also group access.
			 */
			return true;
		}
		else
		{
			return false;
		}
	
	}
	
	public boolean hasSDDAccess() {
		if(sddAccessType!=null) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean hasESMAccess() {
		return !Access.noAccess(this.esmAccessType);
	}
	
	public boolean isGenericAccess()
	{
		return genericAccess;
	}
	
	public void approve() {
		final String METHOD_NAME="approve";
		// If group is below ESM, nothing changes and the group value is kept. This includes a null
		// group when ESM is above NONE.
		final boolean groupLower = Access.isLowerThan(this.groupAccessType,this.esmAccessType);
		if(groupLower)
		{
			return;
		}

		if(! Access.noAccess(uaccAccessType))
		{
			// When group equals UACC, ESM is cleared so the UACC alone gives the access. The other
			// two branches both set ESM to the group and differ only in the log text.
			if(this.groupAccessType == this.uaccAccessType)
			{
				DEBUG.info(METHOD_NAME, "Clearing ESM access as group "+groupAccessType+", matches UACC "+uaccAccessType);
				esmAccessType  = null;
			}
			else if (isLowerThan(this.groupAccessType, uaccAccessType)) {
				DEBUG.info(METHOD_NAME, "Setting ESM access to group "+groupAccessType+", lower than UACC "+uaccAccessType);
				esmAccessType = this.groupAccessType;
			} else {
				DEBUG.info(METHOD_NAME, "Setting ESM access to group "+groupAccessType+", higher than UACC "+uaccAccessType);
				esmAccessType = this.groupAccessType;
			}				
		}
		else
		{
			esmAccessType  = this.groupAccessType;
		}
        // Every path past the early return clears group access, so after approval only ESM
        // (possibly null) is left.
        groupAccessType = null;
        
	}

	void convertGeneric() {
		 // convert to esm
		 if(genericAccess)
		 {
			 genericAccess = false;
		 	}
		
	}

	void setSddAccess(Access access) {
		if(access.sddAccessType!=null) {
			this.sddAccessType = access.sddAccessType;
			
		}
	}
	
	/*
	 * Used in collection on a RecordItem in the Resource sheet for the files tab. In that case the ESM access
	 * is already set to the access found in the ESM group and the access is only held in a temporary Access.   
	 * 
	 */
	boolean convertUACCAccess(AccessType newESMAccessType) {
		/*
		 * With RACF the UACC is ignored if there non UACC access
		 */
		setUaccAccess(null);
		if(newESMAccessType!=null)
		{
			// ESM is only raised, never lowered, by the new value. Returns true whenever a value
			// is given.
			if(this.isLowerThan(newESMAccessType)) {
				this.setAccessType(newESMAccessType,AccessSource.ESM);
			}
			return true;
		}
		if(this.esmAccessType == null && this.groupAccessType == null && this.sddAccessType == null
				&& !this.genericAccess) {
			/*
			 * There is no access.
			 * 
			 * This will include transient data resources as none of the values will have been set.
			 * 
			 * However for other resources the UACC may be null if ESM access is NONE.
			 */
			return false;
		}
	/*
	 * If we get here then there is non UACC access and so until proven otherwise UACC access can be ignored 
	 */
		return true;
	}

	void setUaccAccess(AccessType uaccAccess) {
		this.uaccAccessType = uaccAccess;
		// The UACC-match warning cannot hold without a UACC, so it is reset when UACC is null or
		// NONE.
		if( Access.noAccess(uaccAccessType)) {
			warningUaccMatchesSpecific = false;
		}
		
	}

	void setWarningUACCMatchesSpecificAccess(boolean warningAccessMatches) {
		warningUaccMatchesSpecific = warningAccessMatches;
	}
	
	public boolean isWarningUACCMatchesSpecificAccess() {
		return warningUaccMatchesSpecific;
	}
	
	boolean isWarningDenyList()
	{
		// This flags a UACC strictly higher than the best ESM or group access. For example, ESM
		// NONE with UACC READ gives true.
		if (this.esmAccessType != null && isHigherThan(uaccAccessType, getHighestESMOrGroupAccess())) {
			return true;
		}
		return false;
	}

	public AccessType getUaccAccess() {
		return uaccAccessType;
	}
	
	public static char getSingleLetterForAccessType(AccessType aType)
	{
		if(aType == null)
		{
			return ' ';
		}
		int i = aType.ordinal();
		if (i == 0) return ' ';
		return AccessTypeR.values()[i].name().charAt(0);
	}
	public static char getSingleLetterForAccessTypeLowerCase(AccessType aType) {
		// There is no null check here, unlike the upper-case version, so callers must pass a
		// non-null type.
		int i = aType.ordinal();
		if (i == 0)
			return ' ';
		return AccessTypeR.values()[i].name().toLowerCase().charAt(0);
	}
	
	public String toString()
	{
		return getDisplayText(true);
	}
	
	public String getDisplayText(boolean showUACC)
	{
		String retValue="";
		
		
		// "+" marks access that came from the group (above ESM) or from a generic profile. Branch
		// order decides which of these is shown.
		if ((groupAccessType != null)&&( ! AccessType.NONE.equals(groupAccessType))&&(isHigherThan(groupAccessType,esmAccessType)))
		{
			retValue+=(getSingleLetterForAccessType(groupAccessType));
			retValue+="+";
		}
		else if(genericAccess)
		{
			retValue+=(getSingleLetterForAccessType(getPreferredAccess()));
			retValue+="+";
		}
		else if (esmAccessType != null)
		{
			retValue+=(getSingleLetterForAccessType(esmAccessType));
		}
		else if ((retValue.length()==0)&&uaccAccessType != null)
		{
			retValue+=(getSingleLetterForAccessType(uaccAccessType));
		}
		
	

		// A NONE ESM gives a blank letter, so it is replaced by "NONE". For example, ESM NONE with
		// UACC READ displays "NONE! UACC(R)".
		if(isWarningDenyList()) {
			if(retValue.equals(" ")) {
				retValue="NONE";
			}
			retValue+="!";
		}
		if (sddAccessType != null) {
			retValue += (getSingleLetterForAccessTypeLowerCase(sddAccessType));
		}

		if (showUACC && uaccAccessType != null) {
			retValue += (" UACC(" + getSingleLetterForAccessType(uaccAccessType) + ")");
		}

		return retValue;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only which fields are present and the ESM value are hashed. UACC is left out because
		// equals treats null and NONE UACC as equal, and any two equal objects still hash the
		// same.
		result = prime * result + (esmAccessType != null ? 1231 : 1237);
		result = prime * result + (groupAccessType != null ? 1231 : 1237);
		result = prime * result + (sddAccessType != null ? 1231 : 1237);
		if (esmAccessType != null)
		{
		result = prime * result + ( esmAccessType.name().hashCode());
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Access other = (Access) obj;
		if (!compareAccessWithNONEEqualsNull(other.uaccAccessType, this.uaccAccessType)) {
			return false;
		}
		return commonEquals(other);
	}
	
	/**
	 * THis method differs from simple equals by treating a null access equal to
	 * an access of NONE (e.g.
	 * 
	 * typeA = null typeB = AccessType.NONE
	 * 
	 * a.equals(B) will return false;
	 * 
	 * compareAccessWithNONEEqualsNull(typeA,typeB) will return true
	 */
	private static boolean compareAccessWithNONEEqualsNull(final AccessType typeA, final AccessType typeB) {
		// A null and NONE count as equal in either order; any other pair must match exactly.
		if (typeA == null) {
			if (typeB != null && !AccessType.NONE.equals(typeB)) {
				return false;
			}
		} else {
			if (typeB == null && AccessType.NONE.equals(typeA)) {
				return true;
			}
			if (!typeA.equals(typeB)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike equals, this skips the class check and the UACC comparison.
	 */
	public boolean equalsIgnoreUACC(Access other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		return commonEquals(other);
	}

	private boolean commonEquals(final Access other) {
		if (!ModelUtil.nullSafeEquals(this.esmAccessType, other.esmAccessType)) {
			return false;
		}
		if (!ModelUtil.nullSafeEquals(this.groupAccessType, other.groupAccessType)) {
			return false;
		}
		if (!ModelUtil.nullSafeEquals(this.sddAccessType, other.sddAccessType)) {
			return false;
		}
		if (genericAccess != other.genericAccess) {
			return false;
		}

		return true;
	}

	void setESMAccess(AccessType t) {
		this.esmAccessType = t;
	}
	
	void setGenericAccess(AccessType t) {
		this.esmAccessType = t;
		this.genericAccess = true;
	}

	public AccessType getESMAccess() {
		return this.esmAccessType;
	}
	
	public AccessType getGroupAccess() {
		return this.groupAccessType;
	}
	
	public AccessType getSDDAccess() {
		return this.sddAccessType;
	}	

	public AccessType getESMOrGroupAccess(String callingMethod) {
		AccessType retType = null;
		
		// A NONE ESM access counts as absent, so group access is returned instead; that may be
		// null.
		if(!  Access.noAccess(esmAccessType) ) {
			retType = this.esmAccessType;
		}
		else {
			retType = groupAccessType;
		}
		DEBUG.info("getESMorGroupAccess", "Called by "+callingMethod+" returning "+retType);
		return retType;
	}
	public AccessType getHighestESMOrGroupAccess() {
		/*
		 * NOTE returns HIGHEST access of DO NOT USE for warning messages which warn based on
		 * ESM != group 
		 */
		return isHigherThan(esmAccessType, groupAccessType)? esmAccessType:groupAccessType;
	}
	public AccessType getHighestESMOrSDDorGroup() {
		AccessType highest = null;
		// On a tie the second operand is kept, which is the same level. If all are null, the
		// result is null.
		highest = isHigherThan(esmAccessType, sddAccessType)?esmAccessType:sddAccessType;
		highest = isHigherThan(highest, groupAccessType)?highest:groupAccessType;
		return highest;
	}
	
	public AccessType getHighestESMOrGroupOrUACCAccess() {
		AccessType ret = null;
		ret = isHigherThan(esmAccessType, uaccAccessType) ? esmAccessType : uaccAccessType;
		ret = isHigherThan(ret, groupAccessType) ? ret : groupAccessType;
		return ret;
	}

	public void clearSDD() {
		this.sddAccessType = null;	
	}
	
	public boolean hasUACCAccess() {
		
		if(uaccAccessType!= null && (! AccessType.NONE.equals(uaccAccessType))) {
			return true;
		}
		return false;
	}
	
}
