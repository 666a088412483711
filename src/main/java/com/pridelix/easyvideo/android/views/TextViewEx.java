/*
 * setContentText sets the justification mode on API 26 and later, then sets the text; the mode
 * stays on the view and also applies to text set later.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for long descriptions whose lines can be justified.
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Justification needs API 26; older systems show the text ragged.
	 */
	public void setContentText(String text, boolean justify) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
		}
		setText(text);
	}

}
