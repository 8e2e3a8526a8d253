package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Utilities supporting model operations.
 *
 */
public class ModelUtil {

	/** Copyright */
	static final String COPYRIGHT =
			"Copyright IBM Corp. 2023, 2025."; //$NON-NLS-1$

	/** Debug */
	private final static Debug DEBUG = new Debug(ModelUtil.class);

	/**
	 * Convert null to empty string
	 *
	 * @param str input string
	 * @return input string or empty string for null input
	 */
	public static String nullToEmptyString(String str) {
		return (str == null) ? "" : str; //$NON-NLS-1$
	}

	/**
	 * Concatenate String arrays
	 *
	 * @param str1
	 * @param str2
	 * @return array containing all elements from input arrays
	 */
	public static String[] concatStringArrays(String[] str1, String[] str2) {
		// Returns the other array itself, not a copy; both null gives null.
		if (str1 == null) return str2;
		if (str2 == null) return str1;
		final int lim1 = str1.length;
		final int lim2 = str2.length;
		final String[] comb = new String[lim1 + lim2];
		System.arraycopy(str1, 0, comb, 0, lim1);
		System.arraycopy(str2, 0, comb, lim1, lim2);
		return comb;
	}

	/**
	 * Null-safe equals test
	 *
	 * @param obj1
	 * @param obj2
	 * @return true if both objects are null or both are equal, false otherwise
	 */
	public static boolean nullSafeEquals(Object obj1, Object obj2) {
		if (obj1 == null) {
			return obj2 == null;
		} else {
			// Relies on obj1's equals, so the result follows that class's definition.
			return obj1.equals(obj2);
		}
	}

	/**
	 * Read a csv file into a list of strings, one entry per line.
	 *
	 * @param inputFileName  Full path of file to read.
	 * @param skipFirstLine  Start from 2nd line, skipping first which is assumed to be header row in csv file.
	 * @param monitor 		"Cancel" button monitoring
	 * @return List of strings containing the lines from the input file.
	 * @throws IOException
	 */
	public static List<String> readFile(String inputFileName, boolean skipFirstLine, IProgressMonitor monitor)
			throws IOException {

		final String METHOD_NAME = "readFile"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME, inputFileName, skipFirstLine);

