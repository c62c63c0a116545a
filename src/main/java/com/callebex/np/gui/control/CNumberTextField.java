/*
 * Text field that right-aligns its text and filters every insert or replace down to digits, minus
 * signs and, when scale is above 0, decimal points. The filter checks each character alone, not
 * where it sits or how often it occurs. A piece of text holding any other character is rejected
 * whole, so pasting "12a" inserts nothing.
 */
package com.callebex.np.gui.control;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * 数字输入框,只接受数字和负号;scale>0时可输入小数点
 */
public class CNumberTextField extends CFormatTextField {
	private int scale;

	public CNumberTextField(int scale) {
		this.scale = scale;
		setHorizontalAlignment(RIGHT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr)
					throws BadLocationException {
				if (isNumbertext(s))
					super.insertString(fb, offset, s, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs)
					throws BadLocationException {
				// A null replacement is a plain deletion and is always allowed.
				if (s == null || isNumbertext(s))
					super.replace(fb, offset, length, s, attrs);
			}
		});
	}

	boolean isNumbertext(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Scale 0 rejects '.', so "1.5" is refused while "-15" is accepted.
			if (!(Character.isDigit(c) || c == '-' || (c == '.' && scale > 0)))
				return false;
		}
		return true;
	}
}
