/*
 * Draws the player character from a sheet of 5 columns by 4 rows. The column (width_Frame) picks a
 * facial expression and the row (height_Frame) a color. update returns the face to NORMAL after
 * n_time draws, and set_widthFrame picks that length per expression. MyOnDraw clamps the position,
 * records it in x and y and copies the chosen cell. set_mini_mode swaps to a second sheet and
 * recomputes the cell size from it.
 */
package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.Random;

public class Sprite {
	
	private int width_Frame = 0;//номер столбца в спрайте
	private int height_Frame = 0;//номер строки в спрайте
	public int x;//текущ. позиция х
	public int y;// текущ. позиция у
	public int myWidth;//ширина фрейма	<--!
	public int myHeight;//высота фрейма	<--!

	public final int NORMAL = 0;
	public final int HAPPY = 1;
	public final int WINK = 2;
	public final int SUPRISE = 3;
	public final int UPSET = 4;
	
	public final int BLUE = 0;
	public final int RED = 1;
	public final int GREEN = 2;
	
	public final int SHELD = 3;
	
	private int n_time;
	
	private Random rnd = new Random();
	private DisplayMetrics dm;
	private int time;//Время анимации
	
	private Bitmap bmp;
	private Bitmap bmp_mini;
	private Boolean mini_mode;
	
	public final int MIN_SPSIZE = 70;//предельная ширина и высота спрайта	<--!
	
	public Sprite(DisplayMetrics dm, Bitmap bmp, Bitmap bmp_mini){

		this.dm = dm;
		this.bmp = getResizedBitmap(bmp);
		
		time = 0;
		// NORMAL lasts 450..599 draws before it is redrawn and the count restarts.
		n_time = rnd.nextInt(150) + 450;
		this.bmp_mini = bmp_mini;
		mini_mode = false;
		
	}
	
	public void update() {//номер фрейма
		time++;
		if(time >= n_time){
			width_Frame = NORMAL;
			n_time = rnd.nextInt(150) + 450;
			time = 0;
		}
	}

	public void MyOnDraw(Canvas canvas, int x, int y) {
		// Only the right and bottom edges are clamped; negative coordinates pass through.
		if(x > dm.widthPixels - myWidth){x = dm.widthPixels - myWidth;}
		if(y > dm.heightPixels - myHeight) {y = dm.heightPixels - myHeight;}
		update();
		this.x = x;
		this.y = y;
		int srcX = width_Frame * myWidth;
		int srcY = height_Frame * myHeight;
		Rect src = new Rect(srcX, srcY, srcX + myWidth, srcY + myHeight);
		Rect dst = new Rect(x, y, myWidth + x, myHeight + y);
		if(!mini_mode){
			canvas.drawBitmap(bmp, src, dst, null);
		}
		else{
			canvas.drawBitmap(bmp_mini, src, dst, null);
		}
		
	}
	
	public Bitmap getResizedBitmap(Bitmap bm) {// Размер фрейма: 5 столбцов и 4 строки в спрайте
		
		// For example, a 500x400 sheet gives 100x80 cells. The bitmap itself is returned
		// unchanged.
		myWidth = bm.getWidth() / 5;
		myHeight = bm.getHeight() / 4;
			
			return bm;
	}
		
	public Bitmap get_bitmap(){
		return bmp;
	}
	
	public void set_mini_mode(Boolean b){
		
		mini_mode = b;
		if(!mini_mode){
			// The return value is discarded; the call only updates myWidth and myHeight.
			getResizedBitmap(bmp);
		}else{
			getResizedBitmap(bmp_mini);
		}
	}
	
	public void set_widthFrame(int num) {
		this.width_Frame = num;
		if(width_Frame == NORMAL){
			n_time = rnd.nextInt(150) + 450;
		}
		else{
			if(width_Frame == HAPPY || width_Frame == WINK || width_Frame == SUPRISE){
				// HAPPY, WINK and SUPRISE last 80..99 draws, UPSET exactly 100. Any other value
				// keeps the previous n_time.
				n_time = rnd.nextInt(20) + 80;
			}
			else{
				if(width_Frame == UPSET){
					n_time = 100;
				}
			}
		}
		time = 0;// Сброс счётчика времени
	}
	
	public void set_heightFrame(int num) {//хранение цвета в 3 переменной "y"
		this.height_Frame = num;
	}
	
	public int get_heightFrame() {
		return this.height_Frame;
	}

}
