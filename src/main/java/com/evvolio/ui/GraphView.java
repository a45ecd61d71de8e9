/*
 * Draws a circular progress graph: an outer disc, then a wedge sweeping clockwise from the top by
 * progress times 360 degrees, then a smaller centre disc over the wedge's middle so it reads as a
 * ring. Calling set stores a new fraction and invalidates, so the next onDraw repaints with it.
 */
package com.evvolio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvolio.R;

public class GraphView extends View{

	float progress = 0f;
	
	
	public GraphView(Context context){
		super(context);
	}
	
	public GraphView(Context context, float prog){
		super(context);
		progress = prog;
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	
	public void set(float prog){
		progress = prog;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas){
		
		configure(canvas);
		
	}
	
	public void configure(Canvas canvas){
		// For example, progress 0.25 gives a 90-degree sweep.
		float angle = 360 * progress;
		
		Paint outRing = new Paint();
		Paint innerRing = new Paint();
		Paint center = new Paint();
		outRing.setColor(getResources().getColor(R.color.rim_graph));
		innerRing.setColor(getResources().getColor(R.color.bar_graph));
		center.setColor(getResources().getColor(R.color.inner_graph));
		outRing.setAntiAlias(true);
		innerRing.setAntiAlias(true);
		center.setAntiAlias(true);
		
		RectF bar = new RectF();
		
		int size = getResources().getDimensionPixelSize(R.dimen.graph_width);
		int rad = getResources().getDimensionPixelSize(R.dimen.graph_radius);
		int c_rad = getResources().getDimensionPixelSize(R.dimen.graph_inner_radius);
		// The arc's bounding square matches the outer disc only if graph_width is twice
		// graph_radius.
		bar.set(0, 0, size, size);
		canvas.drawCircle(rad, rad, rad, outRing);
		// progress sweep starts at the top (-90 degrees) and runs clockwise
		canvas.drawArc(bar, -90, angle, true, innerRing);
		canvas.drawCircle(rad, rad, c_rad, center);
	}
	
	
	
}
