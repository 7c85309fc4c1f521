/*
 * Records finger strokes as paths, each paired with a paint built from the tool, colour and size
 * current when the finger went down, and redraws them all in order. The setters only affect
 * strokes started after them, because nuevaPintura reads those fields at ACTION_DOWN. deshacer
 * removes the last path and its paint together, so the two lists always stay the same length.
 */
package com.privilor.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// A drawing layer that fills the canvas. The finger draws on it while it is the top layer, and it
// keeps each stroke with the paint it was drawn with.
public class DrawView extends View {

	private final Editor editor;
	/**
	 * trazos and pinturas are parallel lists: index i of one belongs to index i of the other, and
	 * onDraw relies on that.
	 */
	private final ArrayList<Path> trazos = new ArrayList<Path>();
	private final ArrayList<Paint> pinturas = new ArrayList<Paint>();
	private int herramienta;
	private int color;
	private float tamPerc;

	public DrawView(Editor editor) {
		super(editor);
		this.editor = editor;
		// "-1" is the eraser: it paints the canvas's white over the layers beneath
		String inicial = editor.getColor();
		// Any other value must be a colour string that Color.parseColor accepts, such as
		// "#00a4f9"; parseColor throws on anything else.
		color = inicial.equals("-1") ? Color.WHITE : Color.parseColor(inicial);
		tamPerc = editor.getTamanyoTrazo();
	}

	// 0 pencil, 1 brush, 2 marker
	public void setHerramienta(int herramienta) {
		this.herramienta = herramienta;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTamPerc(float tamPerc) {
		this.tamPerc = tamPerc;
	}

	// Takes away the last stroke; false when there is none left.
	public boolean deshacer() {
		if (trazos.isEmpty()) return false;
		trazos.remove(trazos.size() - 1);
		pinturas.remove(pinturas.size() - 1);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Path trazo = new Path();
			trazo.moveTo(event.getX(), event.getY());
			trazos.add(trazo);
			pinturas.add(nuevaPintura());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			// MOVE and UP extend the newest path, so a DOWN must come first; with no path yet,
			// get(-1) would throw.
			trazos.get(trazos.size() - 1).lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < trazos.size(); i++) {
			canvas.drawPath(trazos.get(i), pinturas.get(i));
		}
	}

	// The width grows with the size, up to a tenth of the canvas width.
	private Paint nuevaPintura() {
		Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
		pintura.setColor(color);
		pintura.setStyle(Paint.Style.STROKE);
		pintura.setStrokeJoin(Paint.Join.ROUND);
		pintura.setStrokeCap(Paint.Cap.ROUND);
		// Example: tamPerc 0.5 on a 320 px canvas gives 0.5 * 320 / 10 = 16 px. The floor of 1
		// stops a size of 0 from giving a zero width.
		pintura.setStrokeWidth(Math.max(1, tamPerc * editor.getContenedorWidth() / 10));
		// Tool 0, the pencil, keeps the round caps set above. The brush's blur radius is a quarter
		// of the width, so a 16 px stroke gets a 4 px blur.
		if (herramienta == 1) {
			// the brush has soft edges
			pintura.setMaskFilter(new BlurMaskFilter(pintura.getStrokeWidth() / 4, BlurMaskFilter.Blur.NORMAL));
		} else if (herramienta == 2) {
			// the marker has flat, square ends
			pintura.setStrokeCap(Paint.Cap.SQUARE);
		}
		return pintura;
	}
}
