/*
 * Tests how AbstractModel edits roles and places users: creating, renaming, describing, undoing a
 * rename, deleting and merging roles, moving users, individual roles, cell moves, and the edits
 * the model refuses. Each test builds a fresh model from the payroll data, or from the bank data,
 * so edits never carry over between tests. The helpers resolve roles, users, resources and
 * profiles by name through Payroll and answer questions about the model's access matrix. events
 * attaches a recording listener, so only events fired after that call are seen. users and roles
 * return sorted names, so they can be compared with List.of.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.ibm.cics.security.discovery.model.events.EventType;
import com.ibm.cics.security.discovery.model.events.EventTypeAllChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeRoleDescriptionChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeRoleNameChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeUserRoleChanged;

/**
 * Edit roles and place users
 */
public class RoleEditTest {

	/**
	 * Shared by all tests as the profile for ungrouped XTRAN cells such as PAYA and AUDT.
	 */
	static final Profile UNGROUPED = Profile.getUngroupedProfile("XTRAN");

	/**
	 * The returned list stays attached to the model, so later assertions see every event fired
	 * from here on.
	 */
	static List<EventType> events(AbstractModel model) {
		List<EventType> events = new ArrayList<>();
		model.addModelListener(events::add);
		return events;
	}

	static List<String> users(AbstractModel model, String roleName) {
		// Role users are looked up in the model's matrix, and their names are sorted so the order
		// of membership does not matter.
		return Payroll.names(model.getEsmMatrix().getRoleUsers(Payroll.role(model, roleName)));
	}

	static List<String> roles(AbstractModel model, String userName) {
		return Payroll.names(model.getEsmMatrix().getUserRoles(Payroll.user(model, userName)));
	}

	/**
	 * @return true if the user has, in the role, an access to the resource of class XTRAN in the profile
	 */
	static boolean has(AbstractModel model, String userName, Role role, String resourceName, Profile profile) {
		// Fixes the resource class to XTRAN and answers true when the access stored for this user,
		// role, resource and profile is not a no-access.
		return !Access.noAccess(model.getEsmMatrix().getAccess(Payroll.user(model, userName), role, Payroll.resource(model, resourceName, "XTRAN"), profile));
	}

	static Profile payTrans(AbstractModel model) {
		return Payroll.profile(model, "PAYTRANS", "XTRAN");
	}

	static NullProgressMonitor monitor() {
		return new NullProgressMonitor();
	}

	@Test
	public void createRenameDescribeAndUndoRenameRole() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		List<EventType> events = events(model);
		// Creating a role fires the general all-changed event rather than a role-specific one.
		Role created = model.createRole("AUDITORS", "the auditors", AbstractGroupingObject.STATE_IMPORTED, monitor());
		assertEquals(created, Payroll.role(model, "AUDITORS"));
		assertEquals("the auditors", created.getDescription());
		assertInstanceOf(EventTypeAllChanged.class, events.get(0));

		// renameRole returns the renamed role; the old name must no longer resolve, and the users
		// and their accesses must now be found under the new name.
		Role clerks = model.renameRole(Payroll.role(model, "PAYCLERK"), "CLERKS", monitor());
		assertNull(Payroll.role(model, "PAYCLERK"));
		assertTrue(clerks.isRenamedName());
		assertEquals(List.of("CLERK01", "CLERK02"), users(model, "CLERKS"));
		assertTrue(has(model, "CLERK01", clerks, "PAY1", payTrans(model)));
		// The name-change event carries the old name and the renamed role.
		EventTypeRoleNameChanged renamed = (EventTypeRoleNameChanged) events.get(1);
		assertEquals("PAYCLERK", renamed.getOldName());
		assertSame(clerks, renamed.getRole());

		model.updateDescription(clerks, "the clerks", monitor());
		assertEquals("the clerks", Payroll.role(model, "CLERKS").getDescription());
		assertSame(clerks, ((EventTypeRoleDescriptionChanged) events.get(2)).getRole());

