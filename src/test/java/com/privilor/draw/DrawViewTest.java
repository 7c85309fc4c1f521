/*
 * Each test opens a fresh editor, acts through button clicks and synthetic touches, then renders
 * the container to a bitmap and checks single pixels. The pixels follow from the 16 px width,
 * which is an 8 px half width. A point 10 px off the centre line is outside the stroke. (207, 207)
 * lies 9.9 px from the stroke's end: outside a round cap, inside a square one.
 */
package com.privilor.draw;

import static com.privilor.draw.EditorTest.AZUL;
import static com.privilor.draw.Pruebas.abrirEditor;
import static com.privilor.draw.Pruebas.dedo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 3 to 9: the drawing tools, colour, size and undo, through the editor's buttons and strokes
// on its canvas. Strokes run from (100, 200) to (200, 200); the default size gives 16 px.
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

	private final Editor editor = abrirEditor();

	// Presses the tool's button and draws a stroke with it.
	private Bitmap trazo(int boton) {
		editor.findViewById(boton).performClick();
		// Two layers means the starting one plus the new one the tool button adds. The new layer
		// must be the container's last child, so that it is on top and receives the finger.
		assertEquals(2, editor.drawViewsList.size());
		assertSame(editor.drawViewActual, editor.contenedor.getChildAt(editor.contenedor.getChildCount() - 1));
		// The middle point makes the gesture send a MOVE as well as the UP.
		dedo(editor.contenedor, 100, 200, 150, 200, 200, 200);
		return Editor.getBitmapFromView(editor.contenedor);
	}

	@Test
	public void elLapizDibujaTrazosRedondos() {
		Bitmap lienzo = trazo(R.id.boton_lapiz);
		assertTrue(editor.submenu_tamanyo.isShown());
		assertEquals(AZUL, lienzo.getPixel(150, 200));
		assertEquals(Color.WHITE, lienzo.getPixel(150, 210));
		assertEquals(Color.WHITE, lienzo.getPixel(207, 207));
	}

	@Test
	public void elRotuladorDibujaTrazosDeExtremosCuadrados() {
		Bitmap lienzo = trazo(R.id.boton_rotu);
		assertEquals(AZUL, lienzo.getPixel(150, 200));
		assertEquals(Color.WHITE, lienzo.getPixel(150, 210));
		assertEquals(AZUL, lienzo.getPixel(207, 207));
	}

	@Test
	public void elPincelDibujaTrazosDeBordesSuaves() {
		Bitmap lienzo = trazo(R.id.boton_pincel);
		// The blur softens even the centre, so the blue channel is allowed to differ by up to 8
		// levels.
		assertEquals(Color.blue(AZUL), Color.blue(lienzo.getPixel(150, 200)), 8);
		int borde = lienzo.getPixel(150, 210);
		assertNotEquals(Color.WHITE, borde);
		// A blurred edge mixes the blue with the white beneath, so its red channel rises above
		// AZUL's red, which is 0.
		assertTrue(Color.red(borde) > Color.red(AZUL));
	}

	@Test
	public void laGomaPintaDeBlancoYLuegoVuelveElColor() {
		// A vertical blue line crosses the eraser's path at (150, 200). White there shows the
		// eraser covers earlier layers; (150, 160), further from the eraser stroke than its half
		// width, stays blue.
		dedo(editor.contenedor, 150, 150, 150, 250);
		Bitmap lienzo = trazo(R.id.boton_goma);
		assertEquals(Color.WHITE, lienzo.getPixel(150, 200));
		assertEquals(AZUL, lienzo.getPixel(150, 160));

		editor.findViewById(R.id.boton_lapiz).performClick();
		// After the eraser, the pencil brings back the colour that was chosen before it.
		assertEquals("#00a4f9", editor.getColor());
		dedo(editor.contenedor, 100, 300, 200, 300);
		assertEquals(AZUL, Editor.getBitmapFromView(editor.contenedor).getPixel(150, 300));
	}

	@Test
	public void unaMuestraColoreaLosTrazosSiguientes() {
		dedo(editor.contenedor, 100, 100, 200, 100);
		editor.findViewById(R.id.boton_colores).performClick();
		assertTrue(editor.findViewById(R.id.color16).isShown());
		// Both strokes drawn after picking color16 are red, including the one after switching to
		// the pencil, so a tool change keeps the chosen colour. The stroke drawn before stays
		// blue.
		editor.findViewById(R.id.color16).performClick();
		dedo(editor.contenedor, 100, 200, 200, 200);
		editor.findViewById(R.id.boton_lapiz).performClick();
		dedo(editor.contenedor, 100, 300, 200, 300);

		Bitmap lienzo = Editor.getBitmapFromView(editor.contenedor);
		assertEquals(AZUL, lienzo.getPixel(150, 100));
		assertEquals(Color.RED, lienzo.getPixel(150, 200));
		assertEquals(Color.RED, lienzo.getPixel(150, 300));
	}

	@Test
	public void laBarraDeGrosorCambiaElAnchoDeLosTrazosSiguientes() {
		dedo(editor.contenedor, 100, 100, 200, 100);
		editor.findViewById(R.id.boton_lapiz).performClick();
		View barra = editor.contenedorBarraGrosor;
		dedo(barra, 100, 15, 200, 15, 290, 15);
		// the knob is centred on the finger, as far as the bar's end: x 275 of 320
		assertEquals(275, editor.botonBarraGrosor.getX(), 0);
		dedo(editor.contenedor, 100, 200, 200, 200);
		editor.findViewById(R.id.boton_pincel).performClick();
		dedo(editor.contenedor, 100, 300, 200, 300);

		Bitmap lienzo = Editor.getBitmapFromView(editor.contenedor);
		// These pixels are 12 px off each line. The first stroke, drawn at 8 px half width, leaves
		// white there; the stroke after the bar moved is blue, so the new width is over 24 px. The
		// brush is checked only at its centre line.
		assertEquals(Color.WHITE, lienzo.getPixel(150, 112));
		assertEquals(AZUL, lienzo.getPixel(150, 212));
		assertEquals(Color.blue(AZUL), Color.blue(lienzo.getPixel(150, 310)), 8);
	}

	@Test
	public void deshacerQuitaTrazosYLuegoLaCapaVacia() {
		// The first layer exists from the start.
		DrawView primera = editor.drawViewActual;
		dedo(editor.contenedor, 100, 100, 200, 100);
		dedo(editor.contenedor, 100, 200, 200, 200);
		editor.findViewById(R.id.boton_lapiz).performClick();
		dedo(editor.contenedor, 100, 300, 200, 300);

		View deshacer = editor.findViewById(R.id.boton_deshacer);
		// Undo works from the top layer down. The first press removes the pencil stroke. The
		// second finds that layer empty and removes the layer, making the first layer current
		// again. The third removes that layer's stroke at y 200, and the one at y 100 stays.
		deshacer.performClick();
		assertEquals(Color.WHITE, Editor.getBitmapFromView(editor.contenedor).getPixel(150, 300));
		assertEquals(2, editor.drawViewsList.size());
		deshacer.performClick();
		assertEquals(1, editor.drawViewsList.size());
		assertSame(primera, editor.drawViewActual);
		deshacer.performClick();
		Bitmap lienzo = Editor.getBitmapFromView(editor.contenedor);
		assertEquals(AZUL, lienzo.getPixel(150, 100));
		assertEquals(Color.WHITE, lienzo.getPixel(150, 200));
	}
}
