/*
 * Checks that the ESM and SDD files load into AbstractModel, and that bad input raises the
 * expected errors. Good files come from the Payroll fixture. Bad ones are made by Payroll.lines,
 * which swaps one piece of fixture text for another, and each parameterized case names the error
 * type it expects. Two readers of the ESM file are exercised, parseEsmYamlFile and
 * readAccessMatrix, and each has its own error codes. counts gathers eight model counters in a
 * fixed order so one assertion compares them all.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.ibm.cics.security.discovery.model.impl.Access.AccessType;
import com.ibm.cics.security.discovery.model.impl.exceptions.ESMParseException;
import com.ibm.cics.security.discovery.model.impl.exceptions.SDDDataException;
import com.ibm.cics.security.discovery.model.impl.exceptions.SDDParseException;
import com.ibm.cics.security.discovery.model.todo.AbstractIssue.IssueType;

public class LoadTest {

	@Test
	public void readRACFLoadsTheEsmFileAndFillsTheTodoList() throws Exception {
		AbstractModel model = Payroll.esm();
		AccessMatrix matrix = model.getEsmMatrix();
		assertEquals(List.of("CLERK01", "CLERK02"), Payroll.names(matrix.getRoleUsers(Payroll.role(model, "PAYCLERK"))));
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(matrix.getProfileResources(Payroll.profile(model, "PAYTRANS", "XTRAN"))));
		assertEquals(List.of("AUDIT01", "TEMP01"), Payroll.names(matrix.getAllUnresolvedUsers()));
		assertEquals(AccessType.READ, Payroll.resource(model, "PAYFILE", "XFCT").getUACC());
		assertEquals(1, model.getTodoList().getIssuesForType(IssueType.RESOURCE_UACC_ISSUE).size());
		// a row with empty cells is shown, and a copy of the matrix answers from its own maps
		Resource pay1 = Payroll.resource(model, "PAY1", "XTRAN");
		// getRow returns one cell per resource, in the order of getResources, so indexOf picks the
		// PAY1 cell; the READ access shows as R.
		assertEquals("R", matrix.getRow(Payroll.role(model, "PAYCLERK"), Payroll.user(model, "CLERK01"))[matrix.getResources().indexOf(pay1)]);
		// The copy constructor builds a matrix whose lookups still find CLERK01's READ on PAY1.
		assertEquals(AccessType.READ, new AccessMatrix(matrix).getAccessFast(Payroll.user(model, "CLERK01"), pay1, true).getPreferredAccess());
	}

	@Test
	public void readAccessMatrixReadsTheLinesOfAnEsmFile() throws Exception {
		AbstractModel model = new AbstractModel();
		// Unlike parseEsmYamlFile, this reader keeps the CICSPROD prefix in profile names, so the
		// profile is looked up as CICSPROD.PAYTRANS below.
		model.readAccessMatrix(Files.readAllLines(Paths.get(Payroll.ESM)), true, new NullProgressMonitor());
		AccessMatrix matrix = model.getEsmMatrix();
		assertEquals(List.of("CLERK01", "CLERK02"), Payroll.names(matrix.getRoleUsers(Payroll.role(model, "PAYCLERK"))));
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(matrix.getProfileResources(Payroll.profile(model, "CICSPROD.PAYTRANS", "XTRAN"))));
		assertEquals(AccessType.READ, Payroll.resource(model, "PAYFILE", "XFCT").getUACC());
		assertEquals("Cy Manager", Payroll.user(model, "MGR01").getUserNameFromESM());

		// a group on an ungrouped resource has access to that resource alone
		model = new AbstractModel();
		// The swap inserts a resource PAYB ahead of PAYA whose access list names only TEMP01;
		// MGR01, through PAYMGR, must then reach PAYA but not PAYB.
		model.readAccessMatrix(Payroll.lines(Payroll.ESM, "      - name: CICSPROD.PAYA\n",
				"      - name: CICSPROD.PAYB\n        access_lists:\n          - access: READ\n            users:\n              - TEMP01\n      - name: CICSPROD.PAYA\n"), true, new NullProgressMonitor());
		Profile ungrouped = Profile.getUngroupedProfile("XTRAN");
		assertTrue(Access.noAccess(model.getEsmMatrix().getAccess(Payroll.user(model, "MGR01"), Payroll.role(model, "PAYMGR"), Payroll.resource(model, "PAYB", "XTRAN"), ungrouped, false)));
		assertFalse(Access.noAccess(model.getEsmMatrix().getAccess(Payroll.user(model, "MGR01"), Payroll.role(model, "PAYMGR"), Payroll.resource(model, "PAYA", "XTRAN"), ungrouped, false)));
	}

	@Test
	public void loadSDDLaysTheObservedAccessesOntoTheModel() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		AccessMatrix matrix = model.getEsmMatrix();
		// Users seen only in the SDD become unresolved users, and resources seen only there become
		// ungrouped resources.
		assertTrue(matrix.getAllUnresolvedUsers().contains(new User("NEWUSR1")));
		assertTrue(matrix.getAllUngroupedResources().contains(new Resource("NEWT", "XTRAN")));
		// RPT1 and RPT2 match the generic profile RPT*, and are proposed as its members
		Resource rpt1 = Payroll.resource(model, "RPT1", "XTRAN");
		assertEquals(Payroll.profile(model, "RPT*", "XTRAN"), rpt1.getMappedGenericProfile());
		assertTrue(rpt1.isProposedResourceForGeneric());
		// the transaction section: PAY1 and PAY2, started from PAY1, reached PAYFILE
		assertEquals(List.of(new Resource("PAY1", "XTRAN")), model.getOriginNodes(null));
		// The transactions run by an origin are kept per origin.
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(matrix.getTransactionsRunByTheOrigin(new Resource("PAY1", "XTRAN"))));
	}

	@Test
	public void loadSDDReadsLinesWhoseLastFlagsAreLeftOut() throws Exception {
		AbstractModel model = Payroll.esm();
		// Removing the run of trailing N flags gives the same counts as a full load, so flags left
		// out at the end of a line are read as N.
		model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, ",N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N\n", "\n"), new NullProgressMonitor());
		assertEquals(List.of(2, 7, 2, 8, 4, 5, 0, 0), counts(model));
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(model.getEsmMatrix().getTransactionsRunByTheOrigin(new Resource("PAY1", "XTRAN"))));
	}

	@Test
	public void anObservedAccessMarksTheUsersLowestAccessThatCoversIt() throws Exception {
		// MGR01, also a clerk, has UPDATE on PAYFILE as a clerk and ALTER as a manager, and was seen to read it
		AbstractModel model = new AbstractModel();
		// Adding MGR01 after CLERK02 makes the manager a clerk as well.
		String esm = String.join("\n", Payroll.lines(Payroll.ESM, "      - CLERK02\n", "      - CLERK02\n      - MGR01\n"));
		// The inserted access list gives PAYMGR ALTER on PAYFILE; the fixture gives the clerks
		// UPDATE. A null progress monitor is accepted.
		model.parseEsmYamlFile(List.of(esm.replace("              - TEMP01\n", "              - TEMP01\n          - access: ALTER\n            groups:\n              - PAYMGR\n").split("\n")), null);
		// The inserted line records MGR01 reading PAYFILE and is placed ahead of the TEMP01 line.
		model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, "TEMP01,", "MGR01,Y,N,N,N,XFCT,CICSPROD.PAYFILE,1,Y,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N\nTEMP01,"), null);
		User mgr01 = Payroll.user(model, "MGR01");
		Resource payfile = Payroll.resource(model, "PAYFILE", "XFCT");
		Profile ungrouped = Profile.getUngroupedProfile("XFCT");
		// READ is covered by both UPDATE and ALTER, and the observation is marked only on the
		// lower one, the clerk cell.
		assertTrue(model.getEsmMatrix().getAccess(mgr01, Payroll.role(model, "PAYCLERK"), payfile, ungrouped).hasSDDAccess());
		assertFalse(model.getEsmMatrix().getAccess(mgr01, Payroll.role(model, "PAYMGR"), payfile, ungrouped).hasSDDAccess());
	}

	@Test
	public void countsReportWhatTheModelHolds() throws Exception {
		AbstractModel model = Payroll.esm();
		// In counts order: 2 roles, 5 users, 2 profiles, 5 resources, 2 unresolved users and 2
		// ungrouped resources, with no individual users or discrete resources.
		assertEquals(List.of(2, 5, 2, 5, 2, 2, 0, 0), counts(model));
		assertFalse(model.isSDDLoaded());
		model.loadSDD(Payroll.SDD, new NullProgressMonitor());
		// NEWUSR1 and NEWUSR2 are unresolved; NEWT, RPT2 and PAY1 (by NEWUSR1) are ungrouped
		assertEquals(List.of(2, 7, 2, 8, 4, 5, 0, 0), counts(model));
		assertTrue(model.isSDDLoaded());
	}

	/**
	 * The order is roles, users, profiles, resources, unresolved users, ungrouped resources,
	 * individual users, then discrete resources.
	 */
	static List<Integer> counts(AbstractModel model) {
		return List.of(model.getRoleCount(), model.getUserCount(), model.getProfileCount(), model.getResourceCount(), model.getUnresolvedUsersCount(),
				model.getUngroupedResourcesCount(), model.getIndividualUsersCount(), model.getDiscreteResourcesCount());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { // ~ stands for a new line
			"version: 2|version: 3|ESM_YAML_INVALID_VERSION",
			"secprfx: CICSPROD|secprfx:|ESM_YAML_NO_SECPREFIX",
			"user: TEMP01|user: TEMPORARY|ESM_YAML_BAD_USERID",
			"username: \"Eve Temp\"|usrname: \"Eve Temp\"|ESM_YAML_BAD_KEY",
			"class: XFCT|class: XFILE|ESM_YAML_BAD_CLASSTYPE",
			"- AUDIT01|- AUDIT01~              - OTHER|ESM_YAML_MISSING_USERID",
			"CICSPROD.RPT*|CICSPROD.RPT*~        members:~          - RPT1|ESM_YAML_GENERIC_WITH_MEMBERS",
			"access: UPDATE|access: WRITE|ESM_YAML_BAD_ACCESS_TYPE",
			"- universal_access: READ|- universal_access: READ~  - class: XDCT~    name: DCICSDCT|ESM_YAML_NO_PROFILE_IN_CLASS" })
	public void parseEsmYamlFileRefusesABadFile(String text, String replacement, ESMParseException.ERROR_TYPE errorType) throws Exception {
		List<String> lines = Payroll.lines(Payroll.ESM, text, replacement.replace('~', '\n'));
		// A fresh model for each case keeps one refused file from affecting the next.
		ESMParseException e = assertThrows(ESMParseException.class, () -> new AbstractModel().parseEsmYamlFile(lines, new NullProgressMonitor()));
		assertEquals(errorType, e.getErrorType());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { // ~ stands for a new line
			"version: 2|version: 1|INCORRECT_ESM_VERSION",
			"class: XFCT|class: XFILE|INCORRECT_ESM_CLASSTYPE",
			"CICSPROD.RPT*|CICSPROD.RPT*~        members:|GENERIC_WITH_MEMBERS",
			"access: UPDATE|access:|NO_ACCESS_IN_PROFILE",
			"access: UPDATE|access: WRITE|NO_ACCESS_IN_LINE",
			"user_list:|user_list:~  - stray|INVALID_TOKEN" })
	public void readAccessMatrixRefusesABadFile(String text, String replacement, ESMParseException.ERROR_TYPE errorType) throws Exception {
		List<String> lines = Payroll.lines(Payroll.ESM, text, replacement.replace('~', '\n'));
		ESMParseException e = assertThrows(ESMParseException.class, () -> new AbstractModel().readAccessMatrix(lines, true, new NullProgressMonitor()));
		assertEquals(errorType, e.getErrorType());
	}

	@Test
	public void processSDDRefusesABadFile() throws Exception {
		AbstractModel model = Payroll.esm();
		// A changed header, an unknown class or an empty list fails as a parse error with no type
		// checked; the cases below fail as data errors, each carrying a type.
		assertThrows(SDDParseException.class, () -> model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, "Version,", "Format,"), null));
		assertThrows(SDDParseException.class, () -> model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, "userid,", "user,"), null));
		assertThrows(SDDParseException.class, () -> model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, "XFCT,CICSPROD.PAYFILE", "XDCT,CICSPROD.PAYFILE"), null));
		assertThrows(SDDParseException.class, () -> model.processSDD(Payroll.SDD, List.of(), null));
		assertSddDataError(model, "1.0,CICSPROD", "2.0,CICSPROD", SDDDataException.ErrorType.INCORRECT_VERSION);
		assertSddDataError(model, "1.0,CICSPROD", "1.0,CICSTEST", SDDDataException.ErrorType.SECPRFX_NOT_MATCH);
		assertSddDataError(model, "TCICSTRN", "TCICSOTH", SDDDataException.ErrorType.RESOURCE_CLASS_NAME_NOT_MATCH);
		// After every refused file the model still reports no SDD loaded.
		assertFalse(model.isSDDLoaded());
	}

	/**
	 * Runs processSDD on the same model with the fixture SDD after one swap, and checks the type
	 * of the data error it raises.
	 */
	private static void assertSddDataError(AbstractModel model, String text, String replacement, SDDDataException.ErrorType errorType) throws Exception {
		List<String> lines = Payroll.lines(Payroll.SDD, text, replacement);
		SDDDataException e = assertThrows(SDDDataException.class, () -> model.processSDD(Payroll.SDD, lines, null));
		assertEquals(errorType, e.getErrorType());
	}
}
