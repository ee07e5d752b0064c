/*
 * Runs one round of a touch-controlled dodge game on a SurfaceView. A background GameThread locks
 * the holder's canvas each frame, calls onMyDraw to draw and advance the state, then tests enemy,
 * point and pickup collisions under the same holder lock. Touch events on the UI thread set the
 * sprite's target, from a finger drag or a joystick, and pause on a second pointer. dr_pouse and
 * the frame loop share that lock and the start field: 0 means waiting or paused, 1 means a touch
 * asked to start, and 2 means running. create_bmp must run before create_finger and createEnemys,
 * as they read its bitmaps, and all of these plus create_sounds must run before the first frame or
 * touch.
 */
package com.ralrebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameView extends SurfaceView implements SurfaceHolder.Callback{
	Points p = this.points_doubleMin;
	private Sprite sprite;
	
	/**
	 * Joystick centre in raw screen pixels, set on ACTION_DOWN and clamped in onMyDraw so the
	 * joystick background stays fully on screen.
	 */
	private int Joys_X;
	private int Joys_Y;
	/**
	 * Running score; black points subtract, so it can drop below zero, and fast mode doubles each
	 * gain.
	 */
	public int point_sum = 0;
	
	private GameThread mThread;
	Rect rect;
	private Bitmap bg_img;
	private Bitmap bg_img_fast;
	private Bitmap bmp_enem_1;
	private Bitmap bmp_enem_2;
	private Bitmap bmp_enem_3;
	private Bitmap bmp_enem_4;
	private Bitmap bmp_fast;
	private Shader shader;
	private Shader fast_shader;
	private Bitmap bmp_fast_bodred;
	private Bitmap bmp_jostic;
	private Bitmap bmp_jostic_bg;
	private Paint paint;
	private Paint paint3;
	private Paint paint_fast;
	private Paint paint_slow;
	private Paint paint_timeRect;
	public int alpha;
	RectF rext_opacity;
	private Bitmap btm_fast_mode;
	private MyTimer my_timer;
	private Bitmap bmp_finger;
	private Bitmap bmp_mini_finger;
	
	private Bitmap bmp_points_blue;
	private Bitmap bmp_points_red;
	private Bitmap bmp_points_green;
	private Bitmap bmp_points_black;
	private Bitmap bmp_double_min;
	private Bitmap bmp_sheld;
	private Bitmap bmp_transparent;
	
	private Points points_blue;
	private Points points_red;
	private Points points_green;
	private Points points_black;
	private Points points_doubleMin;
	private Points points_fast;
	private Points points_sheld;
	private Points points_transp;
	/**
	 * Radius of the expanding slow-mode circle; it grows by slow_radius_step each frame and
	 * returns to 0 when slow mode ends.
	 */
	private int point_slow_radius;
	/**
	 * Frames still drawn after a hit before the result screen opens; enemies are stopped again on
	 * the first of them, while the value is 40.
	 */
	private int finish_frame = 40;
	
	
	private GetPoints getPoints;
	/**
	 * Round state shared by both threads: 0 waiting or paused with the dim overlay, 1 a touch
	 * asked to start, 2 running.
	 */
	public int start;
	public boolean finish;
	public boolean dbl_min_mode;
	public boolean sheld_mode;
	public boolean slow_mode;
	/**
	 * Set by get_points and cleared by draw_point_sum once the enlarged score has shown; while
	 * set, GetPoints draws its floating label.
	 */
	public boolean chek_getp;
	public boolean fast_mode;
	public boolean transp_mode;
	private long milisec_dbMin;
	private long milisec_sheld;
	private long milisec_transp;
	private long milisec_fast;
	private long sheld_seconds;
	private long slow_seconds;
	private long db_min_seconds;
	private long transp_seconds;
	private long fast_seconds;
	public int get_point_sum;
	/**
	 * Frames the enlarged score has been shown; draw_point_sum counts it from 0 to 10 and then
	 * resets it.
	 */
	public int animate_point;
	private SlowButton slow_button;
	public Boolean joys_mode;
	private JoyStickClass js;
	/**
	 * Length of fast mode in whole seconds, compared with chech_mode's elapsed seconds.
	 */
	public int fast_modeTime;
	/**
	 * Holds the full width of the countdown bar, a third of the screen width, despite its name.
	 */
	public int timeRectHeight;
	public Boolean finger_moove;
	public int joys_gener_heught;
	public int joys_gener_with;
	/**
	 * Finger mode only: set when a move event hit the slow button, so that later move events are
	 * ignored until ACTION_UP.
	 */
	public boolean b_push_bool;
	
	/**
	 * MODE_* code of the pickup chosen by get_mode; set_mode resets it to -1.
	 */
	public int points_mode;
	
	/**
	 * Score per point colour; the black point takes points away.
	 */
	private final static int POINTS_BLUE = 5;
	private final static int POINTS_GREEN = 7;
	private final static int POINTS_RED = 10;
	private final static int POINTS_BLACK = -15;

	
	/**
	 * Seconds that the min, shield and transparency modes last; draw_timeRect gets it and counts
	 * it in tenths.
	 */
	private final static int DOUBLE_MIN_TIME = 8;
	
	/**
	 * Score gap between automatic speed-ups; chech_speed moves the threshold to score plus this
	 * value.
	 */
	private static final int SPEED_CHANGE_SUM = 150;
	public int speed_change_num;
	
	private static final int SIZE_CHANGE_SUM = 80;
	public int size_change_num;
	
	public int slow_X;
	public int slow_Y;
	public int slow_num = 0;
	
	private Paint textPaint;
	private Paint strokePaint;
	
	public int finger_posX;
	public int finger_posY;
	public int finger_startX;
	public int finger_startY;
	
	private Paint line_circlPaint;
	private Paint line_paint;
	/**
	 * Buffer that get_next_fingerPos returns while the sprite is moving; onMyDraw copies both
	 * values out at once, before the next call overwrites them.
	 */
	private int[] new_coor;
	
	private int mode;
	
	private DisplayMetrics dm; 
	boolean handled = false;
	
	public int my_speed;
	public int enemy_speed;
	public ArrayList<Enemy> enemy = new ArrayList<Enemy>();
	
	/**
	 * Blink counter for the countdown bar after half its time: it runs from -20 up to 19, with a
	 * thin bar on negative values and a thick bar from 0 to 19, about 20 frames each.
	 */
	private int line_step = 1;
	/**
	 * Loop flag for GameThread.run, written from the UI thread through setRunning and cleared
	 * again by dw_start_stop.
	 */
	private boolean running = false; 
	/**
	 * True while play is live; dr_pouse clears it so repeated pause requests do nothing until a
	 * touch restarts play.
	 */
	private boolean thr_running = true;
	
	private Random rnd = new Random();
	
	public int line_radius;
	
	/**
	 * Static, so one current pickup is shared by every GameView; create_finger resets it to null
	 * for each new game.
	 */
	private static Points points_drawMode;
	/**
	 * Milliseconds the UI thread sleeps after handling a move event, which limits how often the
	 * target is updated.
	 */
	private final static int TIME_SLOW_STOP = 140;
	
	/**
	 * Mode codes, matching the random 1 to 4 that get_mode draws.
	 */
	private final static int MODE_FAST = 1;
	private final static int MODE_MIN = 2;
	private final static int MODE_SHELD = 3;
	private final static int MODE_TRANSP = 4;
	private int slow_radius_step;
	private int fast_step;
	/**
	 * Slow mode length in seconds; chech_mode also stages the enemy restart from this value.
	 */
	private final static int SLOW_MOD_TIME = 10;
	public static final int MAX_SPEED = 10;
	public int add_enspeed;
	
	private SoundPool sounds;
	
	private final Context context; 
	/**
	 * Sample ids returned by SoundPool.load and passed to play_sounds.
	 */
	private int sound_point;
	private int sound_fast;
	private int sound_dbMin;
	private int sound_end;
	private int sound_slow;
	private int sound_mirror;
	private int sound_sheld;
	
	/**
	 * Keys for the Intent extras read by FinishActivity.
	 */
	public static final String MOD_RESULT = "Mod Result"; 
	public static final String POINT_RESULT = "Point Result";
	public static final String TIMER_RESULT = "Timer Result";
	/**
	 * Captured at the moment of the hit, so the frames drawn afterwards cannot change the reported
	 * results.
	 */
	private int point_results; 
	private String timer_results;
	
	/**
	 * Only reads resource values and sets defaults here; bitmaps, sprite, points and sounds come
	 * from the separate create_* calls. Mode 0 selects joystick control, and any other value
	 * selects finger drag.
	 */
	public GameView(Context context,int mode, AudioManager audioManager, Boolean musice_con){
		super(context);
		this.mode = mode;
		// The callback starts the game thread in surfaceCreated; the thread built below is not
		// started here.
		getHolder().addCallback(this); 
		this.context = context;
		mThread = new GameThread(this);
		setFocusable(true);
	
		
		start = 0;
		finish = false;
		dbl_min_mode = false;
		sheld_mode = false;
		slow_mode = false;
		chek_getp = false;
		fast_mode = false;
		add_enspeed = 0;
		milisec_dbMin = 0;
		milisec_fast = 0;
		get_point_sum = 0;
		animate_point = 0;
		finger_moove = false;
		alpha = 0;
		b_push_bool = false;
		point_slow_radius = 0;
		
		if(this.mode  == 0){
			joys_mode = true;
		}else joys_mode = false;
		
		fast_modeTime = 10;
		timeRectHeight = 0;
		joys_gener_heught = 0;
		joys_gener_with = 0;
		new_coor = new int[2];
		
		speed_change_num = SPEED_CHANGE_SUM;
		size_change_num = SIZE_CHANGE_SUM; 
		slow_num = 0;
		dm = getResources().getDisplayMetrics();
		
		my_speed = getResources().getInteger(R.integer.my_speed);
		enemy_speed = getResources().getInteger(R.integer.enemy_speed);
		line_radius = getResources().getInteger(R.integer.max_line_radius);
		slow_radius_step = getResources().getInteger(R.integer.slow_radius_step);
		fast_step = getResources().getInteger(R.integer.fast_step);
	}
	
	    
	/**
	 * Consumes every event. After finish, touches are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		int count;
		if(!finish){
			count = event.getPointerCount();
			if (joys_mode) {
			    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	// On a new touch, a hit on a charged slow button starts slow mode instead of
			    	// moving or starting the game.
			    	if(slow_button.get_condition()&& !fast_mode && chech_slowMode_touch(event.getRawX(), event.getRawY())){
			    		set_slowMode_arg();
			    		break;
		    		}
				    if (count > 1) {
				    	dr_pouse();
				    	break;
				    }else {
				    	Joys_X = (int)event.getRawX();
			    		Joys_Y = (int)event.getRawY();
				    	// A touch in the left third of the screen moves the slow button to the
				    	// right edge, and any other touch moves it to the left edge. For example,
				    	// with a 1080 px screen and a 60 px border, x=200 is below 360, so slow_X
				    	// becomes 1080-90=990.
				    	if (chech_jois_slowTouch((int)event.getRawX())) {
							slow_X = dm.widthPixels - (bmp_fast_bodred.getWidth() + bmp_fast_bodred.getWidth()/2);
							slow_button.set_position(slow_X, slow_Y);
						}else{
							slow_X = bmp_fast_bodred.getWidth() + bmp_fast_bodred.getWidth()/2;
							slow_button.set_position(slow_X, slow_Y);
						}
				    	get_jsCoor(event);
				    	if (start == 0) {
							start = 1;
							thr_running = true;
						}
						break;	
				    }
			    case MotionEvent.ACTION_MOVE:
			    	if(slow_button.get_condition() && !fast_mode){
			    		// Every pointer is tested. Setting count to 0 on a hit keeps the
			    		// multi-touch check below from pausing the game, and the joystick is still
			    		// read.
			    		for (int i = 0; i < count; i++) {
							if (chech_slowMode_touch(event.getX(i), event.getY(i))){
								set_slowMode_arg();
								count = 0;
								break;	
							}
			    		}
					}
				    if (count > 1) {
				    	dr_pouse();
				    	break;
				    }else{
				    	// Sleeping the UI thread here delays every following event, which slows
				    	// how often the target changes.
				    	action_move_sleep(TIME_SLOW_STOP);
				    	get_jsCoor(event);
				    }
			        break;
			    }
			}else{
				
				// In finger mode, a new touch only starts the round or pauses it. The target comes
				// from move events, offset by half the sprite so that the sprite centre follows
				// the finger.
				switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN: {
			    	if(count > 1){
			    		dr_pouse();
			    		break;
			    	}
					if (start == 0) {
						start = 1;
						thr_running = true;
					}	    
					break;
			    }
				case MotionEvent.ACTION_MOVE: 
					if(!b_push_bool){
						if(slow_button.get_condition() && !fast_mode){
				    		// While the button is charged, the loop sets the target for each
				    		// pointer that misses it, then leaves the switch, so the start and
				    		// pause checks below are skipped for that event.
				    		for (int i = 0; i < count; i++) {
								if (chech_slowMode_touch(event.getX(i), event.getY(i))){
									 set_slowMode_arg();
									 b_push_bool = true;
									 break;	
								}else{
									finger_posX = Math.round(event.getRawX() - sprite.myWidth/2);
									finger_posY = Math.round(event.getRawY() - sprite.myHeight/2);
								}
				    		}
				    		break;
						}	
						finger_posX = Math.round(event.getRawX() - sprite.myWidth/2);
						finger_posY = Math.round(event.getRawY() - sprite.myHeight/2);
						if(count > 1){
				    		dr_pouse();
				    		break;
				    	}
						if (start == 0 ) {
							start = 1;
							thr_running = true;
						}
						action_move_sleep(TIME_SLOW_STOP);
					}
			    break;
				// Lifting the finger re-enables move handling after a slow-button press.
				case MotionEvent.ACTION_UP:
					if(b_push_bool){b_push_bool = false;}
			    }
				}
		}
	    return true;
	  }
	/**
	 * The hit area starts one border bitmap left of and above the button and ends two sizes right
	 * of and below it, three bitmaps across. With a 60 px border and button x=90, x must fall in
	 * 30 to 209.
	 */
	private boolean chech_slowMode_touch(float get_x,float get_y){
		if(get_x >= slow_button.x - bmp_fast_bodred.getWidth() && 
			get_x <  slow_button.x + bmp_fast_bodred.getWidth() * 2 &&
			get_y >= slow_button.y - bmp_fast_bodred.getHeight() &&
			get_y <  slow_button.y + bmp_fast_bodred.getHeight() * 2){
				return true; }
		else return false;
	}
	
	
	/**
	 * Enemies crawl at speed 1 at once. milisec_fast doubles as the slow-mode start time that
	 * chech_mode measures from, and chech_mode restores the speed after SLOW_MOD_TIME seconds.
	 */
	private void set_slowMode_arg(){
		set_enemy_speed(1);
		milisec_fast = my_timer.get_milisec();
		slow_mode = true;
		slow_button.reset();
		points_blue.start_sloweMode(true);
		points_green.start_sloweMode(true);
		points_red.start_sloweMode(true);
		play_sounds(sound_slow);
	}
	
	private boolean chech_jois_slowTouch(int get_x){
		if(get_x < dm.widthPixels / 3)return true;
		else return false;
	}
	
	/**
	 * Called once per frame by GameThread while the holder lock is held. Order matters: the
	 * background comes first, then the start transition and timer, enemies, mode timing, points,
	 * pickup and bars, sprite movement, sprite, score, the finish countdown and, last, the pause
	 * overlay.
	 */
	protected void onMyDraw(Canvas canvas){
		
		if(!fast_mode){ draw_bg(canvas,bg_img);}
		else{ draw_bg(canvas,bg_img_fast); }
		
		// start 1 is set by a touch; the draw thread resumes the timer, enemies and point timers
		// and moves to 2, so this runs once per start or resume.
		if(start == 1){
			my_timer.dw_start_stop(true);
			move_enemy(true);
			start_pointsTimer();
			start = 2;
		}
		canvas.save();
		if(!finish){
			my_timer.MyOnDraw(canvas);
		}
		Iterator<Enemy> i = enemy.iterator(); 
		while (i.hasNext()) {
			Enemy e = i.next();
			e.MyOnDraw(canvas);
		}
		
		// Runs before the bars are drawn, so they use this frame's elapsed tenths and any mode
		// that just expired is already off.
		chech_mode();
		
		points_blue.MyOnDraw(canvas);
		points_red.MyOnDraw(canvas);
		points_green.MyOnDraw(canvas);
		points_black.MyOnDraw(canvas);
		
		// Outside fast mode, the timed modes draw their own bars here; fast mode draws its red bar
		// after the sprite.
		if(!fast_mode && start > 0 && !finish){
			// A new pickup is offered only when no timed mode is active.
			if(!sheld_mode && !slow_mode && !transp_mode && !dbl_min_mode){
				draw_mode(canvas);
			} 
			
			if(slow_mode){
				// The circle grows each frame until its radius reaches the screen width. With a
				// step of 20 on a 1080 px screen, it shows for 53 frames.
				point_slow_radius += slow_radius_step;
				if(point_slow_radius < dm.widthPixels)
				{canvas.drawCircle(slow_X, slow_Y, point_slow_radius, paint_slow);}
				draw_timeRect(canvas,Color.GREEN,SLOW_MOD_TIME,slow_seconds);
			}
			
			if(dbl_min_mode){
				draw_timeRect(canvas,Color.YELLOW,DOUBLE_MIN_TIME,db_min_seconds);
			}
			if(sheld_mode){
				draw_timeRect(canvas,Color.BLUE,DOUBLE_MIN_TIME,sheld_seconds);
			}
			if(transp_mode){
				draw_timeRect(canvas,Color.MAGENTA,DOUBLE_MIN_TIME,transp_seconds);
			}
		}
		
		if(start > 0 && !finish){
			
			// Moves the drawn sprite position one my_speed step toward the target each frame.
			int[] new_coor = get_next_fingerPos(finger_startX, finger_startY, finger_posX, finger_posY);
			finger_startX = new_coor[0];
			finger_startY = new_coor[1];
			
			if(joys_mode){
				// Keeps the whole joystick background on screen. A 300 px background on a 1080 px
				// screen limits Joys_X to 150 to 930.
				if(Joys_X > dm.widthPixels - bmp_jostic_bg.getWidth()/2){
					Joys_X = dm.widthPixels - bmp_jostic_bg.getWidth()/2;
				}else if(Joys_X < bmp_jostic_bg.getWidth()/2){
					Joys_X = bmp_jostic_bg.getWidth()/2;
				}
				if(Joys_Y > dm.heightPixels - bmp_jostic_bg.getHeight()/2){
					Joys_Y = dm.heightPixels - bmp_jostic_bg.getHeight()/2;
				}else if(Joys_Y < bmp_jostic_bg.getHeight()/2){
					Joys_Y = bmp_jostic_bg.getHeight()/2;
				}
				canvas.drawBitmap(bmp_jostic_bg,Joys_X - bmp_jostic_bg.getWidth()/2, Joys_Y - bmp_jostic_bg.getHeight()/2,null);
				js.OnMyDraw(canvas, Joys_X , Joys_Y);
			}else {
				draw_moveline(canvas);
			}
		}
		
	    sprite.MyOnDraw(canvas,finger_startX,finger_startY);
	    
	    if(fast_mode)draw_timeRect(canvas,Color.RED,fast_modeTime,fast_seconds);
	    else{
	    	slow_button.MyOnDraw(canvas);
	    }
	    
	    if(chek_getp)getPoints.MyOnDraw(canvas);
	    
		draw_point_sum(canvas);
		// While finish is set, the view counts down 40 frames. After the last one, the loop flag
		// is cleared, the results go to FinishActivity, and bitmaps, sounds and points are freed
		// before this Activity finishes.
		if(finish){
			if(finish_frame == 40)move_enemy(false);
			finish_frame--;
			if(finish_frame <= 0){
				// The loop in run checks this flag before the next frame, and finish keeps this
				// frame's collision tests from touching the freed objects.
				mThread.setRunning(false);
				Intent intent = new Intent();
				intent.setClass(this.getContext(), FinishActivity.class);
				intent.putExtra(TIMER_RESULT, timer_results);
				intent.putExtra(POINT_RESULT, point_results);
				realloc_mem();
				context.startActivity(intent);
				((Activity)context).finish();
			}
		}
		
		// Dims the screen with the white semi-transparent paint while waiting for the first touch
		// or while paused.
		if(start == 0){canvas.drawRect(rext_opacity, paint3);}	
		canvas.save();
		canvas.restore();
	}
	  
	/**
	 * Ends the game on the first enemy hit unless the sprite shows the shield row (SHELD). The
	 * finish check stops a second enemy in the same frame from overwriting the recorded
	 * results.
	 */
	private void testCollision(Canvas c) { 
		Iterator<Enemy> i = enemy.iterator(); 
		while (i.hasNext()) {
			Enemy enemies = i.next();
			if (checkForCollision(enemies,c)) { 
				if(sprite.get_heightFrame() != sprite.SHELD && !finish){
					play_sounds(sound_end);
					sprite.set_widthFrame(sprite.UPSET);
					timer_results = my_timer.get_time();
					point_results = point_sum;
					stop_pointsTimer();
					move_enemy(false);
					finish = true;
				}
			}
		} 
	}
	
	/**
	 * Points that are stopped or sleeping cannot be collected. A hit is an axis-aligned overlap of centred
	 * boxes: each axis distance must be at most the half-widths summed. Outside slow mode this
	 * also rechecks the speed and size thresholds once per call.
	 */
	private boolean pointCoolision(Points point) {
		boolean collided = false;
		if(!slow_mode){
			chech_speed();
			chech_size();
		}
	  if(point.get_status() != Points.SLEEP && point.get_status() != Points.STOP){
		  // bmp_finger is refreshed from the sprite here, so realloc_mem later recycles whatever
		  // bitmap the sprite last returned.
		  bmp_finger = sprite.get_bitmap();
		   // When both are off the top-left corner, it counts as no hit.
		   if(sprite.x < 0 && point.x < 0 && sprite.y < 0 && point.y < 0)
		   {
			   collided = false;
		   }
		   else if (Math.abs(sprite.x - point.x) <= (sprite.myWidth + point.myWidth)/2.0f && 
		      Math.abs(sprite.y - point.y) <= (sprite.myHeight + point.myHeight)/2.0f)
		   {collided = true;} 
	  }
	  return collided; 
	}
	
	/**
	 * Each colour is tested on its own, so several points can score in the same frame.
	 */
	private void testPointCollision() {
		
		if(pointCoolision(points_blue)){
			
			get_points(points_blue,POINTS_BLUE,sprite.BLUE);
		}if(pointCoolision(points_red)){
			get_points(points_red,POINTS_RED,sprite.RED);
		}if(pointCoolision(points_green)){
			get_points(points_green,POINTS_GREEN,sprite.GREEN);
		}if(pointCoolision(points_black)){
			// The black point passes the sprite's current row, so it never changes the sprite
			// colour.
			get_points(points_black,POINTS_BLACK,sprite.get_heightFrame());
			
			
		}	
	}

	/**
	 * Reached only when run has seen a started, non-null pickup, which set_mode relies on.
	 */
	private void testModeCollision() {
		if(pointCoolision(points_drawMode)){
			set_mode(points_mode);
		}
		
	}
	
	private void move_enemy(Boolean mw){
		Iterator<Enemy> i = enemy.iterator(); 
		while (i.hasNext()) {
			Enemy e = i.next();
			e.dw_start_stop(mw);
		}
	}
	/**
	 * Places one enemy in each corner, with the right and bottom ones inset by half their bitmap
	 * and 1 px. A 100 px bitmap on a 1080 px screen starts at x=1029.
	 */
	public void createEnemys() {
		Log.d(" SECTOR  --------------- 8", " ");
		enemy.add(createEnemy(bmp_enem_1,0,0,enemy_speed));
		enemy.add(createEnemy(bmp_enem_2, dm.widthPixels - bmp_enem_2.getWidth()/2 - 1,0,enemy_speed));
		enemy.add(createEnemy(bmp_enem_3, 0, dm.heightPixels - bmp_enem_3.getHeight()/2,enemy_speed)); 
		enemy.add(createEnemy(bmp_enem_4,dm.widthPixels - bmp_enem_4.getWidth()/2 - 1, dm.heightPixels - bmp_enem_4.getHeight()/2,enemy_speed));
	}
	
	/**
	 * One SoundPool on the music stream holds every effect; the returned ids are kept for
	 * play_sounds.
	 */
	public void create_sounds(){
		sounds = new SoundPool(100,AudioManager.STREAM_MUSIC,0);
		
		sound_point = sounds.load(context, R.raw.get_point, 1);
		sound_slow = sounds.load(context, R.raw.slow, 1);
		sound_mirror = sounds.load(context, R.raw.mirror, 1);
		sound_fast = sounds.load(context, R.raw.dangerus, 1);
		sound_dbMin = sounds.load(context, R.raw.double_min, 1);
		sound_end = sounds.load(context, R.raw.game_over, 1);
		sound_sheld = sounds.load(context, R.raw.sheld, 1);
	}
	
	public Enemy createEnemy(Bitmap bmp,int s_x,int s_y, int speed) {
		return new Enemy( dm, bmp, s_x, s_y,speed);
		
	}

	/**
	 * Must run before create_finger, createEnemys and the first frame: it decodes every bitmap and
	 * builds the timer, score label, slow button and joystick that later calls use directly.
	 */
	public void create_bmp(){
		
		bmp_enem_1 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_1);
		bmp_enem_2 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_2);
		bmp_enem_3 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_3);
		bmp_enem_4 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_4);
		
		bg_img = BitmapFactory.decodeResource(getResources(), R.drawable.start_bg);
		bg_img_fast = BitmapFactory.decodeResource(getResources(), R.drawable.start_bg_fast);
		
		bmp_fast= BitmapFactory.decodeResource(getResources(), R.drawable.fast_icon);
		bmp_fast_bodred = BitmapFactory.decodeResource(getResources(), R.drawable.fast_icon_border);
		bmp_jostic = BitmapFactory.decodeResource(getResources(), R.drawable.joys_cursor);
		bmp_jostic_bg = BitmapFactory.decodeResource(getResources(), R.drawable.joys_bg);
		
		
		bmp_finger = BitmapFactory.decodeResource(getResources(), R.drawable.fingerprint);
		bmp_mini_finger = BitmapFactory.decodeResource(getResources(), R.drawable.fingerprint_mini);
		
		bmp_points_blue = BitmapFactory.decodeResource(getResources(), R.drawable.points_blue);
		bmp_points_red = BitmapFactory.decodeResource(getResources(), R.drawable.points_red);
		bmp_points_green = BitmapFactory.decodeResource(getResources(), R.drawable.points_green);
		bmp_points_black = BitmapFactory.decodeResource(getResources(), R.drawable.points_black);
		
		bmp_double_min = BitmapFactory.decodeResource(getResources(), R.drawable.double_min);
		bmp_sheld = BitmapFactory.decodeResource(getResources(), R.drawable.sheld);
		bmp_transparent = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
		btm_fast_mode = BitmapFactory.decodeResource(getResources(), R.drawable.fast_mode);
		
		Log.d(" SECTOR  --------------- 5", " ");
		// The backgrounds are scaled so that neither side is smaller than the screen; draw_bg then
		// tiles them.
		bg_img = create_bmp(bg_img); 
		bg_img_fast = create_bmp(bg_img_fast); 
		
		paint = new Paint(); 
    	paint.setColor(Color.WHITE);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(Color.BLACK);
    	paint.setTextSize(20);
    	my_timer = new MyTimer(this);
    	
    	Log.d(" SECTOR  --------------- 6", " ");
    	
    	rect = new Rect(0,0,dm.widthPixels,dm.heightPixels);
    	
    	// Both gradient ends are the same colour, so each shader paints one plain colour.
    	shader = new LinearGradient(0, 0, 0, dm.heightPixels, Color.WHITE, Color.WHITE, TileMode.CLAMP);
    	fast_shader = new LinearGradient(0, 0, 0, dm.heightPixels, Color.BLACK, Color.BLACK, TileMode.CLAMP);
    	paint3 = new Paint();
    	paint_fast = new Paint();
		
		paint3.setShader(shader);
		paint3.setAlpha(160);
		paint_slow = new Paint();
		paint_slow.setColor(Color.WHITE);
		paint_slow.setAlpha(80);
		paint_fast.setAlpha(40);
		
		Log.d(" SECTOR  --------------- 7", " ");
		rext_opacity = new RectF(0, 0, dm.widthPixels, dm.heightPixels);
		getPoints = new GetPoints(this);
		
		// The slow button starts at the bottom-left, 1.5 border bitmaps in from the left and
		// bottom edges.
		slow_X = bmp_fast_bodred.getWidth() + bmp_fast_bodred.getWidth()/2;
		slow_Y = dm.heightPixels - (bmp_fast_bodred.getHeight() + bmp_fast_bodred.getHeight()/2);
		slow_button = new SlowButton(bmp_fast,bmp_fast_bodred,slow_X,slow_Y);
		 
		int j_width = bmp_jostic_bg.getWidth();
		js = new JoyStickClass(dm, bmp_jostic,bmp_jostic_bg);
		// The stick is a third of the background width and the layout is the full background size.
		js.setStickSize(j_width/3,j_width/3);
		js.setLayoutSize(j_width,j_width);
		js.setLayoutAlpha(j_width/2);
		js.setStickAlpha(j_width/2);
		int j_ofset = getContext().getResources().getInteger(R.integer.j_setofset);
		js.setOffset(j_ofset);
		js.setMinimumDistance(j_ofset);
		joys_gener_with = Math.round(dm.widthPixels / bmp_jostic_bg.getWidth()) + 2;
		joys_gener_heught = Math.round(dm.heightPixels / bmp_jostic_bg.getHeight()) + 2;
	} 
	
	/**
	 * Each side becomes the larger of the screen and the bitmap, and the aspect ratio is not kept.
	 * A 720x1280 image on a 1080x1920 screen becomes 1080x1920, and a 2000x500 image becomes
	 * 2000x1920.
	 */
	private Bitmap create_bmp(Bitmap bmp){
		int width;
		if(dm.widthPixels > bmp.getWidth()) width = dm.widthPixels;
		else width = bmp.getWidth();
		
		int height;
		if(dm.heightPixels > bmp.getHeight()) height = dm.heightPixels;
		else height = bmp.getHeight();
		
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
	
	
	/**
	 * Builds the sprite and the eight point objects, then places the sprite in the centre with the
	 * target on it, so it starts at rest.
	 */
	public void create_finger(){
		sprite = new Sprite(dm, bmp_finger,bmp_mini_finger);
		// Arguments after the bitmap are timing values in milliseconds. Only the last four, the
		// special-mode pickups, pass false for the flag, as they are single pictures; of them only
		// the one that draw_mode picks runs its timer.
		points_blue = new Points(this,dm,bmp_points_blue,8000,10,sprite,true,6000);
		points_green = new Points(this,dm,bmp_points_green,8000,20,sprite,true,6000);
		points_red = new Points(this,dm,bmp_points_red,8000,30,sprite,true,6000);
		points_black = new Points(this,dm,bmp_points_black,40000,4000,sprite,true,4000);
		points_doubleMin = new Points(this,dm,bmp_double_min,16000,4000, sprite, false,6000);
		points_sheld = new Points(this,dm,bmp_sheld,16000,4000, sprite, false,6000);
		points_transp = new Points(this,dm,bmp_transparent,16000,4000, sprite, false,4000);
		points_fast = new Points(this,dm,btm_fast_mode,16000,4000, sprite, false,4000);
		points_drawMode = null;
		
		
		
		// The bitmap's width over 5 and height over 3 give the frame size used for centring. A 500
		// px wide bitmap on a 1080 px screen gives startX = 540-50 = 490.
		bmp_finger = sprite.get_bitmap();
		Log.d(" SECTOR  --------------- 3", " ");
		int gW = bmp_finger.getWidth() / 5;
		int gH = bmp_finger.getHeight() / 3;
		
		finger_startX = dm.widthPixels/2 - gW/2;
		finger_startY = dm.heightPixels/2 - gH/2;
		finger_posX = dm.widthPixels/2 - gW/2;
		finger_posY = dm.heightPixels/2 - gH/2;
		
		line_circlPaint = new Paint();
		line_paint = new Paint();
		line_paint.setColor(Color.BLACK);
		line_paint.setStyle(Paint.Style.STROKE);
		int line_stroke = getContext().getResources().getInteger(R.integer.line_stroke);
		line_paint.setStrokeWidth(line_stroke);
		int line_path = getContext().getResources().getInteger(R.integer.path_line);
		// Dashes repeat as on line_path, off twice that, on three times and off four times. A
		// value of 5 gives 5, 10, 15, 20.
		line_paint.setPathEffect(new DashPathEffect(new float[] {line_path, line_path*2,line_path * 3, line_path * 4 }, 0)); 
		
		line_circlPaint.setColor(Color.BLACK);
		line_circlPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		strokePaint = new Paint();
		strokePaint.setARGB(255, 0, 0, 0);
		strokePaint.setTextAlign(Align.CENTER);
		int size = getContext().getResources().getInteger(R.integer.min_size_point);
		int setstroke = getContext().getResources().getInteger(R.integer.point_stroke);
      	strokePaint.setTextSize(size);
      	strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
      	strokePaint.setStyle(Paint.Style.STROKE);
      	strokePaint.setColor(Color.RED);
      	strokePaint.setStrokeWidth(setstroke);
      	strokePaint.setAlpha(60);
      	
      	textPaint = new Paint();
      	textPaint.setARGB(Color.WHITE, 255, 255, 255);
      	textPaint.setTextAlign(Align.CENTER);
      	textPaint.setTextSize(size);
      	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
      	textPaint.setColor(Color.YELLOW);
      	textPaint.setAlpha(60);
      	
      	paint_timeRect = new Paint();
		paint_timeRect.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_timeRect.setAlpha(160);
		// The countdown bar is a third of the screen width.
		timeRectHeight = dm.widthPixels / 3;
		
	}
	
	/**
	 * Draws a bar centred at the top that shortens from the right as seconds, in tenths, grow
	 * toward time*10. With a 360 px bar and time 8, max is 80 and each tenth removes 4 px, so at
	 * 30 tenths the bar runs from 360 to 600 on a 1080 px screen.
	 */
	public void draw_timeRect(Canvas canvas,int color,int time, long seconds){
		int max = time * 10;
		double step = Math.ceil(timeRectHeight / max);
		
		paint_timeRect.setColor(color);
		int line_height = getResources().getInteger(R.integer.radius_mini_line);
		// At or past the full time the width reaches zero. In the second half, line_step makes the
		// bar height blink.
		if(seconds >= max){
			step = timeRectHeight;
		}else{
			step = step * seconds;
			if(seconds >= max / 2)
			{
				line_step++;
				if(line_step >= 20)
				{
					line_step = -20;
					line_height = getResources().getInteger(R.integer.radius_mini_line);
				}else 	if(line_step >= 0){
					line_height = getResources().getInteger(R.integer.max_line_radius);
				}
			}
		}
		canvas.drawRect(dm.widthPixels / 2 - timeRectHeight / 2, 2, timeRectHeight  - Math.round(step) + dm.widthPixels/2 - timeRectHeight/2,line_height,paint_timeRect);
		
	}
	
	/**
	 * Called once, when the finish countdown ends. After it, enemy and the point fields are null
	 * and the bitmaps are recycled, so no further frame or touch may use them.
	 */
	public void realloc_mem() {
		if(enemy != null){ 
			enemy.clear();
			enemy = null;
		}
		
    	recacle_image(bmp_finger);
    	recacle_image(bmp_mini_finger);

    	recacle_image(bmp_points_blue);
    	recacle_image(bmp_points_red);
    	recacle_image(bmp_points_green);
    	recacle_image(bmp_points_black);

    	recacle_image(bmp_double_min);
    	recacle_image(bmp_sheld);
    	recacle_image(bmp_transparent);
    	recacle_image(btm_fast_mode);

    	recacle_image(bmp_enem_1);
    	recacle_image(bmp_enem_2);
    	recacle_image(bmp_enem_3);
    	recacle_image(bmp_enem_4);

    	recacle_image(bg_img);
    	recacle_image(bg_img_fast);

    	recacle_image(bmp_fast_bodred);
    	recacle_image(bmp_fast);
    	recacle_image(bmp_jostic);
    	recacle_image(bmp_jostic_bg);
    	
    	if(sounds != null){sounds.release();}
    	
    	sprite = null;
    	
    	points_blue = null;
    	points_green = null;
    	points_red = null;
    	points_black = null;
    	points_doubleMin = null;
    	points_sheld = null;
    	points_transp = null;
    	points_fast = null;
    	
    	fast_shader = null;
    	shader = null;
    	
	}
	
	private void recacle_image(Bitmap image) {
		if (image != null){
			image.recycle();
		}
	}

	
	/**
	 * Clears the loop flag whatever the argument, so the game thread leaves run after its current
	 * frame.
	 */
	public void dw_start_stop(Boolean bool){
		running = false;
	}
	
	/**
	 * Compares the squared centre distance with the product of the summed half-widths and summed
	 * half-heights. For a 100 px sprite and an 80 px enemy the limit is 90*90=8100, so centres 85
	 * px apart (7225) collide.
	 */
	private boolean checkForCollision(Enemy enemy, Canvas c) {
		  int xDif = enemy.x + enemy.myWidth/2  - (sprite.x +sprite.myWidth/2);
		  int yDif = enemy.y + enemy.myHeight/2  - (sprite.y + sprite.myHeight/2);
		  int distanceSquared = xDif * xDif + yDif * yDif;
		  
		  return distanceSquared < (sprite.myWidth/2 + enemy.myWidth/2) * (sprite.myHeight/2 + enemy.myHeight/2);
	}
	
	 /**
	  * Moves one step of length my_speed along the straight line to the target. Start (100,100),
	  * target (400,500) and speed 10 give dist 500 and a step of (6,8), so (106,108). Math.abs
	  * keeps the result non-negative.
	  */
	 private int[] get_next_fingerPos(int startX, int startY, int end_X, int end_Y){
		 int[] coor = new int[2];
		 
		 if(startX == end_X && startY == end_Y){coor[0] = end_X; coor[1] = end_Y;}
		 else{
			 int x = end_X - startX, y=end_Y - startY; 
			 float num_x,num_y;
			 double dist = Math.sqrt(x * x + y * y);
			 
			 num_x = (float) (x / dist) * my_speed;
			 num_y = (float) (y / dist) * my_speed;
			 
			 new_coor[0] = Math.abs(Math.round(num_x) + startX);
			 new_coor[1] = Math.abs(Math.round(num_y) + startY);
			 
			 // Each axis snaps to the target once it is within one step, so the sprite stops
			 // exactly on it instead of overshooting.
			 if(x <= my_speed && x >= -my_speed){new_coor[0] = end_X;}
			 if(y <= my_speed && y >= -my_speed){new_coor[1] = end_Y;}
	    	
			 coor = new_coor;
		 }
		 return coor;
		 
	 }
	 
	 /**
	  * Tiles the bitmap from the top-left across the screen rect; with the backgrounds scaled to
	  * at least screen size, this usually draws once.
	  */
	 private void draw_bg(Canvas canvas,Bitmap bg) {
		int bmWidth = bg.getWidth();
		int bmHeight = bg.getHeight();
		
		int height = rect.height();
		int y = 0;

		for (; y < height; y += bmHeight) {
			int width = rect.width();
			int x = 0;
			for (x = 0; x < width; x += bmWidth) {
				
				canvas.drawBitmap(bg, x, y, null);
			}
		}
	 }
	 
	 /**
	  * Spaces the digits, so 125 becomes "1 2 5 " and -15 becomes "- 1 5 ".
	  */
	 private void draw_point_sum(Canvas canvas){
	    	String p_sum = Integer.toString(point_sum);
			int size = getContext().getResources().getInteger(R.integer.size_point);
			int min_size = getContext().getResources().getInteger(R.integer.min_size_point);
			int p_top = getContext().getResources().getInteger(R.integer.top_point);
			int p_left =getContext().getResources().getInteger(R.integer.left_point);
			String res = "";
	    	for(int i = 0 ; i < p_sum.length() ; i++){
	    		res += p_sum.charAt(i) + " ";
	    	}
        	// After a point, the score is drawn large and nearly opaque for 11 frames
        	// (animate_point 0 to 10). The next frame draws it small and clears chek_getp.
        	if (animate_point <= 10 && chek_getp) {
        		
        		strokePaint.setARGB(255, 0, 0, 0);
                strokePaint.setTextAlign(Align.CENTER);
                
                strokePaint.setTextSize(size);
                strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.BLACK);
                int setstroke = getContext().getResources().getInteger(R.integer.point_stroke);
                strokePaint.setStrokeWidth(setstroke);
                strokePaint.setAlpha(240);
                
                textPaint.setARGB(Color.WHITE, 255, 255, 255);
                textPaint.setTextAlign(Align.CENTER);
                
                textPaint.setTextSize(size);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(Color.RED);
                textPaint.setAlpha(240);
	    			
	    			canvas.drawText(res,p_top,p_left,strokePaint);
		    		canvas.drawText(res,p_top, p_left,textPaint);
	    			animate_point++;
	    		}else{
	    			strokePaint.setARGB(255, 0, 0, 0);
	                strokePaint.setTextAlign(Align.CENTER);
	                strokePaint.setTextSize(min_size);
	                strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
	                strokePaint.setStyle(Paint.Style.STROKE);
	                strokePaint.setColor(Color.BLACK);
	                int setstroke = getContext().getResources().getInteger(R.integer.point_stroke);
	                strokePaint.setStrokeWidth(setstroke);
	                strokePaint.setAlpha(160);
	                
	                textPaint.setARGB(Color.WHITE, 255, 255, 255);
	                textPaint.setTextAlign(Align.CENTER);
	                textPaint.setTextSize(min_size);
	                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	                textPaint.setColor(Color.RED);
	                textPaint.setAlpha(160);
	    			animate_point = 0;
	    			chek_getp = false; 
	    			
	    			canvas.drawText(res,p_top,p_left,strokePaint);
			    	canvas.drawText(res,p_top,p_left,textPaint);
	    		}
	 }

	 
	/**
	 * Draws a dashed line from the sprite's centre to the target's centre and a filled dot on the
	 * target.
	 */
	private void draw_moveline(Canvas canvas){
		int center_X = sprite.myWidth / 2, center_Y = sprite.myHeight / 2;
		canvas.drawLine(finger_startX + center_X , finger_startY + center_Y, finger_posX + center_X , finger_posY + center_Y , line_paint);
		canvas.drawCircle(finger_posX + center_X,finger_posY +center_Y, line_radius, line_circlPaint);
	}	
	
	/**
	 * Stops the collected point, adds its value, shows "+value" at the sprite and feeds either the
	 * slow-button charge or, during slow mode, the speed threshold.
	 */
	public void get_points(Points p,int point,int spr_sheldColor){
		p.dw_start_stop(false);
		play_sounds(sound_point);
		chek_getp = true;
		// Fast mode doubles the value, so a red point gives 20.
		if(fast_mode)point = point * 2;
		
		point_sum += point;
		getPoints.set_coordinates(sprite.x,sprite.y,"+" + Integer.toString(point));
		// During slow mode the threshold rises by the same amount, so points scored then do not
		// bring the next speed-up closer.
		if(!slow_mode){slow_button.add_num(point);}
		else{speed_change_num += point;}
		// Half the time, any non-black point switches the sprite to column 1 or 2 at random.
		if (rnd.nextBoolean() && p != points_black) {
			int currentFrame = rnd.nextInt(2) +1;
			sprite.set_widthFrame(  currentFrame);
		}
		if(sprite.get_heightFrame() != sprite.SHELD)sprite.set_heightFrame(spr_sheldColor); 	
	}
	
	/**
	 * Applies the collected pickup and then stops and clears it, so points_drawMode must be
	 * non-null on entry.
	 */
	public void set_mode(int mode){
		points_mode = -1;
		switch (mode) {
		case MODE_FAST:
			set_enemy_speed(enemy_speed + fast_step);
			// Equals speed_change_num = point_sum + 150. A score of 230 puts the next speed-up at
			// 380, after fast mode ends.
			speed_change_num += point_sum - speed_change_num + SPEED_CHANGE_SUM;
			my_speed += fast_step;
			sprite.set_widthFrame(sprite.SUPRISE);
			fast_mode = true;
			milisec_fast = my_timer.get_milisec();
			play_sounds(sound_fast);
			break;
		case MODE_MIN:
			sprite.set_mini_mode(true);
			milisec_dbMin = my_timer.get_milisec();
			dbl_min_mode = true;
			play_sounds(sound_dbMin);
			break;
		case MODE_SHELD:
			milisec_sheld = my_timer.get_milisec();
			sheld_mode = true;
			sprite.set_heightFrame(sprite.SHELD);
			play_sounds(sound_sheld);
			break;
		case MODE_TRANSP:
			milisec_transp = my_timer.get_milisec();
			transp_mode = true;
			set_enemy_alpha(50);
			play_sounds(sound_mirror);
			break;
		}
		// Clearing the pickup lets draw_mode choose a new one once no timed mode runs.
		points_drawMode.dw_start_stop(false);
		points_drawMode.stopTimer();
		points_drawMode = null;
	}
	
	/**
	 * A new mode pickup is chosen only when no timed mode is running. The pickup is dropped once
	 * it goes to sleep.
	 */
	public void draw_mode(Canvas canvas){ 
		if(points_drawMode == null)points_drawMode = get_mode();
		else {
			if(points_drawMode.get_status() == Points.START)points_drawMode.MyOnDraw(canvas);
			else if(points_drawMode.get_status() == Points.SLEEP){ points_drawMode.stopTimer(); points_drawMode = null;}
		}
	}
	
	/**
	 * Score above the threshold, outside fast mode, moves the threshold to score plus 150 and
	 * raises enemy and player speed by 1. Threshold 150 and score 155 give a new threshold of 305.
	 */
	private void chech_speed(){
		if(point_sum > speed_change_num && point_sum > 0 && !fast_mode){
			speed_change_num = point_sum + SPEED_CHANGE_SUM;
			enemy_speed++;
			set_enemy_speed(enemy_speed);
			my_speed++;
		}
	}
	
	/**
	 * Only raises its own threshold in steps of 80, for example from 80 to 160.
	 */
	private void chech_size(){
		if(point_sum >= size_change_num && point_sum > 0){
			size_change_num += SIZE_CHANGE_SUM;
		}
	}
	/**
	 * For each active mode, it stores the elapsed tenths for its bar and ends the mode once whole
	 * elapsed seconds reach its length. A min mode started at 12,000 ms shows 35 tenths at 15,500
	 * ms and ends at 20,000 ms.
	 */
	private void chech_mode(){
		long seconds; 
		if(dbl_min_mode){
			seconds = my_timer.get_milisec();
			// Resetting line_step on each expiry restarts the bar blink for the next mode.
			db_min_seconds = (seconds - milisec_dbMin) / 100;
			if((seconds - milisec_dbMin) / 1000 >= DOUBLE_MIN_TIME){
				sprite.set_mini_mode(false);
				dbl_min_mode = false;
				milisec_dbMin = my_timer.get_milisec();
				line_step = 0;
			}
		}
		if(sheld_mode){
			seconds = my_timer.get_milisec();	
			sheld_seconds = (seconds - milisec_sheld) / 100;
			if((seconds - milisec_sheld) / 1000 >= DOUBLE_MIN_TIME){ 
				sheld_mode = false;
				sheld_seconds = my_timer.get_milisec();
				sprite.set_heightFrame(sprite.BLUE);  
				line_step = 0;
				}
		}
		if(transp_mode){
			seconds = my_timer.get_milisec();
			transp_seconds = (seconds - milisec_transp) / 100;
			if((seconds - milisec_transp) / 1000 >= DOUBLE_MIN_TIME){
				transp_mode = false;
				transp_seconds = my_timer.get_milisec();
				set_enemy_alpha(255);
				line_step = 0;
				}
		}
		// By elapsed whole seconds: second 0 keeps speed 1, seconds 1 to 7 hold enemies still, 8
		// moves them at speed 1, 9 at speed 2, and 10 restores enemy_speed and the point time
		// limits.
		if(slow_mode){
			seconds = my_timer.get_milisec();	
			slow_seconds = (seconds - milisec_fast) / 100;
			seconds = (seconds - milisec_fast) / 1000;
			if(seconds >= SLOW_MOD_TIME){
				slow_mode = false;
				milisec_fast = my_timer.get_milisec();
				set_enemy_speed(enemy_speed);
				points_blue.start_sloweMode(false);
				points_green.start_sloweMode(false);
				points_red.start_sloweMode(false);
				points_blue.set_timeLimit(8000,4000);
				points_green.set_timeLimit(16000,4000);
				points_red.set_timeLimit(24000,4000);
				line_step = 0;
				point_slow_radius = 0;
			}else if(seconds >= SLOW_MOD_TIME - 1){
				set_enemy_speed(2);
				move_enemy(true);
			}else if(seconds >= SLOW_MOD_TIME - 2){
				set_enemy_speed(1);
				move_enemy(true);
			}else if(seconds >= 1){
				move_enemy(false);
			}
		}
		if(fast_mode){
			seconds = my_timer.get_milisec();
			fast_seconds = (seconds - milisec_fast) / 100;
			seconds = (seconds - milisec_fast) / 1000;
			if(seconds >= fast_modeTime){
				// enemy_speed never held the boost, since set_mode passed enemy_speed + fast_step
				// without storing it, so this drops the enemies back to base speed.
				set_enemy_speed(enemy_speed);
				my_speed -= fast_step;
				fast_mode = false;
				line_step = 0;
				
			}
		}
	}
	
	/**
	 * Applies one speed to every enemy; enemy_speed itself is not changed here.
	 */
	public void set_enemy_speed(int speed){
		Iterator<Enemy> i = enemy.iterator(); 
		while (i.hasNext()) {
			Enemy e = i.next();
			e.set_speed(speed);
		}
	}
	public void set_enemy_alpha(int alpha){
		Iterator<Enemy> i = enemy.iterator(); 
		while (i.hasNext()) {
			Enemy e = i.next();
			e.set_alpha(alpha);
		}
	}
	
	/**
	 * Sleeps the calling thread and ignores interruption. Inside dr_pouse it runs under the holder
	 * lock, so the game thread is held off for that time too.
	 */
	private void action_move_sleep(int time){
		  try {
              Thread.sleep(time);
            } catch (InterruptedException e) {
            }
	}
	
	/**
	 * Turns the joystick angle, in degrees, into a far target. Each axis reaches from the screen
	 * centre toward the edge farther from the joystick, shifted by half of step, and clamped to
	 * the screen.
	 */
	private void get_jsCoor(MotionEvent event){
		float x = event.getRawX(), y = event.getRawY();
		x = x - Joys_X + bmp_jostic_bg.getWidth()/2;
		y = y - Joys_Y + bmp_jostic_bg.getHeight()/2;
		js.drawStick(event,x,y, Joys_X, Joys_Y); 
		float angle = js.getAngle();
		
		// Half the screen diagonal. On 1080x1920 it is 1101, so step is 561 and the shift is 280.
		int gipot = (int) Math.sqrt((dm.widthPixels /2 * (dm.widthPixels /2)) + (dm.heightPixels /2 * (dm.heightPixels /2)));
		int step = gipot - dm.widthPixels/2;
		int num_x,num_y;
		
		// num_x and num_y are the joystick's distance to the farther edge. A joystick at x=300 on
		// a 1080 px screen gives 780.
		if(Joys_X < dm.widthPixels/2){
			num_x = dm.widthPixels - Joys_X;
		}else{
			num_x = Joys_X;
		}
		if(Joys_Y < dm.heightPixels/2){
			num_y = dm.heightPixels - Joys_Y;
		}else{
			num_y = Joys_Y;
		}
			
		float x2 = (float) (Math.cos(Math.toRadians(angle)) * num_x) + dm.widthPixels/2 - step/2;
		float y2 = (float) (Math.sin(Math.toRadians(angle)) * num_y) + dm.heightPixels/2 - step/2;
		// An angle of 0 sets the target to the sprite's current position, so the sprite stops.
		if (angle == 0.0){
			finger_posX = finger_startX;
			finger_posY = finger_startY;
		}else{
			finger_posX = (int) x2;
			finger_posY = (int) y2;
			if(finger_posX > dm.widthPixels) finger_posX = dm.widthPixels;
			else if(finger_posX < 0) finger_posX = 0;
			if(finger_posY > dm.heightPixels) finger_posY = dm.heightPixels;
			else if(finger_posY < 0) finger_posY = 0;
			
		}
    }
	
	public void dr_pouse(){
		// Held like a frame, so the game thread cannot set start to 2 over the pause.
		synchronized (getHolder()) {
			// Only the first request acts; later ones do nothing until a touch sets thr_running
			// again. Setting start to 0 brings back the overlay, and onMyDraw's start transition
			// undoes the pause.
			if(thr_running && !finish){
				thr_running = false;
				move_enemy(thr_running);
				my_timer.dw_start_stop(thr_running);
				stop_pointsTimer();
				start = 0;
				my_timer.pouse();
				action_move_sleep(400);
			}
		}
	}
	
	/**
	 * Returns the raw start value: 0, 1 or 2.
	 */
	public int get_status(){
		return start;
	}
	
	/**
	 * Clears the loop flag, pauses a running game, then waits for the thread to end, retrying when
	 * interrupted. dr_pouse takes the holder lock, so it waits for the current frame to finish.
	 */
	@Override 
    public void surfaceDestroyed(SurfaceHolder holder) {  
	      boolean retry = true;
	      mThread.setRunning(false);
	      if (!finish) {dr_pouse();}
	      while (retry) {
	        try {
	          mThread.join();
	          retry = false;
	        } catch (InterruptedException e) {
	        }
	      }
	      mThread.interrupt();
	}
	
	 @Override
	public void surfaceCreated(SurfaceHolder holder) {
		 // Set before start(), so run() never reads false at first and exits at once.
		 mThread.setRunning(true);
		 // A Thread can be started only once, so a thread that ended when the surface was
		 // destroyed is replaced by a new one.
		 if (mThread.getState() == Thread.State.TERMINATED) {
		      mThread = new GameThread(this);
		      mThread.start();
		    } else { 
		      mThread.start();
		    }
		}
	 
	 @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width,
	            int height) {
	}
	 
	 /**
	  * Frame loop. Each pass draws one frame and, until finish, runs the collision tests,
	  * repeating while the outer running flag stays true.
	  */
	 public class GameThread extends Thread {
		    private GameView view;
		    public GameThread(GameView view) {
		      this.view = view;
		    }

		    public void setRunning(boolean run) {
		      GameView.this.running = run;
		    } 

		    @Override
		    public void run() { 
		      Canvas canvas;
		      while (running) { 
		        canvas = null;
		        try {
		          // lockCanvas can return null while the surface is not ready. Drawing on it then
		          // throws, the catch logs it, and finally only posts a canvas that was locked.
		          canvas = view.getHolder().lockCanvas();
		          // Drawing and the tests hold the same lock that dr_pouse takes, so a pause from
		          // the UI thread falls between whole frames.
		          synchronized (view.getHolder()) {
		        	GameView.this.onMyDraw(canvas);
		        	// After finish only drawing runs, which keeps the 40-frame countdown going.
		        	if(!finish){
			        	GameView.this.testCollision(canvas);
			        	 
			        	if(points_isDraw()){
			        		GameView.this.testPointCollision();
			        	}
			        	// points_drawMode is null until draw_mode first picks a mode, and again
			        	// after a mode is taken or expires.
			        	if(points_drawMode != null && points_drawMode.get_status() == Points.START){
				        	GameView.this.testModeCollision();
			        	}   
		        	}
		          }
		        } catch (Exception e) {
		          Log.e("GameView", "frame failed", e);
		        } finally {
		          if (canvas != null) {
		            view.getHolder().unlockCanvasAndPost(canvas);
		          }
		        }
		      }
		    }
		  }

