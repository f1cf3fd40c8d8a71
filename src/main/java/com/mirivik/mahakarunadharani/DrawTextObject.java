/*
 * Draws centered, word-wrapped text onto a Canvas, with an optional outline drawn under the fill.
 * The constructors set up the paints and the fixed wrap width. setText builds the StaticLayouts
 * from those paints. drawCanvas moves the canvas down by the top offset and draws the outline
 * layout first, so the fill covers its inner half. Nothing is drawn until setText has been called.
 */
package com.mirivik.mahakarunadharani;

import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

public class DrawTextObject {
	private TextPaint Paint = new TextPaint();
	private TextPaint PaintStroke = null;
	private StaticLayout Layout = null;
	private StaticLayout LayoutStroke = null;
	private int LayoutWidth;
	private int LayoutTop;

	public DrawTextObject(int text, int textSize, int width, int top) {
		initialize(text, textSize, width, top);
	}

	/**
	 * Here text and stroke are colors passed to setColor. The stroke paint gets the same text size
	 * as the fill, so outline and fill glyphs wrap and line up identically.
	 */
	public DrawTextObject(int text, int textSize, int stroke, int strokeSize,
			int width, int top) {
		initialize(text, textSize, width, top);

		PaintStroke = new TextPaint();
		PaintStroke.setColor(stroke);
		PaintStroke.setTextSize(textSize);
		PaintStroke.setAntiAlias(true);
		PaintStroke.setStrokeWidth(strokeSize);
		PaintStroke.setStyle(Style.STROKE);
	}

	/** Shared setup for both constructors. */
	private void initialize(int text, int textSize, int width, int top) {
		LayoutWidth = width;
		LayoutTop = top;
		Paint.setColor(text);
		Paint.setTextSize(textSize);
		Paint.setAntiAlias(true);
		Paint.setStyle(Style.FILL);
	}

	public void setTopPosition(int top) {
		LayoutTop = top;
	}

	public void setText(String text) {
		// A spacing multiplier of 0.8 sets each line to 80% of the font's normal height. The width
		// is read now, so a later change to LayoutWidth would need another setText.
		Layout = new StaticLayout(text, Paint, LayoutWidth,
				Alignment.ALIGN_CENTER, 0.8f, 0, false);

		if (PaintStroke != null) {
			LayoutStroke = new StaticLayout(text, PaintStroke, LayoutWidth,
					Alignment.ALIGN_CENTER, 0.8f, 0, false);
		}
	}

	public void drawCanvas(Canvas canvas) {
		// The translation is left on the canvas, so a caller drawing more afterwards must save and
		// restore around this call.
		canvas.translate(0, LayoutTop);
		if (LayoutStroke != null)
			LayoutStroke.draw(canvas);

		if (Layout != null)
			Layout.draw(canvas);
	}
}
