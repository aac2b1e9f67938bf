/*
 * A Robolectric runner that gives every test method an instrumentation configuration no earlier
 * test has used. Each test therefore gets a new sandbox class loader, so static fields of the
 * program start over in each test.
 */
package com.beldetix.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test in a process of its own, as each start of the program on a device is: a new
 * sandbox class loader, so no static state of the program carries over from another test.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
	/**
	 * Counts the configurations built; it is never reset, so every test gets a distinct package
	 * name.
	 */
	private static int processes;

	public FreshProcessRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Adding a package named process1, process2, … makes this configuration unequal to every
		// earlier one, so Robolectric cannot reuse a sandbox that it keyed on an earlier
		// configuration.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("process" + (++processes)).build();
	}
}
