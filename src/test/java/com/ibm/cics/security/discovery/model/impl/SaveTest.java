package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SaveTest {

	@TempDir
	Path folder;

	/**
	 * @return a model that has read payroll.esm and payroll.sdd, been analysed and had its member lists approved
	 */
	static AbstractModel analysedAndApproved() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		model.analyseSimilarity(new NullProgressMonitor());
		// The loop walks a copy of the profile set, so approveProfile may change the model's own
		// set without disturbing the iteration.
		for (Profile profile : new ArrayList<>(model.getEsmMatrix().getAllProfilesSet())) {
			if (!profile.isDummy()) {
				model.approveProfile(profile, new NullProgressMonitor());
			}
		}
		return model;
	}

	/**
	 * @return each role with its users, each member list with its resources (but those proposed for a generic)
	 *         and the access of each role to each member list
	 */
	static Map<String, List<String>> content(AbstractModel model) {
		AccessMatrix matrix = model.getEsmMatrix();
		// A TreeMap keeps the keys sorted, so a failing comparison prints both maps in the same
		// order.
		Map<String, List<String>> content = new TreeMap<>();
		for (Role role : matrix.getRoleList()) {
			if (!role.isDummy()) {
				content.put("role " + role.getName(), Payroll.names(matrix.getRoleUsers(role)));
			}
		}
		for (Profile profile : matrix.getAllProfilesSet()) {
			if (profile.isDummy()) {
				continue;
			}
			List<Resource> resources = new ArrayList<>(matrix.getProfileResources(profile));
			resources.removeIf(Resource::isProposedResourceForGeneric);
			content.put("member list " + profile.getName(), Payroll.names(resources));
			for (Role role : matrix.getRoleList()) {
				Access access = matrix.getAccessForExport(role, profile, null);
				// Dummy roles and roles with no access (UACC ignored) get no entry, so a missing
				// key stands for no access.
				if (!role.isDummy() && !Access.noAccessIgnoreUACC(access)) {
					content.put("access " + role.getName() + " " + profile.getName(), List.of(access.getPreferredAccessTypeName()));
				}
			}
		}
		return content;
	}

	/**
	 * @return each user's access to each resource, by the user's own permits and roles, UACC aside; a generic profile's
	 *         access to the resources proposed for it is its own
	 */
	static Map<String, String> accesses(AbstractModel model) {
		AccessMatrix matrix = model.getEsmMatrix();
		Map<String, String> accesses = new TreeMap<>();
		for (int row = 0; row < matrix.getUsers().size(); row++) {
			// Each row maps a column index to an Access, and the same index picks that column's
			// resource and its profile.
			for (Map.Entry<Integer, Access> cell : matrix.getAccessMatrix().get(row).entrySet()) {
				Resource resource = matrix.getResources().get(cell.getKey());
				Profile profile = matrix.getProfiles().get(cell.getKey());
				Access.AccessType level = cell.getValue().getHighestESMOrGroupAccess();
				// Cells without a permit are skipped, and so are cells where a generic profile
				// holds a resource of another name, so a generic counts only through its own
				// column.
				if (level != null && !(Profile.isGenericName(profile.getName()) && !resource.getName().equals(profile.getName()))) {
					// When several columns give the same user and resource, the merge keeps a if
					// Access.isHigherThan(a, b) and otherwise b.
					accesses.merge(matrix.getUsers().get(row).getName() + " " + resource, level.name(), (a, b) -> Access.isHigherThan(Access.AccessType.valueOf(a), Access.AccessType.valueOf(b)) ? a : b);
				}
			}
		}
		return accesses;
	}

	static AbstractModel read(Path file) throws Exception {
		AbstractModel model = new AbstractModel();
		model.readRACF(file.toString(), new NullProgressMonitor());
		return model;
	}

	static ExportFilter filter(List<String> resourceTypes, boolean includeUnresolvedUngrouped) {
		ExportFilter filter = new ExportFilter();
		filter.setResourceTypes(resourceTypes);
		filter.setIncludeUnresolvedUngrouped(includeUnresolvedUngrouped);
		return filter;
	}

	/**
	 * The export, with every class and the unresolved users, and the file that saveYAML writes, read back, hold the
	 * roles, member lists and accesses of the model
	 */
	void assertExportAndSaveYAMLLoadAgain(AbstractModel model) throws Exception {
		Path exported = folder.resolve("export.esm");
		// Both classes and the unresolved users are exported, so the file can hold all that
		// content() and accesses() compare.
		model.exportEsmYamlFile(exported.toString(), filter(List.of("XTRAN", "XFCT"), true));
		Path saved = folder.resolve("model.esm");
		assertEquals(0, model.saveYAML(saved.toString(), new NullProgressMonitor()));
		// Both files are read back through readRACF, and the file name in the message tells which
		// one differs.
		for (Path file : List.of(exported, saved)) {
			AbstractModel back = read(file);
			assertEquals(content(model), content(back), file.toString());
			assertEquals(accesses(model), accesses(back), file.toString());
		}
	}

	@Test
	public void exportAndSaveYAMLWriteFilesThatLoadAgain() throws Exception {
		// TEMP01's own UPDATE on the ungrouped PAYFILE, beside the UACC READ of the other unresolved users
		assertExportAndSaveYAMLLoadAgain(analysedAndApproved());
	}

	@Test
	public void exportAndSaveYAMLWriteEachRoleAndUserAtItsOwnLevel() throws Exception {
		// FILES: SALES UPDATE, BUYERS READ, STORES ALTER; LOGFILE: OPS01 UPDATE, GUEST1 READ
		AbstractModel model = new AbstractModel();
		// These relative paths resolve against the working directory, so the test must run from
		// the project root.
		model.readRACF("src/test/resources/shop-files.esm", new NullProgressMonitor());
		model.loadSDD("src/test/resources/shop-files.sdd", new NullProgressMonitor());
		assertExportAndSaveYAMLLoadAgain(model);
	}

	@Test
	public void saveModelWritesAModelThatOpensAgain() throws Exception {
		AbstractModel model = analysedAndApproved();
		Path file = folder.resolve("model.sdm");
		model.saveModel(file.toString(), new NullProgressMonitor());
		AbstractModel back;
		// The .sdm file is a serialized AbstractModel and is read back here with plain Java
		// deserialization.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file.toFile()))) {
			back = (AbstractModel) in.readObject();
		}
		assertEquals(content(model), content(back));
		assertEquals(LoadTest.counts(model), LoadTest.counts(back));
		// the todo list is scanned again, and the transient parts are made anew
		new IssueScanner(model, new NullProgressMonitor());
		assertEquals(model.getTodoList().getIssueCount(), back.getTodoList().getIssueCount());
		assertNotNull(back.getLock());
		// This must run without an exception on the deserialized model, whose transient parts
		// exist only if they were made anew.
		back.analyseExact(new NullProgressMonitor());
	}

	@Test
	public void theExportFilterChoosesWhatIsWritten() throws Exception {
		AbstractModel model = analysedAndApproved();
		Path file = folder.resolve("filtered.esm");
		ExportFilter filter = filter(List.of("XTRAN"), false);
		filter.setFiltered(true);
		filter.setRoles(List.of(Payroll.role(model, "PAYCLERK")));
		filter.setMemberlists(List.of(Payroll.profile(model, "PAYTRANS", "XTRAN")));
		model.exportEsmYamlFile(file.toString(), filter);
		String text = Files.readString(folder.resolve("filtered.esm"));
		// The whole text is the failure message, so a failing run shows what was written.
		assertFalse(text.contains("name: PAYMGR") || text.contains("trn000") || text.contains("XFCT") || text.contains("NEWT"), text);
		AbstractModel back = read(file);
		assertEquals(List.of("CLERK01", "CLERK02"), Payroll.names(back.getEsmMatrix().getRoleUsers(Payroll.role(back, "PAYCLERK"))));
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(back.getEsmMatrix().getProfileResources(Payroll.profile(back, "PAYTRANS", "XTRAN"))));
		// a file name without the .esm extension gets it
		model.exportEsmYamlFile(folder.resolve("named").toString(), filter);
		assertTrue(Files.exists(folder.resolve("named.esm")));
		// a file that cannot be written is reported
		assertThrows(IOException.class, () -> model.exportEsmYamlFile(folder.resolve("missing/export.esm").toString(), filter));
	}
}
