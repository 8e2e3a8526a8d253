package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.security.discovery.model.common.Pair;
import com.ibm.cics.security.discovery.model.events.EventType;
import com.ibm.cics.security.discovery.model.events.EventTypeActiveApplicationFilterChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeAllChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeApplicationFilterMemberlistsChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeApplicationFilterOriginsChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeApplicationFilterRenamed;
import com.ibm.cics.security.discovery.model.events.EventTypeProfileDescriptionChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeResourceFilterScopeChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeRoleDescriptionChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeRoleNameChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeTableRepaintRequired;
import com.ibm.cics.security.discovery.model.events.EventTypeUserRoleChanged;
import com.ibm.cics.security.discovery.model.events.IModelListener;
import com.ibm.cics.security.discovery.model.impl.Access.AccessSource;
import com.ibm.cics.security.discovery.model.impl.Access.AccessType;
import com.ibm.cics.security.discovery.model.impl.exceptions.ESMParseException;
import com.ibm.cics.security.discovery.model.impl.exceptions.SDDDataException;
import com.ibm.cics.security.discovery.model.impl.exceptions.SDDParseException;
import com.ibm.cics.security.discovery.model.todo.TodoList;
import com.ibm.cics.security.discovery.model.yaml.DiscoveryRepresenter;
import com.ibm.cics.security.discovery.model.yaml.YamlAccess;
import com.ibm.cics.security.discovery.model.yaml.YamlClass;
import com.ibm.cics.security.discovery.model.yaml.YamlEsmFile;
import com.ibm.cics.security.discovery.model.yaml.YamlGroup;
import com.ibm.cics.security.discovery.model.yaml.YamlProfile;
import com.ibm.cics.security.discovery.model.yaml.YamlUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.constructor.ConstructorException;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * Holds the ESM and SDD access matrices and reads and writes both file formats. Each edit updates
 * the matrices and then notifies listeners. The model is saved by Java serialization, and its
 * transient members are rebuilt when it is read back.
 */
public class AbstractModel implements Serializable {

	static final String COPYRIGHT = "Copyright Example Corp. 2023, 2025."; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/* Construct a Debug instance to use for logging messages */
	private static final Debug DEBUG = new Debug(AbstractModel.class);

	private static final int MIN_SIMILARITY_GROUPS = 2;
	private static final int NUM_ITERATIONS = 100;
	private static final int DEFAULT_MIN_DISTANCE_PERCENTAGE = 10;

	/**
	 * '*' matches any run of characters in a generic name, and '%' matches exactly one character.
	 */
	private final static char GENERIC_ALL_WILDCARD = '*';
	private final static String GENERIC_ALL_WILDCARD_S = "*";
	private final static char GENERIC_CHAR_WILDCARD = '%';
	private final static String GENERIC_CHAR_WILDCARD_S = "%";

	/**
	 * The lock is not serialized, so initModelAfterLoad creates a new one.
	 */
	private transient OperationLock lock = new OperationLock();

	private boolean applicationUpdateCompleted;
	private boolean refreshCompleted;

	protected String esmFileName;
	private String sddFileName;

	private final TodoList todoList;

	protected AccessMatrix esmMatrix = new AccessMatrix(true);
	protected AccessMatrix sddMatrix = new AccessMatrix(false);

	private boolean showUACC = false;

	public transient ModelUpdateNotifier modelUpdateNotifier = new ModelUpdateNotifier();

	private transient List<String> genericProfileNamesList;

	// Accessor methods

	public AbstractModel() {
		todoList = new TodoList(this);
	}

	public String getModelName() {
		return ModelUtil.extractFileName(esmFileName);
	}

	public String getEsmFileName() {
		return esmFileName;
	}

	public String getSDDFileName() {
		return ModelUtil.extractFileName(sddFileName);
	}

	public TodoList getTodoList() {
		return todoList;
	}

	public AccessMatrix getEsmMatrix() {
		return esmMatrix;
	}

	public AccessMatrix getSDDMatrix() {
		return sddMatrix;
	}

	public void setEsmMatrix(AccessMatrix newMatrix) {
		esmMatrix = newMatrix;
	}

	public void setSDDMatrix(AccessMatrix newMatrix) {
		sddMatrix = newMatrix;
	}

	public void setApplicationUpdateCompleted(boolean completed) {
		final String METHOD_NAME = "setApplicationUpdateCompleted"; //$NON-NLS-1$

		DEBUG.info(METHOD_NAME, "Setting the application update completed flag to: ", completed); //$NON-NLS-1$

		this.applicationUpdateCompleted = completed;
	}

	public boolean isApplicationUpdateCompleted() {
		final String METHOD_NAME = "isApplicationUpdateCompleted"; //$NON-NLS-1$

		DEBUG.info(METHOD_NAME, "Are updates to the application editor completed? ", this.applicationUpdateCompleted); //$NON-NLS-1$

		return this.applicationUpdateCompleted;
	}

	public void setRefreshCompleted(boolean completed) {
		final String METHOD_NAME = "setRefreshCompleted"; //$NON-NLS-1$

		DEBUG.info(METHOD_NAME, "Setting the refresh completed flag to: " + completed); //$NON-NLS-1$

		this.refreshCompleted = completed;
	}

	public boolean isRefreshCompleted() {
		final String METHOD_NAME = "isRefreshCompleted"; //$NON-NLS-1$

		DEBUG.info(METHOD_NAME, "Is refresh of the user interface comleted? " + this.refreshCompleted); //$NON-NLS-1$

		return this.refreshCompleted;
	}

	public boolean isShowUACC() {
		return showUACC;
	}

	public void setShowUACC(boolean showUACC, IProgressMonitor monitor) {

		boolean refreshRequired = false;
		// An event is fired only when the value actually changes.
		if (this.showUACC != showUACC) {
			refreshRequired = true;
		}
		this.showUACC = showUACC;

		if (refreshRequired) {
			fireModelUpdate(new EventTypeAllChanged(this), monitor);
		}
	}

	public OperationLock getLock() {
		return lock;
	}

	/**
	 * Dummy and individual roles are not counted.
	 */
	public int getRoleCount() {
		int count = 0;
		Set<Role> allRoles = esmMatrix.getAllRoles();
		for (Role role : allRoles) {
			if (!role.isDummy() && !role.isIndividual()) {
				count++;
			}
		}
		return count;
	}

	public int getUserCount() {
		Set<User> allUsers = esmMatrix.getUserSet();
		return ModelUtil.getNonDummyCount(allUsers);
	}

	public int getProfileCount() {
		int count = 0;
		Set<Profile> allProfiles = esmMatrix.getAllProfilesSet();
		for (Profile profile : allProfiles) {
			// Dummy and discrete profiles are not counted.
			if (!profile.isDummy() && !profile.isDiscrete()) {
				count++;
			}
		}
		return count;
	}

	public int getResourceCount() {
		Set<Resource> allResources = esmMatrix.getResourceSet();
		return ModelUtil.getNonDummyCount(allResources);
	}

	public int getUnresolvedUsersCount() {
		Collection<User> users = esmMatrix.getAllUnresolvedUsers();
		return ModelUtil.getNonDummyCount(users);
	}

	public int getUngroupedResourcesCount() {
		Collection<Resource> resources = esmMatrix.getAllUngroupedResources();
		return ModelUtil.getNonDummyCount(resources);
	}

	public int getIndividualUsersCount() {
		Collection<User> users = esmMatrix.getIndividualUsers();
		return ModelUtil.getNonDummyCount(users);
	}

	public int getDiscreteResourcesCount() {
		Collection<Resource> resources = esmMatrix.getDiscreteResources();
		return ModelUtil.getNonDummyCount(resources);
	}

	// Read and parse the security definitions from the SDD format file
	void readSDDMatrix(List<String> sddLines, IProgressMonitor monitor) throws IOException {

		// A fresh matrix replaces any previously read SDD content but keeps the RACF setting of
		// the old one.
		this.sddMatrix = new AccessMatrix(this.sddMatrix.isRacf());

		final int USER_NAME = 0;
		final int PRINCIPAL = 1;
		final int SESSION = 2;
		final int REGION = 3;
		final int DEFAULT = 4;
		final int ESM_CLASS_TYPE = 5;
		final int RESOURCE_NAME = 6;
		// In an access row, columns 0-6 hold user flags, class type and resource name, and columns
		// 8-25 hold 18 access flags. Flag column i maps to AccessType.values()[i-7]. Column 8 maps
		// to values()[1], because index 0 (None) is never read from a flag.
		final int FIRST_ACCESS = 8; // starting index of access flags... end = COLUMN_COUNT -1

		// Transaction rows hold tranid, origin, class type and resource name in columns 0-3, and
		// 18 access flags in columns 5-22. These flags are mapped the same way as in the access
		// rows.
		final int FIRST_TRAN_ACCESS = 5; // starting index of access flags... end = COLUMN_COUNT_TRAN -1

		final int COLUMN_COUNT = 26;
		final int COLUMN_COUNT_TRAN = 23;
		final int FORMAT_LINE = 0;
		final int CLASS_NAMES = 1;

		final int FIRST_ACCESS_LINE = 3;
		final int FIRST_TRAN_ACCESS_LINE = 1;

		String[] split;
		int lineNumber = FIRST_ACCESS_LINE;

		// This is never reassigned here, so every SDD access is mapped to RACF levels.
		boolean isRACF = true;
		ESMClass esmClass = null;

		String secprfxPattern = "";

		if (sddLines == null || sddLines.size() == 0) {
			DEBUG.warning("readSDDMatrix", "Error: Empty SDD File"); //$NON-NLS-1$
			throw new SDDParseException();
		}

		split = sddLines.get(FORMAT_LINE).split(",");
		if (split == null || split.length == 0) {
			DEBUG.warning("readSDDMatrix", "Incorrect SDD format, Coulnd't split line: " + split[0]); //$NON-NLS-1$
			throw new SDDParseException();
		}

		if (!split[0].equals("Version")) {
			DEBUG.warning("readSDDMatrix", "Incorrect SDD format, expected SDD Format but found: " + split[0]); //$NON-NLS-1$
			throw new SDDParseException();
		}

		// The -1 limit keeps trailing empty fields, so the class-type columns stay aligned with
		// the class-name columns of the format line.
		split = sddLines.get(CLASS_NAMES).trim().split("\\s*,\\s*", -1);

		if (!split[0].equals(this.sddMatrix.getSupportedSddVersion())) {
			DEBUG.warning("readSDDMatrix", "Incorrect SDD format, supported version is " + this.sddMatrix.getSupportedSddVersion() + " but found version: " + split[0]); //$NON-NLS-1$
			throw new SDDDataException(SDDDataException.ErrorType.INCORRECT_VERSION, this.sddMatrix.getSupportedSddVersion(), split[0]);
		}

		// This pattern strips only a leading "<prefix>." from a name. With prefix CICSA,
		// "CICSA.TRN1" becomes "TRN1", and "TRN1.CICSA.X" is left unchanged.
		secprfxPattern = "^" + Pattern.quote(split[1]) + "\\.";
		this.sddMatrix.setSecprfx(split[1]);

		for (int i = 2; i < split.length; i++) { // skip the version and the security prefix
			this.sddMatrix.addEsmClass(split[i], sddLines.get(FORMAT_LINE).split(",")[i]);
		}

		// Parse Profiles
		split = sddLines.get(FIRST_ACCESS_LINE - 1).trim().split("\\s*,\\s*");

		if (!split[0].equals("userid")) {
			DEBUG.warning("readSDDMatrix", "Incorrect SDD format, expected USERID but found: " + split[0]); //$NON-NLS-1$
			throw new SDDParseException();
		}

		for (String line : sddLines.subList(FIRST_ACCESS_LINE, sddLines.size())) { // not processing header

			// Without a limit, split drops trailing empty fields. A row may therefore be shorter
			// than COLUMN_COUNT, and the flag loops stop at split.length. Each row still needs at
			// least seven fields for the class type and resource name.
			split = line.trim().split("\\s*,\\s*");

			if (split[0].equals("tranid"))
				break;

			lineNumber++;

			esmClass = this.sddMatrix.getEsmClass(split[ESM_CLASS_TYPE]);

			if (esmClass == null) {
				DEBUG.warning("readSDDMatrix", "Unknown class type " + split[ESM_CLASS_TYPE]); //$NON-NLS-1$
				throw new SDDParseException();
			}

			Resource resource = new Resource(split[RESOURCE_NAME].replaceAll(secprfxPattern, ""), esmClass.getClassType());

			User user = createSDDUser(split[USER_NAME]);

			if (split[PRINCIPAL].equals("Y"))
				user.setPrincipal();

			if (split[SESSION].equals("Y"))
				user.setSession();

			if (split[REGION].equals("Y"))
				user.setRegion();

			if (split[DEFAULT].equals("Y"))
				user.setDefault();

			this.sddMatrix.addUser(user);

			// parse access flags
			if (split.length > FIRST_ACCESS) {
				for (int i = FIRST_ACCESS; i < COLUMN_COUNT && i < split.length; i++) {
					if (split[i].equals("Y")) {
						int flagIndex = i - FIRST_ACCESS;
						Access.AccessType at = AccessType.values()[flagIndex + 1];// index 0 = None which is not read.
						Access access = new Access(isRACF, at, AccessSource.SDD);
						// map accesses
						if (isRACF)
							access.mapSDD2RACF();
						// Several Y flags in one row, or repeated rows for the same user and
						// resource, are merged into one access by collating with what is already
						// stored.
						Access currentAccess = this.sddMatrix.getAccess(user, resource, false);
						this.sddMatrix.setAccess(user, resource,
								ModelUtil.collateAccess(currentAccess, access));
					}
				}
			}

		}

		// Remove classes that give no accesses to ungrouped
		List<ESMClass> sddClasses = new ArrayList<ESMClass>(this.sddMatrix.getEsmClasses());
		for (ESMClass cls : sddClasses) {
			Access access = this.sddMatrix.getAccess(Role.DUMMY_ROLE, Profile.getUngroupedProfile(cls.getClassType()), false);
			if (Access.noAccess(access)) {
				this.sddMatrix.deleteEsmClass(cls);
			}
		}

		// The transaction section is optional. A file without a "tranid" line ends after the
		// access rows.
		if (lineNumber < sddLines.size()) {

			split = sddLines.get(lineNumber).trim().split("\\s*,\\s*");

			if (!split[0].equals("tranid")) {
				DEBUG.warning("readSDDMatrix", "Incorrect SDD format, expected TRANID but found: " + split[0]); //$NON-NLS-1$
				throw new SDDParseException();
			}
			for (String line : sddLines.subList(lineNumber + 1, sddLines.size())) { // not processing header

				split = line.trim().split("\\s*,\\s*");
				// Lines with too few columns are skipped
				if (split.length > FIRST_TRAN_ACCESS) {

					// Both the transaction and its origin are XTRAN resources. The accessed
					// resource keeps the class type given in column 2.
					Resource tranId = new Resource(split[0].replaceAll(secprfxPattern, ""), "XTRAN");
					Resource origin = new Resource(split[1].replaceAll(secprfxPattern, ""), "XTRAN");
					String classType = split[2];
					String resourceName = split[3].replaceAll(secprfxPattern, "");

					Access collatedAccess = null;
					for (int i = FIRST_TRAN_ACCESS; i < COLUMN_COUNT_TRAN && i < split.length; i++) {
						if (split[i].equals("Y")) {
							int flagIndex = i - FIRST_TRAN_ACCESS;
							Access.AccessType at = AccessType.values()[flagIndex + 1];// index 0 = None which is not read.
							Access access = new Access(isRACF, at, AccessSource.SDD);
							// map accesses
							if (isRACF)
								access.mapSDD2RACF();
							// Starting from null, this merges every Y flag in the row into one
							// access. A row with no Y flags passes a null access.
							collatedAccess = ModelUtil.collateAccess(collatedAccess, access);
						}
					}
					sddMatrix.addResourceAccess(resourceName, classType, origin, tranId, collatedAccess);
				}
			}
		}

		validateSDD();
	}

