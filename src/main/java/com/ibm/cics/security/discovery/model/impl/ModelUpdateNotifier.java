package com.ibm.cics.security.discovery.model.impl;

import com.ibm.cics.security.discovery.model.events.EventType;
import com.ibm.cics.security.discovery.model.events.IModelListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * this class is responsible for storing a list of listeners and then notifying each listener when an update occurs
 *
 */
public class ModelUpdateNotifier {

	private final List<IModelListener> listenerList = new ArrayList<IModelListener>();
	
	/**
	 * add this listener to the list of listeners who will be fired when an update occurs on the model
	 * 
	 * @param listener
	 */
	public void addModelListener(IModelListener listener) {
		// Uses equals, so the same listener is held at most once and is notified once per event.
		if(!listenerList.contains(listener)) {
			listenerList.add(listener);
		}
	}

	/**
	 * remove this listener from the list of listeners who will be fired when an update occurs on the model
	 * 
	 * @param listener
	 */
	public void removeModelListener(IModelListener listener) {
		// Does nothing if the listener was never added.
		listenerList.remove(listener);
	}
	
	/**
	 * remove all listeners who will be notified if an event occurs on the model
	 * 
	 */
	public void removeAllListeners() {
		listenerList.clear();
	}
	
	/**
	 * fire this event to all listeners added to the listener list
	 * 
	 * @param eventType
	 * @param monitor
	 */
	public void fireEvent(EventType eventType, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		// Iterate over a copy so a listener can add or remove listeners inside modelChanged
		// without a ConcurrentModificationException.
		List<IModelListener> copyList = new ArrayList<IModelListener>(listenerList);
		SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 100, copyList.size());
		for(IModelListener listener : copyList) {
			listener.modelChanged(eventType);
			ModelUtil.incrementMonitorTick(loopSubMonitor);
		}
	}
}
