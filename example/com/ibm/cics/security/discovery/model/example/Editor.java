package com.ibm.cics.security.discovery.model.example;

import org.eclipse.core.runtime.NullProgressMonitor;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.todo.AbstractIssue;

/**
 * Plays the editors' part in the README's example: it calls the model, whose classes the
 * plug-in's bundle loads.
 * <p>
 * Usage: Editor esm-file [sdd-file]
 */
public class Editor {

	public static void main(String[] args) throws Exception {
		AbstractModel model = new AbstractModel();
		model.readRACF(args[0], new NullProgressMonitor());
		printCounts(args[0], model);
		if (args.length > 1) {
			model.loadSDD(args[1], new NullProgressMonitor());
			printCounts(args[1], model);
		}
		for (AbstractIssue issue : model.getTodoList().getAllIssues()) {
			System.out.println("todo: " + issue.getIssueTypeName() + ": " + issue.getIssueName());
		}
	}

	private static void printCounts(String fileName, AbstractModel model) {
		System.out.println(fileName + ": " + model.getRoleCount() + " roles, " + model.getUserCount() + " users, " + model.getProfileCount() + " member lists, "
				+ model.getResourceCount() + " resources, " + model.getUnresolvedUsersCount() + " unresolved users, " + model.getUngroupedResourcesCount()
				+ " ungrouped resources, " + model.getIndividualUsersCount() + " individual users, " + model.getDiscreteResourcesCount()
				+ " discrete resources, SDD loaded: " + model.isSDDLoaded());
	}
}
