/*
 * Each test starts a fresh editor and adds objects through addStickerLienzo, addTextoLienzo, or by
 * answering camera and gallery requests with receiveResult. It then drives selection, dragging and
 * pinching with Pruebas.dedo and dosDedos. MediaReal is installed as a shadow, so getBitmap
 * decodes the JPEGs the tests write. Tests that reach MediaStore first register Pruebas.Medios as
 * its provider. Sizes are read only after the main looper idles, because layout runs there.
 */
package com.privilor.draw;

import static com.privilor.draw.Pruebas.abrirEditor;
import static com.privilor.draw.Pruebas.carpeta;
import static com.privilor.draw.Pruebas.dedo;
import static com.privilor.draw.Pruebas.dosDedos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Jobs 10 to 14 and 18: photos, stickers and texts on the canvas, selected, moved, scaled,
// rotated, deleted and cleared through the editor's buttons and touches. The tests play the
// camera and the gallery.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pruebas.MediaReal.class)
public class ObjetosTest {

	private final Editor editor = abrirEditor();

	// A 60x80 JPEG, as a camera or a gallery would leave it.
	private static void foto(String ruta) throws IOException {
		try (FileOutputStream salida = new FileOutputStream(ruta)) {
			// The bitmap is never drawn on, so only its 60x80 size matters.
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
		}
	}

	private View objeto(int i) {
		// Objects are indexed in the order they were added to editor.objetos.
		return (View) editor.objetos.get(i);
	}

