/*
 * Video view that fills the space its layout gives it and continues playback when resumed.
 */
package com.lorberex.dtt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class DttVideoView extends VideoView {

	private static final String CLASSNAME = "DttVideoView";

	public DttVideoView(Context context) {
		super(context);
	}

	public DttVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec's size for AT_MOST and EXACTLY modes, so the video's own
		// aspect ratio plays no part in sizing.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void resume() {
		// Resume is routed to start, so playback carries on from the current position.
		super.start();
	}
}
