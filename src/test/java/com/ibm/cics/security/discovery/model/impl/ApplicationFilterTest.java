/*
 * Checks how an application, built from origin transactions and the member lists of the
 * transactions they ran, narrows what the model shows and which applications a user, role,
 * resource or member list belongs to. Each test builds the payroll model from the shared Payroll
 * fixture. Most attach a listener that records every fired event, then drive the model through
 * add, set, edit, rename and remove calls. They check both the model's answers and the order of
 * events, and eventNames drains the record so each check sees only events since the last one. The
 * last test loads its own SDD lines so that two origins each start one transaction.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.ibm.cics.security.discovery.model.events.EventType;
import com.ibm.cics.security.discovery.model.events.EventTypeResourceFilterScopeChanged;

public class ApplicationFilterTest {

	/**
	 * Built apart from the model, yet compared with the model's own origins and resources below,
	 * so it must be equal to them by value.
	 */
	private static final Resource PAY1 = new Resource("PAY1", "XTRAN");

	/**
	 * Filled in firing order by the listener that listenedTo installs; JUnit makes a new instance
	 * for each test method, so nothing carries between tests.
	 */
	private final List<EventType> events = new ArrayList<>();

	/**
	 * Events fired before this call are not recorded, which is why one test attaches the listener
	 * only after setting the filter.
	 */
	private AbstractModel listenedTo(AbstractModel model) {
		model.addModelListener(events::add);
		return model;
	}

	private List<String> eventNames() {
		// Shortens, for example, EventTypeActiveApplicationFilterChanged to
		// ActiveApplicationFilterChanged so the expected lists stay readable.
		List<String> names = events.stream().map(event -> event.getClass().getSimpleName().replace("EventType", "")).toList();
		// Clearing after reading makes each call return only the events fired since the previous
		// call.
		events.clear();
		return names;
	}

	/**
	 * @return the application PAYROLL, made from origin PAY1 and the member lists of the transactions PAY1 ran, as the editors make it
	 */
	static Application payroll(AbstractModel model) {
		// ArrayList copies give the application mutable lists of its own, unlike List.of or the
		// list the model returns; the edit calls in the tests change these lists.
		return new Application("PAYROLL", new ArrayList<>(List.of(PAY1)), new ArrayList<>(model.getMemberlistsOfTheTransactionsRunByTheOrigin(PAY1)));
	}

	@Test
	public void anApplicationMadeFromAnOriginSelectsWhatTheTransactionSectionTiesToIt() throws Exception {
		AbstractModel model = listenedTo(Payroll.esmAndSdd());
		AccessMatrix matrix = model.getEsmMatrix();
		// With null, getOriginNodes returns every origin; given a resource, it returns the origins
		// that reached it, and PAY2 was started from PAY1.
		assertEquals(List.of(PAY1), model.getOriginNodes(null));
		assertEquals(List.of(PAY1), model.getOriginNodes(Payroll.resource(model, "PAY2", "XTRAN")));
		// PAY1 ran PAY1 and PAY2: PAYTRANS holds both, and NEWUSR1's PAY1 is ungrouped
		assertEquals(List.of("DUMMY_", "PAYTRANS"), Payroll.names(model.getMemberlistsOfTheTransactionsRunByTheOrigin(PAY1)));
		Application application = payroll(model);
		// Adding registers the application by name without making it active; setApplicationFilter
		// activates it, and each call fires one ActiveApplicationFilterChanged.
		model.addApplicationFilter(application, new NullProgressMonitor());
		assertSame(application, model.getApplicationFilterByName("PAYROLL"));
		assertNull(model.getApplicationFilter());
		model.setApplicationFilter(application, new NullProgressMonitor());
		assertSame(application, model.getApplicationFilter());
		assertEquals(List.of("ActiveApplicationFilterChanged", "ActiveApplicationFilterChanged"), eventNames());

		// Included transactions are those the origin ran that lie in the application's member
		// lists; PAYTRANS holds PAY1 and PAY2, so none is excluded.
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(model.getTransactionsIncludedInTheApplication(application)));
		assertEquals(List.of(), model.getTransactionsExcludedFromTheApplication(application));
		assertEquals(List.of("PAYCLERK", "PAYMGR"), Payroll.names(application.getApplicationRoles()));
		assertEquals(List.of("PAYFILE"), Payroll.names(application.getApplicationResources()));
		// the rows and lists shown hold only what the application reached: not RPT*, nor PAYA, NEWT and RPT2 of the unresolved users
		assertEquals(List.of("DUMMY_", "PAYTRANS"), Payroll.names(model.getFilteredProfileList()));
		assertEquals(List.of("CLERK01", "CLERK02"), Payroll.names(matrix.getVisibleUserList(Payroll.role(model, "PAYCLERK"))));
		// DUMMY_ROLE gathers users who hold access through no role; of those, only NEWUSR1 reached
		// a transaction of the application.
		assertEquals(List.of("NEWUSR1"), Payroll.names(matrix.getVisibleUserList(Role.DUMMY_ROLE)));

		// the applications of a user, role, resource and member list
		List<Application> payrollOnly = List.of(application);
		// With an argument, getApplicationFilter returns the applications that reach it;
		// List.copyOf lets whatever collection it returns be compared with a List.
		assertEquals(payrollOnly, List.copyOf(model.getApplicationFilter(Payroll.user(model, "MGR01"))));
		assertEquals(payrollOnly, List.copyOf(model.getApplicationFilter(Payroll.role(model, "PAYCLERK"))));
		assertEquals(payrollOnly, List.copyOf(model.getApplicationFilter(Payroll.resource(model, "PAY2", "XTRAN"))));
		assertEquals(payrollOnly, List.copyOf(model.getApplicationFilter(Payroll.profile(model, "PAYTRANS", "XTRAN"))));
		// The ungrouped XFCT profile counts because PAYFILE, a resource the application reaches,
		// lies in it.
		assertEquals(payrollOnly, List.copyOf(model.getApplicationFilter(Profile.getUngroupedProfile("XFCT"))));
		// AUDIT01 and the generic profile RPT* lie outside what PAY1 reached, so no application
		// claims them.
		assertTrue(model.getApplicationFilter(Payroll.user(model, "AUDIT01")).isEmpty());
		assertTrue(model.getApplicationFilter(Payroll.profile(model, "RPT*", "XTRAN")).isEmpty());
	}

	@Test
	public void editingAnApplicationChangesWhatItSelects() throws Exception {
		AbstractModel model = Payroll.esmAndSdd();
		Application application = payroll(model);
		// The listener is attached after this call so the activation's own event is not counted in
		// the final check.
		model.setApplicationFilter(application, new NullProgressMonitor());
		listenedTo(model);
		Profile payTrans = Payroll.profile(model, "PAYTRANS", "XTRAN");

		// With PAYTRANS excluded, PAY1 stays included only through NEWUSR1's ungrouped run, while
		// PAY2, whose only list was PAYTRANS, moves to the excluded side.
		model.ApplicationFilterExcludeMemberlists(application, List.of(payTrans), new NullProgressMonitor());
		// only the ungrouped PAY1 of NEWUSR1 is left
		assertEquals(List.of("PAY1"), Payroll.names(model.getTransactionsIncludedInTheApplication(application)));
		assertEquals(List.of("PAY2"), Payroll.names(model.getTransactionsExcludedFromTheApplication(application)));
		assertEquals(List.of("DUMMY_"), Payroll.names(model.getFilteredProfileList()));
		// Include is given a mutable list, as the application's lists are.
		model.ApplicationFilterIncludeMemberlists(application, new ArrayList<>(List.of(payTrans)), new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(model.getTransactionsIncludedInTheApplication(application)));

		// This call takes no application, so it edits the active one set above; an empty list
		// leaves no member list, so both transactions become excluded and no role remains.
		model.modifyApplicationFilterMemberlists(new ArrayList<>(), new NullProgressMonitor());
		assertEquals(List.of("PAY1", "PAY2"), Payroll.names(model.getTransactionsExcludedFromTheApplication(application)));
		assertEquals(List.of(), Payroll.names(application.getApplicationRoles()));

		// In this SDD, PAY2 started nothing as an origin, so an application whose only origin is
		// PAY2 holds no transactions.
		model.modifyApplicationFilterOrigins(application, List.of(new Resource("PAY2", "XTRAN")), new NullProgressMonitor());
		assertEquals(List.of(), Payroll.names(application.getApplicationTransactions()));

		// Renaming moves the name lookup, so the old name finds nothing afterwards.
		model.renameApplicationFilter(application, "WAGES", new NullProgressMonitor());
		assertSame(application, model.getApplicationFilterByName("WAGES"));
		assertNull(model.getApplicationFilterByName("PAYROLL"));

		// Clearing the active filter lists every profile of the class again, RPT* included.
		model.setApplicationFilter(null, new NullProgressMonitor());
		assertEquals(List.of("DUMMY_", "PAYTRANS", "RPT*"), Payroll.names(model.getFilteredProfileList()));
		model.removeApplicationFilter(application, new NullProgressMonitor());
		assertEquals(List.of(), model.getApplicationFilters());
		// Three member-list events come from the exclude, include and modify calls; the last two
		// come from clearing the filter and removing the application.
		assertEquals(List.of("ApplicationFilterMemberlistsChanged", "ApplicationFilterMemberlistsChanged", "ApplicationFilterMemberlistsChanged",
				"ApplicationFilterOriginsChanged", "ApplicationFilterRenamed", "ActiveApplicationFilterChanged", "ActiveApplicationFilterChanged"), eventNames());
	}

	@Test
	public void theClassShownChoosesTheProfilesListed() throws Exception {
		AbstractModel model = listenedTo(Payroll.esmAndSdd());
		// The set of used classes has no fixed order, so it is sorted before comparing.
		assertEquals(List.of("XFCT", "XTRAN"), model.getUsedClassTypes().stream().sorted().toList());
		model.setActiveClassType("XFCT", new NullProgressMonitor());
		assertEquals("XFCT", model.getActiveClassType());
		// The first event shows the old scope was XTRAN, the class active when the model is
		// loaded.
		EventTypeResourceFilterScopeChanged event = (EventTypeResourceFilterScopeChanged) events.get(0);
		assertEquals(List.of("XTRAN", "XFCT"), List.of(event.getOldScope(), event.getNewScope()));
		// In XFCT the only profile left is the ungrouped one, which holds PAYFILE.
		assertEquals(List.of(Profile.getUngroupedProfile("XFCT")), model.getFilteredProfileList());
		model.setActiveClassType("ALL", new NullProgressMonitor());
		// ALL lists the profiles of every class, so DUMMY_ appears twice, once as the ungrouped
		// profile of each class.
		assertEquals(List.of("DUMMY_", "DUMMY_", "PAYTRANS", "RPT*"), Payroll.names(model.getProfilesForClassType()));

		// with an application, the filtered list holds only its member lists; the list for the class holds all
		model.setActiveClassType("XTRAN", new NullProgressMonitor());
		model.setApplicationFilter(payroll(model), new NullProgressMonitor());
		assertEquals(List.of("DUMMY_", "PAYTRANS"), Payroll.names(model.getFilteredProfileList()));
		assertEquals(List.of("DUMMY_", "PAYTRANS", "RPT*"), Payroll.names(model.getProfilesForClassType()));
		// with ALL shown, the ungrouped transactions of an application made of PAYTRANS are listed too
		model.setActiveClassType("ALL", new NullProgressMonitor());
		// This application holds only PAYTRANS, yet with ALL shown the ungrouped XTRAN profile is
		// listed as well.
		model.setApplicationFilter(new Application("PAYTRANS", new ArrayList<>(List.of(PAY1)), new ArrayList<>(List.of(Payroll.profile(model, "PAYTRANS", "XTRAN")))), new NullProgressMonitor());
		assertTrue(model.getFilteredProfileList().contains(Profile.getUngroupedProfile("XTRAN")));
		// Drops the filter and class events so that only the UACC toggles are checked below.
		events.clear();

		model.setShowUACC(!model.isShowUACC(), new NullProgressMonitor());
		// Setting the value already held fires nothing, so the two calls together fire a single
		// AllChanged.
		model.setShowUACC(model.isShowUACC(), new NullProgressMonitor());
		assertEquals(List.of("AllChanged"), eventNames());
	}

	@Test
	public void withoutApplicationsOrOriginsNothingIsSelected() throws Exception {
		AbstractModel model = listenedTo(Payroll.esmAndSdd());
		assertTrue(model.getApplicationFilter(Payroll.profile(model, "PAYTRANS", "XTRAN")).isEmpty());
		assertTrue(model.getApplicationFilter(Payroll.role(model, "PAYCLERK")).isEmpty());
		assertNull(model.getApplicationFilterByName("PAYROLL"));
		// A null application yields null, not an empty list, while a null origin below yields an
		// empty collection.
		assertNull(model.getTransactionsIncludedInTheApplication(null));
		assertNull(model.getTransactionsExcludedFromTheApplication(null));
		assertTrue(model.getMemberlistsOfTheTransactionsRunByTheOrigin(null).isEmpty());
		// PAYA was reached from no origin; an application from it selects nothing and shows no profile
		assertEquals(List.of(), model.getOriginNodes(Payroll.resource(model, "PAYA", "XTRAN")));
		// The member-list argument is null, and PAYA has no origin, so the application reaches
		// nothing.
		Application application = new Application("AUDIT", new ArrayList<>(List.of(new Resource("PAYA", "XTRAN"))), null);
		model.setApplicationFilter(application, new NullProgressMonitor());
		assertEquals(List.of(), model.getTransactionsExcludedFromTheApplication(application));
		assertEquals(List.of(), model.getFilteredProfileList());
		// an application is added once, and setting the filter that is set, or none when none is set, changes nothing
		model.addApplicationFilter(new Application("AUDIT", null, null), new NullProgressMonitor());
		assertEquals(List.of(application), model.getApplicationFilters());
		model.setApplicationFilter(application, new NullProgressMonitor());
		model.setApplicationFilter(null, new NullProgressMonitor());
		model.setApplicationFilter(null, new NullProgressMonitor());
		// The three events come from the first activation, the add call and the first clearing;
		// re-setting the active application and clearing twice fire nothing more.
		assertEquals(List.of("ActiveApplicationFilterChanged", "ActiveApplicationFilterChanged", "ActiveApplicationFilterChanged"), eventNames());
	}

	@Test
	public void eachOriginSelectsOnlyTheTransactionsStartedFromIt() throws Exception {
		// PAY2 started from PAY2 itself rather than from PAY1
		AbstractModel model = Payroll.esm();
		model.processSDD(Payroll.SDD, Payroll.lines(Payroll.SDD, "CICSPROD.PAY2,CICSPROD.PAY1", "CICSPROD.PAY2,CICSPROD.PAY2"), new NullProgressMonitor());
		Resource pay2 = new Resource("PAY2", "XTRAN");
		// PAY1 and PAY2 are now both origins, listed in that order.
		assertEquals(List.of(PAY1, pay2), model.getOriginNodes(null));
		// PAYFILE was reached from both origins, so both are returned.
		assertEquals(List.of(PAY1, pay2), model.getOriginNodes(Payroll.resource(model, "PAYFILE", "XFCT")));
		// An origin's only origin is itself.
		assertEquals(List.of(pay2), model.getOriginNodes(pay2));
		List<Profile> payTrans = List.of(Payroll.profile(model, "PAYTRANS", "XTRAN"));
		// Both applications hold PAYTRANS, which contains both transactions, yet each includes
		// only the transaction its own origin started and excludes none.
		for (Resource origin : List.of(PAY1, pay2)) {
			Application application = new Application(origin.getName(), new ArrayList<>(List.of(origin)), new ArrayList<>(payTrans));
			model.setApplicationFilter(application, new NullProgressMonitor());
			assertEquals(List.of(origin.getName()), Payroll.names(model.getTransactionsIncludedInTheApplication(application)));
			assertEquals(List.of(), model.getTransactionsExcludedFromTheApplication(application));
			assertFalse(application.getApplicationRoles().isEmpty());
		}
	}
}
