/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here): an empty View
 * that activity_main can hold. It measures as a banner with no ad: the width offered, no height.
 * loadAd, pause and resume show nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	public void loadAd(AdRequest request)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
