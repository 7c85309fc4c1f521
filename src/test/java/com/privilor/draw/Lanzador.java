/*
 * Uses the same start path as the tests and renders the whole window, decor view included, so the
 * picture shows the menus as well as the canvas. The path is relative to the working directory, so
 * the target folder must exist when the test runs.
 */
package com.privilor.draw;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

// Starts the app here as Android's launcher would (Splash, then the Editor that it opens) and
// writes a picture of the editor's window to target/editor.png. Its name keeps it out of
// `mvn test`; run it with `mvn -B test -Dtest=Lanzador`.
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

	@Test
	public void arrancar() throws IOException {
		Bitmap imagen = Editor.getBitmapFromView(Pruebas.abrirEditor().getWindow().getDecorView());
		try (FileOutputStream salida = new FileOutputStream("target/editor.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
