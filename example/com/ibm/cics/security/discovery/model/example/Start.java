package com.ibm.cics.security.discovery.model.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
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
 * Usage: Start bundle-jar-or-folder [esm-file [sdd-file [export-file]]]
 * <p>
 * Given files, it goes on to hand them to {@link Editor}, which uses the model as the editors do.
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
		// A fresh temporary storage folder for each run, cleaned on first init, so no bundle cache
		// from an earlier run is reused.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory that ServiceLoader finds on the class path. If there is
		// none, iterator().next() throws.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// The "reference:" locations make the framework read the jar or folder where it lies
		// rather than copy it. The two libraries are only installed, never started.
		context.installBundle(location(IProgressMonitor.class));
		context.installBundle(location(Yaml.class));
		// Only the plug-in is started. Starting resolves it against the bundles above, so they
		// must be installed first.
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
		// Null when no installed bundle has the plug-in's symbolic name.
		return null;
	}

	/**
	 * Run the editor's part with the model's classes as the plug-in's bundle loads them
	 */
	public static void runEditor(Bundle model, String[] args) throws Exception {
		// The null parent means only bootstrap classes come from a parent; every other name
		// reaches findClass. Editor is defined here from its own class file, so the model classes
		// it names resolve through the plug-in's bundle, not the class path.
		ClassLoader loader = new ClassLoader(null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (!name.equals(Editor.class.getName())) {
					return model.loadClass(name);
				}
				// The relative resource name finds Editor.class beside Start, in the same package.
				try (InputStream in = Start.class.getResourceAsStream(Editor.class.getSimpleName() + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// The cast to Object passes the array as the single argument of main rather than spreading
		// it as varargs.
		loader.loadClass(Editor.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	private static String location(Class<?> clazz) {
		// The jar or folder the class was loaded from, as a reference: location.
		return "reference:" + clazz.getProtectionDomain().getCodeSource().getLocation();
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework(args[0]);
		Bundle model = getModelBundle(framework);
		System.out.println(model.getSymbolicName() + " " + model.getVersion() + ": " + (model.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + model.getState()));
		try {
			if (args.length > 1) {
				// Drops the bundle location and hands the editor the files that follow it.
				runEditor(model, Arrays.copyOfRange(args, 1, args.length));
			}
		} finally {
			framework.stop();
			// Waits at most 10 seconds for the framework to stop.
			framework.waitForStop(10000);
		}
		System.out.println(model.getSymbolicName() + ": " + (model.getState() == Bundle.ACTIVE ? "ACTIVE" : "stopped"));
	}
}
