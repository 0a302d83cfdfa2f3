/*
 * Checks MyIDCard's validation at the HIG level and its widening of 15-digit numbers to 18.
 * Validation covers upper- and lower-case X check characters, 15-digit numbers, impossible dates,
 * wrong lengths and a misplaced X.
 */
package com.galnelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnelia.utils.MyIDCard.CheckLevel;

import org.junit.Test;

public class MyIDCardTest {

	@Test
	public void checkAcceptsValidNumbersAndRejectsBadOnes() {
		assertTrue(MyIDCard.check("11010519491231002X", CheckLevel.HIG));
		assertTrue(MyIDCard.check("11010519491231002x", CheckLevel.HIG));
		assertTrue(MyIDCard.check("440524198001010013", CheckLevel.HIG));
		assertTrue("15 digits", MyIDCard.check("110105491231002", CheckLevel.HIG));

		assertFalse("wrong check code", MyIDCard.check("110105194912310021", CheckLevel.HIG));
		assertFalse("no 31 November", MyIDCard.check("110105194911310028", CheckLevel.HIG));
		assertFalse("no 31 November", MyIDCard.check("110105491131002", CheckLevel.HIG));
		assertFalse("17 digits", MyIDCard.check("11010519491231002", CheckLevel.HIG));
		assertFalse("X inside", MyIDCard.check("1101051949123100X2", CheckLevel.HIG));
	}

	@Test
	public void toCardId18InsertsCenturyAndCheckCode() {
		// Worked: 110105, then 19, then 491231002 gives 17 digits, and the appended check
		// character is X. The second case gets the same 19 and a check digit of 3.
		assertEquals("11010519491231002X", MyIDCard.toCardId18("110105491231002"));
		assertEquals("440524198001010013", MyIDCard.toCardId18("440524800101001"));
	}
}