/**
 * Plays at the music stream's current volume as a fraction of its maximum, for example 9 of 15
 * giving 0.6 on both channels, once and at normal rate.
 */
private void play_sounds(int sound){
	AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	float curVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
 
    float leftVolume = curVolume/maxVolume;
    float rightVolume = curVolume/maxVolume;
    int priority = 1;
    int no_loop = 0;
    float normal_playback_rate = 1f;
    
	sounds.play(sound, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
}
	
	/**
	 * True when any scoring point is currently started; only then are point collisions tested.
	 */
	private Boolean points_isDraw() {
			if (points_blue.get_status() == Points.START
					|| points_red.get_status() == Points.START
					|| points_green.get_status() == Points.START
					|| points_black.get_status() == Points.START) {
				return true;
			}
		return false;
	}
	
	/**
	 * Chooses one of the four pickups with equal chance, starts its timer and records its mode
	 * code for set_mode.
	 */
	private Points get_mode() {
		
		int num_rnd = rnd.nextInt(4) + 1;
		Points p = null;
		
		switch (num_rnd) {
		case 1 :
			p = points_fast;
			p.startTimer();
			points_mode = MODE_FAST;
			break;
		case 2:
			p = points_doubleMin;
			p.startTimer();
			points_mode = MODE_MIN;
			break;
		case 3:
			p = points_sheld; 
			p.startTimer();
			points_mode = MODE_SHELD;
			break;
		case 4:
			p = points_transp;
			p.startTimer();
			points_mode = MODE_TRANSP;
			break;
		}
		
		return p;
	}

	
	/**
	 * Stops the timers of all eight point objects; it is called on game over and on pause.
	 */
	public void stop_pointsTimer() {
		points_blue.stopTimer();
		points_red.stopTimer();
		points_black.stopTimer();
		points_green.stopTimer();
		points_doubleMin.stopTimer();
		points_fast.stopTimer();
		points_sheld.stopTimer();
		points_transp.stopTimer();
	}
	
	/**
	 * Restarts the four scoring points when the draw thread resumes play.
	 */
	public void start_pointsTimer(){
		points_blue.startTimer();
		points_red.startTimer();
		points_black.startTimer();
		points_green.startTimer();
		// A pause stops the waiting power-up too, and draw_mode only drops one that has shown.
		// Stopped first, as draw_mode may have started it in this frame.
		if(points_drawMode != null){points_drawMode.stopTimer(); points_drawMode.startTimer();}

	}

}
