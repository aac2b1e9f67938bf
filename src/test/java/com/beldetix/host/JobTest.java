/*
 * Base class for the job tests. A subclass assigns host, usually from Host.start(), and the @After
 * hook stops it even after a failed assertion. FreshProcessRunner gives each test its own sandbox,
 * and the helpers read the stored login record and resource strings.
 */
package com.beldetix.host;

import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.TataLoginRecord;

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
		// host is null when a test failed before assigning it; nothing is stopped then.
		if (host != null) {
			host.stop();
		}
	}

	/** The login record the login screen offers (TataDBAdapter.getLastRecord), or null. */
	protected static TataLoginRecord lastRecord() {
		// The adapter is closed in finally, so it is released even when getLastRecord throws.
		TataDBAdapter db = new TataDBAdapter(RuntimeEnvironment.getApplication()).open();
		try {
			return db.getLastRecord();
		} finally {
			db.close();
		}
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
