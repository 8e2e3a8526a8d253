/*
 * Tests the model's analyses and approvals on the payroll fixtures that Payroll builds. Helpers
 * find a user's one non-dummy role and the generated member list of an XTRAN resource, then read
 * the access at that cell of the ESM matrix. An access counts as proposed when it is group
 * inferred but not yet an ESM access. Each test runs one analysis, such as analyseExact,
 * analyseSimilarity, groupResources or analyseBestFit. It then checks which users share a role,
 * which resources share a member list, and whether proposed accesses survive or become ESM
 * accesses after approval.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

public class AnalyseTest {

	/**
	 * @return the role, other than the dummy role, that the user is in
	 */
	static Role roleOf(AbstractModel model, String userName) {
		// Takes the first role that is not the dummy; returns null when the user has no other
		// role.
		for (Role role : model.getEsmMatrix().getUserRoles(Payroll.user(model, userName))) {
			if (!role.isDummy()) {
				return role;
			}
		}
		return null;
	}

	/**
	 * @return the generated member list that the resource is in
	 */
	static Profile memberListOf(AbstractModel model, String resourceName) {
		// Only a profile with a generated name counts, so member lists named in the ESM file are
		// skipped; the resource is always looked up in class XTRAN.
		for (Profile profile : model.getEsmMatrix().getResourceProfiles(Payroll.resource(model, resourceName, "XTRAN"))) {
			if (profile.isGeneratedName()) {
				return profile;
			}
		}
		return null;
	}

	static Access access(AbstractModel model, String userName, String resourceName) {
		// Addresses the matrix cell by user, role, resource and member list, taking the role and
		// list from the helpers above, so it serves XTRAN resources only.
		return model.getEsmMatrix().getAccess(Payroll.user(model, userName), roleOf(model, userName), Payroll.resource(model, resourceName, "XTRAN"),
				memberListOf(model, resourceName));
	}

	static boolean isProposed(Access access) {
		// An access that approval has written to the ESM fails this test, because it then has ESM
		// access.
		return access.isGroupInferred() && !access.hasESMAccess();
	}

	/**
	 * RPT1 and RPT2, which CICS saw and the generic profile RPT* matches, stay proposed for RPT*, with the accesses
	 * that MGR01 and AUDIT01 were seen to make
	 */
	static void assertGenericKeepsItsProposedResources(AbstractModel model) {
		AccessMatrix matrix = model.getEsmMatrix();
		// containsAll lets RPT* hold other resources besides RPT1 and RPT2.
		List<Resource> resources = matrix.getProfileResources(Payroll.profile(model, "RPT*", "XTRAN"));
		assertTrue(resources.stream().filter(Resource::isProposedResourceForGeneric).map(Resource::getName).toList().containsAll(List.of("RPT1", "RPT2")), resources.toString());
		// The SDD accesses must survive the analysis that regrouped users and resources.
		assertTrue(matrix.getAccessFast(Payroll.user(model, "MGR01"), Payroll.resource(model, "RPT1", "XTRAN"), false).hasSDDAccess());
		assertTrue(matrix.getAccessFast(Payroll.user(model, "AUDIT01"), Payroll.resource(model, "RPT2", "XTRAN"), false).hasSDDAccess());
	}

	@Test
	public void analyseExactPutsUsersWithTheSameAccessesInOneGeneratedRole() throws Exception {
		AbstractModel model = Payroll.esmAndSddWithNewusr3();
		model.analyseExact(new NullProgressMonitor());
		Role role = roleOf(model, "NEWUSR2");
		// Generated role names start with g, unlike the roles named in the ESM file.
		assertTrue(role.isGeneratedName() && role.getName().startsWith("g"), role.getName());
		// NEWUSR2 and NEWUSR3 ran the same transactions, so exact analysis gives them one role;
		// NEWUSR1 also ran PAY1 and gets another.
		assertEquals(role, roleOf(model, "NEWUSR3"));
		assertNotEquals(role, roleOf(model, "NEWUSR1"));
		assertNotEquals(roleOf(model, "AUDIT01"), roleOf(model, "TEMP01"));
		assertTrue(isProposed(access(model, "NEWUSR2", "NEWT")));
		assertGenericKeepsItsProposedResources(model);
	}

	@Test
	public void analyseExactLeavesTheGenericsAloneWithAnotherClassShown() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		// With XFCT as the active class, the four unresolved users stay ungrouped in this order.
		model.setActiveClassType("XFCT", new NullProgressMonitor());
		model.analyseExact(new NullProgressMonitor());
		assertEquals(List.of("AUDIT01", "NEWUSR1", "NEWUSR2", "TEMP01"), Payroll.names(model.getEsmMatrix().getAllUnresolvedUsers()));
		assertGenericKeepsItsProposedResources(model);
	}

	@Test
	public void analyseExactKeepsTheAccessesOfAClassNotShown() throws Exception {
		// AUD01, unresolved, has READ on the member lists TELLTRN (XTRAN) and ACCTS (XFCT)
		AbstractModel model = new AbstractModel();
		// Reads bank-roles.esm with members added to the ACCTS entry, so that ACCT1 is in the
		// ACCTS member list of class XFCT.
		model.parseEsmYamlFile(Payroll.lines("src/test/resources/bank-roles.esm", "      - name: CICSPROD.ACCTS\n", "      - name: CICSPROD.ACCTS\n        members:\n          - ACCT1\n"), null);
		model.analyseExact(new NullProgressMonitor());
		// AUD01 leaves the dummy role, while its XFCT access through ACCTS stays READ from the
		// ESM.
		assertFalse(roleOf(model, "AUD01").isDummy());
		Access acct1 = model.getEsmMatrix().getAccess(Payroll.user(model, "AUD01"), Role.DUMMY_ROLE, new Resource("ACCT1", "XFCT"), Payroll.profile(model, "ACCTS", "XFCT"));
		assertEquals(Access.AccessType.READ, acct1.getESMAccess());
	}

	@Test
	public void similarityAndAccessRulesTakeEmptyAndCopiedInputs() {
		// A similarity fit of no rows gives no groups. Setting a cell in a copied AccessVector
		// leaves the original's cell null, so the copy has its own array.
		assertTrue(Similarity.similarityFit(new ArrayList<>(), new NullProgressMonitor(), 2).isEmpty());
		assertFalse(new Access(true).isHigherThan(Access.AccessType.READ));
		AccessVector vector = new AccessVector(new Access[1]);
		new AccessVector(vector).set(0, new Access(true, Access.AccessType.READ, Access.AccessSource.ESM));
		assertNull(vector.get(0));
	}

	@Test
	public void analyseSimilarityPutsSimilarUsersInOneRole() throws Exception {
		AbstractModel model = Payroll.esmAndSddWithNewusr3();
		model.analyseSimilarity(new NullProgressMonitor());
		// NEWUSR1 ran NEWT and PAY1, NEWUSR2 and NEWUSR3 ran NEWT
		assertTrue(roleOf(model, "NEWUSR1").isGeneratedName());
		// Similarity puts NEWUSR1 with NEWUSR2 and NEWUSR3 despite PAY1, which exact analysis
		// keeps apart.
		assertEquals(List.of("NEWUSR1", "NEWUSR2", "NEWUSR3"), Payroll.names(model.getEsmMatrix().getRoleUsers(roleOf(model, "NEWUSR1"))));
		// AUDIT01 ran RPT2 as well as PAYA, which TEMP01 has by its UACC
		assertNotEquals(roleOf(model, "AUDIT01"), roleOf(model, "TEMP01"));
		assertGenericKeepsItsProposedResources(model);
	}

	@Test
	public void analyseSimilarityFallsBackToAnalyseExactWithTooFewRows() throws Exception {
		AbstractModel model = Payroll.esm();
		// Payroll.esm has no SDD data, so too few rows fall back to exact analysis, which still
		// gives TEMP01 its own generated role.
		model.analyseSimilarity(new NullProgressMonitor());
		assertNotEquals(roleOf(model, "AUDIT01"), roleOf(model, "TEMP01"));
		assertTrue(roleOf(model, "TEMP01").isGeneratedName());
	}

	@Test
	public void groupResourcesPutsUngroupedResourcesInGeneratedMemberLists() throws Exception {
		AbstractModel model = Payroll.esmAndSddWithNewusr3();
		model.groupResources(new NullProgressMonitor());
		Profile newt = memberListOf(model, "NEWT");
		assertEquals(newt, memberListOf(model, "PAY1"));
		assertNotEquals(newt, memberListOf(model, "PAYA"));
		// NEWT and PAY1 share one generated member list and PAYA gets another, leaving the XTRAN
		// ungrouped profile empty.
		assertEquals(List.of(), model.getEsmMatrix().getProfileResources(Profile.getUngroupedProfile("XTRAN")));
	}

	@Test
	public void analyseBestFitGroupsResourcesAndProposesTheirAccesses() throws Exception {
		AbstractModel model = Payroll.esmAndSddWithNewusr3();
		model.analyseBestFit(new NullProgressMonitor());
		Profile memberList = memberListOf(model, "NEWT");
		assertEquals(memberList, memberListOf(model, "PAY1"));
		// NEWUSR2 ran NEWT only, and is proposed PAY1 too, through the member list
		Access access = model.getEsmMatrix().getAccess(Payroll.user(model, "NEWUSR2"), Role.DUMMY_ROLE, Payroll.resource(model, "PAY1", "XTRAN"), memberList);
		assertTrue(isProposed(access) && !access.hasSDDAccess());
	}

	@Test
	public void approvalTurnsProposedAccessesIntoApprovedOnes() throws Exception {
		AbstractModel model = Payroll.esmAndSddWithNewusr3();
		model.analyseExact(new NullProgressMonitor());
		// Approving the NEWT member list turns NEWUSR2's proposed NEWT into an ESM access.
		assertTrue(model.approveProfile(memberListOf(model, "NEWT"), new NullProgressMonitor()));
		assertFalse(isProposed(access(model, "NEWUSR2", "NEWT")));
		assertTrue(access(model, "NEWUSR2", "NEWT").hasESMAccess());

		assertTrue(isProposed(access(model, "NEWUSR1", "PAY1")));
		assertTrue(model.approveResource(Payroll.resource(model, "PAY1", "XTRAN"), memberListOf(model, "PAY1"), true, new NullProgressMonitor()));
		assertFalse(isProposed(access(model, "NEWUSR1", "PAY1")));

		// A fresh model, so the user and role approvals below start from proposed accesses again.
		model = Payroll.esmAndSddWithNewusr3();
		model.analyseExact(new NullProgressMonitor());
		Resource newt = Payroll.resource(model, "NEWT", "XTRAN");
		// Approving one resource and member list for a user approves that cell only, leaving PAY1
		// proposed; the call with nulls then approves PAY1 too.
		assertTrue(model.approveUser(Payroll.user(model, "NEWUSR1"), roleOf(model, "NEWUSR1"), newt, memberListOf(model, "NEWT"), null));
		assertFalse(isProposed(access(model, "NEWUSR1", "NEWT")));
		assertTrue(isProposed(access(model, "NEWUSR1", "PAY1")));
		assertTrue(model.approveUser(Payroll.user(model, "NEWUSR1"), roleOf(model, "NEWUSR1"), null, null, null));
		assertFalse(isProposed(access(model, "NEWUSR1", "PAY1")));

		// Approving the role approves NEWT for both its users.
		assertTrue(model.approveRole(roleOf(model, "NEWUSR2"), null, null, null));
		assertFalse(isProposed(access(model, "NEWUSR2", "NEWT")));
		assertFalse(isProposed(access(model, "NEWUSR3", "NEWT")));
	}

	@Test
	public void getFitMeasuresHowWellAnItemFitsItsGroup() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		// PAYCLERK's row holds PAY1, PAY2 and the UACC of PAYA; CLERK01 has PAY1 and PAY2
		Fit fit = model.getFit(Payroll.role(model, "PAYCLERK"), Payroll.user(model, "CLERK01"));
		// CLERK01 holds all of its own accesses in PAYCLERK (100) but two of the role's three,
		// PAY1 and PAY2 against PAY1, PAY2 and PAYA's UACC: 2/3 rounds to 67.
		assertEquals(List.of(100, 67), List.of(fit.getItemFitPercentage(), fit.getGroupFitPercentage()));
		// three of the four users that ran PAY1 have it through PAYTRANS, whose users all have PAY1
		fit = model.getFit(Payroll.profile(model, "PAYTRANS", "XTRAN"), Payroll.resource(model, "PAY1", "XTRAN"));
		// 3/4 gives 75 for the item; every PAYTRANS user has PAY1, so the group fit is 100.
		assertEquals(List.of(75, 100), List.of(fit.getItemFitPercentage(), fit.getGroupFitPercentage()));
		// origin PAY1 ran PAY1 and PAY2, which PAYTRANS holds
		Application application = new Application("PAYROLL", List.of(new Resource("PAY1", "XTRAN")), null);
		// The application is added as a filter and then made the active one before its fit is
		// measured.
		model.addApplicationFilter(application, null);
		model.setApplicationFilter(application, null);
		fit = model.getFit(application, Payroll.profile(model, "PAYTRANS", "XTRAN"));
		// Both transactions that origin PAY1 ran are in PAYTRANS, so each numerator and
		// denominator is 2.
		assertEquals(List.of(2, 2, 2, 2), List.of(fit.getItemNumerator(), fit.getItemDenominator(), fit.getGroupNumerator(), fit.getGroupDenominator()));
	}
}
