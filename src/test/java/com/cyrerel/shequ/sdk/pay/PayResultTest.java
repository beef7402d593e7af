package com.cyrerel.shequ.sdk.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

	@Test
	public void readsStatusAndResultWhateverTheirOrderAndContent() {
		PayResult paid = new PayResult(
				"resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"&sign=\"a;b}c\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"p\"&success=\"true\"&sign=\"a;b}c\"", paid.getResult());

		PayResult pending = new PayResult("memo={处理中};result={};resultStatus={8000}");
		assertEquals("8000", pending.getResultStatus());
		assertEquals("", pending.getResult());
	}
}
