/*
 * Checks that Util.m2 formats to two decimals rounding half up, and which strings Util.isPhone
 * accepts or rejects.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elteto.llgx.utils.Util;

import org.junit.Test;

public class UtilTest {

	@Test
	public void m2RoundsHalfUpAndIsPhoneTakesElevenDigitMobiles() {
		assertEquals("3.00", Util.m2(3));
		// As a double, 2.005 sits just below 2.005, so this expects m2 to round the decimal value
		// up to 2.01.
		assertEquals("2.01", Util.m2(2.005));
		assertEquals("0.30", Util.m2(0.1 + 0.2));
		assertTrue(Util.isPhone("13800138000"));
		assertFalse(Util.isPhone("12800138000"));
		assertFalse(Util.isPhone("1380013800"));
		assertFalse(Util.isPhone("138001380000"));
		assertFalse(Util.isPhone(null));
	}
}
