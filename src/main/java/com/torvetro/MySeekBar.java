/*
 * A SeekBar that also draws a half-transparent grey band marking the loop section, between two
 * points given as percentages of its width. setStartPoint and setEndPoint accept only 0..100,
 * returning 0 on success and 1 otherwise. Callers invalidate afterwards so the band is redrawn.
 * initialize resets the band to the full width.
 */
package com.torvetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

	//start point and end point.
	private int mStart = 0;
	private int mEnd = 100;
	
	public MySeekBar(Context context) {
		super(context);
		
	}
	
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public void initialize(){
    	mStart = 0;
    	mEnd = 100;
    	
    	this.setProgress(0);
    }
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();

		// The band covers the middle third of the height; with width 400, start 25 and end 75, it
		// spans x = 100 to 300.
		Rect rt = new Rect(mStart*width/100, height/3, 
				           mEnd*width/100, height * 2/ 3);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Drawn after the default bar, with alpha 128, so the bar stays visible underneath.
		paint.setARGB(128, 192, 192, 192);
		canvas.drawRect(rt, paint);
	}
	
	int setStartPoint(int istart){
		
		if(istart>=0 && istart<=100){
			
			this.mStart = istart;
			
			return 0;
		}
		return 1;
	}
	
	int setEndPoint(int iend){
		
		if(iend>=0 && iend<=100){
			
			this.mEnd = iend;
			
			return 0;
		}
		return 1;
    } 
}
