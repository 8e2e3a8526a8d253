/*
 * Checks the edits on member lists: creating, renaming, describing, merging and deleting them,
 * placing resources in lists and discrete profiles, turning a UACC into explicit access, and
 * handling generic profiles and generic resources with their proposed members. Most tests start
 * from the Payroll fixture; others use a variant that esmAndSdd builds with one piece of ESM text
 * swapped. A listener records the simple class name of each fired event, so a test can check how
 * many full refreshes an edit fires and that a refused edit fires none. The access helper looks up
 * cells with a newly built Resource, so lookups depend on the matrix matching resources by value.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.ibm.cics.security.discovery.model.impl.Access.AccessType;

/**
 * Edit member lists, place resources, convert UACC, work with generics
 */
public class MemberListEditTest {

	/**
	 * Almost every edit here fires this full refresh.
	 */
	private static final String ALL = "EventTypeAllChanged";
	/**
	 * The ungrouped profile of XTRAN is where transactions that belong to no list are kept, and
	 * the source when one is moved into a list.
	 */
	private static final Profile UNGROUPED = Profile.getUngroupedProfile("XTRAN");
	private final List<String> events = new ArrayList<>();

	private AbstractModel listen(AbstractModel model) {
		model.addModelListener(event -> events.add(event.getClass().getSimpleName()));
		return model;
	}

	/** @return the events fired since the last call */
	private List<String> fired() {
		// Copying before clearing keeps the returned list intact.
		List<String> fired = List.copyOf(events);
		events.clear();
		return fired;
	}

	/** @return the payroll model, with the ESM lines changed */
	private AbstractModel esmAndSdd(String text, String replacement) throws Exception {
		AbstractModel model = new AbstractModel();
		// The ESM text must be parsed before the SDD is laid on it; the listener is attached last,
		// so loading events are not recorded.
		model.parseEsmYamlFile(Payroll.lines(Payroll.ESM, text, replacement), new NullProgressMonitor());
		model.loadSDD(Payroll.SDD, new NullProgressMonitor());
		return listen(model);
	}

	/** @return the payroll model with a generic resource NEW* in PAYTRANS, which the SDD's NEWT matches */
	private AbstractModel withGenericResource() throws Exception {
		// Adds NEW* after PAY2 among PAYTRANS's members.
		return esmAndSdd("          - PAY2\n", "          - PAY2\n          - NEW*\n");
	}

	private static Resource column(AbstractModel model, String name, Profile profile) {
		// Finds a resource of the profile by name; the assertions below treat a null result as
		// meaning the profile has no such resource.
		return ModelUtil.findNamedResource(model.getEsmMatrix().getProfileResources(profile), name);
	}

	private static List<String> resourcesOf(AbstractModel model, Profile profile) {
		return Payroll.names(model.getEsmMatrix().getProfileResources(profile));
	}

	private static Access access(AbstractModel model, String userName, Role role, String resourceName, Profile profile) {
		// Returns null when the matrix holds no cell for that user, role and resource; several
		// assertions rely on that.
		return model.getEsmMatrix().getAccess(Payroll.user(model, userName), role, new Resource(resourceName, profile.getClassType()), profile);
	}

