package com.ibm.cics.security.discovery.model.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The test data: payroll.esm, the site's security definitions, and payroll.sdd, the accesses that CICS saw
 */
public class Payroll {

	/**
	 * Relative paths, resolved against the working directory, so the tests must run from the
	 * project root.
	 */
	public static final String ESM = "src/test/resources/payroll.esm";
	public static final String SDD = "src/test/resources/payroll.sdd";

	/**
	 * @return a model that has read payroll.esm
	 */
	public static AbstractModel esm() throws IOException {
		AbstractModel model = new AbstractModel();
		model.readRACF(ESM, new NullProgressMonitor());
		return model;
	}

	/**
	 * @return a model that has read payroll.esm and payroll.sdd
	 */
	public static AbstractModel esmAndSdd() throws IOException {
		AbstractModel model = esm();
		model.loadSDD(SDD, new NullProgressMonitor());
		return model;
	}

	/**
	 * @return a model that has read payroll.esm and payroll.sdd with NEWUSR3, who ran what NEWUSR2 ran
	 */
	public static AbstractModel esmAndSddWithNewusr3() throws IOException {
		// Each line starting "NEWUSR2," is followed by a copy for NEWUSR3. NEWUSR2 and NEWUSR3
		// therefore have the same accesses.
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(SDD))) {
			lines.add(line);
			if (line.startsWith("NEWUSR2,")) {
				lines.add(line.replace("NEWUSR2,", "NEWUSR3,"));
			}
		}
		AbstractModel model = esm();
		// processSDD takes the changed lines, with the file name alongside.
		model.processSDD(SDD, lines, new NullProgressMonitor());
		return model;
	}

	/**
	 * @return the lines of a test file, with one text replaced
	 */
	public static List<String> lines(String fileName, String text, String replacement) throws IOException {
		// The whole file is read with the default charset and every occurrence is replaced. It is
		// split on "\n" only, so "\r\n" files keep a trailing "\r", and split drops trailing empty
		// lines.
		return Arrays.asList(new String(Files.readAllBytes(Paths.get(fileName))).replace(text, replacement).split("\n"));
	}

	public static Role role(AbstractModel model, String name) {
		return model.getEsmMatrix().getRoleUnfiltered(name);
	}

	public static User user(AbstractModel model, String name) {
		AccessMatrix matrix = model.getEsmMatrix();
		// Found by equality with a new User of that name. An unknown name gives index -1 and get
		// throws, unlike profile, which returns null.
		return matrix.getUsers().get(matrix.getUsers().indexOf(new User(name)));
	}

	public static Profile profile(AbstractModel model, String name, String classType) {
		for (Profile profile : model.getEsmMatrix().getAllProfilesSet()) {
			if (profile.getName().equals(name) && profile.getClassType().equals(classType)) {
				return profile;
			}
		}
		return null;
	}

	public static Resource resource(AbstractModel model, String name, String classType) {
		AccessMatrix matrix = model.getEsmMatrix();
		return matrix.getResources().get(matrix.getResources().indexOf(new Resource(name, classType)));
	}

	public static List<String> names(java.util.Collection<? extends AbstractModelObject> objects) {
		// Sorted, so that comparisons do not depend on the order of the collection.
		return objects.stream().map(AbstractModelObject::getName).sorted().toList();
	}
}
