/*
 * Draws a dashed border inset by one pixel and a red square crossed in white at the top right,
 * sized by lado(). It takes the selected object's angle at construction. Touches outside the
 * square return false, so they reach the views underneath.
 */
package com.privilor.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// The dashed frame over the selected object, turned with it, with a delete mark in its top right corner.
public class SeleccionView extends View {

	private final Editor editor;
	private final Paint marco = new Paint();
	private final Paint marca = new Paint();

	public SeleccionView(Context context, double angulo, Editor editor) {
		super(context);
		this.editor = editor;
		setRotation((float) angulo);
		marco.setStyle(Paint.Style.STROKE);
		marco.setStrokeWidth(2);
		marco.setColor(Color.DKGRAY);
		marco.setPathEffect(new DashPathEffect(new float[] {8, 6}, 0));
		marca.setStrokeWidth(3);
	}

	// side of the delete mark
	private float lado() {
		// The mark is 30 px, or half the shorter side when that side is under 60 px. Example: a
		// 40x80 view gets a 20 px mark.
		return Math.min(30, Math.min(getWidth(), getHeight()) / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float lado = lado();
		float x = getWidth() - lado;
		// Insetting by 1 px keeps the 2 px stroke inside the view instead of half-clipped at the
		// edges.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, marco);
		// marca is shared by the fill and the cross, so its colour is set before each use.
		marca.setColor(Color.RED);
		canvas.drawRect(x, 0, getWidth(), lado, marca);
		marca.setColor(Color.WHITE);
		canvas.drawLine(x, 0, getWidth(), lado, marca);
		canvas.drawLine(x, lado, getWidth(), 0, marca);
	}

	// A tap on the delete mark deletes the selected object; any other touch goes on to the views below.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The whole gesture over the mark is consumed, but the object is deleted only on
		// ACTION_UP.
		if (event.getX() < getWidth() - lado() || event.getY() > lado()) return false;
		if (event.getAction() == MotionEvent.ACTION_UP) editor.borrarSeleccionado();
		return true;
	}
}