		// A freshly built role with the old name, the imported state and a description;
		// undoRenameRole takes its name, state and description back into the model.
		Role old = new Role("PAYCLERK", "payroll clerks", AbstractGroupingObject.STATE_IMPORTED);
		Role undone = model.undoRenameRole(clerks, old, monitor());
		assertEquals(List.of("CLERK01", "CLERK02"), users(model, "PAYCLERK"));
		assertNull(Payroll.role(model, "CLERKS"));
		assertTrue(undone.isImportedName());
		assertEquals("payroll clerks", undone.getDescription());
		assertEquals("CLERKS", ((EventTypeRoleNameChanged) events.get(3)).getOldName());
		// Four edits give exactly four events, one for each.
		assertEquals(4, events.size());
	}

	@Test
	public void deleteRoleAndDeleteRoles() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		// This role is created before the listener is attached, so its event is not recorded.
		Role empty = model.createRole("EMPTY", AbstractGroupingObject.STATE_IMPORTED, monitor());
		List<EventType> events = events(model);
		model.deleteRole(empty, monitor());
		assertNull(Payroll.role(model, "EMPTY"));

		// PAYMGR's user goes to the unresolved role, with his accesses
		model.deleteRoles(List.of(Payroll.role(model, "PAYMGR")), true, monitor());
		assertNull(Payroll.role(model, "PAYMGR"));
		assertEquals(List.of("DUMMY_"), roles(model, "MGR01"));
		assertTrue(has(model, "MGR01", Role.DUMMY_ROLE, "PAYA", UNGROUPED));
		// Only the two deletions are recorded, and both fire all-changed.
		assertEquals(List.of(true, true), events.stream().map(EventTypeAllChanged.class::isInstance).toList());
	}

	@Test
	public void mergeRoleMovesTheUsersAndTheirAccessesToTheTarget() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		List<EventType> events = events(model);
		Role clerk = Payroll.role(model, "PAYCLERK");
		// The first argument is merged into the second: MGR01 joins PAYCLERK and keeps his manager
		// accesses under it.
		model.mergeRole(Payroll.role(model, "PAYMGR"), clerk, monitor());
		assertEquals(List.of("CLERK01", "CLERK02", "MGR01"), users(model, "PAYCLERK"));
		assertTrue(has(model, "MGR01", clerk, "RPT*", Payroll.profile(model, "RPT*", "XTRAN")));
		// PAYMGR's name was imported, so the role stays, empty
		assertEquals(List.of(), users(model, "PAYMGR"));
		assertInstanceOf(EventTypeAllChanged.class, events.get(0));
	}

	@Test
	public void mergeRoleIntersectGivesTheUsersTheTargetsAccesses() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		List<EventType> events = events(model);
		Role mgr = Payroll.role(model, "PAYMGR");
		// Here the first role's users move into the second role, PAYMGR.
		model.mergeRoleIntersect(Payroll.role(model, "PAYCLERK"), mgr, monitor());
		assertEquals(List.of("CLERK01", "CLERK02", "MGR01"), users(model, "PAYMGR"));
		// the clerks had PAY1, and had not PAYA, which PAYMGR has
		assertTrue(has(model, "CLERK01", mgr, "PAY1", payTrans(model)));
		assertTrue(has(model, "CLERK01", mgr, "PAYA", UNGROUPED));
		// The clerks' PAY1 access now lies under PAYMGR and no longer under PAYCLERK.
		assertFalse(has(model, "CLERK01", Payroll.role(model, "PAYCLERK"), "PAY1", payTrans(model)));
		assertInstanceOf(EventTypeAllChanged.class, events.get(0));
	}

	@Test
	public void moveUserToRoleAndSelectRoles() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		List<EventType> events = events(model);
		User clerk02 = Payroll.user(model, "CLERK02");
		Role clerk = Payroll.role(model, "PAYCLERK");
		Role mgr = Payroll.role(model, "PAYMGR");
		// Arguments are the user, the role he leaves and the role he joins.
		model.moveUserToRole(clerk02, clerk, mgr, monitor());
		assertEquals(List.of("PAYMGR"), roles(model, "CLERK02"));
		assertTrue(has(model, "CLERK02", mgr, "PAY1", payTrans(model)));
		// A single move fires a user-role-changed event carrying the user and both roles, not
		// all-changed.
		EventTypeUserRoleChanged changed = (EventTypeUserRoleChanged) events.get(0);
		assertEquals(List.of(clerk02, clerk, mgr), List.of(changed.getUser(), changed.getOldRole(), changed.getNewRole()));

		// CLERK01 leaves PAYCLERK, whose accesses he keeps as his own, and joins PAYMGR
		model.selectRoles(Payroll.user(model, "CLERK01"), List.of(clerk), List.of(mgr), monitor());
		assertEquals(List.of("DUMMY_", "PAYMGR"), roles(model, "CLERK01"));
		assertTrue(has(model, "CLERK01", Role.DUMMY_ROLE, "PAY1", payTrans(model)));
		assertTrue(has(model, "CLERK01", mgr, "PAY1", payTrans(model)));
		// selectRoles fires all-changed, unlike moveUserToRole.
		assertInstanceOf(EventTypeAllChanged.class, events.get(1));
	}

	@Test
	public void setAndRemoveIndividualAndMoveCellsToAndFromIndividual() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		List<EventType> events = events(model);
		User audit = Payroll.user(model, "AUDIT01");
		// setIndividual makes a role named after the user and moves his unresolved accesses from
		// DUMMY_ into it.
		model.setIndividual(audit, monitor());
		Role individual = Payroll.role(model, "AUDIT01");
		assertTrue(individual.isIndividual());
		assertTrue(has(model, "AUDIT01", individual, "PAYA", UNGROUPED));
		assertFalse(has(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED));
		assertEquals(1, model.getIndividualUsersCount());
		// removeIndividual returns the user and his accesses to the unresolved role.
		model.removeIndividual(audit, monitor());
		assertEquals(List.of("DUMMY_"), roles(model, "AUDIT01"));
		assertTrue(has(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED));

		// The last argument is false, so the cell keeps its ungrouped profile; the individual role
		// is made again, so it is fetched anew by name.
		assertTrue(model.moveCellToIndividual(audit, Role.DUMMY_ROLE, Payroll.resource(model, "PAYA", "XTRAN"), UNGROUPED, false, monitor()));
		individual = Payroll.role(model, "AUDIT01");
		assertTrue(has(model, "AUDIT01", individual, "PAYA", UNGROUPED));
		assertTrue(model.removeCellFromIndividual(audit, individual, Payroll.resource(model, "PAYA", "XTRAN"), UNGROUPED, monitor()));
		assertTrue(has(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED));
		// Once its last cell has gone back, the user no longer counts as individual.
		assertEquals(0, model.getIndividualUsersCount());

		// CLERK02, unresolved, takes his accesses to PAYTRANS into his individual role
		User clerk02 = Payroll.user(model, "CLERK02");
		// PAYCLERK is left for the unresolved role, so that CLERK02's PAYTRANS accesses are
		// unresolved and can be moved.
		model.moveUserToRole(clerk02, Payroll.role(model, "PAYCLERK"), Role.DUMMY_ROLE, monitor());
		// The whole PAYTRANS member list moves at once, so PAY2 goes too.
		assertTrue(model.moveUserMemberListToIndividual(clerk02, Role.DUMMY_ROLE, payTrans(model), monitor()));
		assertTrue(has(model, "CLERK02", Payroll.role(model, "CLERK02"), "PAY2", payTrans(model)));
		assertFalse(has(model, "CLERK02", Role.DUMMY_ROLE, "PAY2", payTrans(model)));
		// setIndividual, removeIndividual, moveCellToIndividual, removeCellFromIndividual, moveUserToRole, moveUserMemberListToIndividual
		assertEquals(List.of(true, true, true, true, false, true), events.stream().map(EventTypeAllChanged.class::isInstance).toList());
	}

	@Test
	public void editsThatTheCodeRefuse() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		Role clerk = Payroll.role(model, "PAYCLERK");
		User clerk01 = Payroll.user(model, "CLERK01");
		Resource pay1 = Payroll.resource(model, "PAY1", "XTRAN");
		// a name that a role already has
		assertSame(clerk, model.renameRole(clerk, "PAYMGR", monitor()));
		assertEquals(List.of("CLERK01", "CLERK02"), users(model, "PAYCLERK"));
		// a role whose users have accesses
		model.deleteRole(clerk, monitor());
		assertEquals(List.of("CLERK01", "CLERK02"), users(model, "PAYCLERK"));
		// only unresolved accesses go to an individual role, and only individual ones come back
		assertFalse(model.moveCellToIndividual(clerk01, clerk, pay1, payTrans(model), false, monitor()));
		assertFalse(model.moveUserMemberListToIndividual(clerk01, clerk, payTrans(model), monitor()));
		assertFalse(model.removeCellFromIndividual(clerk01, clerk, pay1, payTrans(model), monitor()));
		// a cell without access
		assertFalse(model.moveCellToIndividual(Payroll.user(model, "TEMP01"), Role.DUMMY_ROLE, Payroll.resource(model, "NEWT", "XTRAN"), UNGROUPED, false, monitor()));
		// None of the refused edits moved CLERK01 or made an individual role.
		assertEquals(List.of("PAYCLERK"), roles(model, "CLERK01"));
		assertEquals(0, model.getIndividualUsersCount());

		// deleteRoles passes over the unresolved role and individual roles; selectRoles takes no one out of the unresolved role
		model.setIndividual(Payroll.user(model, "AUDIT01"), monitor());
		model.deleteRoles(List.of(Role.DUMMY_ROLE, Payroll.role(model, "AUDIT01")), true, monitor());
		// AUDIT01 stays in both his individual role and the unresolved role.
		assertEquals(List.of("AUDIT01", "DUMMY_"), roles(model, "AUDIT01"));
		assertTrue(users(model, "DUMMY_").contains("TEMP01"));
		// Asking to take TEMP01 out of DUMMY_ leaves him there.
		model.selectRoles(Payroll.user(model, "TEMP01"), List.of(Role.DUMMY_ROLE), List.of(), monitor());
		assertEquals(List.of("DUMMY_"), roles(model, "TEMP01"));
	}

	@Test
	public void movingAUserOutOfAnIndividualRoleAndMergingAGeneratedRole() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		User audit = Payroll.user(model, "AUDIT01");
		model.setIndividual(audit, monitor());
		// to the unresolved role the individual role is rebuilt from the user's name
		model.moveUserToRole(audit, new Role("AUDIT01", AbstractGroupingObject.STATE_INDIVIDUAL), Role.DUMMY_ROLE, monitor());
		assertEquals(List.of("DUMMY_"), roles(model, "AUDIT01"));
		assertTrue(has(model, "AUDIT01", Role.DUMMY_ROLE, "PAYA", UNGROUPED));

		// a generated role merged into another goes, where an imported one stays
		model = Payroll.esmAndSddWithNewusr3();
		// analyseExact generates roles; NEWUSR2 and NEWUSR3 ran the same things, so they share a
		// role.
		model.analyseExact(monitor());
		Role newusr1 = AnalyseTest.roleOf(model, "NEWUSR1");
		Role newusr2 = AnalyseTest.roleOf(model, "NEWUSR2");
		// Merging the generated role of NEWUSR1 into that of NEWUSR2 gives it all three users and
		// removes the source role.
		model.mergeRole(newusr1, newusr2, monitor());
		assertEquals(List.of("NEWUSR1", "NEWUSR2", "NEWUSR3"), users(model, newusr2.getName()));
		assertNull(Payroll.role(model, newusr1.getName()));

		// a discrete move puts the resource in a discrete profile of its own
		model = Payroll.esmAndSdd();
		Resource newt = Payroll.resource(model, "NEWT", "XTRAN");
		// The last argument is true, so NEWT is moved into its own discrete profile;
		// getDiscreteProfile then finds that profile.
		assertTrue(model.moveCellToIndividual(Payroll.user(model, "NEWUSR1"), Role.DUMMY_ROLE, newt, UNGROUPED, true, monitor()));
		Profile discrete = model.getEsmMatrix().getDiscreteProfile(newt);
		assertTrue(discrete.isDiscrete());
		assertTrue(has(model, "NEWUSR1", Payroll.role(model, "NEWUSR1"), "NEWT", discrete));
	}

	@Test
	public void movingCellsToAnIndividualRoleKeepsTheUsersOwnAccess() throws Exception {
		AbstractModel model = new AbstractModel();
		// A separate data set in which AUD02 has his own READ on LOANTRN.
		model.readRACF("src/test/resources/bank-roles.esm", monitor());
		// AUD02 is unresolved, with his own READ on the member list LOANTRN
		User aud02 = Payroll.user(model, "AUD02");
		Profile loans = Payroll.profile(model, "LOANTRN", "XTRAN");
		// LN1 and LN2 are moved one cell at a time, and then the rest of the member list follows.
		assertTrue(model.moveCellToIndividual(aud02, Role.DUMMY_ROLE, Payroll.resource(model, "LN1", "XTRAN"), loans, false, monitor()));
		assertTrue(model.moveCellToIndividual(aud02, Role.DUMMY_ROLE, Payroll.resource(model, "LN2", "XTRAN"), loans, false, monitor()));
		assertTrue(model.moveUserMemberListToIndividual(aud02, Role.DUMMY_ROLE, loans, monitor()));
		// Takes LN1 back out of the individual role.
		assertTrue(model.removeCellFromIndividual(aud02, Payroll.role(model, "AUD02"), Payroll.resource(model, "LN1", "XTRAN"), loans, monitor()));
		// LN1 is back in the unresolved role, LN2 and LN3 in the individual one
		for (String name : List.of("LN1", "LN2", "LN3")) {
			Resource resource = Payroll.resource(model, name, "XTRAN");
			// Whichever role now holds each cell, one of AUD02's roles must still give READ, so
			// his own access survives every move.
			assertTrue(model.getEsmMatrix().getUserRoles(aud02).stream().map(role -> model.getEsmMatrix().getAccess(aud02, role, resource, loans))
					.anyMatch(access -> access != null && access.getESMAccess() == Access.AccessType.READ), name);
		}
		// his ungrouped AUDT goes to his individual role, though he has no access to the ungrouped MGRT
		assertTrue(model.moveUserMemberListToIndividual(aud02, Role.DUMMY_ROLE, UNGROUPED, monitor()));
		assertTrue(has(model, "AUD02", Payroll.role(model, "AUD02"), "AUDT", UNGROUPED));
	}
}
