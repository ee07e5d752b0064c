/*
 * Draws a charge-up button. add_num accumulates a percentage in num, and while num is below 100
 * MyOnDraw fills the icon from the bottom up in proportion over its border. From 100 on, the full
 * icon blinks between two alpha levels and condition becomes true. reset empties it again.
 */
package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SlowButton {

	private final int PROCENT = 100;
	private Paint paint;
	private int num;
	private int alpha;
	private Bitmap bmp;
	private Bitmap bmp_border;
	public int x;
	public int y;
	private int myWidth;
	private int myHeight;
	private int prc;
	private int time;
	public Boolean condition;
	
	
	public SlowButton(Bitmap bmp, Bitmap bmp_border, int x, int y){
		
		paint = new Paint();
		num = 0;
		alpha = 0;
		this.bmp = bmp;
		this.bmp_border = bmp_border;
		this.x = x;
		this.y = y;
		this.myWidth = bmp.getWidth();
		this.myHeight = bmp.getHeight();
		alpha = 160;
		time = 0;
		condition = false;
		prc = 0;
		
	}
	
	public void update(){
		time++;
		// time runs 0..19 at alpha 255, then -20..-1 at alpha 120, so the blink alternates about
		// every 20 draws.
		if(time >= 20 ){
		
			time = -20;
			alpha = 120;
		}
		else{
			if(time >= 0){
				alpha = 255;
			}
		}
	}
	
	public void MyOnDraw(Canvas canvas){
		
		if(num < PROCENT){
			//Fast Animation
			prc = myHeight*num/PROCENT;
			paint.setAlpha(alpha);
			canvas.drawBitmap(bmp_border, x, y, paint);
			// Alpha is reset so the filled part is opaque while only the border uses the dimmed
			// alpha.
			paint.setAlpha(255);
			Rect src = new Rect(0, myHeight - prc, myWidth, myHeight);
			Rect dst = new Rect(x, y + myHeight - prc, x + myWidth, y + myHeight);
			canvas.drawBitmap(bmp, src, dst, paint);
			
			condition = false;
			
		}
		else{//Game Animation
			update();
			paint.setAlpha(alpha);
			canvas.drawBitmap(bmp_border, x, y, paint);
			Rect src = new Rect(0, 0, myWidth, myHeight);
			Rect dst = new Rect(x, y, x + myWidth, y + myHeight);
			canvas.drawBitmap(bmp, src, dst, paint);
			
			condition = true;
		}
		
	}
	
	public void add_num(int n){
		
		// num has no upper bound, and any value of 100 or more counts as full.
		num = num + n;
		
	}
	
	public Boolean get_condition(){
		return condition;
	}
	
	public void reset(){
		num = 0;
		prc = 0;
		condition = false;
		// Alpha returns to 160 for the border while charging; update changes it only once full.
		alpha = 160;
		
	}
	
	public int get_num(){
		return num;
	}
	
	public void set_position(int x, int y){
		this.x = x;
		this.y = y;
	}
}
