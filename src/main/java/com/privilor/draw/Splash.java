/*
 * Starts the Editor activity and calls finish, so this activity leaves nothing of its own on the
 * back stack.
 */
package com.privilor.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Launcher activity: it opens the editor and closes itself.
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Splash.this, Editor.class));
		finish();
	}
}
