/*
 * Checks that a model's listeners get exactly one event per call, of the type that call fires, and
 * that removed listeners get none. It also checks that the model's operation lock blocks a second
 * thread until it is released. Every listener here appends to the shared events list, and fired
 * clears that list, runs one call and checks that a single event about that model arrived.
 */
package com.ibm.cics.security.discovery.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.ibm.cics.security.discovery.model.events.EventType;
import com.ibm.cics.security.discovery.model.events.EventTypeAllChanged;
import com.ibm.cics.security.discovery.model.events.EventTypeTableRepaintRequired;
import com.ibm.cics.security.discovery.model.events.EventTypeTodoListUpdated;
import com.ibm.cics.security.discovery.model.events.IModelListener;

/**
 * Listeners and the EventType each call fires; the operation lock
 */
public class ModelListenerTest {

	private final List<EventType> events = new ArrayList<>();
	/**
	 * A method reference that records each event in order, so the tests can check both the count
	 * and the type of what was fired.
	 */
	private final IModelListener listener = events::add;

	/**
	 * @return the one event that the call fired
	 */
	private EventType fired(AbstractModel model, Runnable call) {
		// Clears the list first so that events from earlier calls are not counted against this
		// one.
		events.clear();
		call.run();
		assertEquals(1, events.size(), events.toString());
		// The event must carry this same model instance, not just an equal one.
		assertSame(model, events.get(0).getModel());
		return events.get(0);
	}

	@Test
	public void listenersReceiveTheEventTypeOfEachCall() throws Exception {
		AbstractModel model = new AbstractModel();
		model.addModelListener(listener);
		// The same listener is registered twice, yet the check below expects one event from
		// readRACF, so a duplicate registration is delivered only once.
		model.addModelListener(listener);
		model.readRACF(Payroll.ESM, new NullProgressMonitor());
		assertEquals(1, events.size(), events.toString());
		assertTrue(events.get(0) instanceof EventTypeTodoListUpdated);

		NullProgressMonitor monitor = new NullProgressMonitor();
		assertTrue(fired(model, () -> {
			try {
				model.loadSDD(Payroll.SDD, monitor);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so the one from loadSDD is wrapped.
				throw new RuntimeException(e);
			}
		}) instanceof EventTypeTableRepaintRequired);
		assertTrue(fired(model, () -> new IssueScanner(model, monitor)) instanceof EventTypeTodoListUpdated);
	}

	@Test
	public void removedListenersReceiveNothing() throws Exception {
		AbstractModel model = Payroll.esm();
		// A second method reference makes a distinct listener object, so both registrations count
		// and each event is recorded twice.
		IModelListener other = events::add;
		model.addModelListener(listener);
		model.addModelListener(other);
		model.fireModelUpdate(new EventTypeAllChanged(model), new NullProgressMonitor());
		assertEquals(2, events.size());

		model.removeModelListener(listener);
		model.fireModelUpdate(new EventTypeAllChanged(model), new NullProgressMonitor());
		// Only the other listener is left, so 2 + 1 = 3.
		assertEquals(3, events.size());

		model.removeAllListeners();
		// With no listeners left, neither this setting change nor the explicit fire adds an event,
		// so the count stays 3.
		model.setShowUACC(true, new NullProgressMonitor());
		model.fireModelUpdate(new EventTypeAllChanged(model), new NullProgressMonitor());
		assertEquals(3, events.size());
	}

	@Test
	public void theLockHoldsASecondCallerUntilItIsReleased() throws Exception {
		AbstractModel model = Payroll.esm();
		OperationLock lock = model.getLock();
		// The main thread holds the lock before the second thread starts.
		lock.acquireLock();
		CountDownLatch acquired = new CountDownLatch(1);
		Thread second = new Thread(() -> {
			model.getLock().acquireLock();
			acquired.countDown();
			model.getLock().releaseLock();
		});
		// A daemon thread cannot keep the JVM alive if it stays stuck on the lock.
		second.setDaemon(true);
		second.start();
		// If the lock blocks as intended, the 300 ms wait must time out.
		assertFalse(acquired.await(300, TimeUnit.MILLISECONDS), "the second caller got the lock while it was held");
		lock.releaseLock();
		assertTrue(acquired.await(10, TimeUnit.SECONDS));
		second.join(10000);
		// released by both: a third caller gets it at once
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			lock.acquireLock();
			lock.releaseLock();
		});
	}
}
