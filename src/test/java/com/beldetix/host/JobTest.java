package com.beldetix.host;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A test of the program's jobs: each test starts the program with Host in a fresh process and
 * ends it afterwards. */
@RunWith(FreshProcessRunner.class)
public abstract class JobTest {
	protected Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
