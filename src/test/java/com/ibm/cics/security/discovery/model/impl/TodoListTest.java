package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.ibm.cics.security.discovery.model.todo.AbstractIssue;
import com.ibm.cics.security.discovery.model.todo.AbstractIssue.IssueType;
import com.ibm.cics.security.discovery.model.todo.TodoList;
import com.ibm.cics.security.discovery.model.todo.UngroupedResourcesIssue;

/**
 * The todo list, which IssueScanner fills from the model and TodoList keeps across scans
 */
public class TodoListTest {

	/**
	 * End of the access list whose last entry is PAYMGR, just before the XFCT class line, so
	 * uacc(RPT_END, "READ") yields "              - PAYMGR\n          - universal_access: READ\n
	 * - class: XFCT".
	 */
	private static final String RPT_END = "              - PAYMGR\n  - class: XFCT";
	/**
	 * Same shape as RPT_END, but the access list is followed by the CICSPROD.PAYA member list, so
	 * an added UACC lands on the PAYTRANS member list.
	 */
	private static final String PAYTRANS_END = "              - PAYMGR\n      - name: CICSPROD.PAYA";
	/**
	 * PAYA's existing UACC line; cases replace it whole with READ or UPDATE instead of inserting
	 * one.
	 */
	private static final String PAYA_UACC = "          - universal_access: NONE";

	/**
	 * @return a model read, as readRACF reads it, from payroll.esm with one text replaced, and scanned for issues
	 */
	static AbstractModel scan(String text, String replacement) throws Exception {
		// A new model per call, so no issues or hidden flags carry over from another case.
		AbstractModel model = new AbstractModel();
		model.parseEsmYamlFile(Payroll.lines(Payroll.ESM, text, replacement), new NullProgressMonitor());
		new IssueScanner(model, new NullProgressMonitor());
		return model;
	}

	static AbstractIssue only(AbstractModel model, IssueType type) {
		List<AbstractIssue> issues = model.getTodoList().getIssuesForType(type);
		// Fails on zero or several issues, with the list's text as the message so the failure
		// shows what was raised.
		assertEquals(1, issues.size(), issues.toString());
		return issues.get(0);
	}

	/**
	 * every issue has its texts from messages.properties, with each argument filled in
	 */
	static void assertTextsComplete(AbstractModel model) {
		for (AbstractIssue issue : model.getTodoList().getAllIssues()) {
			for (String text : List.of(issue.getIssueName(), issue.getIssueDescription(), issue.getIssueTypeName())) {
				// A "{" marks an unfilled placeholder and "null" a missing argument, but any text
				// holding either substring fails, even inside a real name.
				assertFalse(text.contains("{") || text.contains("NLS missing message") || text.contains("null"), issue + ": " + text);
			}
		}
	}

	@Test
	public void readRACFFillsTheTodoListAndRescansKeepTheIssues() throws Exception {
		// The unedited file gives two issues: PAYFILE's UACC and the transaction analysis.
		AbstractModel model = Payroll.esm();
		TodoList todoList = model.getTodoList();
		assertEquals(2, todoList.getIssueCount());
		AbstractIssue payfile = only(model, IssueType.RESOURCE_UACC_ISSUE);
		assertEquals("Resource PAYFILE has a UACC", payfile.getIssueName());
		// Looking up by type and by the PAYFILE XFCT resource must give the same single issue.
		assertEquals(List.of(payfile), List.copyOf(todoList.getIssues(IssueType.RESOURCE_UACC_ISSUE, Payroll.resource(model, "PAYFILE", "XFCT"))));
		AbstractIssue analyse = only(model, IssueType.ANALYSE_TRANSACTION_ISSUE);
		// AUDIT01 and TEMP01 are unresolved; PAYA is not in a member list
		assertTrue(analyse.getIssueDescription().startsWith("2 unresolved users and 1 ungrouped transactions"), analyse.getIssueDescription());
		assertTextsComplete(model);

		// the editor hides the issue; the SDD adds users and transactions; a new scan updates the issue it keeps
		todoList.setIssueHidden(analyse, true);
		model.loadSDD(Payroll.SDD, new NullProgressMonitor());
		new IssueScanner(model, new NullProgressMonitor());
		// assertSame proves the kept issue is the same object, updated in place rather than
		// replaced.
		assertSame(analyse, only(model, IssueType.ANALYSE_TRANSACTION_ISSUE));
		assertTrue(analyse.isHidden());
		// The SDD raises the counts from 2 and 1 to 4 and 4.
		assertTrue(analyse.getIssueDescription().startsWith("4 unresolved users and 4 ungrouped transactions"), analyse.getIssueDescription());
	}

