package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.common.util.Debug;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An Operation Lock is a serialisation object that can be used to sequence the execution of sections
 * of code. Callers are served strictly in the order in which they requested the lock.
 */
public class OperationLock {

	/** Copyright */
	static final String COPYRIGHT = "Licensed Materials - Property of IBM 5655-Y04 (c) Copyright IBM Corp. 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** Debug */
	private final static Debug DEBUG = new Debug(OperationLock.class);

	/** Lock */
	private final ReentrantLock lock;

	/** Condition */
	private final Condition condition;

	/**
	 * Both counters change only while the lock is held. If they overflow they wrap together, so
	 * the equality test still holds.
	 */
	private int nextTicket = 0;
	private int nowServing = 0;

	/**
	 * Constructor
	 */
	public OperationLock() {
		final String METHOD_NAME = "constructor"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME);
		// A fair lock; the ticket numbers, not this fairness, fix the order of service.
		lock = new ReentrantLock(true);
		condition = lock.newCondition();
		DEBUG.exit(METHOD_NAME);
	}

	/**
	 * Obtain the lock. Wait on a condition until the allocated ticket number is served.
	 */
	public void acquireLock() {

		final String METHOD_NAME = "acquireLock"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME);

		lock.lock();
		try {
			// use tickets to ensure strict sequencing of requests
			int myNumber = nextTicket++;
			// A thread leaves only when its own ticket comes up, so the loop also absorbs spurious
			// wakeups and signals meant for other tickets. For the same reason releaseLock must
			// signal all waiters rather than one.
			while (myNumber != nowServing) {
				// interruptions are ignored; keep waiting for this ticket
				try {
					condition.await();
				} catch (InterruptedException e) {
				}
			}
		} finally {
			// The ReentrantLock guards only the counters. The operation lock is held from the
			// return of acquireLock until releaseLock. It is not reentrant: a second acquireLock
			// on the same thread takes a later ticket and waits forever. Every acquire needs
			// exactly one matching release.
			lock.unlock();
		}
		DEBUG.exit(METHOD_NAME);
	}

	/**
	 * Release previously acquired lock, increasing number of last serviced ticket
	 */
	public void releaseLock() {

		final String METHOD_NAME = "releaseLock"; //$NON-NLS-1$
		DEBUG.enter(METHOD_NAME);

		lock.lock();
		try {
			// Each release admits the next ticket. An extra release without an acquire lets a
			// later caller through early.
			nowServing++;
			condition.signalAll();
		} finally {
			lock.unlock();
		}
		DEBUG.exit(METHOD_NAME);
	}

}