		List<String> lines = new ArrayList<String>();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(inputFileName));
			// On an empty file this returns null and the loop below simply adds nothing.
			if (skipFirstLine) {
				br.readLine();
			}
			String line;
			while ((line = br.readLine()) != null) {

				// test for "cancel" button on progress monitor dialog
				if(monitor.isCanceled()) {
					OperationCanceledException operationCanceledException = new OperationCanceledException();
					DEBUG.info(METHOD_NAME, "monitor cancelled", operationCanceledException); //$NON-NLS-1$
					throw operationCanceledException;
				}
				lines.add( line );
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		// Reached only on success; monitor.done() is not called on cancellation or IOException.
		monitor.done();

		DEBUG.exit(METHOD_NAME);
		return lines;
	}

	/**
	 * Convert a string consisting of multiple lines into a list of strings, one entry per line.
	 *
	 * @param str  String to convert, lines separated by newline characters.
	 * @return List of strings containing the lines from the input string.
	 * 			Returns single-entry list if no newlines.
	 */
	public static List<String> readString(String str) {
		// split drops trailing empty strings and keeps any "\r" from CRLF endings. An empty string
		// gives one empty entry. The returned list is fixed-size, so add and remove throw.
		return Arrays.asList(str.split("\n")); //$NON-NLS-1$
	}

	/**
	 * Write out a list of strings into a text file
	 *
	 * @param outputFileName Filename (including complete path) of output file
	 * @param data List of strings to write to file
	 * @return number of the lines written to file
	 * @throws IOException
	 */
	public static int writeFile(String outputFileName, String[] data)
			throws IOException {
		FileWriter fw = null;
		int lineCount = 0;
		try {
			fw = new FileWriter(outputFileName);

			for (String line : data) {
				// Every line, the last included, ends with "\n". An existing file is overwritten,
				// and FileWriter uses the platform default charset.
				fw.write(line + "\n"); //$NON-NLS-1$
				lineCount++;
			}

		} finally {
			if (fw != null) {
				fw.close();
			}
		}
		return lineCount;
	}

	/**
	 * Write out a string as a text file, unless the monitor has been cancelled
	 *
	 * @param outputFileName Filename (including complete path) of output file
	 * @param data String to write to file
	 * @param monitor "Cancel" button monitoring
	 * @throws IOException
	 */
	public static void writeFile(String outputFileName, String data, IProgressMonitor monitor)
			throws IOException {
		final String METHOD_NAME = "writeFile"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME, outputFileName);

		// On cancellation the file is neither created nor truncated, but the monitor is still
		// marked done.
		if( !monitor.isCanceled() ) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(outputFileName);
				fw.write(data);
			} finally {
				if (fw != null) {
					fw.close();
				}
			}
		}
		monitor.done();

		DEBUG.exit(METHOD_NAME, outputFileName);
	}

	/**
	 * Increment Progress Monitor by 1 "tick", handling cancel if requested
	 * @param monitor
	 */
	public static void incrementMonitorTick(IProgressMonitor monitor) {
		incrementMonitorTick(monitor, 1);
	}

	/**
	 * Increment Progress Monitor by the specified "tick", handling cancel if requested
	 * @param monitor
	 * @param tick
	 */
	public static void incrementMonitorTick(IProgressMonitor monitor, int tick) {
		if(monitor.isCanceled()) {
			throw new OperationCanceledException();
		} else {
			monitor.worked(tick);
		}
	}

	/**
	 * Increment Progress Monitor Sub Monitor by 1 "tick" of the Sub Monitor. Handling cancel if requested.
	 * @param subMonitor
	 */
	public static void incrementMonitorTickFractionally(SubMonitor subMonitor) {
		if(subMonitor.isCanceled()) {
			throw new OperationCanceledException();
		} else {
			// increment by one tick of the subMonitor
			subMonitor.setWorkRemaining(100).split(1);
		}
	}

	/**
	 * Use when processing data in a loop - checks for cancelled progress
	 * monitor and increments progress on each loop iteration.
	 *
	 * @param subMonitor
	 * @param percentage how much sub monitor percentage to give to the new task
	 * @param maxTicks value of ticks when progress complete (convert() value)
	 * @return convert() return value to use in the loop.
	 */
	public static SubMonitor splitSubMonitor(SubMonitor subMonitor, int percentage,
			int maxTicks) {

		// Ensures the converted monitor has a positive total even for empty loops.
		if (maxTicks < 1) maxTicks = 1;

		// The parent gives percentage ticks to the child, and convert spreads them over maxTicks.
		// Example: percentage 20 and maxTicks 200 means each child tick is worth 0.1 of a parent
		// tick.
		return SubMonitor.convert(subMonitor.split(percentage), maxTicks);
	}

	/**
	 * Remove surrounding quotes of a quoted string.
	 * Extract quoted text from input string (removes quotes).
	 *
	 * @param str Input string, typically starts with double quote
	 * @return text between first and last quotes, or null if not quoted
	 */
	public static String extractQuotedText(String str) {

		if (str == null)
			return null;

		String quotedText = null;
		final int firstQuote = str.indexOf("\""); //$NON-NLS-1$
		final int lastQuote = str.lastIndexOf("\""); //$NON-NLS-1$

		// A single quote gives first == last and so null. Example: a"bc"d gives bc, and "" gives
		// an empty string.
		if (firstQuote >= 0 && lastQuote >= 1 && lastQuote > firstQuote) {
			quotedText = str.substring(firstQuote + 1, lastQuote);
		}

		return quotedText;
	}

	/**
	 * Utility method to determine if one list of access permissions
	 * includes every non-none permission in the other list. If so, then
	 * we say list1 is a subset of list2.
	 *
	 * @param list1 First list to compare.
	 * @param list2 Second list to compare.
	 * @return True if any values in list1 are a subset, false otherwise.
	 */
	public static boolean isSubset(List<Access> list1, List<Access> list2) {

		// Needs at least one non-none entry; a list1 with no permissions is not a subset.
		final int subcount = getSubsetCount(list1, list2);
		if (subcount > 0) return true;
		else return false;
	}

	/**
	 * Utility method to determine if one list of access permissions
	 * includes every non-none permission in the other list. If so, then
	 * we say list1 is a subset of list2. If yes, return count of such values.
	 *
	 * @param list1 First list to compare.
	 * @param list2 Second list to compare.
	 * @return Number of non-None values in list1, or 0 if not a subset.
	 */
	public static int getSubsetCount(List<Access> list1, List<Access> list2) {

		int nonNoneCount = 0;
		// The loop runs over list1's length; list2 must be at least as long or get(x) throws.
		for (int x = 0; x < list1.size(); x++) {
			final Access acc1 = list1.get(x);
			final Access acc2 = list2.get(x);

			if (Access.noAccess(acc1))
				continue; // skip where no perm in list1

			// Any entry that list1 holds above list2, or that list2 lacks, makes the whole result
			// 0. Example: list1 [READ, none] and list2 [UPDATE, READ] gives 1, provided READ is
			// not higher than UPDATE.
			if (Access.noAccess(acc2) || acc1.isHigherThan(acc2)) {
				return 0;
			}
			nonNoneCount++;
		}

		return nonNoneCount;
	}

	/**
	 * Collate access values, starting with new specified values and adding group, SDD and UACC values
	 *
	 * @param newAccess new ESM, Group and UACC permissions to be added to the row of existing list. May be null.
	 * @param rowAccess Values already stored in row in access matrix. May be null.
	 * @return Collated access row. Returned copy does not reference objects in input arguments.
	 */
	public static Access collateAccess(Access newAccess, Access rowAccess) {

		return collateAccess(newAccess, rowAccess, true, false);
	}

	/**
	 * Collate access values, starting with new specified values and adding group, SDD and UACC values
	 *
	 * @param newAccess new ESM, Group and UACC permissions to be added to the row of existing list. May be null.
	 * @param rowAccess Values already stored in row in access matrix. May be null.
	 * @param collateUACC Collate UACC values from input records onto collated record.
	 * @param clearESMWhenGroupSet not used
	 * @return Collated access row. Returned copy does not reference objects in input arguments.
	 */
	public static Access collateAccess(Access newAccess, Access rowAccess, boolean collateUACC,
			boolean clearESMWhenGroupSet) {

		// Copies the argument first so the returned Access never shares state with either input.
		if (newAccess != null) newAccess = new Access(newAccess);

		// A null or no-access new value leaves the row as it is: a copy of it is returned, or null
		// when the row is null.
		if (Access.noAccess(newAccess)) {
			// return collated row, if any
			return (rowAccess == null) ? null : new Access(rowAccess);
		}

		if (rowAccess == null) {
			rowAccess = newAccess; // no existing data, use copy of new record

		} else {
			rowAccess = new Access(rowAccess); // copy, ensuring input row unchanged

			// a higher new ESM permission is stored as inferred group permission
			if (Access.isHigherThan(newAccess.getESMAccess(), rowAccess.getESMAccess()) &&
					Access.isHigherThan(newAccess.getESMAccess(), rowAccess.getGroupAccess())) {
				rowAccess.setGroupInferred(newAccess.getESMAccess());
			}

			if (Access.isHigherThan(newAccess.getGroupAccess(), rowAccess.getGroupAccess())) {
				rowAccess.setGroupInferred(newAccess.getGroupAccess());
			}

			if (Access.isHigherThan(newAccess.getSDDAccess(), rowAccess.getSDDAccess())) {
				rowAccess.setSDDAccess(newAccess.getSDDAccess());
			}

			// collate UACC values if requested
			if (collateUACC && newAccess.getUaccAccess() != null) {
				// A missing row UACC takes the new value; otherwise only a higher one replaces it.
				if (rowAccess.getUaccAccess()== null) {
					rowAccess.setUaccAccess(newAccess.getUaccAccess());
				} else if (Access.isHigherThan(newAccess.getUaccAccess(), rowAccess.getUaccAccess())) {
					rowAccess.setUaccAccess(newAccess.getUaccAccess());
				}
			}
		}

		// if group permission is set at all, clear the ESM permission
		if (rowAccess.getGroupAccess() != null) {
			rowAccess.setESMAccess(null);
		}

		return rowAccess;
	}

	/**
	 * Utility method to count non-none ESM permissions in row of model.
	 * @param modelRow Row of ESM permission values for a single user.
	 * @return number of non-none entries in specified row.
	 */
	public static int countESMAccess(Map<Integer, Access> modelRow) {
		int count = 0;

		for (Access acc : modelRow.values()) {
			if (!Access.noESMAccess(acc)) count++;
		}

		return count;
	}

	/**
	 * Utility method to count non-none permissions in a list of Accesses.
	 * @param listOfAccess
	 * @return number of non-none entries in specified list
	 */
	public static int countAccess(List<Access> listOfAccess) {
		int count = 0;

		for (Access acc : listOfAccess) {
			if (!Access.noAccess(acc)) count++;
		}

		return count;
	}

	/**
	 * Utility method to count non-none permissions in an array of Accesses.
	 * @param arrayOfAccess
	 * @return number of non-none entries in specified array
	 */
	public static int countAccess(Access[] arrayOfAccess) {
		int count = 0;

		for (Access acc : arrayOfAccess) {
			if (!Access.noAccess(acc)) count++;
		}

		return count;
	}

	/**
	 * Utility method - true if no access found in any array element
	 * @param arrayOfAccess
	 * @return
	 */
	public static boolean isNoAccess(Access[] arrayOfAccess) {
		for (Access acc : arrayOfAccess) {
			if (!Access.noAccess(acc)) return false;
		}
		return true;
	}

	/**
	 * Utility method - true if no access found in any list element
	 * @param arrayOfAccess
	 * @return
	 */
	public static boolean isNoAccess(List<Access> arrayOfAccess) {
		for (Access acc : arrayOfAccess) {
			if (!Access.noAccess(acc)) return false;
		}
		return true;
	}

	/**
	 * Utility method - compare lists of resources to see if their members match.
	 * @param rList1
	 * @param rList2
	 * @return true if resource lists have same membership, false otherwise.
	 */
	public static boolean matchingResourceLists(List<Resource> rList1, List<Resource> rList2) {

		boolean ret = true;
		if (rList1.size() == rList2.size()) {
			for (Resource res : rList1) {
				if (!rList2.contains(res)) {
					return false;
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Utility method - compare lists of users to see if their members match.
	 * @param uList1
	 * @param uList2
	 * @return true if user lists have same membership, false otherwise.
	 */
	public static boolean matchingUserLists(List<User> uList1, List<User> uList2) {

		boolean ret = true;
		if (uList1.size() == uList2.size()) {
			for (User user : uList1) {
				if (!uList2.contains(user)) {
					return false;
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Utility operation to count the entries of two user access matrix rows that
	 * have the same sdd access permission defined.
	 *
	 * Use to detect user rows where identical sdd permissions are defined.
	 *
	 * @param list1 An AccessMatrix row.
	 * @param list2 Another AccessMatrix row.
	 * @return Number of entries where both lists have sdd access with identical values.
	 */
	public static int getMatchingSDDAccessCount(List<Access> list1, List<Access> list2) {

		int sddCounter = 0;

		for (int x = 0; x < list1.size(); x++) {
			final Access acc1 = list1.get(x);

			if (Access.noAccess(acc1))
				continue; // skip where no perm in list1

			if (acc1.hasSDDAccess()) {

				// list2 is read only when list1 has an SDD permission at x.
				final Access acc2 = list2.get(x);
				if (!Access.noAccess(acc2) && acc2.hasSDDAccess() &&
						acc1.getSDDAccess() == acc2.getSDDAccess()) {
					sddCounter++;
				}
			}
		}

		return sddCounter;
	}


	/**
	 * Utility method - compare two rows of Accesses return true if have identical permission at all entries.
	 * @param list1
	 * @param list2
	 * @return true if matches, false otherwise
	 */
	public static boolean matchingLists(List<Access> list1, List<Access> list2) {

		boolean same = true;

		for (int x = 0; x < list1.size(); x++) {
			final Access acc1 = list1.get(x);
			final Access acc2 = list2.get(x);

			// Two no-access entries match whatever their objects hold. Entries in list2 beyond
			// list1's length are not compared.
			if (Access.noAccess(acc1) != Access.noAccess(acc2)) {
				same = false;
				break;
			}

			if (!Access.noAccess(acc2) && !acc1.equals(acc2)) {
				same = false;
				break;
			}
		}

		return same;
	}

	/**
	 * Check whether the given class type is one of the supported resource classes.
	 * @param classType
	 * @return true if valid, false otherwise or if null
	 */
	public static boolean isValidClassType(String classType) {
		if (classType == null) {
			return false;
		}

		boolean valid = false;

		// Matching is exact and case-sensitive.
		if ("XTRAN".equals(classType) //$NON-NLS-1$
				|| "XCMD".equals(classType) //$NON-NLS-1$
				|| "XDB2".equals(classType) //$NON-NLS-1$
				|| "XDCT".equals(classType) //$NON-NLS-1$
				|| "XFCT".equals(classType) //$NON-NLS-1$
				|| "XHFS".equals(classType) //$NON-NLS-1$
				|| "XJCT".equals(classType) //$NON-NLS-1$
				|| "XPCT".equals(classType) //$NON-NLS-1$
				|| "XPPT".equals(classType) //$NON-NLS-1$
				|| "XPSB".equals(classType) //$NON-NLS-1$
				|| "XRES".equals(classType) //$NON-NLS-1$
				|| "XTST".equals(classType) //$NON-NLS-1$
				|| "XUSER".equals(classType)) { //$NON-NLS-1$

			valid = true;
		}

		return valid;
	}

	/**
	 * Utility method to set value in a private final field. Possible for field value to be set (once only)
	 * via reflection. For example, reflection can be used in tests to set field values of model
	 * objects where constructors have not set values.
	 *
	 * @param object
	 * @param clazz class declaring the field, or null to use the class of the object
	 * @param fieldName
	 * @param value
	 */
	public static void setFinalFieldValue(Object object, Class clazz, String fieldName, Object value) {

		final String METHOD_NAME = "setFinalFieldValue"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME,object, clazz, fieldName, value);

		if (object == null) {
			DEBUG.exit(METHOD_NAME, "null object"); //$NON-NLS-1$
			return;
		} else
			if (fieldName == null || fieldName.length() == 0) {
				DEBUG.exit(METHOD_NAME, "no field name"); //$NON-NLS-1$
				return;
			} else {
				if (value == null) {
					DEBUG.exit(METHOD_NAME, "new value null"); //$NON-NLS-1$
					return;
				}
			}

		try {
			Field fieldID = null;

			if (clazz != null) {
				// getDeclaredField finds only fields declared by that exact class, not inherited
				// ones. Pass the declaring superclass as clazz in that case.
				fieldID = clazz.getDeclaredField(fieldName);
			} else {
				fieldID = object.getClass().getDeclaredField(fieldName);
			}
			fieldID.setAccessible(true);

			// Only a null field is set, so existing values are never overwritten. Primitive fields
			// read back as boxed non-null values and are never set here.
			final Object curValue = fieldID.get(object);
			// only set field when uninitialised
			if (curValue != null) {
				DEBUG.exit(METHOD_NAME, "field value not null " + curValue); //$NON-NLS-1$
				return;
			}

			fieldID.set(object, value);
			fieldID.setAccessible(false);
			DEBUG.exit(METHOD_NAME);

		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// unexpected
			DEBUG.warning(METHOD_NAME, "Exception setting field on sdm model load", e); //$NON-NLS-1$
		}
	}

	public static boolean hasNonPrintableChar(String[] strList) {
		int count;
		for (count = 0; count < strList.length; count++) {
			if (hasNonPrintableChar(strList[count])) {
				return true;
			}
		}
		return false;
	}

	/* Removes the first non-printable character; a changed string means one was present.
	*/
	public static boolean hasNonPrintableChar(String gName) {
		// Without UNICODE_CHARACTER_CLASS, \p{Print} matches only printable US-ASCII. Any
		// non-ASCII letter therefore counts as non-printable. Null input throws
		// NullPointerException.
		String rest = gName.replaceFirst("\\P{Print}", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return !gName.equals(rest); // true if non-printable
	}

	/**
	 * Remove raw generic profiles from profile list.
	 *
	 * @param profiles local copy of raw profile list. This is modified.
	 */
	public static void removeRawGenericProfiles(List<Profile> profiles) {

		if (profiles == null || profiles.isEmpty()) return;

		// Backwards iteration keeps indexes of unvisited entries valid after a removal.
		for (int pindex = profiles.size()-1; pindex >= 0; pindex--) {
			Profile profile = profiles.get(pindex);
			if (profile.isRawGeneric()) {
				profiles.remove(pindex);
			}
		}
	}

	/**
	 * Utility method - remove model resources from list to be inserted into model.
	 *
	 * A resource is removed if the model already holds a resource of the same name
	 * whose profile is not a dummy profile.
	 *
	 * @param cicsmodel
	 * @param resources
	 */
	public static void removeMemberlistResources(AbstractModel cicsmodel, List<Resource> resources) {

		if (resources.isEmpty()) return;

		// Resource and profile lists are indexed in parallel: the profile at index ix belongs to
		// the resource at index ix.
		final List<Resource> resourcesInModel = cicsmodel.getEsmMatrix().getResources();
		final List<Profile> profilesInModel = cicsmodel.getEsmMatrix().getProfiles();
		// Iterates backwards so removing at rix does not shift entries not yet visited.
		for (int rix = resources.size() -1; rix >= 0; rix--) {
			Resource res = resources.get(rix);

			for (int ix = 0; ix < resourcesInModel.size(); ix++) {
				if (res.getName().equals(resourcesInModel.get(ix).getName())) {
					// is it a dummy profile ? if not, remove from Resource List
					if (profilesInModel.get(ix).isDummy()) {
						// dummy profile: keep resource
					} else {
						resources.remove(rix);
						// The resource at rix is gone, so stop scanning the model for it.
						break;
					}
				}
			}
		}
	}

	/**
	 * Return resource with given name from list.
	 *
	 * @param resList List of resources to search.
	 * @param resname Resource name to retrieve.
	 * @return Resource or null.
	 */
	public static Resource findNamedResource(Collection<Resource> resList, String resname) {
		for (Resource res : resList) {
			if (res.getName().equals(resname)) return res;
		}

		return null;
	}

	/**
	 * Utility to remove generic profile resources from list.
	 *
	 * @param resList list to remove GenericProfile Resources from
	 * @return altered list or unchanged input list if null or empty
	 */
	public static List<Resource> removeGenericProfileResource(List<Resource> resList) {

		if (resList == null || resList.isEmpty()) return resList;

		// Backwards iteration keeps indexes valid during removal. The same list instance is
		// modified and returned.
		for (int rix = resList.size()-1; rix>=0; rix--) {
			Resource resource = resList.get(rix);
			if (resource.isGenericProfileResource()) {
				resList.remove(rix);
			}
		}

		return resList;
	}

	/**
	 * Utility operation - applies to ESM permissions only.
	 * True if both access objects are null, or have the same permission.
	 *
	 * @param acc1
	 * @param acc2
	 * @return
	 */
	public static boolean esmAccessMatch(Access acc1, Access acc2) {
		// Both null gives true; exactly one null gives false.
		if (acc1 == null || acc2 == null) {
			return acc1 == acc2;
		}

		// permissions match only if identical or both noAccess
		final Access.AccessType acctype1 = acc1.getESMAccess();
		final Access.AccessType acctype2 = acc2.getESMAccess();
		if (acctype1 != acctype2) {
			// Different types match only when both count as no access.
			if (!Access.noAccess(acctype1) || !Access.noAccess(acctype2)) return false;
		}

		return true;
	}

	/**
	 * Utility operation to find index of an object in a list of the same objects.
	 * Note that the list may be a sublist of a model list - local indexes are
	 * returned.
	 *
	 * @param object Model Object to locate
	 * @param list List to search
	 * @return index (zero-based) of pointer-equal list entry. -1 if not found.
	 */
	public static int getObjectIndex(AbstractModelObject object, List<? extends AbstractModelObject> list) {
		if (object == null || list == null || list.isEmpty()) return -1;

		// locate pointer-equal list entry
		for (int x = 0; x < list.size(); x++) {
			// Compares by identity, not equals, so an equal but distinct object is not found.
			if (object == list.get(x)) return x;
		}

		return -1;
	}

	/**
	 * Return Generic Resource (or Generic Profile Resource) object from list.
	 * @param relatedResources List of resources
	 * @return Generic resource or null
	 */
	public static Resource getGenericResource(Collection<Resource> relatedResources) {

		if (relatedResources == null) return null;
		// determine if generic resource or generic profile present
		for (Resource res : relatedResources) {
			// Returns the first match in the collection's iteration order.
			if (res.isGenericResource() || res.isGenericProfileResource()) {
				return res;
			}
		}

		return null;
	}

	/**
	 * Utility to compare two rows of effective ESM permissions in an AccessMatrix.
	 * @param row1   First row for comparison.
	 * @param row2   Second row for comparison.
	 * @param rowsize  Number of entries to compare, starting from index 0
	 * @return true if rows match, false otherwise.
	 */
	public static boolean compareAccessRowsESM(Map<Integer, Access> row1,
			Map<Integer, Access> row2, int rowsize) {

		for (int x = 0; x < rowsize; x++) {
			// Keys run from 0 to rowsize-1. A missing key reads as null and compares as no ESM
			// permission.
			final Integer key = x;
			final Access esm1 = row1.get(key);
			final Access esm2 = row2.get(key);
			if (!compareESMAccessPermissions(esm1, esm2)) return false;
		}

		return true;
	}

	/**
	 * Compare two ESM access entries for equality.
	 *
	 * @param esmAccess1 First permission to compare
	 * @param esmAccess2 Second permission to compare.
	 * @return True if matched (or both are not set), false otherwise.
	 */
	protected static boolean compareESMAccessPermissions(Access esmAccess1, Access esmAccess2) {

		if (Access.noESMAccess(esmAccess1)) {
			// return as noESMAccess if both are empty
			return Access.noESMAccess(esmAccess2);
		}

		if (Access.noESMAccess(esmAccess2)) return false;

		return esmAccess1.getESMAccess().equals(esmAccess2.getESMAccess());
	}

	/**
	 * Utility to compare two rows of effective ESM permissions in an AccessMatrix.
	 * @param accList1   First row for comparison.
	 * @param accList2   Second row for comparison.
	 * @return true if rows match, false otherwise.
	 */
	public static boolean compareAccessRowsESM(List<Access> accList1,
			List<Access> accList2) {

		if (Access.noESMAccess(accList1)) {
			return Access.noESMAccess(accList2);
		}

		if (Access.noESMAccess(accList2)) return false;

		// Null entries and null ESM values are treated as NONE below.
		if (accList1.size() != accList2.size()) return false;

		for (int x = 0; x < accList1.size(); x++) {
			Access.AccessType esmType1 = null;
			Access.AccessType esmType2 = null;
			final Access acc1 = accList1.get(x);
			final Access acc2 = accList2.get(x);

			if (acc1 != null) esmType1 = acc1.getESMAccess();
			if (esmType1 == null) esmType1 = Access.AccessType.NONE;
			if (acc2 != null) esmType2 = acc2.getESMAccess();
			if (esmType2 == null) esmType2 = Access.AccessType.NONE;

			if (!(esmType1 == esmType2)) return false;
		}

		return true;
	}

	/**
	 * Utility method to extract a filename from a full path
	 * @param fullName filename with full path
	 * @return just the filename portion of the full name
	 */
	public static String extractFileName( String fullName ) {
		String shortName = ""; //$NON-NLS-1$
		if( fullName != null && !fullName.isEmpty() ) {
			File file = new File(fullName);
			// File.getName splits on the platform's separator only.
			shortName = file.getName();
		}
		return shortName;
	}

	/**
	 * Utility operation to get number of non-dummy items in a list of AbstractModelObjects
	 * @param coll
	 * @return Number of non-dummy entries in the collection.
	 */
	public static int getNonDummyCount(Collection<? extends AbstractModelObject> coll) {
		int count = 0;
		if (coll != null) {
			for (AbstractModelObject item : coll) {
				if (!item.isDummy()) count++;
			}
		}

		return count;
	}

	/**
	 * Utility operation to find the highest ESM permission for a role,
	 * excluding effects from a specific (User,Role) combination.
	 *
	 * @param accessMatrix Access matrix containing permission information
	 * @param role Role to test
	 * @param userToExclude User whose role assignment is excluded
	 * @param profile Profile to test
	 * @param resource Resource to test
	 * @return Highest ESM permission found.
	 */
	public static Access.AccessType getHighestESMAccess(AccessMatrix accessMatrix,
			Role role, User userToExclude, Profile profile, Resource resource) {

		Access.AccessType highestAcc = null;

		// loop over users connected to this role, only interested in their ESM permissions.
		for (User user : accessMatrix.getRoleUsers(role)) {
			// A null userToExclude excludes nobody.
			if (user.equals(userToExclude)) continue;

			final Access acc = accessMatrix.getAccess(user, role, resource, profile);
			if (acc != null) {
				final Access.AccessType esmAcc = acc.getESMAccess();
				// esmAcc may be NONE
				if (Access.isHigherThan(esmAcc, highestAcc)) {
					highestAcc = esmAcc;
				}
			}
		}

		return highestAcc;
	}

	/**
	 * Same as getHighestESMAccess but returns highest permission from ESM, Group and UACC.
	 * @param accessMatrix
	 * @param role
	 * @param userToExclude
	 * @param profile
	 * @param resource
	 * @return Highest ESM, Group or UACC permission found.
	 */
	public static Access.AccessType getHighestNonSDDAccess(AccessMatrix accessMatrix,
			Role role, User userToExclude, Profile profile, Resource resource) {

		Access.AccessType highestAcc = null;

		// loop over users connected to this role, only interested in their permissions.
		for (User user : accessMatrix.getRoleUsers(role)) {
			if (user.equals(userToExclude)) continue;

			final Access acc = accessMatrix.getAccess(user, role, resource, profile);
			if (acc != null) {
				final Access.AccessType nonSDDAcc = acc.getHighestESMOrGroupOrUACCAccess();
				// nonSDDAcc may be NONE
				if (Access.isHigherThan(nonSDDAcc, highestAcc)) {
					highestAcc = nonSDDAcc;
				}
			}
		}

		return highestAcc;
	}

	/**
	 * Utility operation to limit a user list to the subset having ESM permissions for resources
	 * of a particular type.
	 *
	 * @param model
	 * @param users
	 * @param resClass
	 * @return Sublist of users having ESM permissions for resource of specified type.
	 */
	public static List<Integer> findUsersWithResourceAccess(AbstractModel model,
			List<Integer> users, String resClass) {

		List<Integer> ret = new ArrayList<Integer>();
		// An empty or null user list returns a new empty list, never null.
		if (users == null || users.size() <= 0) return ret;

		AccessMatrix mat = model.getEsmMatrix();

		// get list of appropriate resource column indexes
		List<Integer> resIndexes = new ArrayList<>();
		List<Resource> allRes = mat.getResources();
		for (int cix = 0; cix < allRes.size(); cix++) {
			Resource res = allRes.get(cix);
			// getClassType must not be null; the match is case-sensitive.
			if (res.getClassType().equals(resClass)) resIndexes.add(cix);
		}

		// No column of that class means no user can qualify.
		if (resIndexes.isEmpty()) return ret;  // no columns?

		// for each user test if row has any entry in matching resource column indexes
		for (Integer uindex : users) {

			Map<Integer,Access> row = mat.getUserRowMap(uindex);
			Set<Integer> cols = row.keySet();
			for (Integer rescol : resIndexes) {
				// The presence of a column key counts, whatever Access value it holds.
				if (cols.contains(rescol)) {
					// user has a permission in that column
					ret.add(uindex);
					break;
				}
			}
		}

		return ret;
	}

}
