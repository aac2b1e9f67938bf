/*
 * Checks the static helpers of TataUtils against fixed inputs and asserts only their return
 * values, with no state shared between tests. Account strings are reduced to a bare number@domain
 * form, or cut down to the number for display. A pair of status codes maps to one of the
 * TataImService actions, and numbers and passwords are checked against their format rules.
 */
package com.beldetix.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldetix.service.TataImService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TataUtilsTest {

	@Test
	public void realAccountFromEachForm() {
		// All four accepted forms reduce to the same result: a bare number gets the domain added,
		// and a "sip:" prefix or a trailing "/resource" is removed. An empty string comes back
		// empty rather than as "@domain".
		assertEquals("10001@server.example", TataUtils.parseAccountToReal("10001"));
		assertEquals("10001@server.example", TataUtils.parseAccountToReal("10001@server.example"));
		assertEquals("10001@server.example", TataUtils.parseAccountToReal("sip:10001@server.example"));
		assertEquals("10001@server.example", TataUtils.parseAccountToReal("10001@server.example/BeldeTix"));
		assertEquals("", TataUtils.parseAccountToReal(""));
	}

	@Test
	public void displayAccountDropsUriAndDomain() {
		assertEquals("10001", TataUtils.parseAccountForDiaplay("<sip:10001@server.example>"));
	}

	@Test
	public void statusChangeGivesTheImAction() {
		// The action depends on both codes together: (-1, 2) gives LOGOUT_ACTION but (5, 2) gives
		// nothing, and (-1, 1) changes status while (-1, 3) does nothing.
		assertEquals(TataImService.LOGIN_NOTHING, TataUtils.getActionByStatus(-1, -2));
		assertEquals(TataImService.LOGIN_NOTHING, TataUtils.getActionByStatus(0, 0));
		assertEquals(TataImService.LOGOUT_ACTION, TataUtils.getActionByStatus(-1, 2));
		assertEquals(TataImService.LOGIN_NOTHING, TataUtils.getActionByStatus(5, 2));
		assertEquals(TataImService.LOGIN_ACTION, TataUtils.getActionByStatus(2, -1));
		assertEquals(TataImService.CHANGE_STATUS, TataUtils.getActionByStatus(-1, 1));
		assertEquals(TataImService.LOGIN_NOTHING, TataUtils.getActionByStatus(-1, 3));
	}

	@Test
	public void numberRule() {
		// Only digits are accepted, and the string must be non-empty: five digits pass, while nine
		// digits fail on length.
		assertTrue(TataUtils.isTataNumber("10001"));
		assertFalse(TataUtils.isTataNumber(""));
		assertFalse(TataUtils.isTataNumber("1000a"));
		assertFalse(TataUtils.isTataNumber("123456789"));
	}

	@Test
	public void passwordRule() {
		// Six characters pass and five fail. A space fails even at an allowed length, and
		// seventeen characters ("abcdefgh" plus nine digits) are over the limit.
		assertTrue(TataUtils.isTataPsw("abc123"));
		assertFalse(TataUtils.isTataPsw("abc12"));
		assertFalse(TataUtils.isTataPsw("abc 123"));
		assertFalse(TataUtils.isTataPsw("abcdefgh123456789"));
	}
}
