/*
 * Manages one collectible point on the field: a bitmap drawn at random coordinates, optionally
 * animated as a two-frame sprite. A java.util.Timer task toggles it between shown (START) and
 * hidden (SLEEP). Each time it reappears, new_coordinates keeps drawing positions until one is far
 * enough from the player Sprite and, while the GameView is in slow mode, clear of every enemy. In
 * slow mode the toggle task and dw_start_stop leave the visibility flag alone, so the point stays
 * as start_sloweMode set it. stopTimer drops the timer and task so that startTimer can build fresh
 * ones.
 */
package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Points {
	
	// Point states
			public static final int START = 0x01;
			public static final int SLEEP = 0x03;
			public static final int STOP = 0x00;
			public static final int STEP_SIZE = 250;
	
	private Bitmap bmp;
	public int x;
	public int y;
	public int myWidth;
	public int myHeight;
	private int Max_Limit;
	private int Min_Limit;
	/**
	 * Period in milliseconds of the repeating toggle task.
	 */
	private int t_long;
	private GameView gameView;
	private Random rnd = new Random();
	
	private boolean start;
	public int time;
	
	private int currentFrame;
	private Rect src;
	private Rect dst;
	private DisplayMetrics dm;
	private Boolean spr_mode; // two-frame sprite or a single picture
	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Initial delay of the toggle task, drawn from the range [Min_Limit, Max_Limit).
	 */
	private int timerTime = 0;
	private int Status;
		
	private Sprite sprite;
	
	
	private Boolean slow_mode;
	
	long timeInMilliseconds = 0L;

	
	
	public Points(GameView gameview,DisplayMetrics dm, Bitmap bmp,int Max_Limit, int Min_Limit, Sprite sprite, Boolean spr_mode, int ltimer){
		
		this.dm = dm;
		this.gameView = gameview;
		this.bmp = bmp; 
		this.spr_mode = spr_mode;
		slow_mode = false;
		
		if(spr_mode){
			
			// In sprite mode the bitmap holds two frames side by side, so one frame is half its
			// width.
			this.myWidth = bmp.getWidth()/2;
		}
		else{
			this.myWidth = bmp.getWidth();
		}
		this.myHeight = bmp.getHeight();
		
		time = 0;
		currentFrame = 0;
		
		start = false;
		Status = STOP;
		
		// The first position skips the collision checks. It needs a screen larger than 80 px each
		// way, or nextInt throws.
		x = rnd.nextInt(dm.widthPixels - 80);
		y = rnd.nextInt(dm.heightPixels - 80);
		
		this.Max_Limit = Max_Limit;
		this.Min_Limit = Min_Limit;
		
		t_long = ltimer;
		timerTime = get_Newtime();
				
		this.sprite = sprite;
		
	}
	
	/**
	 * time runs 0..9 with frame 1, then jumps to -10 and counts up through -1 with frame 0, so
	 * each frame stays about ten draws.
	 */
	public void update() {

		if(spr_mode){
			time++;
			if(time >= 10 ){
			
				time = -10;
				currentFrame = 0;
			}
			else{
				if(time >= 0){
					currentFrame = 1;
				}
			}
		}

	}
	
	public void MyOnDraw(Canvas c) {

			if (start) {
				update();
				
				// srcX selects the frame column: 0 for frame 0, myWidth for frame 1.
				int srcX = myWidth * currentFrame;
				src = new Rect(srcX, 0, srcX + myWidth, myHeight);
				dst = new Rect(x, y, x + myWidth, y + myHeight);
				
				c.drawBitmap(bmp, src, dst, null);
			} // if(start)
	} // MyOnDraw

	public void dw_start_stop(Boolean mw){
		
		// In slow mode visibility is fixed by start_sloweMode, but the coordinates are still
		// refreshed.
		if(!slow_mode)
		{
			start = mw;
		}
		new_coordinates();
	}
	
	// Picks random coordinates away from the sprite (and from enemies in slow mode)
	public void new_coordinates(){

		// Draws again until neither check reports a collision. nextInt also requires the screen to
		// be wider and taller than the bitmap frame.
		do{
			x = rnd.nextInt(dm.widthPixels - myWidth);
			y = rnd.nextInt(dm.heightPixels - myHeight);
		}while(pointCoolision(x,y) || (gameView.slow_mode && pointCoolision_Enemy(x, y)));
	}
	
	
	/**
	 * This is the source rectangle from the last draw, and it is null until the point has been
	 * drawn once while started.
	 */
	public Rect get_rect(){
	    return src;
		
	}
	
	public int get_Newtime(){
		
		Random rnd = new Random();
		// The result lies in [Min_Limit, Max_Limit), e.g. min 2000 and max 5000 give 2000..4999.
		// Max_Limit must exceed Min_Limit, or nextInt throws.
		return rnd.nextInt(Max_Limit - Min_Limit) + Min_Limit;
		
	}
	
	public void set_timeLimit(int max, int min){
		Max_Limit = max;
		Min_Limit = min;
		// The new limits are read by get_Newtime on the next toggle.
		new_coordinates();
	}
	
	public void start_sloweMode(Boolean slowe){
		
		slow_mode = slowe;
		start = true;
		Status = START;		
	}
	
	public int get_status(){
		return Status;
	}
	
	public void set_status(boolean st){
		start = st;
	}
	
	public void startTimer() {

		if(start){
			// Status becomes START only if the point is already visible; otherwise it keeps its
			// earlier value.
			Status = START;
		}
        if(mTimer == null) {
            mTimer = new Timer();
        }
        if(mTimerTask == null) {
            // A TimerTask can be scheduled only once, so calling startTimer again without
            // stopTimer in between would make Timer reject the reused task.
            mTimerTask = new TimerTask() {    	
            	
                @Override
                public void run() {
                	// Toggles the point between shown and hidden, unless in slow mode
                	if(!slow_mode){
	                	if(start){
	                		start = false;
	                		Status = SLEEP;
	                		// A new timerTime is drawn on each toggle, but the running schedule
	                		// keeps period t_long. The value matters only to a later startTimer.
	                		timerTime = get_Newtime();
	                	}
	                	else{
	                		start = true;
	                		Status = START;
	                        new_coordinates();
	                		timerTime = get_Newtime();
	                	}	
                	}
                	
             }};
        }
        if(mTimer != null && mTimerTask != null){
            // The first toggle comes after timerTime ms, then one every t_long ms.
            mTimer.schedule(mTimerTask, timerTime, t_long );
        }
    }
	
    public void stopTimer() {
    	Status = STOP;
        if(mTimer != null) {
            // A cancelled Timer cannot schedule again, hence it is nulled for startTimer to
            // recreate.
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
	
	// Checks whether the point is too close to the sprite
	private boolean pointCoolision(int x,  int y)
	{
		// When the sprite and the candidate both lie at negative x and y, no collision is
		// reported.
		if((sprite.x < 0 && x < 0) && (sprite.y < 0 && y < 0))
		{
			return false;
		}
		// The spot is free when the horizontal or vertical gap exceeds 1.5 times the summed widths
		// or heights. For example, sprite width 100 and point width 40 give a 210 px threshold.
		if((Math.abs(sprite.x-x) > (3*sprite.myWidth+3*myWidth) / 2f) || (Math.abs(sprite.y-y) > (3*sprite.myHeight+3*myHeight) / 2f)){
			return false;
		} 
		
		return true;
	}
	
	// Checks whether the point overlaps any enemy
	private boolean pointCoolision_Enemy(int x,  int y)
	{
		boolean collision = false;
		Iterator<Enemy> i = gameView.enemy.iterator();
		while (i.hasNext()) {
				Enemy enemies = i.next();
				// Compares centres: the squared centre distance against the product of the
				// half-width sum and the half-height sum.
				int xDif = (enemies.x + enemies.myWidth / 2) - ((myWidth / 2) + x);
		        int yDif = (enemies.y + enemies.myHeight / 2) - ((myHeight / 2) + y);
		        int distanceSquared = xDif * xDif + yDif * yDif;
		        if ( distanceSquared < (myWidth / 2 + enemies.myWidth / 2) * (myHeight / 2 + enemies.myHeight / 2) ){
		        	collision = true;
		        } else {
		            collision = false;
		        }
		        if(collision){
		        	return true;
		        }
		}
		
		return false;
	}
} // Class
