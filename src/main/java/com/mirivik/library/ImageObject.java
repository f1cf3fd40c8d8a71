/*
 * Keeps a decoded bitmap with a top-left drawing position and an optional scale, for views that
 * paint images themselves. The unscaled source stays in _original, while every size, hit test,
 * crop and draw uses _bitmap. The two are the same object until setScale followed by UpdateBitmap
 * replaces _bitmap with a scaled copy, so a scale set without UpdateBitmap changes nothing. Crops
 * made by getRectImage become separate images with no link back to this one.
 */
package com.mirivik.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

/**
 * A bitmap with a position. An image with no bitmap has size 0 and draws nothing.
 */
public class ImageObject
{
	private Bitmap _original = null;
	private Bitmap _bitmap = null;
	private float _scale = 1.0f;
	private float _x = 0, _y = 0;

	public ImageObject(View view, int resId)
	{
		_original = BitmapFactory.decodeResource(view.getResources(), resId);
		_bitmap = _original;
	}

	/**
	 * Decodes a page and scales it to the width with its proportions kept; with fill true (the
	 * cover) it fills the width and the height. A null stream gives an image with no bitmap.
	 */
	public ImageObject(View view, InputStream stream, int width, int height, boolean fill)
	{
		if(stream == null)
			return;
		Bitmap decoded = BitmapFactory.decodeStream(stream);
		if(fill)
			_original = Bitmap.createScaledBitmap(decoded, width, height, true);
		else
			_original = Bitmap.createScaledBitmap(decoded, width, Math.round(decoded.getHeight() * (float)width / decoded.getWidth()), true);
		// The decoded bitmap is freed only when scaling produced a new one, so the bitmap kept in
		// _original is never recycled here.
		if(_original != decoded)
			decoded.recycle();
		_bitmap = _original;
	}

	private ImageObject(Bitmap bitmap)
	{
		_original = bitmap;
		_bitmap = bitmap;
	}

	public void setScale(float scale)
	{
		_scale = scale;
	}

	/** Rebuilds the bitmap at the scale set. */
	public void UpdateBitmap()
	{
		if(_original == null)
			return;
		// A previous scaled copy is freed, but never the source, which _bitmap shares until the
		// first rebuild.
		if(_bitmap != _original)
			_bitmap.recycle();
		// The scale always applies to the unscaled source, so calls don't compound: a 200 by 100
		// source at scale 0.5 gives 100 by 50 however many times this runs.
		_bitmap = Bitmap.createScaledBitmap(_original, Math.round(_original.getWidth() * _scale), Math.round(_original.getHeight() * _scale), true);
	}

	public float getWidth()
	{
		return _bitmap == null ? 0 : _bitmap.getWidth();
	}

	public float getHeight()
	{
		return _bitmap == null ? 0 : _bitmap.getHeight();
	}

	public float getX()
	{
		return _x;
	}

	public float getY()
	{
		return _y;
	}

	public void setPosition(float x, float y)
	{
		_x = x;
		_y = y;
	}

	public boolean inRectArea(float x, float y)
	{
		// Edges count as inside, so a 100 pixel wide image at x 10 covers x from 10 to 110
		// inclusive.
		return x >= _x && x <= _x + getWidth() && y >= _y && y <= _y + getHeight();
	}

	/** A new image of that part of this one, or null where the part falls outside it. */
	public ImageObject getRectImage(int x, int y, int width, int height)
	{
		// The rectangle is in the bitmap's own pixels, not screen coordinates, so the position set
		// with setPosition plays no part.
		if(_bitmap == null || x < 0 || y < 0 || x + width > _bitmap.getWidth() || y + height > _bitmap.getHeight())
			return null;
		// The crop serves as both source and drawn bitmap of the new image, which starts at
		// position 0, 0 with scale 1.
		return new ImageObject(Bitmap.createBitmap(_bitmap, x, y, width, height));
	}

	public void drawCanvas(Canvas canvas)
	{
		if(_bitmap != null)
			canvas.drawBitmap(_bitmap, _x, _y, null);
	}

	/** Releases the bitmap. */
	@Override
	public void finalize()
	{
		if(_bitmap != null)
			_bitmap.recycle();
		if(_original != null)
			_original.recycle();
		_bitmap = null;
		_original = null;
	}
}
