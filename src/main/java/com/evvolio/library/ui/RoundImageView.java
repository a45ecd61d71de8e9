package com.evvolio.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image shown in a circle, as for profile photos.
 */
public class RoundImageView extends NetworkImageView {
	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An image set by resource stays shown while no URL is set, as Volley's layout pass shows the default image. */
	@Override
	public void setImageResource(int resId) {
		setDefaultImageResId(resId);
		super.setImageResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
