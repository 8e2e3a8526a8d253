package com.ibm.cics.security.discovery.model.example;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * The README's example: starts the plug-in's bundle in an Equinox framework, as its host does.
 * <p>
 * Usage: Start bundle-jar-or-folder
 */
public class Start {

	/**
	 * Start an Equinox framework with the bundles that the plug-in requires, then the plug-in itself.
	 *
	 * @param bundleLocation the plug-in's jar, or a folder holding its classes and META-INF/MANIFEST.MF
	 * @return the started framework
	 */
	public static Framework startFramework(String bundleLocation) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.installBundle(location(IProgressMonitor.class));
		context.installBundle(location(Yaml.class));
		context.installBundle("reference:" + new File(bundleLocation).toURI()).start();
		return framework;
	}

	/**
	 * @return the plug-in's bundle in the framework
	 */
	public static Bundle getModelBundle(Framework framework) {
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if ("com.ibm.cics.security.discovery.model".equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}

	private static String location(Class<?> clazz) {
		return "reference:" + clazz.getProtectionDomain().getCodeSource().getLocation();
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework(args[0]);
		Bundle model = getModelBundle(framework);
		System.out.println(model.getSymbolicName() + " " + model.getVersion() + ": " + (model.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + model.getState()));
		framework.stop();
		framework.waitForStop(10000);
		System.out.println(model.getSymbolicName() + ": " + (model.getState() == Bundle.ACTIVE ? "ACTIVE" : "stopped"));
	}
}