	private void mapGenericProfilesAndResources(IProgressMonitor monitor) {

		// Get all generic profiles and generic resources from the ESM file
		List<Genericable> generics = new ArrayList<Genericable>();
		for (Profile profile : esmMatrix.getAllProfilesSet()) {
			if (profile.isGeneric()) {
				generics.add(profile);
			}
		}
		for (Resource resource : esmMatrix.getResourceSet()) {
			if (resource.isGenericResource()) {
				generics.add(resource);
			}
		}

		List<Resource> allUngroupedResources = new ArrayList<Resource>(sddMatrix.getResourceSet());
		ModelUtil.removeMemberlistResources(this, allUngroupedResources);
		HashMap<Genericable, List<String>> genericProfilesAndResources = new HashMap<Genericable, List<String>>();

		// Only SDD resources left after memberlist resources are removed get a generic proposal.
		// Each one goes to at most one generic of its own class type: the best-scoring profile or
		// generic resource.
		for (Resource resource : allUngroupedResources) {
			Genericable bestMatchGeneric = null;
			// The lowest score wins. Because the test is strictly less-than, a tie keeps the
			// generic met first in the list. A score of -1 means no match and is never picked.
			double matchScore = Integer.MAX_VALUE;
			for (Genericable generic : generics) {
				// Only hold generics of the same class type
				if (!(generic.getClassType().equals(resource.getClassType())))
					continue;
				double thisMatch = calculateGenericMatchScore(resource.getName(), generic.getName());
				if (thisMatch != -1 && thisMatch < matchScore) {
					// we found a better match
					matchScore = Math.min(matchScore, thisMatch);
					bestMatchGeneric = generic;
				}

			}
			// Lets add the resource as a proposed resource for the generic
			if (bestMatchGeneric != null) {
				List<String> resourcesInGeneric = new ArrayList<String>();
				if (genericProfilesAndResources.containsKey(bestMatchGeneric)) {
					resourcesInGeneric = genericProfilesAndResources.get(bestMatchGeneric);
				}
				resourcesInGeneric.add(resource.getName());
				genericProfilesAndResources.put(bestMatchGeneric, resourcesInGeneric);
			}

		}

		// Create memberlists for all the belonged resources
		for (Genericable generic : genericProfilesAndResources.keySet()) {
			if (generic instanceof Profile) {
				this.getEsmMatrix().createMemberlistForProfile((Profile) generic, genericProfilesAndResources.get(generic));
			} else {
				this.getEsmMatrix().createMemberlistForGenericResource((Resource) generic, genericProfilesAndResources.get(generic));
			}

		}

	}

	public void restoreProposedResourcesForGenerics(Map<Genericable, List<Resource>> genericMappings) {
		this.esmMatrix.restoreProposedResourcesForGenerics(this, this.sddMatrix, genericMappings);
	}

	private void validateSDD() throws SDDDataException {

		String sddSecPrefix = this.sddMatrix.getSecprfx();
		String esmSecPrefix = this.esmMatrix.getSecprfx();

		// The security prefixes of the ESM and the SDD must match
		if (esmSecPrefix != null && esmSecPrefix.equals(sddSecPrefix)) {

			// Check if each resource class type names match a class name in the ESM
			List<ESMClass> sddClasses = this.sddMatrix.getEsmClasses();
			List<ESMClass> esmClasses = this.esmMatrix.getEsmClasses();

			if (sddClasses != null && esmClasses != null) {
				// For each class type present in both files, a non-empty SDD class name must equal
				// the ESM name; dummy classes count as "". The inner loop stops at the first type
				// match.
				for (ESMClass sddClass : sddClasses) {
					String sddClassType = sddClass.getClassType();
					for (ESMClass esmClass : esmClasses) {
						String esmClassType = esmClass.getClassType();
						if (sddClassType != null && sddClassType.equals(esmClassType)) {

							String sddClassName = sddClass.isDummy() ? "" : sddClass.getName();
							String esmClassName = esmClass.isDummy() ? "" : esmClass.getName();
							if (sddClassName != null && !sddClassName.isEmpty() && !sddClassName.equals(esmClassName)) {
								throw new SDDDataException(SDDDataException.ErrorType.RESOURCE_CLASS_NAME_NOT_MATCH, esmClassType, sddClassName, esmClassName);
							}
							break;
						}
					}
				}
			}
			// Class types present in only one of the two files produce warnings, not errors.
			if (sddClasses != null) {
				for (ESMClass sddClass : sddClasses) {
					String sddClassType = sddClass.getClassType();
					ESMClass esmClass = this.esmMatrix.getESMClassForType(sddClassType);
					if (esmClass == null && !sddClass.isDummy()) {
						this.sddMatrix.addWarning(new ModelDataWarning(ModelDataWarning.WarningType.ESM_MISSING_RESOURCE_CLASS_NAME, sddClassType, sddClass.getName()));
					}
				}
			}

			if (esmClasses != null) {
				for (ESMClass esmClass : esmClasses) {
					String esmClassType = esmClass.getClassType();
					ESMClass sddClass = this.sddMatrix.getESMClassForType(esmClassType);
					if (sddClass == null || sddClass.isDummy()) {
						this.sddMatrix.addWarning(new ModelDataWarning(ModelDataWarning.WarningType.SDD_MISSING_RESOURCE_CLASS_NAME, esmClassType, esmClass.getName()));
					}
				}
			}
		} else {
			throw new SDDDataException(SDDDataException.ErrorType.SECPRFX_NOT_MATCH, sddSecPrefix, esmSecPrefix);
		}
	}

	// Create a user, reusing the ESM user if one exists
	private User createSDDUser(String userid) {
		// When the ESM already has an equal user, that same object is returned. The SDD and ESM
		// matrices then share one User instance, and the new object is dropped.
		User sddUser = new User(userid);
		if (this.esmMatrix != null) {
			int esmUserIndex = this.esmMatrix.getUsers().indexOf(sddUser);
			if (esmUserIndex != -1)
				return this.esmMatrix.getUsers().get(esmUserIndex);
		}
		return sddUser;
	}

	// Read in the matrix from a YAML _ESM.yaml file.
	public void readRACF(String fileName, IProgressMonitor monitor) throws IOException {
		List<String> contents;
		esmFileName = fileName;
		final String METHOD_NAME = "readRACF"; //$NON-NLS-1$
		try {
			// Progress is split 10 for reading, 70 for parsing and 20 for the issue scan.
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			SubMonitor readFileMonitor = subMonitor.split(10);
			contents = ModelUtil.readFile(fileName, false, readFileMonitor);
			this.parseEsmYamlFile(contents, subMonitor.split(70));
			new IssueScanner(this, subMonitor.split(20));
		} catch (IOException e) {
			DEBUG.info(METHOD_NAME, "Exception reading/parsing " + fileName, e);
			throw e;
		}
	}

	void overlaySDD(boolean updateOrigins, IProgressMonitor monitor) {
		esmMatrix.overlaySDD(this, sddMatrix, updateOrigins, monitor);
	}