	static Stream<Arguments> issueInputs() {
		// Replaced with "", this drops TEMP01 from the users list, leaving AUDIT01 as the one
		// unresolved user.
		String noTemp01 = "            users:\n              - TEMP01\n";
		// Role block that the cases repeat with a second name, either with the same user MGR01 or
		// with no users.
		String payMgr = "  - name: PAYMGR\n    users:\n      - MGR01\n";
		return Stream.of(
				// one unresolved user only: no analysis, but the user and the ungrouped transaction
				Arguments.of(noTemp01, "", IssueType.UNRESOLVED_USER_ISSUE, "Unresolved user AUDIT01"),
				Arguments.of(noTemp01, "", IssueType.UNGROUPED_RESOURCES_ISSUE, "Ungrouped transactions"),
				Arguments.of("  - name: PAYMGR\n", "  - name: PAY-MGR\n", IssueType.INVALID_ROLE_NAME_ISSUE, "Invalid role name PAY-MGR"),
				// both groups are given every access list
				Arguments.of("            groups:\n", "            groups:\n              - PAYCLERK\n              - PAYMGR\n",
						IssueType.DUPLICATE_ROLE_ISSUE, "Roles PAYCLERK and PAYMGR have the same accesses"),
				Arguments.of(payMgr, payMgr + "  - name: PAYMGR2\n    users:\n      - MGR01\n",
						IssueType.DUPLICATE_ROLE_USERS_ISSUE, "Roles PAYMGR and PAYMGR2 have the same users"),
				Arguments.of(payMgr, payMgr + "  - name: PAYNONE\n", IssueType.EMPTY_ROLE_ISSUE, "Role PAYNONE has no users"),
				Arguments.of("      - name: CICSPROD.PAYA\n", "      - name: CICSPROD.PAYTRAN2\n        members:\n          - PAY1\n          - PAY2\n      - name: CICSPROD.PAYA\n",
						IssueType.DUPLICATE_MEMBERLIST_RESOURCES_ISSUE, "Member lists PAYTRANS and PAYTRAN2 have the same resources"),
				// PAYMGR has READ to RPT*, PAYTRANS and PAYA: a UACC of READ matches it, one of UPDATE denies PAYMGR
				Arguments.of(RPT_END, uacc(RPT_END, "READ"), IssueType.PROFILE_UACC_ISSUE, "Profile RPT* has a UACC"),
				Arguments.of(RPT_END, uacc(RPT_END, "READ"), IssueType.PROFILE_UACC_MATCHING_ACCESS_ISSUE, "Profile RPT* has UACC READ and the same specific access"),
				Arguments.of(RPT_END, uacc(RPT_END, "UPDATE"), IssueType.PROFILE_DENY_LIST_ISSUE, "Profile RPT* has a deny list"),
				Arguments.of(PAYTRANS_END, uacc(PAYTRANS_END, "READ"), IssueType.MEMBER_LIST_UACC_ISSUE, "Member list PAYTRANS has a UACC"),
				Arguments.of(PAYTRANS_END, uacc(PAYTRANS_END, "READ"), IssueType.MEMBER_LIST_UACC_MATCHING_ACCESS_ISSUE, "Member list PAYTRANS has UACC READ and the same specific access"),
				Arguments.of(PAYTRANS_END, uacc(PAYTRANS_END, "UPDATE"), IssueType.MEMBER_LIST_DENY_LIST_ISSUE, "Member list PAYTRANS has a deny list"),
				Arguments.of(PAYA_UACC, "          - universal_access: READ", IssueType.RESOURCE_UACC_MATCHING_ACCESS_ISSUE, "Resource PAYA has a UACC and the same specific access"),
				Arguments.of(PAYA_UACC, "          - universal_access: UPDATE", IssueType.RESOURCE_DENY_LIST_ISSUE, "Resource PAYA has a deny list"));
	}

