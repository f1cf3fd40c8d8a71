// Stand-in for the ad SDK's AdView: no ad service is rebuilt here. It loads nothing and shows a
// banner of its size in one solid colour with the word AD on it.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private final AdSize size;

	/**
	 * adUnitId is ignored here, while the SDK's AdView uses it to request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		size = adSize;
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFFEF6C00);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request)
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(size.width * density), widthMeasureSpec),
				resolveSize((int)(size.height * density), heightMeasureSpec));
	}
}
