/*
 * The four getters match View's own methods, so a View subclass that implements this interface
 * needs no code of its own. The defaults cast this to View, so any other implementer would get a
 * ClassCastException.
 */
package com.privilor.draw;

import android.view.View;

// An object on the editor's canvas (a photo, a sticker or a text). Every one is a View, whose
// rotation is its angle and whose id is its identifier.
public interface ObjetoEditorAcciones {

	float getX();

	float getY();

	int getWidth();

	int getHeight();

	default double getAngulo() {
		return ((View) this).getRotation();
	}

	default void rotar(double angulo) {
		((View) this).setRotation((float) angulo);
	}

	default int getIdentificador() {
		return ((View) this).getId();
	}
}
