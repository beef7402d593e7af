package com.cyrerel.shequ.sdk.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits what PayTask.pay returns: "resultStatus={9000};memo={...};result={...}", in any order.
 */
public class PayResult {
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Matcher m = PART.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