	/**
	 * @return the text with a universal access added to the access list that ends it
	 */
	static String uacc(String accessListEnd, String uacc) {
		// replaceFirst takes a regex, but "\n" only matches the first newline, so the UACC line
		// goes right after the access list's last entry and before the line that follows.
		return accessListEnd.replaceFirst("\n", "\n          - universal_access: " + uacc + "\n");
	}

	@ParameterizedTest
	@MethodSource("issueInputs")
	public void scannerRaisesEachIssueTypeWithItsTexts(String text, String replacement, IssueType type, String name) throws Exception {
		// Each case changes one substring; the rest of the file stays as the first test reads it.
		AbstractModel model = scan(text, replacement);
		assertEquals(name, only(model, type).getIssueName());
		assertTextsComplete(model);
	}

	@Test
	public void updateIssuesKeepsWhatStillMatchesAndDropsTheRest() throws Exception {
		// Renaming PAYMGR to PAY-MGR raises the invalid role name issue that the rescan must later
		// drop.
		AbstractModel model = scan("  - name: PAYMGR\n", "  - name: PAY-MGR\n");
		TodoList todoList = model.getTodoList();
		AbstractIssue payfile = only(model, IssueType.RESOURCE_UACC_ISSUE);
		AbstractIssue invalidName = only(model, IssueType.INVALID_ROLE_NAME_ISSUE);
		todoList.setIssueHidden(payfile, true);
		todoList.setIssueHidden(invalidName, true);
		assertTrue(payfile.isHidden());
		// setIssueHidden is called the same way on both, yet only the PAYFILE issue ends up
		// hidden.
		assertFalse(invalidName.isHidden(), "an invalid role name may not be hidden");

		// Renaming back removes the cause of the invalid name issue; EMPTYML is added so the
		// rescan has a new issue to raise.
		model.renameRole(Payroll.role(model, "PAY-MGR"), "PAYMGR", new NullProgressMonitor());
		model.createProfile("EMPTYML", "XTRAN", Profile.STATE_IMPORTED, "", new NullProgressMonitor());
		new IssueScanner(model, new NullProgressMonitor());
		assertEquals(List.of(), todoList.getIssuesForType(IssueType.INVALID_ROLE_NAME_ISSUE));
		assertSame(payfile, only(model, IssueType.RESOURCE_UACC_ISSUE));
		assertTrue(payfile.isHidden());
		assertEquals("Member list EMPTYML is empty", only(model, IssueType.EMPTY_MEMBERLIST_ISSUE).getIssueName());
		// Three issues in all, with the invalid name issue gone and the kept PAYFILE issue still
		// hidden.
		assertEquals(3, todoList.getIssueCount());
		assertTextsComplete(model);
	}

	@Test
	public void removeInvalidIssuesKeepsTheValidOnes() throws Exception {
		AbstractModel model = Payroll.esm();
		TodoList todoList = model.getTodoList();
		// Made with 0, this ungrouped resources issue is expected to be dropped by
		// removeInvalidIssues; it raises the count from 2 to 3.
		todoList.addIssue(new UngroupedResourcesIssue(model, 0));
		assertEquals(3, todoList.getIssueCount());
		todoList.removeInvalidIssues();
		assertEquals(List.of(), todoList.getIssuesForType(IssueType.UNGROUPED_RESOURCES_ISSUE));
		// readObject removes the invalid issues before it scans again: a resource's UACC issue must survive, hidden or not
		only(model, IssueType.RESOURCE_UACC_ISSUE);
		only(model, IssueType.ANALYSE_TRANSACTION_ISSUE);
	}
}
