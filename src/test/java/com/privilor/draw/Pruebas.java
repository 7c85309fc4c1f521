/*
 * Shared static helpers for the tests and Lanzador. Gestures are built as MotionEvents in the
 * target view's own coordinates and dispatched with the main looper idled before and after, so
 * layout and posted work settle as they would on a device. The nested provider and shadow supply
 * the MediaStore behaviour that the object tests rely on.
 */
package com.privilor.draw;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

// What the tests and the start class share: the app's start, fingers on a view, and the parts of
// the camera, the gallery and the MediaStore that Robolectric does not play.
final class Pruebas {

	private Pruebas() {
	}

	// Starts Splash as the launcher does and follows it to the Editor that it opens.
	static Editor abrirEditor() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(Editor.class, intent).setup().get();
	}

	static File carpeta(Editor editor) {
		// The app's folder is named by the slug string resource under external storage; the tests
		// read and delete files there.
		return new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.slug));
	}

	// One finger: DOWN at the first point, MOVE at the middle ones, UP at the last.
	static void dedo(View v, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// Points are read in pairs: the first is DOWN, the last is UP, and any between are
			// MOVE. With a single pair, i == 0 wins, so only a DOWN is sent. dedo(v, 30, 20, 30,
			// 20) sends a DOWN and an UP at one point.
			int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			enviar(v, accion, xy[i], xy[i + 1]);
		}
	}

	// Two fingers put down at desde (x0, y0, x1, y1), moved to hasta and lifted.
	static void dosDedos(View v, float[] desde, float[] hasta) {
		// Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
		// refer to the second finger.
		int segundo = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		enviar(v, MotionEvent.ACTION_DOWN, desde[0], desde[1]);
		enviar(v, MotionEvent.ACTION_POINTER_DOWN | segundo, desde);
		// The first MOVE repeats the starting points, so the gesture's starting distance and angle
		// are taken from desde before the jump to hasta.
		enviar(v, MotionEvent.ACTION_MOVE, desde);
		enviar(v, MotionEvent.ACTION_MOVE, hasta);
		enviar(v, MotionEvent.ACTION_POINTER_UP | segundo, hasta);
		enviar(v, MotionEvent.ACTION_UP, hasta[0], hasta[1]);
	}

	private static void enviar(View v, int accion, float... xy) {
		// With an odd-length array the last value is dropped.
		int dedos = xy.length / 2;
		MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[dedos];
		MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[dedos];
		for (int i = 0; i < dedos; i++) {
			propiedades[i] = new MotionEvent.PointerProperties();
			// Pointer ids are 0 and 1 in array order, so each finger keeps its id across events.
			propiedades[i].id = i;
			propiedades[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coordenadas[i] = new MotionEvent.PointerCoords();
			coordenadas[i].x = xy[2 * i];
			coordenadas[i].y = xy[2 * i + 1];
		}
		// Both times are 0, meta and button state are 0, x and y precision are 1, and device, edge
		// flags, source and flags are 0.
		MotionEvent evento = MotionEvent.obtain(0, 0, accion, dedos, propiedades, coordenadas, 0, 0, 1, 1, 0, 0, 0, 0);
		// the layout passes that a device runs between touches
		shadowOf(Looper.getMainLooper()).idle();
		v.dispatchTouchEvent(evento);
		evento.recycle();
		// Idling again runs what the touch posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The MediaStore provider that Robolectric lacks: a file's content: Uri holds its path, and
	// the _data column answers it.
	static class Medios extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle respuesta = new Bundle();
			// The answer is a content: Uri built from the authority plus arg, taken as a file
			// path; query below turns it back into that path.
			respuesta.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + arg));
			return respuesta;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {uri.getPath()});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	// MediaStore.Images.Media.getBitmap reading the real file, instead of Robolectric's blank picture.
	@Implements(MediaStore.Images.Media.class)
	public static class MediaReal {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
			// @Direct runs the framework's own getBitmap instead of this shadow, so the picture is
			// decoded from the stream the resolver opens.
			return reflector(MediaReflector.class).getBitmap(cr, url);
		}
	}

	/**
	 * The reflector through which MediaReal reaches the unshadowed static method.
	 */
	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector {
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url);
	}
}