	@Test
	public void createRenameDescribeAndUndoRenameAMemberList() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile created = model.createProfile("NEWML", "XTRAN", Profile.STATE_IMPORTED, "New list", new NullProgressMonitor());
		assertTrue(model.getEsmMatrix().getAllProfilesSet().contains(created));
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		// Renaming yields a new profile object and drops the old one from the set, so later calls
		// must use the value returned.
		Profile renamed = model.renameProfile(paytrans, "PAYLIST", new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, renamed));
		assertFalse(model.getEsmMatrix().getAllProfilesSet().contains(paytrans));
		model.updateDescription(renamed, "Payroll", new NullProgressMonitor());
		assertEquals("Payroll", renamed.getDescription());
		// Undo takes the renamed profile and the original, and returns a profile with the original
		// name and members but without the description set after the rename.
		Profile restored = model.undoRenameProfile(renamed, paytrans, new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, restored));
		assertEquals("PAYTRANS", restored.getName());
		assertNull(restored.getDescription());
		// Create, rename and undo each fire a full refresh; the description edit fires its own
		// event.
		assertEquals(List.of(ALL, ALL, "EventTypeProfileDescriptionChanged", ALL), fired());
	}

	@Test
	public void mergeEmptyAndDeleteMemberLists() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile created = model.createProfile("NEWML", "XTRAN", Profile.STATE_IMPORTED, null, new NullProgressMonitor());
		model.moveResourceToProfile(new Resource("NEWT", "XTRAN"), UNGROUPED, created, true, new NullProgressMonitor());
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		// Merging moves the first profile's resources into the second and removes the first.
		model.mergeProfile(created, paytrans, new NullProgressMonitor());
		assertEquals(List.of("NEWT", "PAY1", "PAY2"), resourcesOf(model, paytrans));
		assertFalse(model.getEsmMatrix().getAllProfilesSet().contains(created));
		// With false, the profile stays but keeps only dummy resources, and its former members
		// become ungrouped; deleteProfile then removes the empty profile.
		model.deleteProfiles(List.of(paytrans), false, new NullProgressMonitor());
		assertTrue(model.getEsmMatrix().getAllProfilesSet().contains(paytrans));
		assertTrue(model.getEsmMatrix().getProfileResources(paytrans).stream().allMatch(Resource::isDummy));
		assertTrue(model.getEsmMatrix().getAllUngroupedResources().containsAll(List.of(new Resource("PAY2", "XTRAN"), new Resource("NEWT", "XTRAN"))));
		model.deleteProfile(paytrans, new NullProgressMonitor());
		assertFalse(model.getEsmMatrix().getAllProfilesSet().contains(paytrans));
		// One refresh each for create, move, merge, deleteProfiles and deleteProfile.
		assertEquals(List.of(ALL, ALL, ALL, ALL, ALL), fired());
	}

	@Test
	public void memberListRules() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSddWithNewusr3());
		// a member list that is not empty is not deleted
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		// Deleting a list that still has members leaves it as it was.
		model.deleteProfile(paytrans, new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, paytrans));
		// a generated member list that the user renamed is the user's: emptied, it stays
		model.groupResources(new NullProgressMonitor());
		Profile generated = AnalyseTest.memberListOf(model, "NEWT");
		Profile renamed = model.renameProfile(generated, "MYLIST", new NullProgressMonitor());
		assertTrue(renamed.isRenamedName());
		// Emptied with false, a renamed generated list is kept, unlike the plain generated one.
		model.deleteProfiles(List.of(renamed), false, new NullProgressMonitor());
		assertTrue(model.getEsmMatrix().getAllProfilesSet().contains(renamed));
		// Undoing the rename gives the list its generated name back.
		assertTrue(model.undoRenameProfile(renamed, generated, new NullProgressMonitor()).isGeneratedName());
	}

	@Test
	public void placeResourcesInMemberListsAndDiscreteProfiles() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Resource newt = new Resource("NEWT", "XTRAN");
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		model.moveResourceToProfile(newt, UNGROUPED, paytrans, true, new NullProgressMonitor());
		// After the move NEWT lies only in PAYTRANS, no longer in the ungrouped profile.
		assertEquals(List.of(paytrans), model.getEsmMatrix().getResourceProfiles(newt));
		// CLERK01 is proposed NEWT through PAYCLERK's access to PAYTRANS
		assertTrue(AnalyseTest.isProposed(access(model, "CLERK01", Payroll.role(model, "PAYCLERK"), "NEWT", paytrans)));
		// selectProfiles takes NEWT out of PAYTRANS and puts it in a new list; the ungrouped profile is never selected away
		Profile created = model.createProfile("NEWML", "XTRAN", Profile.STATE_IMPORTED, null, new NullProgressMonitor());
		// NEWT leaves PAYTRANS and joins NEWML, but stays in DUMMY_, the ungrouped profile, though
		// that profile was in the list to take it from.
		model.selectProfiles(newt, List.of(paytrans, UNGROUPED), List.of(created), new NullProgressMonitor());
		assertEquals(List.of("DUMMY_", "NEWML"), Payroll.names(model.getEsmMatrix().getResourceProfiles(newt)));

		Resource paya = new Resource("PAYA", "XTRAN");
		// setDiscrete moves PAYA from the ungrouped profile into a discrete profile of its own,
		// counted once.
		model.setDiscrete(paya, UNGROUPED, new NullProgressMonitor());
		assertTrue(model.getEsmMatrix().getDiscreteProfile(paya).isDiscrete());
		assertEquals(1, model.getDiscreteResourcesCount());
		assertTrue(access(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", model.getEsmMatrix().getDiscreteProfile(paya)).hasESMAccess());
		// Working on the matrix directly, this returns true and fires no event; AUDIT01 still
		// holds ESM access on PAYA through the ungrouped profile.
		assertTrue(model.getEsmMatrix().removeFromDiscrete(Payroll.user(model, "AUDIT01"), Role.DUMMY_ROLE, paya, model.getEsmMatrix().getDiscreteProfile(paya)));
		assertTrue(access(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED).hasESMAccess());
		model.removeDiscrete(paya, new NullProgressMonitor());
		// removeDiscrete puts PAYA back in the ungrouped profile alone, with AUDIT01's access
		// kept.
		assertEquals(List.of(UNGROUPED), model.getEsmMatrix().getResourceProfiles(paya));
		assertTrue(access(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED).hasESMAccess());
		// One refresh each for the move, create, selectProfiles, setDiscrete and removeDiscrete.
		assertEquals(List.of(ALL, ALL, ALL, ALL, ALL), fired());
	}

	@Test
	public void convertUACCGivesTheUACCToTheRolesAndUsersGiven() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile ungrouped = Profile.getUngroupedProfile("XFCT");
		Resource payfile = Payroll.resource(model, "PAYFILE", "XFCT");
		// PAYFILE's UACC of READ is handed to PAYMGR and AUDIT01 and then cleared; TEMP01 keeps
		// its own UPDATE, and NEWUSR1, which had only the UACC, is left with no cell.
		assertTrue(model.convertUACCResource(ungrouped, payfile, List.of(Payroll.role(model, "PAYMGR"), Payroll.user(model, "AUDIT01")), new NullProgressMonitor()));
		assertNull(payfile.getUACC());
		assertEquals(AccessType.READ, access(model, "MGR01", Payroll.role(model, "PAYMGR"), "PAYFILE", ungrouped).getESMAccess());
		assertEquals(AccessType.READ, access(model, "AUDIT01", Role.DUMMY_ROLE, "PAYFILE", ungrouped).getESMAccess());
		assertEquals(AccessType.UPDATE, access(model, "TEMP01", Role.DUMMY_ROLE, "PAYFILE", ungrouped).getESMAccess());
		assertNull(access(model, "NEWUSR1", Role.DUMMY_ROLE, "PAYFILE", ungrouped));
		assertEquals(List.of(ALL), fired());

		// PAYTRANS with UACC READ: everyone has PAY1 and PAY2 through it
		model = esmAndSdd("              - PAYMGR\n      - name: CICSPROD.PAYA", "              - PAYMGR\n          - universal_access: READ\n      - name: CICSPROD.PAYA");
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		assertTrue(model.convertUACCProfile(paytrans, List.of(Payroll.role(model, "PAYCLERK"), Payroll.user(model, "AUDIT01")), new NullProgressMonitor()));
		assertNull(paytrans.getUACC());
		assertEquals(AccessType.READ, access(model, "AUDIT01", Role.DUMMY_ROLE, "PAY2", paytrans).getESMAccess());
		// CLERK01's access on PAY2 no longer comes from a UACC, and TEMP01, not among those given
		// access, has no cell.
		assertFalse(access(model, "CLERK01", Payroll.role(model, "PAYCLERK"), "PAY2", paytrans).hasUACCAccess());
		assertNull(access(model, "TEMP01", Role.DUMMY_ROLE, "PAY2", paytrans));
		assertEquals(List.of(ALL), fired());
	}

	@Test
	public void convertUACCRefusesANoneOrAbsentUACCAndAResourceNotInTheProfile() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		List<RoleOrUser> mgr = List.of(Payroll.role(model, "PAYMGR"));
		Resource paya = Payroll.resource(model, "PAYA", "XTRAN");
		// PAYA's UACC is NONE, NEWT has no UACC, PAYTRANS has none in the fixture, and PAYFILE is
		// not in PAYTRANS; each call returns false, changes nothing and fires no event.
		assertFalse(model.convertUACCResource(UNGROUPED, paya, mgr, new NullProgressMonitor()));
		assertEquals(AccessType.NONE, paya.getUACC());
		assertFalse(model.convertUACCResource(UNGROUPED, Payroll.resource(model, "NEWT", "XTRAN"), mgr, new NullProgressMonitor()));
		assertFalse(model.convertUACCProfile(Payroll.profile(model, "PAYTRANS", "XTRAN"), mgr, new NullProgressMonitor()));
		Resource payfile = Payroll.resource(model, "PAYFILE", "XFCT");
		assertFalse(model.convertUACCResource(Payroll.profile(model, "PAYTRANS", "XTRAN"), payfile, mgr, new NullProgressMonitor()));
		assertEquals(AccessType.READ, payfile.getUACC());
		assertEquals(List.of(), fired());
	}

	@Test
	public void genericProfileIsDescribedShownAndConvertedToAMemberList() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile rpt = Payroll.profile(model, "RPT*", "XTRAN");
		// The description goes both to the generic profile and to its RPT* resource.
		model.updateGenericProfileDescription(rpt, "Reports", true, new NullProgressMonitor());
		assertEquals("Reports", rpt.getDescription());
		assertEquals("Reports", column(model, "RPT*", rpt).getDescription());
		model.setGenericProfileShowMemberList(rpt, true, new NullProgressMonitor());
		assertEquals(List.of(ALL, ALL), fired());

		// the proposed members RPT1 and RPT2 become the members of a member list, their accesses approved
		assertTrue(access(model, "MGR01", Payroll.role(model, "PAYMGR"), "RPT1", rpt).isGenericAccess());
		// Conversion creates a list named RPTLIST whose members are the proposals RPT1 and RPT2,
		// removes RPT*, and turns the generic accesses into approved ESM ones.
		Profile list = model.convertGenericProfile(rpt, "RPTLIST", "Report list", new NullProgressMonitor());
		assertEquals(List.of("RPT1", "RPT2"), resourcesOf(model, list));
		assertFalse(list.isGeneric());
		assertFalse(model.getEsmMatrix().getAllProfilesSet().contains(rpt));
		assertNull(column(model, "RPT1", list).getMappedGenericProfile());
		Access access = access(model, "MGR01", Payroll.role(model, "PAYMGR"), "RPT1", list);
		assertTrue(access.hasESMAccess() && !access.isGenericAccess() && !access.isGroupInferred());
		assertEquals(List.of(ALL, ALL), fired());
	}

	@Test
	public void proposalsForAGenericProfileAreMovedAndItsResourceDeleted() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile rpt = Payroll.profile(model, "RPT*", "XTRAN");
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		// Moving RPT1's proposal makes it a real member of PAYTRANS with no generic mapping; RPT*
		// keeps its own resource and RPT2.
		model.moveProposedForGenericProfile(column(model, "RPT1", rpt), rpt, paytrans, new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2", "RPT1"), resourcesOf(model, paytrans));
		assertEquals(List.of("RPT*", "RPT2"), resourcesOf(model, rpt));
		assertNull(column(model, "RPT1", paytrans).getMappedGenericProfile());
		assertFalse(access(model, "MGR01", Payroll.role(model, "PAYMGR"), "RPT1", paytrans).isGenericAccess());
		// with its last proposal moved, the generic profile resource goes
		model.moveProposedForGenericProfile(column(model, "RPT2", rpt), rpt, paytrans, new NullProgressMonitor());
		assertNull(column(model, "RPT*", rpt));
		assertEquals(List.of(ALL, ALL), fired());

		model = listen(Payroll.esmAndSdd());
		// rpt comes from the previous model and is still found in this one; deleting the generic
		// resource leaves the two proposals as the profile's resources.
		model.deleteGenericProfileResource(column(model, "RPT*", rpt), rpt, new NullProgressMonitor());
		assertEquals(List.of("RPT1", "RPT2"), resourcesOf(model, rpt));
		assertEquals(List.of(ALL), fired());
	}

	@Test
	public void genericResourceIsShownAndConverted() throws Exception {
		AbstractModel model = withGenericResource();
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		Resource generic = column(model, "NEW*", paytrans);
		// The SDD's NEWT matches NEW* and is mapped to it within PAYTRANS.
		assertEquals(generic, column(model, "NEWT", paytrans).getMappedGenericResource());
		model.setGenericResourceShowMembers(generic, true, new NullProgressMonitor());
		// Showing members makes CLERK01's access to NEWT generic.
		assertTrue(access(model, "CLERK01", Payroll.role(model, "PAYCLERK"), "NEWT", paytrans).isGenericAccess());
		// Converting turns NEWT into a real member and drops NEW*.
		model.convertGenericResource(generic, new NullProgressMonitor());
		assertEquals(List.of("NEWT", "PAY1", "PAY2"), resourcesOf(model, paytrans));
		assertNull(column(model, "NEWT", paytrans).getMappedGenericResource());
		assertFalse(access(model, "CLERK01", Payroll.role(model, "PAYCLERK"), "NEWT", paytrans).isGenericAccess());
		assertEquals(List.of(ALL, ALL), fired());
	}

	@Test
	public void genericResourceIsDeletedOrItsProposalMoved() throws Exception {
		AbstractModel model = withGenericResource();
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		// Deleting NEW* sends NEWT back to the ungrouped profile, unmapped.
		model.deleteGenericResource(column(model, "NEW*", paytrans), new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, paytrans));
		assertNull(column(model, "NEWT", UNGROUPED).getMappedGenericResource());
		assertEquals(List.of(ALL), fired());

		model = withGenericResource();
		Profile created = model.createProfile("NEWML", "XTRAN", Profile.STATE_IMPORTED, null, new NullProgressMonitor());
		// The proposal moves into NEWML, and NEW*, left with no proposal, is removed from
		// PAYTRANS.
		model.moveProposedForGenericResource(column(model, "NEWT", paytrans), paytrans, created, new NullProgressMonitor());
		assertEquals(List.of("NEWT"), resourcesOf(model, created));
		assertNull(column(model, "NEWT", created).getMappedGenericResource());
		// NEW* had no other proposal, so it goes
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, paytrans));
		assertEquals(List.of(ALL, ALL), fired());
	}

	@Test
	public void genericEditsLeaveWhatIsNotGeneric() throws Exception {
		AbstractModel model = listen(Payroll.esmAndSdd());
		Profile paytrans = Payroll.profile(model, "PAYTRANS", "XTRAN");
		Resource pay1 = column(model, "PAY1", paytrans);
		// Edits meant for generics do nothing to a profile or resource that is not generic, and
		// fire no event.
		model.updateGenericProfileDescription(paytrans, "Payroll", true, new NullProgressMonitor());
		assertNull(paytrans.getDescription());
		model.convertGenericResource(pay1, new NullProgressMonitor());
		model.setGenericResourceShowMembers(pay1, true, new NullProgressMonitor());
		assertEquals(List.of(), fired());
		// Deleting a resource that is not generic as a generic one leaves it in place.
		model.deleteGenericResource(pay1, new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), resourcesOf(model, paytrans));
	}

	@ParameterizedTest
	@CsvSource({ "RPT1, RPT*, true", "RPT1, *1, true", "RXT1, R%T1, true", "PAYA, PAY%*, true", "RPT12, RPT%, false", "XRPT1, R*1, false",
			"AAB, A*AB, true" })
	public void genericMatchingTakesStarForAnyCharactersAndPercentForOne(String resourceName, String genericName, boolean matches) {
		AbstractModel model = new AbstractModel();
		assertEquals(matches, model.doesResourceMatchGeneric(resourceName, genericName));
		// A score of -1 means no match.
		assertEquals(matches, model.calculateGenericMatchScore(resourceName, genericName) != -1);
	}

	@Test
	public void theBestGenericMatchScoresLowestAndTakesTheProposal() throws Exception {
		AbstractModel model = new AbstractModel();
		List<Double> scores = new ArrayList<>();
		// The generics go from the most specific to the least, so their scores must rise in that
		// order: an exact name scores lowest and R* highest.
		for (String generic : List.of("RPT1", "RPT%", "R%T1", "RPT*", "R*")) {
			scores.add(model.calculateGenericMatchScore("RPT1", generic));
		}
		assertEquals(scores.stream().sorted().toList(), scores);
		// with R* beside RPT*, RPT1 is proposed for RPT*
		model = esmAndSdd("      - name: CICSPROD.RPT*\n",
				"      - name: CICSPROD.R*\n        access_lists:\n          - access: READ\n            users:\n              - AUDIT01\n      - name: CICSPROD.RPT*\n");
		Resource rpt1 = column(model, "RPT1", Payroll.profile(model, "RPT*", "XTRAN"));
		assertEquals(Payroll.profile(model, "RPT*", "XTRAN"), rpt1.getMappedGenericProfile());
		assertNull(column(model, "RPT1", Payroll.profile(model, "R*", "XTRAN")));
	}
}
