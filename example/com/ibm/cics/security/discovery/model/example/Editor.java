package com.ibm.cics.security.discovery.model.example;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

import com.ibm.cics.security.discovery.model.impl.AbstractModel;
import com.ibm.cics.security.discovery.model.impl.AbstractModelObject;
import com.ibm.cics.security.discovery.model.impl.AccessMatrix;
import com.ibm.cics.security.discovery.model.impl.ExportFilter;
import com.ibm.cics.security.discovery.model.impl.Profile;
import com.ibm.cics.security.discovery.model.impl.Role;
import com.ibm.cics.security.discovery.model.todo.AbstractIssue;

/**
 * Plays the editors' part in the README's example: it calls the model, whose classes the
 * plug-in's bundle loads.
 * <p>
 * Usage: Editor esm-file [sdd-file [export-file]]
 * <p>
 * Given an SDD file, it proposes roles and member lists (analyseSimilarity) and prints them.
 * Given an export file, it exports the model to it as an ESM file for the security administrator.
 */
public class Editor {

	public static void main(String[] args) throws Exception {
		AbstractModel model = new AbstractModel();
		model.readRACF(args[0], new NullProgressMonitor());
		printCounts(args[0], model);
		if (args.length > 1) {
			model.loadSDD(args[1], new NullProgressMonitor());
			printCounts(args[1], model);
			model.analyseSimilarity(new NullProgressMonitor());
			AccessMatrix matrix = model.getEsmMatrix();
			for (Role role : matrix.getRoleList()) {
				if (!role.isDummy()) {
					System.out.println("role " + role.getName() + ": " + names(matrix.getRoleUsers(role)));
				}
			}
			for (Profile profile : matrix.getAllProfilesSet()) {
				if (!profile.isDummy()) {
					System.out.println("member list " + profile.getName() + ": " + names(matrix.getProfileResources(profile)));
				}
			}
		}
		for (AbstractIssue issue : model.getTodoList().getAllIssues()) {
			System.out.println("todo: " + issue.getIssueTypeName() + ": " + issue.getIssueName());
		}
		if (args.length > 2) {
			ExportFilter filter = new ExportFilter();
			filter.setResourceTypes(new ArrayList<>(model.getUsedClassTypes()));
			filter.setIncludeUnresolvedUngrouped(true);
			model.exportEsmYamlFile(args[2], filter);
			System.out.println("exported: " + args[2]);
		}
	}

	private static List<String> names(List<? extends AbstractModelObject> objects) {
		List<String> names = new ArrayList<>();
		for (AbstractModelObject object : objects) {
			names.add(object.getName());
		}
		return names;
	}

	private static void printCounts(String fileName, AbstractModel model) {
		System.out.println(fileName + ": " + model.getRoleCount() + " roles, " + model.getUserCount() + " users, " + model.getProfileCount() + " member lists, "
				+ model.getResourceCount() + " resources, " + model.getUnresolvedUsersCount() + " unresolved users, " + model.getUngroupedResourcesCount()
				+ " ungrouped resources, " + model.getIndividualUsersCount() + " individual users, " + model.getDiscreteResourcesCount()
				+ " discrete resources, SDD loaded: " + model.isSDDLoaded());
	}
}
