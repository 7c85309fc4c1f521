/*
 * A TextView that takes its id from the editor's counter and wraps its text, so it can be placed
 * and handled like the other canvas objects.
 */
package com.privilor.draw;

import android.widget.FrameLayout;
import android.widget.TextView;

// A text on the editor's canvas, at its natural size.
public class EdTextView extends TextView implements ObjetoEditorAcciones {

	public EdTextView(Editor editor) {
		super(editor);
		setId(editor.getNextId());
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
