package com.cyrerel.shequ.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * An EditText that drops any input holding an emoji (a surrogate pair or a symbol-block character).
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
						Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
						return "";
					}
				}
				return null;
			}
		} });
	}
}
