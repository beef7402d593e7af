package com.cyrerel.shequ.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class StringUtil {

	/**
	 * Keeps the first 3 and the last 4 of an 11-character phone number, so "13812345678" shows as
	 * "138****5678". A shorter value is shown as it is.
	 */
	public static String maskPhone(String phone) {
		return phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7, 11) : phone;
	}

	public static boolean isAllNum(String str) {
		return str.matches("[0-9]+");
	}

	public static boolean isAllChar(String str) {
		return str.matches("[a-zA-Z]+");
	}

	/**
	 * Length in display units: a Chinese character counts 2, any other character 1.
	 */
	public static int getCharacterNum(String str) {
		int num = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			num += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return num;
	}

	/**
	 * Keeps a money field to at most two decimals; a leading "." becomes "0." and a leading "0"
	 * can only be followed by ".".
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				int point = text.indexOf('.');
				if (point >= 0 && text.length() - point - 1 > 2) {
					text = text.substring(0, point + 3);
				} else if (text.startsWith(".")) {
					text = "0" + text;
				} else if (text.startsWith("0") && text.length() > 1 && text.charAt(1) != '.') {
					text = text.substring(1);
				} else {
					return;
				}
				editText.setText(text);
				editText.setSelection(text.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
