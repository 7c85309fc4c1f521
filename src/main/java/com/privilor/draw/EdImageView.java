/*
 * An ImageView that takes a fresh id from the editor, wraps its content, and can swap its picture
 * for a coarse copy and back again. setLow and setOriginal work as a pair: original holds the full
 * drawable between the two calls.
 */
package com.privilor.draw;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

// A photo or a sticker on the editor's canvas, at its natural size.
public class EdImageView extends ImageView implements ObjetoEditorAcciones {

	// the full picture while a reduced copy is shown
	private Drawable original;

	public EdImageView(Editor editor) {
		super(editor);
		setId(editor.getNextId());
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	// Shows a copy at a quarter of the resolution, at the same size, while drawing and moving.
	public void setLow() {
		// Only bitmap drawables are reduced, and only once. A second setLow while original is held
		// does nothing, so the full picture is never overwritten.
		if (original == null && getDrawable() instanceof BitmapDrawable) {
			original = getDrawable();
			Bitmap bmp = ((BitmapDrawable) original).getBitmap();
			// Example: a 60x80 bitmap becomes 15x20, then is scaled back to 60x80 without
			// filtering, so the view keeps its size but looks blocky. Math.max stops a side under
			// 4 px from becoming 0.
			Bitmap reducida = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 4), Math.max(1, bmp.getHeight() / 4), true);
			setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(reducida, bmp.getWidth(), bmp.getHeight(), false)));
		}
	}

	public void setOriginal() {
		if (original != null) {
			setImageDrawable(original);
			// Clearing original lets a later setLow reduce the picture again.
			original = null;
		}
	}
}
