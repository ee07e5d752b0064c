/*
 * Runs a stopwatch for the game screen. A java.util.Timer task wakes every 100 ms and, while the
 * static start flag is set, recomputes the elapsed milliseconds from the uptime clock and splits
 * them into minutes, seconds and milliseconds. MyOnDraw and get_time only read those split fields.
 * dw_start_stop and pouse change the flag and the base values the task works from. The fields the
 * task writes are volatile because they are read from another thread.
 */
package com.ralrebex;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer {
	public GameView gameView;
	private volatile long startTime = 0;
	volatile long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	
	private Paint paint;
	private Paint paint_time;
	private int height_mergin;
	private int width_margine;
	public  Timer timer;

	
	/**
	 * Because start is static, every MyTimer instance shares it, and each new instance resets it
	 * to false in its constructor.
	 */
	private static volatile Boolean start;
	private volatile int mMinute = 0;
	private volatile int mSecond  = 0;
	private volatile int mMilisec  = 0;
	private volatile long pause_time;

	public MyTimer(GameView gameView){

		this.gameView = gameView;
		int size = gameView.getContext().getResources().getInteger(R.integer.min_size_point);
		height_mergin = gameView.getContext().getResources().getInteger(R.integer.heightMargin_timer);
		width_margine = gameView.getContext().getResources().getInteger(R.integer.widthMargin_timer);
		timer = new Timer();
		pause_time = SystemClock.uptimeMillis();
		startTime = SystemClock.uptimeMillis();
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
	    paint.setStyle(Paint.Style.FILL);
	    
	    Resources res = gameView.getResources();  
	    int color = res.getColor(R.color.timer_color);   
	    paint.setColor(color);
	    paint.setTextSize(size);
	    
	    paint_time = new Paint();
	    paint_time.setColor(Color.WHITE);
	    paint_time.setStyle(Paint.Style.FILL);
	    
	    color = res.getColor(R.color.timer_color_text);   
	    paint_time.setColor(color);
	    paint_time.setTextSize(2.1313618E09F);
	    paint.setAlpha(150);
	    
	    start = false;
	    // pause_time is zeroed here, overriding the value set above, so a fresh timer counts from
	    // zero on its first start.
	    pause_time = 0L;
	    
	    // Recompute the elapsed time every 100 ms while running
	    timer.schedule(new TimerTask() {
			public void run() {
		  if(start){
					// Elapsed time is now minus the last start plus the time banked by pouse. For
					// example, startTime 10000, now 12345 and pause_time 5000 give 7345, which
					// shows as 0:7:345.
					timeInMilliseconds = SystemClock.uptimeMillis() - startTime + pause_time;
					mSecond = (int) (timeInMilliseconds / 1000);
					mMinute = mSecond / 60;
					mSecond = mSecond % 60;
					mMilisec = (int) (timeInMilliseconds % 1000);

			 }
		  }
		}, 0, 100);
	    
	}
	
	protected void MyOnDraw(Canvas canvas){

		// The text sits near the top-right, with x measured back from the view's right edge by the
		// width margin and the height margin as the baseline. The fields are not zero-padded, so a
		// time shows as e.g. "1:5:30".
		canvas.drawText(String.valueOf(mMinute)+":"+String.valueOf(mSecond)+":"+String.valueOf(mMilisec), gameView.getWidth() - width_margine, height_mergin, paint);
	}
	
	public String get_time(){
		return String.valueOf(mMinute)+":"+String.valueOf(mSecond)+":"+String.valueOf(mMilisec);
	}
	public void dw_start_stop(Boolean dw){
		start = dw;
		if(start){
			// Only starting resets startTime. On stop the task skips its update, so the shown time
			// stays frozen.
			startTime = SystemClock.uptimeMillis();
		}
		
	}
	
	public void pouse(){
		// Banks the elapsed time, so the next dw_start_stop(true), which resets startTime,
		// continues from here instead of from zero.
		pause_time = timeInMilliseconds;
	}
	
	public long get_milisec()
	{
		return timeInMilliseconds;
	}
}
