package com.ibm.cics.security.discovery.model.todo;

import com.ibm.cics.security.discovery.model.events.EventTypeTodoListUpdated;
import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.ModelUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class implements the model TodoList element
 */
public class TodoList implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** List of issues in the TodoList */
	private final List<AbstractIssue>	issues	= new ArrayList<AbstractIssue>();

	/** Model this TodoList belongs to */
	private final AbstractModel model;
	
	/** Constructor */
	public TodoList(AbstractModel model) {
		this.model = model;
	}

	/** Method to add an issue to the todo list */
	public void addIssue(AbstractIssue iss) {
		// Duplicates are detected with equals, not matches, so an issue that only matches an
		// existing one is still added.
		if (!issues.contains(iss)) {
			issues.add(iss);
		}
	}
	
	/** Method to remove an issue from the todo list */
	public void removeIssue(AbstractIssue iss) {
		// Only the first issue equal to iss is removed; a missing issue is silently ignored.
		ListIterator<AbstractIssue> iter = issues.listIterator();
		while(iter.hasNext()) {
			AbstractIssue i = iter.next();
			if (i.equals(iss)) {
				iter.remove();
				break;
			}
		}
	}
	
	
	/** Method to set an issues hidden property on the todo list */
	public void setIssueHidden(AbstractIssue iss, boolean hidden) {
		// Only the first equal issue is changed; if none is equal nothing happens.
		for(AbstractIssue i : issues) {
			if (i.equals(iss)) {
				i.setHidden(hidden);
				break;
			}
		}
	}

	/** Method to test if the todo list contains a specific issue */
	public boolean containsIssue(AbstractIssue iss) {
		return issues.contains(iss);
	}

	/** Method to get all issues of a particular type */
	public List<AbstractIssue> getIssuesForType(AbstractIssue.IssueType type) {
		List<AbstractIssue> ret = new ArrayList<AbstractIssue>();
		
		for(AbstractIssue i : issues) {
			if (i.getIssueType().equals(type)) {
				ret.add(i);
			}
		}
		return ret;		
	}

	/** Method to get all issues (all types) */
	public List<AbstractIssue> getAllIssues() {
		List<AbstractIssue> ret = new ArrayList<AbstractIssue>();
		ret.addAll(issues);
		return ret;
	}

	/** Method to get the count of issues in the TodoList */
	public int getIssueCount() {
		return issues.size();
	}

	/** Method to update the issue list */
	public boolean updateIssues(List<AbstractIssue> newList, IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);		
		
		boolean updated = false;
		
		// On the first load an empty list forces the listener event, even if newList is also
		// empty.
		if(issues.isEmpty()) {
			// an empty list always counts as updated
			updated = true;
		}

		// remove existing items no longer needed
		final ListIterator<AbstractIssue> issueIterator = issues.listIterator();
		// Ticks are split 30 for removal, 40 for add/update and 30 for notification, adding up to
		// the 100 given above.
		SubMonitor loopRemoveSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 30, issues.size());
		while(issueIterator.hasNext()) {

			final AbstractIssue existingIssue = issueIterator.next();
			// The search calls matches on the newList elements, with the existing issue as the
			// argument.
			final int result = findMatchingIssue(newList, existingIssue);
			if (result < 0) {
				// issue no longer exists
				issueIterator.remove();
				updated = true;
			}
			
			ModelUtil.incrementMonitorTick(loopRemoveSubMonitor);
		}
		
			
		// add new additions/updates
		SubMonitor loopUpdateSubMonitor = ModelUtil.splitSubMonitor(subMonitor, 40, newList.size());
		for(AbstractIssue newIssue : newList) {
			// This searches the live list, which includes issues added earlier in this loop. Two
			// matching entries in newList therefore give one issue, updated by the second.
			final int result = findMatchingIssue(issues, newIssue);
			if (result < 0) {
				// add the new issue
				issues.add(newIssue);
				updated = true;
			} else {
				// update existing issue
				final AbstractIssue existingIssue = issues.get(result);			
				existingIssue.update(newIssue);
				// Any match counts as a change, so a non-empty newList always fires the event.
				updated = true;
			}
			
			ModelUtil.incrementMonitorTick(loopUpdateSubMonitor);
		}

		if (updated) {
			// notify listeners
			model.fireModelUpdate(new EventTypeTodoListUpdated(model), subMonitor.split(30));
		}
		
		subMonitor.done();
		return updated;
	}

	/**
	 * Method to determine if an issue already exists in a list of issues
	 * 
	 * @param issuesToSearch issues to search on
	 * @param existingIssue issue to compare
	 * @return index of issue in list - if exists
	 * 	   -1 if issue not found in list
	 */
	int findMatchingIssue(List<AbstractIssue> issuesToSearch, AbstractIssue existingIssue) {
		for(int i=0; i < issuesToSearch.size(); i++) {
			AbstractIssue issue = issuesToSearch.get(i);
			// The first match wins; its index is used by updateIssues to pick which issue to
			// update.
			if (issue.matches(existingIssue)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Method to find and return any issues in the TodoList that match the given type references the given object
	 * @param issueType - the required issue type
	 * @param modelObject - the object to test for references in the issues
	 * 
	 * @return collection of issues that reference the given object
	 */
	public Collection<AbstractIssue> getIssues(AbstractIssue.IssueType issueType, AbstractModelObject modelObject) {
		final Collection<AbstractIssue> foundIssues = new ArrayList<>();
		for(AbstractIssue issue : issues) {
			// Issue types are compared by identity, so only the same constant matches.
			if (issue.getIssueType() == issueType && issue.references(modelObject)) {
				foundIssues.add(issue);
			}
		}
		return foundIssues;
	}


	/**
	 * Method to find and remove any issues that are no longer valid in the issue list
	 */
	public void removeInvalidIssues() {
		if (issues != null) {
			Iterator<AbstractIssue> iterator = issues.iterator();
			while(iterator.hasNext()) {
				final AbstractIssue issue = iterator.next();
				// Invalid issues are dropped here without firing a listener event.
				if (!issue.isValid()) {
					iterator.remove();
				}
			}
		}
	}
	
}
