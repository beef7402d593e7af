/*
 * Checks that PayResult takes the status from between the braces and keeps a result whose text
 * holds semicolons, closing braces and quotes intact.
 */
package com.cyrerel.shequ.sdk.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

	@Test
	public void readsTheStatusAndAResultHoldingSeparators() {
		PayResult paid = new PayResult(
				"resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"&sign=\"a;b}c\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"p\"&success=\"true\"&sign=\"a;b}c\"", paid.getResult());
	}
}
