/*
 * Starts the program once through Host and checks that the first child screen shown is
 * TataLoginActivity. The view tree is printed only when the property test is "StartTest" or
 * start.print is set.
 */
package com.beldetix.host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README): starts the program from its launcher, the way a user does, and
 * prints the first screen. Quiet in the normal test run unless -Dtest=StartTest or -Dstart.print.
 */
@RunWith(FreshProcessRunner.class)
public class StartTest {
	@Test
	public void startsOnTheLoginScreen() {
		Host host = Host.start();
		if ("StartTest".equals(System.getProperty("test")) || System.getProperty("start.print") != null) {
			System.out.println(host.dump());
		}
		assertEquals("TataLoginActivity", host.screenName());
		// Called only after the assertion passes. No JobTest @After exists here, so a failed
		// assertion leaves the run unstopped.
		host.stop();
	}
}
