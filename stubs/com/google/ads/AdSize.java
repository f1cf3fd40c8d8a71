// Stand-in for the ad SDK's AdSize: no ad service is rebuilt here.
package com.google.ads;

public class AdSize
{
	/**
	 * Only BANNER exists here, unlike the SDK's AdSize, which offers more sizes.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
