package com.ibm.cics.security.discovery.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import com.ibm.cics.security.discovery.model.example.Start;

public class ActivatorTest {

	@Test
	public void startsInEquinoxAndSetsTheTraceLevel() throws Exception {
		Framework framework = Start.startFramework("target/classes");
		Bundle model = Start.getModelBundle(framework);
		try {
			assertEquals(Bundle.ACTIVE, model.getState());
			assertEquals(Level.FINER, Logger.getLogger(Activator.PLUGIN_ID).getLevel());
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
		assertEquals(Bundle.UNINSTALLED, model.getState());
	}
}
