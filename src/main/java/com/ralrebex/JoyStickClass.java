package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * On-screen joystick: takes the touch point in the background's own coordinates, keeps the stick
 * inside the background and gives the push direction as an angle in degrees.
 */
public class JoyStickClass {

	private Bitmap stick;
	private Paint paint = new Paint();
	
	private int stick_width;
	private int stick_height;
	private int layout_width;
	private int layout_height;
	private int layout_alpha;
	private int offset;
	private int min_distance;
	
	// Stick centre relative to the background's centre
	private float position_x;
	private float position_y;
	private float angle;
	
	public JoyStickClass(DisplayMetrics dm, Bitmap stick, Bitmap layout){
		this.stick = stick;
		stick_width = stick.getWidth();
		stick_height = stick.getHeight();
		layout_width = layout.getWidth();
		layout_height = layout.getHeight();
	}
	
	public void setStickSize(int width, int height){
		// Scales the current bitmap, so repeated calls rescale an already scaled image.
		stick = Bitmap.createScaledBitmap(stick, width, height, false);
		stick_width = width;
		stick_height = height;
	}
	
	public void setLayoutSize(int width, int height){
		layout_width = width;
		layout_height = height;
	}
	
	public void setLayoutAlpha(int alpha){
		layout_alpha = alpha;
	}
	
	public void setStickAlpha(int alpha){
		paint.setAlpha(alpha);
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	public void setMinimumDistance(int distance){
		min_distance = distance;
	}
	
	/**
	 * x and y are the touch in the background's coordinates. Within the minimum distance of the
	 * centre the stick rests there and the angle is 0, meaning no input; otherwise the angle lies in
	 * (0, 360], with y growing downwards, and the stick follows the touch while its edge stays the
	 * offset inside the background's.
	 */
	public void drawStick(MotionEvent event, float x, float y, int center_x, int center_y){
		// Integer division halves the size, so a 121-pixel background puts the centre at 60; dx
		// and dy are measured from that centre.
		float dx = x - layout_width / 2;
		float dy = y - layout_height / 2;
		double distance = Math.sqrt(dx * dx + dy * dy);
		// The dead zone recentres the stick and sets the angle to 0, which callers read as no
		// input.
		if(distance <= min_distance){
			position_x = 0;
			position_y = 0;
			angle = 0;
			return;
		}
		angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		// atan2 gives (-180, 180], so non-positive angles move up by 360 and the range becomes (0,
		// 360]. A push straight right reads 360, which keeps 0 free for the dead zone.
		if(angle <= 0){angle += 360;}
		// The furthest the stick's centre may go, from the width alone, so the same limit applies
		// vertically. For example 120 / 2 - 20 / 2 - 10 = 40.
		double max = layout_width / 2 - stick_width / 2 - offset;
		if(distance > max){
			// Shortens the vector to length max while keeping its direction, so the angle above
			// still holds.
			dx = (float) (dx * max / distance);
			dy = (float) (dy * max / distance);
		}
		position_x = dx;
		position_y = dy;
	}
	
	public float getAngle(){
		return angle;
	}
	
	// Draws the stick around the given centre of the background
	public void OnMyDraw(Canvas canvas, int center_x, int center_y){
		// The position is relative to the centre, so half the stick is taken off to get its top
		// left corner.
		canvas.drawBitmap(stick, center_x + position_x - stick_width / 2,
				center_y + position_y - stick_height / 2, paint);
	}
}
