/*
 * Starts the plug-in's bundle from target/classes in Equinox through Start, checks that it is
 * active with its logger at FINER, and runs Editor on the payroll ESM and SDD files while
 * capturing System.out. The printed counts and a to-do line are then checked, and the framework is
 * stopped in a finally block.
 */
package com.ibm.cics.security.discovery.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import com.ibm.cics.security.discovery.model.example.Start;

public class ActivatorTest {

	@Test
	public void startsInEquinoxAndServesTheModel() throws Exception {
		Framework framework = Start.startFramework("target/classes");
		Bundle model = Start.getModelBundle(framework);
		try {
			assertEquals(Bundle.ACTIVE, model.getState());
			assertEquals(Level.FINER, Logger.getLogger(Activator.PLUGIN_ID).getLevel());
			// the editors' part runs on the model classes of the bundle
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.out is restored in the finally, so an exception from runEditor cannot leave
			// later output captured.
			System.setOut(new PrintStream(printed, true));
			try {
				Start.runEditor(model, new String[] { "src/test/resources/payroll.esm", "src/test/resources/payroll.sdd" });
			} finally {
				System.setOut(out);
			}
			// Editor prints one count line per file; this is the line printed after the SDD file
			// is loaded.
			assertTrue(printed.toString().contains("payroll.sdd: 2 roles, 7 users, 2 member lists, 8 resources, 4 unresolved users"), printed.toString());
			assertTrue(printed.toString().contains("todo: Resource UACC: "), printed.toString());
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
		assertEquals(Bundle.UNINSTALLED, model.getState());
	}
}