	public void exportEsmYamlFile(String fileLocation, ExportFilter exportFilter) throws IOException {
		DEBUG.enter("exportEsmYamlFile", fileLocation, exportFilter);

		String esmOutput = createEsmForExport(exportFilter);

		File outputFile = null;
		// write yaml text to file
		FileWriter fileWriter = null;

		try {
			// ".esm" is appended unless the name already ends with it.
			outputFile = new File(fileLocation + (fileLocation.endsWith(".esm") ? "" : ".esm"));
			fileWriter = new FileWriter(outputFile);
			fileWriter.write(exportYamlPostProcess(esmOutput));
			DEBUG.exit("exportEsmYamlFile");
		} catch (Exception e) {
			DEBUG.info("exportEsmYamlFile", "Error writing yaml to file", e);
			throw e;
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
					DEBUG.info("exportEsmYamlFile", "Error closing export file ", e);
				}
			}
		}
	}

	protected String createEsmForExport(ExportFilter exportFilter) {

		esmMatrix.refreshMaps();
		DumperOptions options = new DumperOptions();
		options.setPrettyFlow(true);
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Block style is used so the output matches the list layout that parseEsmYamlFile reads
		// back.
		Yaml yaml = new Yaml(new DiscoveryRepresenter(options), options);

		YamlEsmFile outputEsmFile = new YamlEsmFile();

		outputEsmFile.secprfx = this.esmMatrix.getSecprfx();
		// Written as 2 so parseEsmYamlFile accepts the exported file.
		outputEsmFile.version = 2;

		Map<String, String> dateMap = new HashMap<String, String>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
		dateMap.put("date", dateFormat.format(new Date()));
		Map<String, String> timeMap = new HashMap<String, String>();
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeMap.put("time", timeFormat.format(new Date()));

		outputEsmFile.file_created = new ArrayList<Map<String, String>>();
		outputEsmFile.file_created.add(dateMap);
		outputEsmFile.file_created.add(timeMap);

		// Copy each user to the YAML output structure
		for (User user : this.esmMatrix.getUserSet()) {
			// add user information
			if (!user.isDummy())
				outputEsmFile.user_list.add(new YamlUser(user.getName(), user.getUserNameFromESM()));
		}

		// Copy each role and user to the YAML output structure
		for (Role role : this.esmMatrix.getRoleList()) {
			// Dummy and individual roles are never exported as groups. When the filter is active,
			// roles outside it are skipped too.
			if (exportFilter.isFiltered() && !exportFilter.getRoles().contains(role)) {
				continue;
			}
			if (role.isDummy() || role.isIndividual())
				continue;
			YamlGroup yamlRole = new YamlGroup(role.getName());
			List<String> roleUsers = new ArrayList<String>();
			// Add all the users from the current role
			for (User u : this.esmMatrix.getRoleUsers(role, true)) {
				if (!u.isDummy())
					roleUsers.add(u.getName());
			}
			yamlRole.users = roleUsers;
			outputEsmFile.group_list.add(yamlRole);
		}

		List<YamlClass> yamlClasses = new ArrayList<YamlClass>();
		for (ESMClass esmClass : this.esmMatrix.getEsmClasses()) {
			if (!exportFilter.getResourceTypes().contains(esmClass.getClassType()))
				continue;
			YamlClass yamlClass = new YamlClass(esmClass.getNewName(), esmClass.getClassType());

			List<YamlProfile> yamlProfiles = new ArrayList<YamlProfile>();

			for (Profile esmProfile : esmMatrix.getProfileListAllApplications(esmClass.getClassType())) {
				// Rows of the dummy profile bypass the memberlist filter. Whether they are written
				// depends only on the unresolved/ungrouped flag.
				if (!esmProfile.isDummy() && exportFilter.isFiltered() && !exportFilter.getMemberlists().contains(esmProfile)) {
					continue;
				}

				// The included ungrouped rows and discrete profiles become one YAML profile per
				// resource, each with the resource's own UACC. Without the flag, the dummy profile
				// is skipped below.
				if ((esmProfile.isDummy() && exportFilter.getIncludeUnresolvedUngrouped()) || esmProfile.isDiscrete()) {
					for (Resource r : esmMatrix.getProfileResources(esmProfile)) {
						YamlProfile yamlProfile = new YamlProfile(r.getName());

						HashMap<AccessType, YamlAccess> accessLists = buildAccessLists(esmProfile, r, exportFilter);

						/*
						 *  Add the UACC Field
						 */
						AccessType resourceUacc = r.getUACC();
						if (resourceUacc != null) {
							yamlProfile.universal_access = resourceUacc.name();
						}

						yamlProfile.access_lists.addAll(accessLists.values());

						yamlProfiles.add(yamlProfile);
					}
					continue;
				}

				// A profile whose only resource is the dummy one has no real members and is not
				// written.
				if (esmProfile.isDummy() || (esmMatrix.getProfileResources(esmProfile).size() == 1 && esmMatrix.getProfileResources(esmProfile).get(0).isDummy())) {
					continue;
				}

				YamlProfile yamlProfile = new YamlProfile(esmProfile.getName());

				List<String> members = new ArrayList<String>();

				// Generic-named profiles get an empty members list, which exportYamlPostProcess
				// then removes.
				if (!Profile.isGenericName(esmProfile.getName())) {
					for (Resource r : esmMatrix.getProfileResources(esmProfile)) {
						if (!r.isDummy())
							members.add(r.getName());
					}
				}

				HashMap<AccessType, YamlAccess> accessLists = buildAccessLists(esmProfile, null, exportFilter);

				/*
				 * Add the UACC Field
				 */
				AccessType profileUacc = esmProfile.getUACC();
				if (profileUacc != null) {
					yamlProfile.universal_access = profileUacc.name();
				}

				yamlProfile.access_lists.addAll(accessLists.values());
				yamlProfile.members = members;
				yamlProfiles.add(yamlProfile);
			}

			yamlClass.profiles = yamlProfiles;
			yamlClasses.add(yamlClass);
		}
		outputEsmFile.classes = yamlClasses;
		return yaml.dumpAs(outputEsmFile, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
	}

	String exportYamlPostProcess(String exportedEsmFile) {
		// With (?m), ^ matches at each line start, and \R consumes the line break, so the removed
		// null and empty-list lines leave no blank lines. The last replace renames every
		// "yamlClass" in the text.
		return exportedEsmFile
				.replaceAll("(?m)^\\s*universal_access:\\s*null\\s*\\R", "")
				.replaceAll("(?m)^\\s*groups:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*group_list:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*application:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*members:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*users:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*access_lists:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("(?m)^\\s*profiles:\\s*\\[\\s*\\]\\s*\\R", "")
				.replaceAll("yamlClass", "class");
	}

	private HashMap<AccessType, YamlAccess> buildAccessLists(
			Profile esmProfile, Resource esmRes,
			ExportFilter exportFilter) {

		HashMap<AccessType, YamlAccess> accessToYamlMap = new HashMap<AccessType, YamlAccess>();

		for (Role r : esmMatrix.getRoleList()) {
			Access accessToProfile;

			if (esmProfile.isDummy()) {
				accessToProfile = esmMatrix.getAccessForExport(r, esmProfile, esmRes);
			} else {
				accessToProfile = esmMatrix.getAccessForExport(r, esmProfile, null);
			}

			if (Access.noAccessIgnoreUACC(accessToProfile)) {
				continue;
			}

			// Entries are grouped by ESM access level, giving one YAML access list per level.
			YamlAccess yamlAccess = accessToYamlMap.get(accessToProfile.getESMAccess());

			if (yamlAccess == null) {
				yamlAccess = new YamlAccess(accessToProfile.getPreferredAccessTypeName());
			}

			// With unresolved entries included, the dummy role is expanded into its users, each
			// under the list for its own level. The dummy role itself is never written.
			if (exportFilter.getIncludeUnresolvedUngrouped()) {
				if (r.isDummy()) {
					for (User unresUser : esmMatrix.getRoleUsers(Role.DUMMY_ROLE, true)) {
						Access acc;
						if (esmRes == null) {
							acc = esmMatrix.getAccess(unresUser, Role.DUMMY_ROLE, esmProfile);
						} else {
							acc = esmMatrix.getAccess(unresUser, Role.DUMMY_ROLE, esmRes, esmProfile, false);
						}
						if (!Access.noAccessIgnoreUACC(acc)) {
							YamlAccess userAccess = accessToYamlMap.get(acc.getESMAccess());
							if (userAccess == null) {
								userAccess = new YamlAccess(acc.getPreferredAccessTypeName());
								accessToYamlMap.put(acc.getESMAccess(), userAccess);
							}
							userAccess.users.add(unresUser.getName());
						}
					}
					// each unresolved user is in the access list of its own level
					continue;
				} else if (esmProfile.isDummy()) {
					// On the ungrouped profile, a real role is listed as a group only when every
					// one of its users has an access to the resource.
					boolean roleHasAccess = true;
					for (User roleUser : esmMatrix.getRoleUsers(r)) {
						if (esmMatrix.getAccessFast(roleUser, esmRes, false) == null) {
							roleHasAccess = false;
							break;
						}
					}
					if (roleHasAccess) {
						yamlAccess.groups.add(r.getName());
					}
				}
			}

			// Individual roles are written as users. Real roles are written as groups only on
			// non-dummy profiles.
			if (r.isIndividual())
				yamlAccess.users.add(r.getName());
			else if (!r.isDummy() && !esmProfile.isDummy()) {
				yamlAccess.groups.add(r.getName());
			}

			accessToYamlMap.put(accessToProfile.getESMAccess(), yamlAccess);
		}
		return accessToYamlMap;
	}

	public void parseEsmYamlFile(List<String> esmFileContents, IProgressMonitor monitor) throws ESMParseException {
		final String METHOD_NAME = "parseEsmYamlFile";
		DEBUG.enter(METHOD_NAME);

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		String exceptionMsg = "";

		boolean isRacf = true;

		// The ESM file maps onto YamlEsmFile and its property types only; explicit class tags are not resolved
		Yaml esmYamlParse = new Yaml(new Constructor(YamlEsmFile.class, new LoaderOptions()) {
			@Override
			protected Class<?> getClassForName(String name) throws ClassNotFoundException {
				throw new ClassNotFoundException(name);
			}
		});
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int lineCount = 0;

		for (String esmFileLine : esmFileContents) {
			lineCount++;
			if (ModelUtil.hasNonPrintableChar(esmFileLine.trim())) {
				throw new ESMParseException(ESMParseException.ERROR_TYPE.NON_PRINTABLE_CHAR, esmFileLine);
			}
			try {
				// Each line is rewritten before loading. "class:" becomes "yamlClass:" because a
				// Java field cannot be called class; exportYamlPostProcess turns it back. A bare "
				// *" gets quoted because an unquoted * starts a YAML alias. "--- #" is reduced to
				// a plain comment.
				String str = esmFileLine.replace("class:", "yamlClass:").replace(" *", " \"*\"").replace("--- #", "#").concat(System.lineSeparator());
				// A list-item UACC line is made into a plain key before loading. substring(4)
				// drops the first four characters, and every remaining '-' becomes a space.
				// Example: "    - universal_access: READ" becomes "  universal_access: READ".
				if (str.contains("- universal_access:")) {
					str = str.substring(4);
					str = str.replace("-", " ");
				}
				outputStream.write(str.getBytes());
			} catch (Exception e) {
				exceptionMsg = "Exception in replacing class YAML elements with yamlClass in pre-processing";
				DEBUG.warning(METHOD_NAME, exceptionMsg, e);
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_PREPROCESS, lineCount);
			}
		}

		InputStream esmFileInputStream = new ByteArrayInputStream(outputStream.toByteArray());
		YamlEsmFile yamlEsmFile = null;

		try {

			yamlEsmFile = esmYamlParse.loadAs(esmFileInputStream, YamlEsmFile.class);

		} catch (MarkedYAMLException ex) {

			DEBUG.info(METHOD_NAME, "Yaml parse failure. Details: ", ex);
			int lineNumber = ex.getProblemMark().getLine();
			String parseError = ex.getProblem();
			int errorLineIndex = (lineNumber > 0) ? lineNumber - 1 : lineNumber;
			String errorLine = esmFileContents.get(errorLineIndex);

			if (ex instanceof ConstructorException) {
				// Looks like we tried to parse an unknown yaml file key -> i.e. unknown field
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_BAD_KEY, lineNumber, errorLine.trim());
			} else {
				// General yaml parsing error
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_PARSE_FAIL, lineNumber, parseError, errorLine);
			}
		}

		// A file that loads as empty, or has no secprfx, is rejected before anything is added to
		// the matrix.
		if (yamlEsmFile == null || yamlEsmFile.getSecPrefix() == null) {
			DEBUG.warning(METHOD_NAME, "No SECPRFX in esm file");
			throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_NO_SECPREFIX);
		}
		esmMatrix.setSecprfx(yamlEsmFile.getSecPrefix());

		int version = yamlEsmFile.getVersion();
		// Only version 2 is accepted. This is the same value createEsmForExport writes.
		if (version != 2) {
			DEBUG.warning(METHOD_NAME, "Invalid (or missing) version " + version);
			throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_INVALID_VERSION, Integer.toString(version));
		}

		DEBUG.info(METHOD_NAME, "Creating and relating users and roles");

		Map<String, Role> roleMap = new HashMap<String, Role>();
		for (YamlUser yamlUser : yamlEsmFile.getUserList()) {
			// Validate/Check userid length
			if (yamlUser.getUser().length() > 8 || yamlUser.getUser().length() <= 0) {
				DEBUG.warning(METHOD_NAME, "Invalid length user ID specified for " + yamlUser.getUser());
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_BAD_USERID, yamlUser.getUser());
			}
			User theUser = new User(yamlUser);

			// roleMap keeps one Role per group name, however many users list that group. A user
			// with no group is not added here and enters the matrix only through an access list
			// below.
			if (yamlEsmFile.getGroupsByUser(yamlUser.getUser()) != null) {
				for (YamlGroup yamlGroup : yamlEsmFile.getGroupsByUser(yamlUser.getUser())) {
					Role theRole = null;
					String roleName = yamlGroup.getName();
					if (!roleMap.containsKey(roleName)) {
						theRole = new Role(yamlGroup, Role.STATE_IMPORTED);
						roleMap.put(roleName, theRole);
						this.esmMatrix.addRole(theRole);
					} else {
						theRole = roleMap.get(roleName);
					}
					this.esmMatrix.addUserToRole(theUser, theRole);
				}
			}
		}

		// Create role objects that have no users attached
		for (YamlGroup yamlGroup : yamlEsmFile.getGroupList()) {
			String roleName = yamlGroup.getName();
			if (!roleMap.containsKey(roleName)) {
				Role theRole = new Role(yamlGroup, Role.STATE_IMPORTED);
				roleMap.put(roleName, theRole);
				this.esmMatrix.addRole(theRole);
			}
		}

		DEBUG.info(METHOD_NAME, "Creating and relating classes, profiles, and resources");

		if (yamlEsmFile.getRacfClasses().isEmpty()) {
			throw new ESMParseException(ESMParseException.ERROR_TYPE.NO_ACCESS_IN_ESM);
		}

		for (YamlClass yamlClass : yamlEsmFile.getRacfClasses()) {

			// Check the type of the class is valid.
			if (!ModelUtil.isValidClassType(yamlClass.getClassType())) {
				DEBUG.warning(METHOD_NAME, "Invalid ESM class type specified for class " + yamlClass.getClassType());
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_BAD_CLASSTYPE, yamlClass.getClassType());
			}

			this.esmMatrix.addEsmClass(yamlClass.getClassName(), yamlClass.getClassType());

			// Do some basic validation
			if (yamlClass.getProfilesInClass().size() == 0) {
				DEBUG.warning(METHOD_NAME, yamlClass.getClassName() + " was parsed from the ESM file but had no profiles defined within it.");
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_NO_PROFILE_IN_CLASS, yamlClass.getClassType());
			}

			for (YamlProfile yamlProfile : yamlClass.getProfilesInClass()) {
				Profile profile = null;
				Resource resource = null;

				String profileName = yamlProfile.getName();

				// With a member list, a generic name is allowed only when its first member is
				// "NONE", compared case-insensitively. Every listed member becomes a resource of
				// the new profile.
				if (yamlProfile.getMembersInProfile().size() > 0) {
					if (Profile.isGenericName(profileName) && !(yamlProfile.getMembersInProfile().get(0)).equalsIgnoreCase("NONE")) {
						DEBUG.warning(METHOD_NAME, "Generic profile defined with at least one member " + profileName);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_GENERIC_WITH_MEMBERS, profileName);
					}

					profile = new Profile(this.stripSecPrefix(profileName), yamlClass.getClassType(), Profile.STATE_IMPORTED);
					this.esmMatrix.addProfile(profile);

					for (String resourceInMemberList : yamlProfile.getMembersInProfile()) {
						this.esmMatrix.addResource(new Resource(this.stripSecPrefix(resourceInMemberList), yamlClass.getClassType()), profile);
					}
				} else {

					// Without members, a generic name becomes its own profile with a resource
					// standing for it. A plain name becomes a resource of the class's ungrouped
					// dummy profile.
					if (Profile.isGenericName(profileName)) {
						profile = new Profile(this.stripSecPrefix(profileName), yamlClass.getClassType(), Profile.STATE_IMPORTED);
						resource = new Resource(profile);
					} else {
						profile = Profile.getUngroupedProfile(yamlClass.getClassType());
						resource = new Resource(this.stripSecPrefix(profileName), yamlClass.getClassType());
					}
					this.esmMatrix.addResource(resource, profile);
				}

				String uaccString = yamlProfile.getUniversalAccess();
				AccessType uaccAccessType = Access.getAccessTypeFromString(uaccString);
				if (uaccAccessType != null) {
					// For the ungrouped dummy profile, UACC belongs to the single resource;
					// otherwise it belongs to the profile.
					if (profile.isDummy()) {
						resource.setUACC(uaccAccessType);
					} else {
						profile.setUACC(uaccAccessType);
					}
				}

				// Add each access lists
				for (YamlAccess accessList : yamlProfile.getAccessListsInProfile()) {

					String accessString = accessList.getAccessLevel();

					// An access list with no access level is skipped. An unknown level is an
					// error.
					if (accessString == null) {
						continue;
					}

					Access access = Access.getEsmAccessFromString(isRacf, accessString);
					if (access == null) {
						DEBUG.warning(METHOD_NAME, "Invalid Access type specified " + accessString + " for profile " + yamlProfile.getName());
						throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_BAD_ACCESS_TYPE, accessString, yamlProfile.getName());
					}

					// Adding Users and Groups to the model

					// Add each group
					for (String group : accessList.getGroupsInAccessList()) {
						// On the dummy profile, accesses are stored per resource, and users go
						// under the dummy role as unresolved. Each cell gets its own copy of the
						// access.
						if (profile.isDummy()) {
							esmMatrix.setAccess(new Role(group, Role.STATE_IMPORTED), resource, profile, new Access(access));
						} else {
							esmMatrix.setAccess(new Role(group, Role.STATE_IMPORTED), profile, new Access(access));
						}
					}
					// Add each user
					for (String user : accessList.getUsersInAccessList()) {
						if (profile.isDummy()) {
							esmMatrix.setAccess(new User(user), Role.DUMMY_ROLE, resource, profile, new Access(access));
						} else {
							esmMatrix.setAccess(new User(user), profile, new Access(access));
						}
					}
				} // END accessList iteration
			} // END yamlProfile iteration
		}

		// There are two ways we can have a user that's not in the user list. Either:
		//   * There is a group with users not defined in the users section, or
		//   * An access list with users not defined in groups or users sections. 
		// The below two sections catch both cases and throw a nice exception.

		Set<String> allUserids = new HashSet<String>();
		Set<String> roleNames = new HashSet<String>();

		List<YamlGroup> groupList = yamlEsmFile.getGroupList();

		for (YamlGroup group : groupList) {

			List<String> usersInGroup = group.getUsersInGroup();
			if (usersInGroup != null) {
				allUserids.addAll(usersInGroup);
			}

			// Save role names for use later so we don't have to iterate over the group list again.
			// Generalized profiles do not count as roles.
			String roleName = group.getName();
			// Group names are collected so that an access-list entry naming a role is not taken
			// for a user ID.
			if (!Profile.isGenericName(roleName)) {
				roleNames.add(roleName);
			}
		}

		List<YamlClass> racfClasses = yamlEsmFile.getRacfClasses();
		for (YamlClass yamlClass : racfClasses) {
			List<YamlProfile> yamlProfiles = yamlClass.getProfilesInClass();
			for (YamlProfile yamlProfile : yamlProfiles) {
				List<YamlAccess> accessLists = yamlProfile.getAccessListsInProfile();
				for (YamlAccess accessList : accessLists) {
					List<String> usersInAccessList = accessList.getUsersInAccessList();
					for (String userInAccessList : usersInAccessList) {
						// If they're not creating a generic profile with no member list and
						// they didn't use an actual role in an access list.
						if (userInAccessList != null && userInAccessList.length() > 0 && !Profile.isGenericName(userInAccessList) && !roleNames.contains(userInAccessList)) {
							allUserids.add(userInAccessList);
						}
					}
				}
			}
		}

		// Now iterate over our user list and check to make sure that we have each user defined there
		List<YamlUser> userList = yamlEsmFile.getUserList();
		// Every user named in a group or in an access list must also appear in user_list, or
		// parsing fails with that ID.
		for (String userid : allUserids) {
			boolean found = false;
			for (YamlUser yamlUser : userList) {
				if (userid.equals(yamlUser.getUser())) {
					found = true;
					break;
				}
			}
			if (!found) {
				DEBUG.warning(METHOD_NAME, "User missing from user list: " + userid);
				throw new ESMParseException(ESMParseException.ERROR_TYPE.ESM_YAML_MISSING_USERID, userid);
			}
		}

		// After all users have been assigned to roles and permissions, lets iterate through all the users 
		// and fill in the usernames
		List<YamlUser> yamlUserList = yamlEsmFile.getUserList();
		List<User> modelUserList = esmMatrix.getUsers();
		for (User user : modelUserList) {
			String userName = user.getName();
			for (YamlUser yamlUser : yamlUserList) {
				if (userName.equals(yamlUser.getUser())) {
					String userRealName = yamlUser.getUsername();
					// An empty real name is stored as null, so exports write no username line for
					// it.
					if (userRealName != null && userRealName.length() == 0) {
						userRealName = null;
					}
					user.setUserNameFromESM(userRealName);
					break;
				}
			}
		}

		// This must run after all users, roles and accesses exist, because it fills every row for
		// each profile or resource that has a UACC.
		allocateUACCAccesses();
		esmMatrix.refreshResourceApprovalStatus(subMonitor, false, false);
		DEBUG.exit(METHOD_NAME);
	}

	public void readAccessMatrix(List<String> racfLines, boolean isRACF, IProgressMonitor monitor) throws ESMParseException {
		final String METHOD_NAME = "readAccessMatrix"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME);

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		boolean process_group = false;
		boolean process_class = false;
		boolean process_profile = false;
		boolean process_members = false;
		boolean process_users = false;
		boolean process_userNames = false;

		boolean process_groups = false;
		boolean process_accessList = false;
		boolean process_access = true;

		String useridForUsername = null;
		Map<String, String> userNameMap = new HashMap<String, String>();
		String name = "";
		String classType = "";

		String secprfxPattern = "";

		boolean process_name = false;

		boolean process_generic = false;

		ESMClass racfClass = null;
		Role role = null;
		Profile profile = null;
		Resource resource = null;
		Access access = null;

		String esmFormatString = "";
		// Only used in an error message. A first line of three characters or fewer leaves it
		// empty.
		if (racfLines.size() > 0 && racfLines.get(0).length() > 3) {
			esmFormatString = racfLines.get(0).substring(0, 3);
		}

		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, racfLines.size());
		boolean accessNONE = false;

		for (int i = 0; i < racfLines.size(); i++) {
			ModelUtil.incrementMonitorTick(loopSubMonitor);
			String line = racfLines.get(i);

			String[] split = line.trim().split("\\s+");
			int tokenCount = split.length;
			if (tokenCount == 0)
				continue; // Skip empty lines

			if (ModelUtil.hasNonPrintableChar(split)) {
				String msg = "Invalid character found in line " + (i + 1) + " : " + line;
				DEBUG.warning(METHOD_NAME, msg, 0);
				throw new ESMParseException(ESMParseException.ERROR_TYPE.NON_PRINTABLE_CHAR, i + 1, line);
			}

			// At top level, only section headers, the version check and the "- esm:" line are
			// recognised. Other lines are ignored.
			if (!process_group && !process_class && !process_userNames) {
				if (split[0].equals("group_list:")) {
					process_group = true;
					process_class = false;
					process_userNames = false;
				} else if (split[0].equals("user_list:")) {
					process_group = false;
					process_class = false;
					process_userNames = true;
				} else if (split[0].equals("classes:")) {
					process_group = false;
					process_class = true;
					process_userNames = false;
				} else if (split[0].equals("version:")) {
					String version = "";
					if (tokenCount > 1) {
						version = split[1];
					}
					if (!this.esmMatrix.getSupportedEsmVersion().equals(version)) {
						String msg = "Version mismatch, expected: " + this.esmMatrix.getSupportedEsmVersion() + ", found:" + version;
						DEBUG.warning(METHOD_NAME, msg, i);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.INCORRECT_ESM_VERSION, (i + 1), this.esmMatrix.getSupportedEsmVersion(), version, line);
					}
				} else if (tokenCount >= 3 && split[0].equals("-") && split[1].equals("esm:")) {
					this.esmMatrix.setEsm(split[2].replace("\"", ""));
				}
			} else if (process_group) {
				if (split[0].equals("classes:")) {
					process_class = true;
					process_group = false;
				}

				if (tokenCount > 2 && split[1].equals("name:")) {
					role = new Role(split[2], Role.STATE_IMPORTED);
					this.esmMatrix.addRole(role);
				} else if (split[0].equals("users:")) {
					// Nothing to do for the users header
				} else if (split[0].equals("secprfx:")) {
					process_group = false;
					if (tokenCount > 1 && !split[1].toUpperCase().equals("NO")) {
						secprfxPattern = "^" + Pattern.quote(split[1]) + "\\.";
						this.esmMatrix.setSecprfx(split[1]);
					}
				} else if (split[0].equals("user_list:")) {
					process_userNames = true;
					process_group = false;
				} else if (tokenCount > 1 && split[0].equals("-") && !process_userNames) {
					this.esmMatrix.addUser(new User(split[1]), role);
				} else {
					process_group = false;
					String msg = "Invalid token found in line " + (i + 1) + " : " + line;
					DEBUG.warning(METHOD_NAME, msg, 0);
					throw new ESMParseException(ESMParseException.ERROR_TYPE.INVALID_TOKEN, i + 1, line);
				}
			} else if (process_userNames) {

				if (split[0].equals("classes:")) {

					process_class = true;
					process_group = false;
					process_userNames = false;

				} else if (split[0].equals("secprfx:")) {
					if (tokenCount > 1 && !split[1].toUpperCase().equals("NO")) {
						secprfxPattern = "^" + Pattern.quote(split[1]) + "\\.";
						this.esmMatrix.setSecprfx(split[1]);

					}
				} else if (tokenCount > 2 && split[1].equals("name:")) {
					role = new Role(split[2], Role.STATE_IMPORTED);
					this.esmMatrix.addRole(role);

				} else if (split[0].equals("users:")) {
					// Nothing to do for the users header
				} else if (split[0].equals("user_list:")) {
					process_userNames = true;
					continue;

				} else if (tokenCount > 2 && split[1].equals("user:") && process_userNames) {
					useridForUsername = split[2];

				} else if (split[0].equals("username:") && process_userNames) {

					if (useridForUsername != null) {
						String userName = ModelUtil.extractQuotedText(line);
						userNameMap.put(useridForUsername, userName);
					}
					useridForUsername = null;
				} else if (tokenCount > 1 && split[0].equals("-") && !process_userNames) {
					this.esmMatrix.addUser(new User(split[1]), role);
				} else {
					process_userNames = false;
					String msg = "Invalid token found in line " + (i + 1) + " : " + line;
					DEBUG.warning(METHOD_NAME, msg, 0);
					throw new ESMParseException(ESMParseException.ERROR_TYPE.INVALID_TOKEN, i + 1, line);
				}
			} else if (process_class) {
				if (tokenCount > 2 && split[0].equals("-") && split[1].equals("name:")) {
					// A new profile starting while an access list is open means the previous
					// resource had no access line. That resource is only logged.
					if (process_accessList) {
						String msg = "Resource ignored. No access defined for resource: " + resource;
						DEBUG.warning(METHOD_NAME, msg, i);
					}

					name = split[2];
					// Names with '*' or '%' are treated as generic. They are also collected in
					// genericProfileNamesList, which is transient and so is not saved with the
					// model.
					if (name.contains(GENERIC_ALL_WILDCARD_S) || name.contains(GENERIC_CHAR_WILDCARD_S)) {
						process_generic = true;
						if (genericProfileNamesList == null) {
							genericProfileNamesList = new ArrayList<String>();
						}
						genericProfileNamesList.add(name);
					}
					process_name = true;
					process_users = false;
					process_group = false;
					accessNONE = false;
					continue;
				}

				if (tokenCount > 1 && split[0].equals("name:")) {
					name = split[1];
					continue;
				}

				if (tokenCount > 2 && split[0].equals("-") && split[1].equals("class:")) {
					classType = split[2];
					accessNONE = false;

					// If the class type is not valid for CICS, throw an exception that we don't recognize it
					if (!ModelUtil.isValidClassType(classType)) {
						String msg = "Incorrect ESM format, expected: a valid class name, found:" + esmFormatString;
						DEBUG.warning(METHOD_NAME, msg, 0);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.INCORRECT_ESM_CLASSTYPE, i + 1, classType);
					}
					// A class entry with no "name:" line is registered under the name "*".
					name = GENERIC_ALL_WILDCARD_S;
				} else if (split[0].equals("profiles:")) {
					process_profile = true;
					this.esmMatrix.addEsmClass(name, classType);
					racfClass = this.esmMatrix.getEsmClass(classType);
					process_members = false;
					process_groups = false;
					process_users = false;
					process_name = false;
				} else if (process_profile && process_name && split[0].equals("members:")) {

					if (Profile.isGenericName(name)) {
						String msg = "Generic profile with members tag " + (i + 1) + " : " + line;
						DEBUG.warning(METHOD_NAME, msg, 0);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.GENERIC_WITH_MEMBERS, i + 1, name);
					}

					process_members = true;
					profile = new Profile(name, racfClass.getClassType(), Profile.STATE_IMPORTED);
					this.esmMatrix.addProfile(profile);
					process_name = false;
				} else if (process_profile && (split[0].equals("access_lists:"))) {
					// A profile with no member list becomes a resource when its access_lists
					// header is reached. The generic flag is reset here so it cannot carry over to
					// the next profile.
					if (process_name) { //if there is no member list, name = resource 
						String noPrefixName = name.replaceAll(secprfxPattern, "");

						if (process_generic) {
							profile = new Profile(noPrefixName, racfClass.getClassType(), Profile.STATE_IMPORTED);
							resource = new Resource(profile);
						} else {
							profile = Profile.getUngroupedProfile(racfClass.getClassType());
							resource = new Resource(noPrefixName, racfClass.getClassType());
						}

						this.esmMatrix.addResource(resource, profile);

						process_name = false;
						process_generic = false;
					}
					process_members = false;
					process_accessList = true;
				} else if (tokenCount > 1 && process_members && split[0].equals("-")) {
					this.esmMatrix.addResource(new Resource(split[1].replaceAll(secprfxPattern, ""), racfClass.getClassType()), profile);
				} else if (process_members && split[0].equals("access_lists:")) {
					process_members = false;
				} else if (tokenCount > 1 && split[1].equals("universal_access:")) {
					// Since we split the line on whitespace, this actually 
					// has 3 elements as built - uneven indent case is a list,
					// so we end up with hypen, "universal_access:", and the value
					AccessType uaccAccess = Access.getAccessTypeFromString(tokenCount > 2 ? split[2] : null);
					if (uaccAccess == null) {
						DEBUG.warning(METHOD_NAME, "universal_access: for " + profile.getName() + " could not be bound to AccessType");
						throw new ESMParseException(ESMParseException.ERROR_TYPE.NO_ACCESS_IN_ESM, i + 1, profile.getName(), line);
					}
					// UACC may be given only once per resource or profile. A second one fails.
					if (profile.isDummy()) {
						if (resource.getUACC() != null) {
							DEBUG.warning(METHOD_NAME, "universal_access set twice for " + resource.getName());
							throw new ESMParseException(ESMParseException.ERROR_TYPE.INVALID_TOKEN, i + 1, resource.getName(), line);
						}
						resource.setUACC(uaccAccess);
					} else {
						if (profile.getUACC() != null) {
							DEBUG.warning(METHOD_NAME, "universal_access set twice for " + profile.getName());
							throw new ESMParseException(ESMParseException.ERROR_TYPE.INVALID_TOKEN, i + 1, profile.getName(), line);
						}
						profile.setUACC(uaccAccess);
					}
				} else if (tokenCount > 1 && split[1].equals("access:")) {
					if (tokenCount < 3) {
						String profileName = (profile != null)? profile.getName() : null;
						String msg = "";
						String tokenName = "";
						if (profile.isDummy()) {
							tokenName = resource.getName();
							msg = "No access defined for resource: " + tokenName;
						} else {
							tokenName = profileName;
							msg = "No access defined for profile: " + profileName;
						}
						DEBUG.warning(METHOD_NAME, msg, i);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.NO_ACCESS_IN_PROFILE, i + 1, tokenName, line);
					}

					process_accessList = false;
					process_access = true;
					process_groups = false;
					process_users = false;
					accessNONE = false;

					// Only READ, UPDATE, ALTER, CONTROL and NONE are accepted. After NONE, the
					// groups and users that follow are ignored until the next access, profile or
					// class line resets accessNONE.
					switch (split[2]) {
					case "READ":
						access = new Access(isRACF, AccessType.READ, AccessSource.ESM);
						break;
					case "UPDATE":
						access = new Access(isRACF, AccessType.UPDATE, AccessSource.ESM);
						break;
					case "ALTER":
						access = new Access(isRACF, AccessType.ALTER, AccessSource.ESM);
						break;
					case "CONTROL":
						access = new Access(isRACF, AccessType.CONTROL, AccessSource.ESM);
						break;
					case "NONE":
						access = new Access(isRACF, AccessType.NONE, AccessSource.ESM);
						accessNONE = true;
						break;
					default:
						process_access = false;
						String msg = "No access defined in line " + i;
						DEBUG.warning(METHOD_NAME, msg);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.NO_ACCESS_IN_LINE, (i + 1), line);
					}

				} else if (split[0].equals("groups:")) {
					if (accessNONE) {
						DEBUG.warning(METHOD_NAME, "access: NONE detected, ignoring groups"); //$NON-NLS-1$
					} else {
						process_groups = true;
						process_users = false;
					}
				} else if (split[0].equals("users:")) {
					if (accessNONE) {
						DEBUG.warning(METHOD_NAME, "access: NONE detected, ignoring users"); //$NON-NLS-1$
					} else {
						process_users = true;
						process_groups = false;
					}
				} else if (tokenCount > 1 && process_groups && process_access && split[0].equals("-")) {
					role = new Role(split[1], Role.STATE_IMPORTED);
					if (profile.isDummy()) {
						this.esmMatrix.setAccess(role, resource, profile, new Access(access));
					} else {
						this.esmMatrix.setAccess(role, profile, new Access(access));
					}
				} else if (tokenCount > 1 && process_users && process_access && split[0].equals("-")) {
					User user = new User(split[1]);
					if (profile.isDummy()) {
						this.esmMatrix.setAccess(user, Role.DUMMY_ROLE, resource, profile, new Access(access));
					} else {
						this.esmMatrix.setAccess(user, profile, new Access(access));
					}
				} else {
					if (accessNONE) {
						DEBUG.warning(METHOD_NAME, "access: NONE detected, ignoring any user or group names");
					} else {
						String msg = "Invalid token found in line " + (i + 1) + " : " + line;
						DEBUG.warning(METHOD_NAME, msg, 0);
						throw new ESMParseException(ESMParseException.ERROR_TYPE.INVALID_TOKEN, i + 1, line);
					}
				}
			}
		}

		// A file that grants no access at all is rejected.
		if (this.esmMatrix.getAccessCount() == 0) {
			String msg = "Empty ESM file";
			DEBUG.warning(METHOD_NAME, msg, 0);
			throw new ESMParseException(ESMParseException.ERROR_TYPE.NO_ACCESS_IN_ESM);
		}

		// Real names are applied at the end, because users enter the matrix through groups and
		// access lists in any order.
		if (!userNameMap.isEmpty()) {
			List<User> userList = this.esmMatrix.getUsers();
			SubMonitor userSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, userList.size());
			for (User user : userList) {
				String userName = userNameMap.get(user.getName());
				if (userName != null) {
					user.setUserNameFromESM(userName);
				}
				ModelUtil.incrementMonitorTick(userSubMonitor);
			}
		}

		allocateUACCAccesses();
		esmMatrix.refreshResourceApprovalStatus(subMonitor, false, false);
		DEBUG.exit(METHOD_NAME);
	}

	private void allocateUACCAccesses() {
		// Universal Access
		Set<Profile> allProfileList = esmMatrix.getAllProfilesSet();
		// A profile UACC takes precedence over a resource UACC. Rows are read as parallel lists,
		// so user i sits in role i.
		for (Profile profile : allProfileList) {
			AccessType profileUACC = profile.getUACC();
			List<Resource> profileResources = esmMatrix.getProfileResources(profile);
			for (Resource resource : profileResources) {
				AccessType resourceUACC = resource.getUACC();
				if (profileUACC != null || resourceUACC != null) {
					AccessType uacc = (profileUACC != null) ? profileUACC : resourceUACC;
					List<User> users = esmMatrix.getUsers();
					List<Role> roles = esmMatrix.getRoles();
					for (int i = 0; i < users.size(); i++) {
						User user = users.get(i);
						Role role = roles.get(i);

						Access currentAccess = esmMatrix.getAccess(user, role, resource, profile, false);
						// An explicit access below the UACC sets the deny-list warning. One equal
						// to it sets the matching warning. Every explicit access records the UACC,
						// and an empty cell gets a new access holding just the UACC.
						if (!Access.noAccess(currentAccess)) {
							if (currentAccess.isLowerThan(uacc)) {
								resource.setWarningDenyList(true);
								profile.setWarningDenyList(true);
							} else if (uacc != null && currentAccess.isAccessTypeEquals(uacc)) {
								resource.setWarningUACCMatchesSpecificAccess(true);
								profile.setWarningUACCMatchesSpecificAccess(true);
								currentAccess.setWarningUACCMatchesSpecificAccess(true);
							}
							currentAccess.setUaccAccess(uacc);
						} else {
							Access uaccAccess = new Access(true, uacc);
							esmMatrix.setAccess(user, role, resource, profile, uaccAccess);
						}
					}
				}
			}
		}
	}

	public int saveModel(String fileName, IProgressMonitor monitor) throws IOException {
		ObjectOutputStream oos = null;
		try {
			// The whole model is written, except transient fields. The return value is always 0.
			oos = new ObjectOutputStream(new FileOutputStream(fileName));
			oos.writeObject(this);
		} finally {
			if (oos != null)
				oos.close();
		}
		return 0;
	}

	public int saveYAML(String fileName, IProgressMonitor monitor) throws IOException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// Generating the YAML takes 90 ticks and writing the file takes 10.
		SubMonitor generateYamlMonitor = subMonitor.split(90);

		String yaml = accessMatrix2YAML(generateYamlMonitor);
		SubMonitor saveFileMonitor = subMonitor.split(10);
		subMonitor.done();

		if (yaml.length() == 0)
			return -1;
		ModelUtil.writeFile(fileName, yaml, saveFileMonitor);
		return 0;
	}

	/**
	 * Sorts a list of users by their names.
	 * 
	 * @param userList the list of users to sort
	 * @return a sorted list of users
	 */
	protected Collection<User> sortUsers(Collection<User> userList) {
		// Sorts a copy by the case-sensitive natural order of names, so the input is left
		// unchanged.
		List<User> sortedUserList = new ArrayList<User>(userList);
		Collections.sort(sortedUserList, new Comparator<User>() {
			@Override
			public int compare(User u1, User u2) {
				// Display sorted by user name
				return u1.getName().compareTo(u2.getName());
			}
		});
		return sortedUserList;
	}

	public String accessMatrix2YAML(IProgressMonitor monitor) {
		final String METHOD_NAME = "accessMatrix2YAML"; //$NON-NLS-1$
		SubMonitor subMonitor = createSubMonitorForAccessMatrix2YAML(monitor);
		int accessCount = 0;
		StringBuilder out = new StringBuilder(""); //$NON-NLS-1$

		out.append("# Security Metadata\n");

		Date d = new Date();
		String pattern = "dd MMM yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String date = dateFormat.format(d);
		pattern = "HH:mm:ss";
		SimpleDateFormat timeFormat = new SimpleDateFormat(pattern);
		String time = timeFormat.format(d);
		out.append("# Generated by CICS Security Discovery Tool\n");
		out.append("version: " + esmMatrix.getSupportedEsmVersion() + "\n");
		out.append("file_created:\n");
		out.append("  - date: \"" + date + "\"\n");
		out.append("  - time: \"" + time + "\"\n");
		out.append("  - user: \"" + System.getProperty("user.name") + "\"\n");

		Application app = this.esmMatrix.getRefreshedApplicationFilter();

		out.append("  - esm: \"" + esmMatrix.getEsm() + "\"\n");

		if (app != null) {
			out.append("application:\n");
			out.append("  - name: \"" + app.getName() + "\"\n");
			if (app.getOwner() != null) {
				out.append("  - owner: \"" + app.getOwner() + "\"\n");
			}
			if (app.getDescription() != null) {
				out.append("  - description: \"" + app.getDescription() + "\"\n");
			}
			out.append("    origin_transactions:\n");
			for (Resource origin : app.getOrigins()) {
				out.append("      - " + origin.getName() + "\n");
			}
		}
		out.append("group_list:\n");
		Set<User> userList = new HashSet<User>();

		for (Role r : this.esmMatrix.getRoleList()) {
			if (r.isDummy())
				continue;

			// With an application filter, a role is written only if it has access in at least one
			// class. The active class type is switched for the check and then restored, because
			// the filtered rows depend on it.
			if (app != null) {
				String activeClassType = this.getActiveClassType();

				boolean noAccess = true;

				for (ESMClass esmClass : this.esmMatrix.getEsmClasses()) {
					this.esmMatrix.setActiveClassType(esmClass.getClassType());
					noAccess = this.esmMatrix.isNoAccess(this.esmMatrix.getFilteredRoleRow(r));
					if (!noAccess) {
						break;
					}
				}

				this.esmMatrix.setActiveClassType(activeClassType);
				if (noAccess) {
					continue;
				}
			}

			List<User> roleUsers = this.esmMatrix.getRoleUsers(r, true);
			userList.addAll(roleUsers);
			if (r.isIndividual()) {
				// Individual roles are not written as groups
			} else {
				out.append("  - name: " + r.getName() + "\n");

				// A role containing only the dummy user gets no users header.
				if (roleUsers.size() == 1 && roleUsers.get(0).isDummy()) {
					// A role with only the dummy user gets no users list
				} else {
					out.append("    users:" + "\n");
					for (User u : sortUsers(roleUsers)) {
						// print the user name
						if (u.isDummy()) {
							DEBUG.info(METHOD_NAME, "Unexpected dummy user in role " + r);
						} else if (u.getUserNameFromESM() == null)
							out.append("      - " + u.getName() + "\n");
						else
							out.append("      - " + u.getName() + " # " + u.getUserNameFromESM() + "\n");
					}
					incrementMonitorTick(subMonitor);
				}
			}
		}

		// the unresolved users are in the access lists too
		userList.addAll(this.esmMatrix.getRoleUsers(Role.DUMMY_ROLE));
		out.append("user_list:\n");
		for (User u : sortUsers(userList)) {
			if (u.isDummy()) {
				continue;
			}
			out.append("  - user: " + u.getName() + "\n");
			if (u.getUserNameFromESM() != null)
				out.append("    username: \"" + u.getUserNameFromESM() + "\"\n");
		}

		out.append("secprfx: " + this.esmMatrix.getSecprfx() + "\n");
		out.append("classes:\n");
		// Display each RACF class and for each class, it's sorted profiles and resources
		for (ESMClass esmClass : this.esmMatrix.getEsmClasses()) {
			String esmClassName = esmClass.getNewName();

			if (esmClass.isDummy())
				esmClassName = "UNDEFINED";

			out.append("  - class: " + esmClass.getClassType() + "\n");
			out.append("    name: " + esmClassName + "\n");
			out.append("    profiles:" + "\n");

			// For each class, display the sorted profiles
			for (Profile p : this.esmMatrix.getProfileList(esmClass.getClassType())) {
				// Don't add a profile if it is a discrete OR a dummy (those resources are added with just the each resource)
				if (p.isDiscrete() || p.isDummy()) {
					List<Resource> profileResources = this.esmMatrix.getProfileResources(p);
					for (Resource r : profileResources) {
						out.append("      - name: " + r.getName() + "\n");
						accessCount += addAccessList(out, p, r);
					}
				} else {
					out.append("      - name: " + p.getName() + "\n");
					// If we added a generic name, then this is done, otherwise include members
					// If the _esm.yaml had an empty array for a member list, then it isn't representable in our model
					// so in that case don't add a members: header
					if (!p.isRawGeneric()) {
						List<Resource> profileResources = this.esmMatrix.getProfileResources(p);
						if (profileResources.size() > 0) {
							out.append("        members:\n");
							// profiles will always have at least one resouce if they have a member list that has not been emptied
							// but if the _esm.yaml file had an empty member list, then there will be one dummy resource
							// if the first item in the member list is dummy, then skip the whole list
							if (!profileResources.get(0).isDummy()) {
								for (Resource r : profileResources) {
									out.append("          - " + r.getName() + "\n");
								}
							}
						}
					}

					accessCount += addAccessList(out, p, null);

					// Added this last monitor here so we don't check for cancel if this loop still has work to do
					incrementMonitorTick(subMonitor);
				}
			} // END RACF Profiles, next Resource
		} // END RACF Resource, next RACF Class

		subMonitor.done();
		// When no access entries were written, the result is empty. saveYAML then returns -1
		// without writing a file.
		if (accessCount == 0)
			return "";

		return out.toString();
	}

	private SubMonitor createSubMonitorForAccessMatrix2YAML(IProgressMonitor monitor) {
		// One tick per role and one per profile, matching the increments in accessMatrix2YAML.
		int ticks = this.esmMatrix.getRoleList().size();
		ticks += this.esmMatrix.getProfileList().size();

		return SubMonitor.convert(monitor, ticks);
	}

	private void incrementMonitorTick(IProgressMonitor monitor) {
		// Cancelling the monitor aborts with OperationCanceledException.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		monitor.worked(1);
	}

	/**
	 * Adds the access lists of a profile, or of one resource of a discrete or the ungrouped profile:
	 * each role, and each unresolved user, under the access list of its own level
	 */
	public int addAccessList(StringBuilder out, Profile p, Resource r) {

		out.append("        access_lists:\n");

		List<Role> profileRoles = this.esmMatrix.getConfirmedProfileRoles(p);
		Access access = null;
		// Lists are keyed by level name through a HashMap, so the order of access levels in the
		// output is not fixed.
		Map<String, YamlAccess> accessLists = new HashMap<String, YamlAccess>();

		for (Role role : profileRoles) {
			access = esmMatrix.getAccessForExport(role, p, r);
			if (access != null && (access.hasESMAccess() || access.isGroupInferred())) {
				YamlAccess yamlAccess = accessLists.computeIfAbsent(access.getESMAccessTypeName(), YamlAccess::new);
				// On a discrete profile, roles are written under users.
				if (p.isDiscrete()) {
					yamlAccess.users.add(role.getName());
				} else {
					yamlAccess.groups.add(role.getName());
				}
			}
		}
		for (User user : this.esmMatrix.getRoleUsers(Role.DUMMY_ROLE)) {
			access = (r == null) ? esmMatrix.getAccess(user, Role.DUMMY_ROLE, p) : esmMatrix.getAccess(user, Role.DUMMY_ROLE, r, p, false);
			if (access != null && (access.hasESMAccess() || access.isGroupInferred())) {
				accessLists.computeIfAbsent(access.getESMAccessTypeName(), YamlAccess::new).users.add(user.getName());
			}
		}
		int accessCount = 0;

		for (YamlAccess yamlAccess : accessLists.values()) {
			out.append("          - access: " + yamlAccess.access + "\n");
			if (!yamlAccess.users.isEmpty()) {
				out.append("            users:\n");
			}
			for (String user : yamlAccess.users) {
				out.append("              - " + user + "\n");
				// The returned count is the number of user and group lines written.
				accessCount++;
			}
			if (!yamlAccess.groups.isEmpty()) {
				out.append("            groups:\n");
			}
			for (String group : yamlAccess.groups) {
				out.append("              - " + group + "\n");
				accessCount++;
			}
		}

		return accessCount;

	}

	public void moveProposedForGenericProfile(Resource resource, Profile genericProfile, Profile targetMemberList, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// The resource stops being a proposal before it leaves the generic's accesses and moves to
		// its target. The generic profile resource is deleted once no proposals remain.
		resource.setNotGeneric();
		this.esmMatrix.removeGenericFromAccesses(genericProfile, resource);
		this.moveResourceToProfile(resource, genericProfile, targetMemberList, false, subMonitor.split(60));

		if (this.esmMatrix.hasNoProposedResources(genericProfile)) {
			Resource genericProfileResource = null;
			this.esmMatrix.getDiscreteGenericProfileResource(genericProfile);
			List<Resource> profileResources = this.esmMatrix.getProfileResources(genericProfile);
			for (Resource profileResource : profileResources) {
				if (profileResource.isGenericProfileResource()) {
					genericProfileResource = profileResource;
					break;
				}
			}
			if (genericProfileResource != null)
				this.esmMatrix.deleteGenericProfileResource(genericProfileResource, genericProfile, subMonitor.split(40));
		}

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(40));

	}

	public void moveProposedForGenericResource(Resource resource, Profile sourceMemberList, Profile targetMemberList, IProgressMonitor monitor) {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Resource genericResource = resource.getMappedGenericResource();

		resource.setNotGeneric();
		this.esmMatrix.removeGenericFromAccesses(sourceMemberList, resource);

		// A generic resource left with no proposed members is deleted.
		if (this.esmMatrix.hasNoProposedResources(genericResource)) {
			this.esmMatrix.deleteGenericResource(genericResource, subMonitor.split(10));
		}

		if (!sourceMemberList.equals(targetMemberList)) {
			moveResourceToProfile(resource, sourceMemberList, targetMemberList, false, subMonitor.split(20));
		}

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));

	}

	public void moveUserToRole(User user, Role currentRole, Role newRole, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.moveUserToRole(user, currentRole, newRole, subMonitor.split(30));
		ModelUtil.incrementMonitorTick(subMonitor, 10);
		this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeUserRoleChanged(this, user, currentRole, newRole), subMonitor.split(10));
	}

	/**
	 * This could be a Generic resource. Check and set the current and new profile accordingly.
	 * 
	 * @param resource
	 * @param currentProfile
	 * @param newProfile
	 */
	public void moveResourceToProfile(Resource resource, Profile currentProfile, Profile newProfile, boolean refreshAndFireUpdate, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Handle generic resources
		if (resource.isGenericResource()) {
			// Moving a generic resource also moves the proposed resources of the old profile that
			// map to it.
			this.esmMatrix.moveResourceToProfile(resource, currentProfile, newProfile, subMonitor.split(10));
			// Look for generic proposals from the container profile that refer to the actual generic resource
			List<Resource> profileResources = this.esmMatrix.getProfileResources(currentProfile);
			for (Resource profileResource : profileResources) {
				if (resource.equals(profileResource.getMappedGenericResource())) {
					this.esmMatrix.moveResourceToProfile(profileResource, currentProfile, newProfile, subMonitor.split(1));
				}
			}
		} else {
			this.esmMatrix.moveResourceToProfile(resource, currentProfile, newProfile, subMonitor.split(20));
		}

		if (refreshAndFireUpdate) {
			this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(40));
			this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(40));
		}
	}

	public void setIndividual(User user, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.setIndividual(user, subMonitor.split(20));
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(60));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));
	}

	public void setDiscrete(Resource resource, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Handle generic resources
		Collection<Resource> relatedResources = this.getRelatedResourcesForGeneric(resource, profile);

		// A generic and everything mapped to it are made discrete together; otherwise only the one
		// resource is.
		if (relatedResources != null) {

			Resource genericResource = ModelUtil.getGenericResource(relatedResources);

			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 20, relatedResources.size());

			for (Resource r : relatedResources) {
				this.esmMatrix.setDiscreteResource(r, profile, genericResource, loopMonitor);
			}
		} else {
			this.esmMatrix.setDiscreteResource(resource, profile, null, subMonitor.split(20));
		}

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(60));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));

	}

	@SuppressWarnings("unlikely-arg-type")
	Set<Resource> getRelatedResourcesForGeneric(Resource resource, Profile profile) {

		Profile mappedGenericProfile = resource.getMappedGenericProfile();
		Resource mappedGenericResource = resource.getMappedGenericResource();
		boolean isGenericResource = resource.isGenericResource();

		// Returns null when the resource is neither generic nor mapped to a generic. When a
		// profile is given, the search is limited to that profile's resources; otherwise all
		// resources are searched. The result is a set, so duplicates collapse.
		if (isGenericResource || mappedGenericProfile != null || mappedGenericResource != null) {

			Set<Resource> relatedResources = new HashSet<Resource>();

			List<Resource> resources;

			if (profile != null) {
				resources = this.esmMatrix.getProfileResources(profile);
			} else {
				resources = new ArrayList<Resource>(this.esmMatrix.getResourceSet());
			}

			Resource genericResource = mappedGenericResource;
			if (isGenericResource) {
				genericResource = resource;
			}

			if (genericResource != null) {
				relatedResources.add(genericResource);
				for (Resource r : resources) {
					if (genericResource.equals(r.getMappedGenericResource())) {
						relatedResources.add(r);
					}
				}
				return relatedResources;
			} else if (mappedGenericProfile != null) {
				relatedResources.add(resource);
				for (Resource r : resources) {
					if (mappedGenericProfile.equals(r.getMappedGenericProfile())) {
						relatedResources.add(r);
					}
				}
				return relatedResources;
			}
		}
		return null;
	}

	public void removeIndividual(User user, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.removeIndividual(user, subMonitor.split(20));
		this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(60));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));
	}

	public void removeDiscrete(Resource resource, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		Profile profile = this.esmMatrix.getDiscreteProfile(resource);

		Collection<Resource> relatedResources = null;

		relatedResources = getRelatedResourcesForGeneric(resource, profile);

		if (relatedResources != null) {
			SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 20, relatedResources.size());

			for (Resource r : relatedResources) {
				this.esmMatrix.removeDiscreteResource(r, profile, loopMonitor);
			}
		} else {
			this.esmMatrix.removeDiscreteResource(resource, profile, subMonitor.split(20));
		}
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(60));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));
	}

	private void createSimilarityRoles(Map<Integer, List<AccessVector>> map, String classType, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor groupsMonitor = ModelUtil.splitSubMonitor(subMonitor, 50, map.size());
		// Iterate through the map, creating an entry for each group, and adding the users to that group.
		List<Role> roleList = this.esmMatrix.getRoleList();
		for (Integer key : map.keySet()) {
			// Each similarity group becomes a new role, and its users are moved into it for the
			// given class type only.
			Role newRole = this.esmMatrix.generateNewRole();
			List<AccessVector> accessRows = map.get(key);
			for (AccessVector accessRow : accessRows) {
				this.esmMatrix.moveUserToRole(accessRow.getUser(), newRole, classType);
			}
			ModelUtil.incrementMonitorTick(groupsMonitor);
		}
		this.esmMatrix.removeContainedRoles(roleList, subMonitor);
		monitor.done();
	}

	public void groupResources(IProgressMonitor monitor) {
		this.esmMatrix.groupResources(monitor);
	}

	public void analyseSimilarity(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		List<AccessVector> rows = null;
		this.esmMatrix.groupMatchingUngroupedResourcesWithRoleAccess(subMonitor.split(5));
		this.esmMatrix.groupMatchingUnresolvedUsersWithProfileAccess(subMonitor.split(5));
		String classType = this.esmMatrix.getActiveClassType();

		rows = this.esmMatrix.getVisibleRoleUserRows(Role.DUMMY_ROLE);

		// Check for too few rows.
		if (rows.size() <= 2) {
			analyseExact(subMonitor.split(50));
			monitor.done();
			return;
		}
		//this method is only for XTRAN resource type
		if (classType.equals("XTRAN")) {
			// Proposed generic members are taken out before grouping and put back afterwards, so
			// they do not affect the new roles.
			Map<Genericable, List<Resource>> genericMappings = this.getEsmMatrix().removeProposedResourcesForGenerics();
			SubMonitor similarityMonitor = subMonitor.split(10);
			Map<Integer, List<AccessVector>> map = Similarity.similarityFit(rows, similarityMonitor, MIN_SIMILARITY_GROUPS,
					this.esmMatrix.getUserSet().size(), NUM_ITERATIONS, DEFAULT_MIN_DISTANCE_PERCENTAGE);
			createSimilarityRoles(map, classType, subMonitor.split(1));
			this.esmMatrix.groupResources(subMonitor.split(9));
			this.restoreProposedResourcesForGenerics(genericMappings);
			this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(10));
			this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(10));
		}

		monitor.done();
		return;
	}

	public void analyseExact(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		List<AccessVector> rows = null;
		this.esmMatrix.groupMatchingUngroupedResourcesWithRoleAccess(subMonitor.split(5));
		this.esmMatrix.groupMatchingUnresolvedUsersWithProfileAccess(subMonitor.split(5));
		String classType = this.esmMatrix.getActiveClassType();

		//this method is only for XTRAN resource type
		if (classType.equals("XTRAN")) {
			Map<Genericable, List<Resource>> genericMappings = this.getEsmMatrix().removeProposedResourcesForGenerics();
			rows = this.esmMatrix.getVisibleRoleUserRows(Role.DUMMY_ROLE);
			if (rows.size() > 0) {
				// Even with three or fewer rows, grouping still runs; the case is only logged.
				if (rows.size() <= 2) {
					DEBUG.warning("analyseExact", " not enough rows to group");
				}
				SubMonitor similarityMonitor = subMonitor.split(4);
				Map<Integer, List<AccessVector>> map = Similarity.exactFit(rows, similarityMonitor);
				createSimilarityRoles(map, classType, subMonitor.split(1));
				this.esmMatrix.groupResources(subMonitor.split(35));
			}
			this.restoreProposedResourcesForGenerics(genericMappings);
			this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));
			this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(10));
			monitor.done();
			return;
		} else
			DEBUG.warning("analyseExact", " this method is only for XTRAN resource type");
		monitor.done();
	}

	public void analyseBestFit(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		Map<Genericable, List<Resource>> genericMappings = this.getEsmMatrix().removeProposedResourcesForGenerics();
		String classType = this.esmMatrix.getActiveClassType();
		this.esmMatrix.processSDDAccesses(classType, subMonitor.split(5));
		this.esmMatrix.groupResources(subMonitor.split(25));
		Application applicationFilter = this.esmMatrix.getApplicationFilter();
		if (applicationFilter != null) {
			this.esmMatrix.refreshApplication(subMonitor.split(20));
			this.esmMatrix.removeUnrelatedMemberlists();
		}
		this.restoreProposedResourcesForGenerics(genericMappings);
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(10));

		monitor.done();
	}

	public boolean approveProfile(Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean updated = false;

		int resourceCountForProgressBar = 0;
		Map<Profile, List<Resource>> profileResources = new HashMap<Profile, List<Resource>>();
		// Approving any discrete profile approves the resources of all discrete profiles. The
		// refresh and the event happen once, at the end.
		if (profile.isDiscrete()) { // all discrete profiles
			Set<Profile> discreteProfiles = this.esmMatrix.getDiscreteProfiles();
			for (Profile discreteProfile : discreteProfiles) {
				List<Resource> resources = this.esmMatrix.getProfileResources(discreteProfile);
				profileResources.put(discreteProfile, resources);
				resourceCountForProgressBar += resources.size();
			}
		} else {
			List<Resource> resources = this.esmMatrix.getProfileResources(profile);
			profileResources.put(profile, resources);
			resourceCountForProgressBar = resources.size();
		}
		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, resourceCountForProgressBar);

		for (Profile keyProfile : profileResources.keySet()) {
			List<Resource> resources = profileResources.get(keyProfile);

			for (Resource resource : resources) {
				updated |= this.approveResource(resource, keyProfile, false, loopMonitor);
				ModelUtil.incrementMonitorTick(loopMonitor);
			}
		}
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(30));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
		return updated;
	}

	boolean approveGenericProfileConversion(Profile profile, List<Resource> resources, IProgressMonitor monitor) {

		final String METHOD_NAME = "approveGenericProfileConversion"; //$NON-NLS-1$

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Null, dummy and discrete profiles cannot be converted, and false is returned.
		if (profile == null || profile.isDummy() || profile.isDiscrete()) {
			DEBUG.info(METHOD_NAME, "invalid profile " + profile);
			return false;
		}

		boolean updated = false;

		int resourceCountForProgressBar = 0;

		Map<Profile, List<Resource>> profileResourceMap = new HashMap<Profile, List<Resource>>();

		// create profile, resource map for approvals
		Set<Profile> allProfileList = this.esmMatrix.getAllProfilesSet();
		List<Resource> list;

		for (Profile aProfile : allProfileList) {
			List<Resource> profileResources = this.esmMatrix.getProfileResources(aProfile);

			for (Resource aResource : resources) {
				if (profileResources.contains(aResource)) {
					list = profileResourceMap.get(aProfile);
					if (list == null) {
						list = new ArrayList<Resource>();
						profileResourceMap.put(aProfile, list);
					}
					list.add(aResource);

					resourceCountForProgressBar += resources.size();
				}
			}
		}

		esmMatrix.approveProposedMemberListMembers(profileResourceMap, resourceCountForProgressBar, subMonitor.split(40));

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(30));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
		return updated;
	}

	public boolean approveResource(Resource resource, Profile profile, boolean fireUpdate, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean updated = this.esmMatrix.approveColumn(resource, profile, subMonitor.split(50));

		esmMatrix.refreshResourceApprovalStatus(false, subMonitor);
		if (fireUpdate) {
			this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		}
		return updated;
	}

	public boolean approveUser(User user, Role role, Resource resource, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean updated = false;
		// With both resource and profile, a single cell is approved; otherwise the whole row is. A
		// null user only refreshes and fires the event.
		if (user != null) {
			if (resource != null && profile != null) {

				updated = this.esmMatrix.approveCell(user, role, resource, profile);

			} else {
				updated = this.esmMatrix.approveRow(user, role);
			}
		}
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return updated;
	}

	public boolean approveRole(Role role, Resource resource, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		boolean updated = false;

		SubMonitor approveMonitor = subMonitor.split(20);
		if (resource != null && profile != null) {
			updated = this.esmMatrix.approveRoleColumn(role, resource, profile, approveMonitor);
		} else {
			updated = this.esmMatrix.approveRole(role, approveMonitor);
		}

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
		return updated;
	}

	protected void approveAccess(Access access) {
		access.approve();
	}

	/**
	 * Roles are removed before the user/role maps are refreshed and new roles added. A dummy role
	 * in the removal list is ignored.
	 */
	public void selectRoles(User user, List<Role> rolesToBeRemoved, List<Role> rolesToBeAdded, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor removeSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, rolesToBeRemoved.size());
		IProgressMonitor nullMonitor = new NullProgressMonitor();
		for (Role role : rolesToBeRemoved) {
			ModelUtil.incrementMonitorTick(removeSubMonitor);
			if (role.isDummy())
				continue;
			this.esmMatrix.moveToUnresolved(user, role, false, nullMonitor);
		}

		this.esmMatrix.refreshUserRoles();
		this.esmMatrix.refreshRoleUsers();

		SubMonitor addSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, rolesToBeAdded.size());
		for (Role role : rolesToBeAdded) {
			this.esmMatrix.addUserToRole(user, role);
			ModelUtil.incrementMonitorTick(addSubMonitor);
		}

		this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(40));
	}

	public Role createRole(String name, byte nameState, IProgressMonitor monitor) {
		return createRole(name, null, nameState, monitor);
	}

	public Role createRole(String name, String description, byte nameState, IProgressMonitor monitor) {
		Role role = new Role(name, description, nameState);

		this.esmMatrix.addRole(role);

		fireModelUpdate(new EventTypeAllChanged(this), monitor);

		return role;
	}

	public Role renameRole(Role role, String newName, IProgressMonitor monitor) {
		String oldName = role.getName();
		Role newRole = this.esmMatrix.renameRole(role, newName, monitor);

		fireModelUpdate(new EventTypeRoleNameChanged(this, oldName, newRole), monitor);
		return newRole;

	}

	public Role undoRenameRole(Role role, Role oldRole, IProgressMonitor monitor) {
		String currentName = role.getName();
		Role newRole = this.esmMatrix.renameRole(role, oldRole.getName(), monitor);

		newRole.setDescription(oldRole.getDescription());
		newRole.setNameState(oldRole.getNameState());

		fireModelUpdate(new EventTypeRoleNameChanged(this, currentName, newRole), monitor);
		return newRole;

	}

	public void updateDescription(Role role, String description, IProgressMonitor monitor) {
		role.setDescription(description);

		fireModelUpdate(new EventTypeRoleDescriptionChanged(this, role), monitor);
	}

	public void updateDescription(Profile profile, String description, IProgressMonitor monitor) {
		profile.setDescription(description);

		fireModelUpdate(new EventTypeProfileDescriptionChanged(this, profile), monitor);
	}

	public void deleteRole(Role role, IProgressMonitor monitor) throws InvalidModelStateException {
		this.esmMatrix.deleteRole(role, false, monitor);

		fireModelUpdate(new EventTypeAllChanged(this), monitor);
	}

	public void deleteRoles(List<Role> rolesToDelete, boolean deleteRoles, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.deleteRoles(rolesToDelete, deleteRoles, subMonitor.split(30));

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
	}

	public void deleteProfiles(List<Profile> profilesToEmpty, boolean deleteProfiles, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.deleteProfiles(profilesToEmpty, deleteProfiles, subMonitor.split(30));

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
	}

	public void mergeRole(Role oldRole, Role targetRole, IProgressMonitor monitor) throws InvalidModelStateException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.mergeRole(oldRole, targetRole, subMonitor.split(20));
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(30));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
	}

	public void mergeRoleIntersect(Role oldRole, Role targetRole, IProgressMonitor monitor) throws InvalidModelStateException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.mergeRoleIntersect(oldRole, targetRole, subMonitor.split(20));
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(30));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
	}

	public void mergeProfile(Profile oldProfile, Profile targetProfile, IProgressMonitor monitor) throws InvalidModelStateException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.mergeProfile(oldProfile, targetProfile, subMonitor.split(30));
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(30));
	}

	public Profile createProfile(String name, String classType, byte nameState, String description, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Profile profile = new Profile(name, classType, nameState, description);

		this.esmMatrix.addProfile(profile);

		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(50));

		fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));

		return profile;
	}

	public Profile renameProfile(Profile profile, String newName, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Profile newProfile = this.esmMatrix.renameProfile(profile, newName, subMonitor.split(50));

		fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return newProfile;

	}

	public Profile undoRenameProfile(Profile profile, Profile oldProfile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		Profile newProfile = this.esmMatrix.renameProfile(profile, oldProfile.getName(), subMonitor.split(50));

		newProfile.setDescription(oldProfile.getDescription());
		newProfile.setNameState(oldProfile.getNameState());

		fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return newProfile;
	}

	/**
	 * Converts the UACC of a profile into specific accesses for the given roles or users.
	 */
	public boolean convertUACCProfile(Profile profile, List<RoleOrUser> rolesOrUsers, IProgressMonitor monitor) {
		final String METHOD_NAME = "convertUACCProfile"; //$NON-NLS-1$

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		AccessType uaccAccessType = profile.getUACC();
		if (Access.noAccess(uaccAccessType)) {
			DEBUG.info(METHOD_NAME, "UACC is NONE/null. Cannot convert. UACC is " + uaccAccessType);
			return false;
		}

		List<Resource> resources = this.esmMatrix.getProfileResources(profile);
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, resources.size());

		// Stops at the first resource that fails and returns false. Earlier resources stay
		// converted, and the profile keeps its UACC.
		for (Resource resource : resources) {
			boolean result = this.esmMatrix.convertUACCAccesses(profile, resource, uaccAccessType, rolesOrUsers, loopSubMonitor);
			if (!result) {
				DEBUG.info(METHOD_NAME, "Convert UACC for profile/resource failed " + profile.getName() + "/" + resource.getName());
				return false;
			}
		}

		// The UACC is cleared only after every resource has been converted.
		profile.setUACC(null);

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));

		return true;
	}

	public boolean convertUACCResource(Profile profile, Resource resource, List<RoleOrUser> rolesOrUsers, IProgressMonitor monitor) {
		final String METHOD_NAME = "convertUACCResource"; //$NON-NLS-1$

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		AccessType uaccAccessType = resource.getUACC();
		if (Access.noAccess(uaccAccessType)) {
			DEBUG.info(METHOD_NAME, "UACC is NONE/null. Cannot convert. UACC is " + uaccAccessType);
			return false;
		}

		boolean result = this.esmMatrix.convertUACCAccesses(profile, resource, uaccAccessType, rolesOrUsers, subMonitor.split(80));
		if (!result) {
			DEBUG.info(METHOD_NAME, "Convert UACC for profile/resource failed " + profile.getName() + "/" + resource.getName());
			return false;
		}

		// The UACC is cleared on the instance held by the matrix, found by its column, even when
		// the caller passed a different object.
		int resourceProfileIndex = this.esmMatrix.findResourceProfileIndex(profile, resource);
		if (resourceProfileIndex >= 0) {
			Resource modelResource = this.esmMatrix.getResources().get(resourceProfileIndex);
			modelResource.setUACC(null);
			if (resource != modelResource) {
				DEBUG.info(METHOD_NAME, "Old resource object reference passed. Old " + resource + ", correct " + modelResource);
			}
		}

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));

		return true;
	}

	public void convertGenericResource(Resource genericResource, IProgressMonitor monitor) {
		final String METHOD_NAME = "convertGenericResource"; //$NON-NLS-1$
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// Only a generic resource shown expanded can be converted.
		if (genericResource == null || !genericResource.isGenericResource() || !genericResource.isExpandedGeneric()) {
			DEBUG.info(METHOD_NAME, "Resource is not an expanded generic resource " + genericResource);
			return;
		}
		// Remove all resources that were expanded from the Generic resource
		esmMatrix.deleteAllResourceInstances(genericResource, subMonitor.split(40));

		List<Resource> resources = this.esmMatrix.getResources();
		List<Profile> profiles = this.esmMatrix.getProfiles();
		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 80, resources.size());
		// Resource and profile lists are read as parallel columns: resource i belongs to profile
		// i.
		for (int i = 0; i < resources.size(); i++) {
			ModelUtil.incrementMonitorTick(loopMonitor);
			Resource resource = resources.get(i);
			if (genericResource.equals(resource.getMappedGenericResource())) {
				Profile profile = profiles.get(i);
				this.esmMatrix.convertGenericProfileMemberlist(resource, profile);
			}
		}

		this.esmMatrix.removeGenericResourceMapping(genericResource);

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));
	}

	public Profile convertGenericProfile(Profile profile, String newName, String newDescription, IProgressMonitor monitor) {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		// Keep the proposed resources of the generic profile
		List<Resource> proposedMemberList = this.esmMatrix.getProfileResources(profile);

		// Rename profile
		Profile newProfile = this.esmMatrix.renameProfile(profile, newName, subMonitor.split(10));

		// A null description is stored as "".
		newDescription = (newDescription != null) ? newDescription : "";
		newProfile.setDescription(newDescription);

		// The profile is no longer an expanded generic
		newProfile.setExpandedGeneric(false);

		Pair<Profile, Resource> ungroupedResourcePair = this.esmMatrix.getUngroupedGenericProfileResource(profile);

		if (ungroupedResourcePair != null) {
			Profile p = ungroupedResourcePair.getFirst();
			Resource r = ungroupedResourcePair.getSecond();
			this.esmMatrix.replaceResourceWithResources(p, r, proposedMemberList, subMonitor.split(20));
		}

		Pair<Profile, Resource> discreteProfileResource = this.esmMatrix.getDiscreteGenericProfileResource(profile);

		if (discreteProfileResource != null) {
			Profile p = discreteProfileResource.getFirst();
			Resource r = discreteProfileResource.getSecond();
			this.esmMatrix.replaceResourceWithResources(p, r, proposedMemberList, subMonitor.split(20));
		}

		this.getEsmMatrix().removeGenericProfileResource(newProfile, subMonitor.split(20));
		this.approveGenericProfileConversion(newProfile, proposedMemberList, subMonitor.split(20));

		// Make all generic mappings that map to this profile, null
		this.esmMatrix.removeGenericProfileMapping(profile);

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(20));

		return newProfile;
	}

	public void setGenericProfileShowMemberList(Profile profile, boolean showMemberList, IProgressMonitor monitor) {
		profile.setDisplayAsExpandedGeneric(showMemberList);
		for (Resource resource : this.esmMatrix.getResources()) {
			if (profile.equals(resource.getMappedGenericProfile())) {
				resource.setDisplayAsExpandedGeneric(showMemberList);
			}
		}
		fireModelUpdate(new EventTypeAllChanged(this), monitor);
	}

	public void setGenericResourceShowMembers(Resource passedResource, boolean showMembers, IProgressMonitor monitor) {
		final String METHOD_NAME = "setGenericResourceShowMembers"; //$NON-NLS-1$

		if (passedResource == null) {
			DEBUG.info(METHOD_NAME, "Null resource " + passedResource);
			return;
		}

		Resource genericResource;

		if (passedResource.isGenericResource() && passedResource.isExpandedGeneric()) {
			genericResource = passedResource;
		} else {
			genericResource = passedResource.getMappedGenericResource();
		}

		if (genericResource == null) {
			DEBUG.info(METHOD_NAME, "Not an expanded generic resource or proposed member " + passedResource);
			return;
		}

		List<Resource> resources = this.esmMatrix.getResources();
		// The generic resource and its proposed members get opposite display flags, so only one of
		// them is shown expanded.
		for (Resource resource : resources) {
			if (genericResource.equals(resource)) {
				resource.setDisplayAsExpandedGeneric(showMembers);
			} else if (genericResource.equals(resource.getMappedGenericResource())) {
				resource.setDisplayAsExpandedGeneric(!showMembers);
			}
		}
		fireModelUpdate(new EventTypeAllChanged(this), monitor);
	}

	public void updateGenericProfileDescription(Profile profile, String newDescription, boolean fireUpdate, IProgressMonitor monitor) {
		final String METHOD_NAME = "updateGenericProfileDescription"; //$NON-NLS-1$
		if (!profile.isGeneric()) {
			DEBUG.info(METHOD_NAME, "Not a generic profile");
			return;
		}
		profile.setDescription(newDescription);
		List<Resource> profileResources = this.esmMatrix.getProfileResources(profile);
		for (Resource resource : profileResources) {
			// The description is also copied to the first resource that stands for the generic
			// profile.
			if (resource.isGenericProfileResource()) {
				resource.setDescription(newDescription);
				break;
			}
		}
		if (fireUpdate) {
			fireModelUpdate(new EventTypeAllChanged(this), monitor);
		}
		return;
	}

	public void deleteGenericResource(Resource resource, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.deleteGenericResource(resource, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(60));
	}

	public void deleteGenericProfileResource(Resource resource, Profile profile, IProgressMonitor monitor) throws InvalidModelStateException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.deleteGenericProfileResource(resource, profile, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(60));
	}

	public void deleteProfile(Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.esmMatrix.deleteProfile(profile, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
	}

	/**
	 * Deletion of profiles using the profile selector dialog of the resources editor
	 */
	public void selectProfiles(Resource resource, List<Profile> profilesToBeRemoved, List<Profile> profilesToBeAdded, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor removeSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, profilesToBeRemoved.size());
		IProgressMonitor nullMonitor = new NullProgressMonitor();
		for (Profile profile : profilesToBeRemoved) {
			ModelUtil.incrementMonitorTick(removeSubMonitor);
			if (profile.isDummy())
				continue;
			this.esmMatrix.removeResourceFromProfile(resource, profile, nullMonitor);
		}

		SubMonitor addSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 10, profilesToBeAdded.size());
		for (Profile profile : profilesToBeAdded) {
			this.esmMatrix.addResourceToProfile(resource, profile);
			ModelUtil.incrementMonitorTick(addSubMonitor);
		}

		this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(40));

		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(40));
		monitor.done();
	}

	public boolean moveCellToIndividual(User user, Role role, Resource resource, Profile profile, boolean moveToDiscrete, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean ret = this.esmMatrix.moveToIndividual(user, role, resource, profile, moveToDiscrete);
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return ret;
	}

	public boolean moveUserMemberListToIndividual(User user, Role role, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean ret = this.esmMatrix.moveToIndividual(user, role, profile);
		this.esmMatrix.refreshResourceApprovalStatus(false, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return ret;
	}

	public boolean removeCellFromIndividual(User user, Role role, Resource resource, Profile profile, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		boolean ret = this.esmMatrix.removeFromIndividual(user, role, resource, profile);
		this.esmMatrix.refreshResourceApprovalStatus(true, subMonitor.split(50));
		this.fireModelUpdate(new EventTypeAllChanged(this), subMonitor.split(50));
		return ret;
	}

	// Event notifier
	public void addModelListener(IModelListener listener) {
		modelUpdateNotifier.addModelListener(listener);
	}

	public void removeModelListener(IModelListener listener) {
		modelUpdateNotifier.removeModelListener(listener);
	}

	public void removeAllListeners() {
		modelUpdateNotifier.removeAllListeners();
	}

	public void fireModelUpdate(EventType type, IProgressMonitor monitor) {
		final String METHOD_NAME = "fireModelUpdate"; //$NON-NLS-1$
		DEBUG.info(METHOD_NAME, "Event type is " + type.getClass().getName());
		// Both completion flags are cleared before listeners run, so they read false until a
		// listener sets them again.
		setApplicationUpdateCompleted(false);
		setRefreshCompleted(false);
		modelUpdateNotifier.fireEvent(type, monitor);
	}

	public int getMatchingResourceCount(Set<Resource> list1, List<Resource> list2) {
		int count = 0;
		for (Resource resource : list1) {
			if (list2.contains(resource)) {
				count++;
			}
		}

		return count;
	}

	// get number of matching confirmed user accesses
	public int getMatchingAccessCount(List<Access> accessList, User user) {
		int count = 0;

		List<Resource> resources = this.esmMatrix.getResources();

		// accessList entry i is compared with resource column i. A match counts when the user's
		// ESM access is not below the role's highest ESM or group-inferred access.
		for (int i = 0; i < accessList.size(); i++) {
			Access listAccess = accessList.get(i);
			Access userAccess = esmMatrix.getAccess(user, resources.get(i), false);

			if (listAccess != null && userAccess != null) {
				AccessType listAccessType = listAccess.getHighestESMOrGroupAccess();
				AccessType userAccessType = userAccess.getESMAccess();

				if (listAccessType != null && userAccessType != null) {
					if (!Access.isLowerThan(listAccessType, userAccessType)) {
						count++;
					}
				}
			}
		}

		return count;
	}

	private int getMatchingAccessCount(List<Access> accessList, Resource resource) {
		int count = 0;

		List<User> users = this.esmMatrix.getUsers();

		for (int i = 0; i < accessList.size(); i++) {
			Access listAccess = accessList.get(i);

			// Entries with no access, ignoring UACC, or with only a group-inferred access are not
			// counted. Entry i belongs to user row i.
			if (Access.noAccessIgnoreUACC(listAccess) || (listAccess != null && listAccess.isGroupInferred())) {
				continue;
			}

			Access userAccess = this.esmMatrix.getAccess(users.get(i), resource, false);

			if (listAccess.equalsIgnoreUACC(userAccess)) {
				count++;
			}
		}

		return count;
	}

	public Fit getFit(Role role, User user) {
		Fit fit = new Fit();
		fit.setSelected(false);

		List<Access> roleRow = this.esmMatrix.getFilteredRoleRow(role);
		List<Access> userRow = this.esmMatrix.getFilteredUserRow(user);

		int matchCount = getMatchingAccessCount(roleRow, user);
		int userAccessCount = this.esmMatrix.getConfirmedAccessCount(userRow);
		int roleAccessCount = this.esmMatrix.getAccessCount(roleRow);

		fit.setItemFit(matchCount, userAccessCount);
		fit.setGroupFit(matchCount, roleAccessCount);

		return fit;
	}

	public Fit getFit(Profile profile, Resource resource) {
		Fit fit = new Fit();
		fit.setSelected(false);

		List<Access> profileColumn = this.esmMatrix.getProfileColumn(profile);
		List<Access> resourceColumn = this.esmMatrix.getResourceColumn(resource);

		int matchCount = getMatchingAccessCount(profileColumn, resource);
		int resourceAccessCount = this.esmMatrix.getConfirmedAccessCount(resourceColumn);
		int profileAccessCount = this.esmMatrix.getConfirmedAccessCount(profileColumn);

		fit.setItemFit(matchCount, resourceAccessCount);
		fit.setGroupFit(matchCount, profileAccessCount);

		return fit;
	}

	public Fit getFit(Application app, Profile memberlist) {
		Fit fit = new Fit();
		fit.setSelected(false);

		Set<Resource> transactionsRun = this.esmMatrix.getTransactionsRunByTheApplicationOrigins();

		List<Resource> transactionsToBeIncluded = this.esmMatrix.getProfileResources(memberlist);
		transactionsToBeIncluded = ModelUtil.removeGenericProfileResource(transactionsToBeIncluded);

		int matchCount = getMatchingResourceCount(transactionsRun, transactionsToBeIncluded);

		/*
		 * @param itemCount - the item count
		 * @param associatedItemCount - the associated item count (i.e. the profile/role or applications/memberlists)
		 */
		// Getters methods will return the % of the match between selectedCount / itemCount and selectedCount / aggregateCount
		fit.setItemFit(matchCount, transactionsRun.size());
		fit.setGroupFit(matchCount, transactionsToBeIncluded.size());

		return fit;
	}

	public void setActiveClassType(String sitParmName, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ModelUtil.incrementMonitorTick(subMonitor);
		String oldClassType = this.esmMatrix.getActiveClassType();
		this.esmMatrix.setActiveClassType(sitParmName);
		this.fireModelUpdate(
				new EventTypeResourceFilterScopeChanged(this, oldClassType, sitParmName),
				subMonitor);
	}

	public Application getApplicationFilterByName(String applicationName) {
		for (Application app : this.getApplicationFilters()) {
			if (app.getName().equals(applicationName)) {
				return app;
			}
		}
		return null;
	}

	public Application getApplicationFilter() {
		return this.esmMatrix.getApplicationFilter();
	}

	public Application getRefreshedApplicationFilter() {
		return this.esmMatrix.getRefreshedApplicationFilter();
	}

	public void setApplicationFilter(Application newFilter, IProgressMonitor monitor) {
		Application oldFilter = this.esmMatrix.getApplicationFilter();
		// Setting the same filter again, or null over null, changes nothing and fires no event.
		if ((oldFilter != null && oldFilter.equals(newFilter))
				|| (oldFilter == null && newFilter == null)) {
			return;
		}
		this.esmMatrix.setApplicationFilter(newFilter, monitor);
		fireModelUpdate(new EventTypeActiveApplicationFilterChanged(this), monitor);
	}

	public List<Resource> getTransactionsIncludedInTheApplication(Application app) {
		if (app == null) {
			return null;
		}
		return new ArrayList<Resource>(this.esmMatrix.getSelectedTransactionsIncludedInTheApplication());
	}

	public List<Resource> getTransactionsExcludedFromTheApplication(Application app) {
		if (app == null) {
			return null;
		}
		return new ArrayList<Resource>(this.esmMatrix.getTransactionsNotYetIncludedInTheApplication());
	}

	public String getActiveClassType() {
		return this.esmMatrix.getActiveClassType();
	}

	public List<Profile> getFilteredProfileList() {
		String classType = this.esmMatrix.getActiveClassType();
		return this.esmMatrix.getProfileList(classType);
	}

	public Collection<Profile> getProfilesForClassType() {
		String classType = this.esmMatrix.getActiveClassType();
		return this.esmMatrix.getUnfilteredProfilesSet(classType);
	}

	public Set<String> getUsedClassTypes() {
		Set<String> esmUsedClassTypes = this.esmMatrix.getUsedClassTypes();
		esmUsedClassTypes.addAll(this.sddMatrix.getUsedClassTypes());
		return esmUsedClassTypes;
	}

	public List<Resource> getOriginNodes(Resource resource) {
		return this.esmMatrix.getOrigins(resource);
	}

	public Set<Profile> getMemberlistsOfTheTransactionsRunByTheOrigin(Resource origin) {
		return this.esmMatrix.getMemberlistsOfTheTransactionsRunByTheOrigin(origin);
	}

	public void addApplicationFilter(Application filter, IProgressMonitor monitor) {
		this.esmMatrix.addApplication(filter);

		fireModelUpdate(new EventTypeActiveApplicationFilterChanged(this), monitor);
	}

	public void removeApplicationFilter(Application filter, IProgressMonitor monitor) {
		this.esmMatrix.deleteApplication(filter);

		fireModelUpdate(new EventTypeActiveApplicationFilterChanged(this), monitor);
	}

	public void modifyApplicationFilterOrigins(Application applicationFilter, List<Resource> updatedOrigins, IProgressMonitor monitor) {
		applicationFilter.replaceOrigins(updatedOrigins);
		// Setting the filter again refreshes the application after its origins changed
		this.esmMatrix.setApplicationFilter(applicationFilter, monitor);
		fireModelUpdate(new EventTypeApplicationFilterOriginsChanged(this, applicationFilter), monitor);
	}

	public void modifyApplicationFilterMemberlists(List<Profile> updatedMemberlists, IProgressMonitor monitor) {
		this.esmMatrix.modifyApplication(updatedMemberlists, monitor);
		fireModelUpdate(new EventTypeApplicationFilterMemberlistsChanged(this, this.esmMatrix.getApplicationFilter()),
				monitor);
	}

	public void ApplicationFilterIncludeMemberlists(Application applicationFilter, ArrayList<Profile> selectedMemberlists,
			IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 60, selectedMemberlists.size());
		for (Profile memberlist : selectedMemberlists) {
			applicationFilter.addSelectedTransactionMemberList(memberlist);
			ModelUtil.incrementMonitorTick(loopMonitor);
		}

		fireModelUpdate(new EventTypeApplicationFilterMemberlistsChanged(this, applicationFilter),
				subMonitor.split(40));
	}

	public void ApplicationFilterExcludeMemberlists(Application applicationFilter, List<Profile> selectedMemberlists,
			IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		SubMonitor loopMonitor = ModelUtil.splitSubMonitor(subMonitor, 60, selectedMemberlists.size());
		for (Profile memberlist : selectedMemberlists) {
			applicationFilter.removeSelectedTransactionMemberList(memberlist);
			ModelUtil.incrementMonitorTick(loopMonitor);
		}

		fireModelUpdate(new EventTypeApplicationFilterMemberlistsChanged(this, applicationFilter),
				subMonitor.split(40));
	}

	public Collection<Application> getApplicationFilter(User user) {
		Set<Application> retList = new HashSet<Application>();
		List<Role> userRoles = this.esmMatrix.getUserRoles(user);
		if (userRoles.size() == 0) {
			return retList;
		} else {
			for (Role role : userRoles) {
				Collection<Application> apps = this.getApplicationFilter(role);
				if (apps.size() > 0) {
					retList.addAll(apps);
				}
			}
		}

		return retList;
	}

	public Collection<Application> getApplicationFilter(Role role) {
		Set<Application> retList = new HashSet<Application>();
		List<Application> apps = this.getApplicationFilters();
		if (apps.size() == 0) {
			return retList;
		} else {
			for (Application app : apps) {
				Set<Role> appRoles = app.getApplicationRoles();
				if (appRoles.size() == 0) {
					continue;
				}
				if (appRoles.contains(role)) {
					retList.add(app);
				}
			}
		}
		return retList;
	}

	public Collection<Application> getApplicationFilter(Resource resource) {
		Set<Application> retList = new HashSet<Application>();
		List<Profile> resourceProfiles = this.esmMatrix.getResourceProfiles(resource);
		if (resourceProfiles.size() == 0) {
			return retList;
		} else {
			for (Profile profile : resourceProfiles) {
				retList.addAll(this.getApplicationFilter(profile));
			}
		}
		return retList;
	}

	public Collection<Application> getApplicationFilter(Profile memberList) {
		Set<Application> retList = new HashSet<Application>();
		List<Application> apps = this.getApplicationFilters();
		String memberlistClassType = memberList.getClassType();
		if (apps.size() == 0) {
			return retList;
		} else {
			for (Application app : apps) {
				if (app == null) {
					continue;
				}
				Collection<Profile> appProfiles = app.getMemberListsForClassType(memberlistClassType);
				if (appProfiles.size() == 0) {
					continue;
				}
				if (appProfiles.contains(memberList)) {
					retList.add(app);
				}
			}
		}
		return retList;

	}

	public void renameApplicationFilter(Application applicationFilter, String newName, IProgressMonitor monitor) {
		String oldName = applicationFilter.getName();
		applicationFilter.rename(newName);
		fireModelUpdate(new EventTypeApplicationFilterRenamed(this, applicationFilter, oldName), monitor);
	}

	public List<Application> getApplicationFilters() {
		return this.esmMatrix.getApplications();
	}

	public List<String> getGenericProfileNames() {
		return this.genericProfileNamesList;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		initModelAfterLoad();
	}

	/**
	 * A stream without this class's data is rejected instead of producing an empty model.
	 */
	private void readObjectNoData() throws ObjectStreamException {
		DEBUG.warning("readObjectNoData", "Invalid stream. Throwing exception"); //$NON-NLS-1$
		throw new ObjectStreamException() {
			private static final long serialVersionUID = 1L;
		};
	}

	private void initModelAfterLoad() {
		if (modelUpdateNotifier == null) {
			modelUpdateNotifier = new ModelUpdateNotifier();
			fireModelUpdate(new EventTypeActiveApplicationFilterChanged(this), new NullProgressMonitor());
		}

		if (lock == null) {
			lock = new OperationLock();
		}

		if (esmFileName == null) {
			esmFileName = "";
		}

		if (todoList == null) {
			ModelUtil.setFinalFieldValue(this, AbstractModel.class, "todoList", new TodoList(this));
		}

		todoList.removeInvalidIssues();
		new IssueScanner(this, new NullProgressMonitor());
	}

	public boolean doesResourceMatchGeneric(String resourceName, String genericName) {
		int allWildCards = genericName.length() - genericName.replace(GENERIC_ALL_WILDCARD_S, "").length();
		int charWildCards = genericName.length() - genericName.replace(GENERIC_CHAR_WILDCARD_S, "").length();
		// Shortcut for a generic like a* or *a.
		if (allWildCards == 1 && charWildCards == 0) {
			String genericWithoutWildcard = genericName.replace(GENERIC_ALL_WILDCARD_S, "");
			if (genericName.startsWith(GENERIC_ALL_WILDCARD_S)) {
				return resourceName.endsWith(genericWithoutWildcard);
			} else if (genericName.endsWith(GENERIC_ALL_WILDCARD_S)) {
				return resourceName.startsWith(genericWithoutWildcard);
			}
		}
		ArrayList<String> genericSlices = new ArrayList<String>();
		for (String slice : genericName.split("\\" + GENERIC_ALL_WILDCARD_S)) {
			if (!(slice == GENERIC_ALL_WILDCARD_S) && !(slice == "") && slice.length() > 0)
				genericSlices.add(slice);
		}
		boolean sliceFound;
		int index = 0;
		int cursor = 0;
		while (index < genericSlices.size()) {
			sliceFound = false;
			// The last slice of a generic that does not end with * must end the name
			int subSlice = (index == genericSlices.size() - 1 && !genericName.endsWith(GENERIC_ALL_WILDCARD_S)) ? Math.max(cursor, resourceName.length() - genericSlices.get(index).length()) : cursor;
			while (!sliceFound && subSlice < resourceName.length() && ((subSlice + genericSlices.get(index).length()) <= resourceName.length())) {
				int subSliceCursor = 0;
				while (subSliceCursor < genericSlices.get(index).length() && ((genericSlices.get(index).charAt(subSliceCursor) == GENERIC_CHAR_WILDCARD)
						|| (genericSlices.get(index).charAt(subSliceCursor) == resourceName.charAt(subSliceCursor + subSlice)))) {
					if (genericSlices.get(index).length() - 1 == subSliceCursor) {
						cursor = subSlice;
						sliceFound = true;
					}
					subSliceCursor++;
				}
				subSlice++;
			}
			// The first slice of a generic that does not start with * must start the name
			if (sliceFound && (index > 0 || cursor == 0 || genericName.startsWith(GENERIC_ALL_WILDCARD_S))) {
				cursor += genericSlices.get(index).length();
				index++;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * If resource matches generic, takes the generic and resource, and gives
	 * a score, where the least is the best match.
	 * 
	 * Best match will only be affected by charachter wildcards in the earlier charachters. 
	 * This will make sure a generic abc*% matches less than ab%%%%*
	 * 
	 * @return a match score or -1 if it doesn't match 
	 */
	public double calculateGenericMatchScore(String resourceName, String genericName) {
		if (!doesResourceMatchGeneric(resourceName, genericName)) {
			DEBUG.info("Tried to calculate generic score but " + resourceName + " did not fit into " + genericName);
			return -1;
		}
		double matchScore = 0;
		char[] genericChars = genericName.toCharArray();
		char[] resourceChars = resourceName.toCharArray();
		// The score starts at twice the name length and goes down 1 per exact character match. A
		// '%' adds 1-0.1*(position) and a '*' adds 5-0.5*(position), where position counts from 1.
		// Example with "ABCD": "AB%D" scores 8-1-1+0.7-1 = 5.7, while "AB*" scores 8-1-1+3.5 =
		// 9.5, so "AB%D" is the better match. A generic longer than the name is still scored on
		// its extra characters. For example, "AB*" against "AB" scores 4-1-1+3.5 = 5.5.
		matchScore = resourceChars.length * 2;
		for (int index = 0; index < genericName.length(); index++) {
			if (resourceChars.length > index && (genericChars[index] == resourceChars[index])) {
				matchScore = matchScore - 1;
			} else if (genericChars[index] == GENERIC_CHAR_WILDCARD) {
				matchScore = matchScore + 1 - .1 * (index + 1);
			} else if (genericChars[index] == GENERIC_ALL_WILDCARD) {
				matchScore = matchScore + 5 - .5 * (index + 1);
			}
		}
		return matchScore;
	}

	public void loadSDD(String sddFileName, IProgressMonitor monitor) throws OperationCanceledException, IOException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		List<String> lines = ModelUtil.readFile(sddFileName, false, subMonitor.split(20));
		this.processSDD(sddFileName, lines, subMonitor);
	}

	public void processSDD(String fileName, List<String> lines, IProgressMonitor monitor) throws OperationCanceledException, IOException {
		this.sddFileName = fileName;
		// Generics are mapped before the overlay so that proposed memberlists exist when the SDD
		// accesses are merged.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		this.readSDDMatrix(lines, subMonitor.split(30));
		this.mapGenericProfilesAndResources(subMonitor);
		this.overlaySDD(true, subMonitor.split(40));
		this.fireModelUpdate(new EventTypeTableRepaintRequired(this), subMonitor.split(10));
	}

	public boolean isSDDLoaded() {
		return this.esmMatrix.hasOrigins();
	}

	private String stripSecPrefix(String resourceName) {
		// The ESM security prefix must be set before this is called, because Pattern.quote is
		// given its value.
		String regexPattern = "^" + Pattern.quote(this.getEsmMatrix().getSecprfx()) + "\\.";
		return resourceName.replaceAll(regexPattern, "");
	}

}
