/*
 * Follows the app from Splash into the Editor, then checks the window, the first layer and stroke,
 * the menu toggle, saving, sharing and leaving. Results are read from Robolectric's shadows:
 * started intents, toasts and the paths passed to the media scanner. Saved files are decoded back
 * to check their colours.
 */
package com.privilor.draw;

import static com.privilor.draw.Pruebas.abrirEditor;
import static com.privilor.draw.Pruebas.carpeta;
import static com.privilor.draw.Pruebas.dedo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Jobs 1, 2, 15, 16 and 17: start, menu, save, share, home and back.
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * The editor's default drawing colour, the same value that getColor reports.
	 */
	static final int AZUL = Color.parseColor("#00a4f9");

	@Test
	public void splashAbreElEditorQueDibujaAlMomento() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Splash's only visible effect is the intent it starts, and that intent is then used to
		// build the Editor.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(Editor.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		assertTrue(editor.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1, editor.drawViewsList.size());
		assertTrue(editor.findViewById(R.id.home).isShown());
		// the stroke is 0.5 of a tenth of the 320 px canvas: 16 px
		dedo(editor.contenedor, 50, 100, 150, 100, 250, 100);
		Bitmap lienzo = Editor.getBitmapFromView(editor.contenedor);
		assertEquals(320, lienzo.getWidth());
		assertEquals(AZUL, lienzo.getPixel(150, 100));
		// y 106 is 6 px from the centre line, inside the 8 px half width; y 110 is 10 px away,
		// outside it.
		assertEquals(AZUL, lienzo.getPixel(150, 106));
		assertEquals(Color.WHITE, lienzo.getPixel(150, 110));
	}

	@Test
	public void elBotonDelMenuAbreYCierraLosMenus() {
		Editor editor = abrirEditor();
		ImageView desplegar = editor.findViewById(R.id.editor_desplegar);
		desplegar.performClick();
		assertEquals(View.VISIBLE, editor.submenu.getVisibility());
		// The toggle's icon swaps between the fold and open drawables, checked by the resource id
		// each drawable was created from.
		assertEquals(R.drawable.editor_plegar_submenu, shadowOf(desplegar.getDrawable()).getCreatedFromResId());

		editor.findViewById(R.id.boton_colores).performClick();
		assertTrue(editor.findViewById(R.id.color17).isShown());
		// Closing the menu must also hide any open submenu, here the colour palette.
		desplegar.performClick();
		assertEquals(View.GONE, editor.submenu.getVisibility());
		assertEquals(View.GONE, editor.subsubmenu.getVisibility());
		assertEquals(View.GONE, editor.submenu_colores.getVisibility());
		assertEquals(R.drawable.editor_desplegar_submenu, shadowOf(desplegar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void guardarEscribeElLienzoComoJpeg() {
		Editor editor = abrirEditor();
		dedo(editor.contenedor, 50, 100, 250, 100);
		editor.findViewById(R.id.botonGuardar).performClick();

		assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
		String ruta = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		File guardada = new File(ruta);
		assertEquals(carpeta(editor), guardada.getParentFile());
		assertTrue(guardada.getName().matches("saved_\\d+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(ruta);
		// JPEG shifts colours slightly. The corner pixel's packed int is compared with white
		// within 0x0a0a0a, and AZUL's red and blue channels within 10 levels each.
		assertEquals(Color.WHITE, jpeg.getPixel(10, 10), 0x0a0a0a);
		assertEquals(Color.blue(AZUL), Color.blue(jpeg.getPixel(150, 100)), 10);
		assertEquals(Color.red(AZUL), Color.red(jpeg.getPixel(150, 100)), 10);
	}

	@Test
	public void guardarSinCarpetaAvisaDelError() {
		Editor editor = abrirEditor();
		// File.delete removes only an empty directory, so this also checks the folder is empty.
		// Without the folder, saving fails and nothing reaches the media scanner.
		assertTrue(carpeta(editor).delete());
		editor.findViewById(R.id.botonGuardar).performClick();
		assertEquals("Error saving picutre", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void compartirEnviaLaImagenGuardada() {
		Editor editor = abrirEditor();
		// Sharing saves first. The streamed Uri is a file: Uri whose path is the one the media
		// scanner received, and that file exists.
		editor.findViewById(R.id.botonCompartir).performClick();

		Intent selector = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("image/jpg", enviar.getType());
		Uri imagen = enviar.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", imagen.getScheme());
		assertEquals(ShadowMediaScannerConnection.getSavedPaths().iterator().next(), imagen.getPath());
		assertTrue(new File(imagen.getPath()).isFile());
	}

	@Test
	public void inicioYAtrasVuelvenASplash() {
		Editor editor = abrirEditor();
		editor.findViewById(R.id.home).performClick();
		assertEquals(Splash.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());

		Editor otro = abrirEditor();
		assertFalse(otro.isFinishing());
		// Back is sent as a down and up pair, as a device sends it. The editor then starts Splash
		// and finishes, just like the home button.
		otro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		otro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Splash.class.getName(), shadowOf(otro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(otro.isFinishing());
	}
}
