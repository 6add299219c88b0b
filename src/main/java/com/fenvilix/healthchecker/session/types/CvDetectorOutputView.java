/*
 * A SurfaceView that hands each draw pass to an attached BoofCV VideoImageProcessing, which
 * renders onto the canvas, and records recent frame rates between passes. Until setProcessing
 * supplies a processor, onDraw paints nothing from it.
 */
package com.fenvilix.healthchecker.session.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import boofcv.android.gui.VideoImageProcessing;

public class CvDetectorOutputView extends SurfaceView {

	private VideoImageProcessing processing;
	private Paint textPaint = new Paint();
	
	double[] history = new double[10];
	int historyNum = 0;

	long previous = 0;
	
	public CvDetectorOutputView(Context context) {
		super(context);
		
		textPaint.setARGB( 0xff, 200, 0, 0 );
		textPaint.setTextSize(60);

		// SurfaceView skips onDraw by default, so this flag must be cleared for the processing
		// output to be painted at all.
		setWillNotDraw(false);		
	}

	public void setProcessing( VideoImageProcessing processing ) {
		this.processing = processing;
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {
		canvas.save();

		if (processing != null)
			processing.onDraw(canvas);
		
		long thisTime = System.currentTimeMillis();
		long delta = thisTime - previous;
		previous = thisTime;

		double FPS = 1000.0 / (double)delta;

		history[historyNum++] = FPS;

		historyNum = historyNum % history.length;

		double averageFPS = 0.0;
		for( int i = 0; i < history.length; i++ ) {
			averageFPS += history[i];
		}
		averageFPS /= history.length; 

		canvas.restore();
	}
	
}