	@Test
	public void laFotoDeLaCamaraSeAjustaAlAnchoDeLaPantalla() throws IOException {
		Robolectric.setupContentProvider(Pruebas.Medios.class, MediaStore.AUTHORITY);
		editor.findViewById(R.id.boton_cam).performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, peticion.intent.getAction());
		// The camera is told where to write through EXTRA_OUTPUT. The test writes the photo there
		// itself, then reports success with no data.
		String ruta = peticion.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath();
		assertEquals(carpeta(editor), new File(ruta).getParentFile());
		foto(ruta);
		shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_OK, null);

		File[] redimensionadas = carpeta(editor).listFiles((carpeta, nombre) -> nombre.endsWith("_redim.jpg"));
		assertEquals(1, redimensionadas.length);
		Bitmap redimensionada = BitmapFactory.decodeFile(redimensionadas[0].getPath());
		// A camera photo is scaled to the 320 px canvas width, keeping its ratio: 80 * 320 / 60 =
		// 426.67, stored as 426. The copy is saved beside the original with a _redim.jpg suffix.
		assertEquals(320, redimensionada.getWidth());
		assertEquals(426, redimensionada.getHeight());
		assertEquals(1, editor.objetos.size());
		assertSame(editor.contenedor, objeto(0).getParent());
		// Width stays 0 until layout runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, objeto(0).getWidth());
	}

	@Test
	public void laFotoDeLaCamaraLlegaTrasMorirElProceso() throws IOException {
		Robolectric.setupContentProvider(Pruebas.Medios.class, MediaStore.AUTHORITY);
		ActivityController<Editor> antes = Robolectric.buildActivity(Editor.class).setup();
		antes.get().findViewById(R.id.boton_cam).performClick();
		ShadowActivity.IntentForResult peticion = shadowOf(antes.get()).getNextStartedActivityForResult();
		foto(peticion.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		Bundle estado = new Bundle();
		// The activity goes through the lifecycle of a stopped and destroyed screen, and its saved
		// state is kept in estado.
		antes.pause().saveInstanceState(estado).stop().destroy();
		// a new process starts with the statics empty
		Editor.fullFilename = null;

		Editor despues = Robolectric.buildActivity(Editor.class).setup(estado).get();
		// fullFilename is cleared and the result carries no data, yet the editor rebuilt from
		// estado must still place the photo.
		shadowOf(despues).receiveResult(peticion.intent, Activity.RESULT_OK, null);
		assertEquals(1, despues.objetos.size());
	}

	@Test
	public void laGaleriaPoneFotosDeUrisFileYContent() throws IOException {
		Robolectric.setupContentProvider(Pruebas.Medios.class, MediaStore.AUTHORITY);
		File fichero = new File(RuntimeEnvironment.getApplication().getCacheDir(), "galeria.jpg");
		foto(fichero.getPath());
		// The same file is offered once as a file: Uri and once as a content: Uri whose path is
		// the file's path, which Medios resolves through its _data column.
		Uri[] uris = {Uri.fromFile(fichero), Uri.parse("content://" + MediaStore.AUTHORITY + fichero.getPath())};
		for (Uri uri : uris) {
			editor.findViewById(R.id.boton_gal).performClick();
			ShadowActivity.IntentForResult peticion = shadowOf(editor).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, peticion.intent.getAction());
			assertEquals("image/*", peticion.intent.getType());
			shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_OK, new Intent().setData(uri));
		}
		// Gallery photos keep their natural 60x80 size, unlike camera photos.
		assertEquals(2, editor.objetos.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, objeto(0).getWidth());
		assertEquals(80, objeto(1).getHeight());
	}

	@Test
	public void sinGaleriaPideUnGestorDeArchivos() {
		// checkActivities makes Robolectric fail startActivity when nothing resolves the intent,
		// so the gallery request finds no app and the editor shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		editor.findViewById(R.id.boton_gal).performClick();
		assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seleccionarMoverEscalarYGirar() {
		editor.addStickerLienzo(R.drawable.home);
		editor.findViewById(R.id.botonSeleccionar).performClick();
		// A tap at (30, 20) falls on the sticker at the origin, selects it and puts the selection
		// frame in the container.
		dedo(editor.contenedor, 30, 20, 30, 20);
		View sticker = objeto(0);
		assertSame(sticker, editor.objetoSeleccionado);
		assertSame(editor.contenedor, editor.cuadroSeleccion.getParent());

		// Dragging from (30, 20) to (80, 120) moves the sticker by the finger's offset, 50 and
		// 100, from 0, 0.
		dedo(editor.contenedor, 30, 20, 80, 120, 80, 120);
		assertEquals(50, sticker.getX(), 0);
		assertEquals(100, sticker.getY(), 0);

		// fingers 40 px apart across, then 72 px apart at 33.7 degrees
		dosDedos(editor.contenedor, new float[] {60, 120, 100, 120}, new float[] {50, 100, 110, 140});
		// The size grows by the ratio of the finger distances, 72.1 / 40 ≈ 1.8. The angle is
		// atan2(40, 60) ≈ 33.7 degrees, the slope between the fingers at the end.
		assertEquals(96, sticker.getWidth());
		assertEquals(60, sticker.getHeight());
		assertEquals(33.7, sticker.getRotation(), 0.1);
		// The frame follows the object: the same rotation, the same x within a pixel, and the same
		// width.
		assertEquals(sticker.getRotation(), editor.cuadroSeleccion.getRotation(), 0);
		assertEquals(sticker.getX(), editor.cuadroSeleccion.getX(), 1);
		assertEquals(96, editor.cuadroSeleccion.getWidth());
	}

	@Test
	public void laMarcaDelMarcoBorraElObjeto() {
		editor.addStickerLienzo(R.drawable.home);
		View sticker = objeto(0);
		editor.findViewById(R.id.botonSeleccionar).performClick();
		dedo(editor.contenedor, 30, 20, 30, 20);
		// elsewhere on the frame a tap goes on to the canvas
		dedo(editor.contenedor, 30, 20, 30, 20);
		assertEquals(1, editor.objetos.size());

		// (60, 4) lies in the delete mark at the frame's top right. That tap deletes the object
		// and removes both it and the frame from the container.
		dedo(editor.contenedor, 60, 4, 60, 4);
		assertTrue(editor.objetos.isEmpty());
		assertNull(sticker.getParent());
		assertNull(editor.cuadroSeleccion.getParent());
	}

	@Test
	public void trasVaciarSeSeleccionanLosNuevosYNoLosBorrados() {
		editor.addStickerLienzo(R.drawable.home);
		objeto(0).setX(100);
		objeto(0).setY(200);
		editor.findViewById(R.id.botonSeleccionar).performClick();
		// Emptying with the bin removes every object, the selected one included.
		editor.findViewById(R.id.papelera).performClick();
		assertTrue(editor.objetos.isEmpty());
		// the canvas starts over with one pencil layer that draws at once
		dedo(editor.contenedor, 100, 300, 200, 300);
		assertEquals(1, editor.drawViewsList.size());
		assertEquals(EditorTest.AZUL, Editor.getBitmapFromView(editor.contenedor).getPixel(150, 300));

		editor.addStickerLienzo(R.drawable.home);
		// A tap at (130, 220), where the removed sticker stood, selects nothing. A tap on the new
		// sticker at the origin selects it, and a drag then moves it.
		dedo(editor.contenedor, 130, 220, 130, 220);
		assertNull(editor.objetoSeleccionado);
		dedo(editor.contenedor, 30, 20, 30, 20);
		assertSame(objeto(0), editor.objetoSeleccionado);
		dedo(editor.contenedor, 30, 20, 80, 120, 80, 120);
		assertEquals(50, objeto(0).getX(), 0);
	}

	@Test
	public void pegatinasYTextosTienenSuPropioId() {
		editor.addStickerLienzo(R.drawable.home);
		EdTextView texto = new EdTextView(editor);
		texto.setText("Hola");
		editor.addTextoLienzo(texto);
		EdImageView sticker = (EdImageView) editor.objetos.get(0);
		// Each object draws a distinct id from the editor, and the container's findViewById finds
		// the text by that id.
		assertNotEquals(sticker.getIdentificador(), texto.getIdentificador());
		assertSame(texto, editor.contenedor.findViewById(texto.getIdentificador()));

		texto.setX(100);
		texto.setY(200);
		editor.findViewById(R.id.botonSeleccionar).performClick();
		dedo(editor.contenedor, 105, 208, 105, 208);
		assertSame(texto, editor.objetoSeleccionado);
		float tamanyo = texto.getTextSize();
		// fingers 20 px apart, then 40: the text doubles
		dosDedos(editor.contenedor, new float[] {105, 208, 125, 208}, new float[] {95, 208, 135, 208});
		// Pinching a text scales its text size rather than its view, by 40 / 20 = 2, within 1 px.
		assertEquals(tamanyo * 2, texto.getTextSize(), 1);

		// Deleting removes only the selected text; the sticker stays in the container.
		editor.borrarSeleccionado();
		assertEquals(1, editor.objetos.size());
		assertSame(sticker.getParent(), editor.contenedor);
		assertNull(texto.getParent());
	}
}
