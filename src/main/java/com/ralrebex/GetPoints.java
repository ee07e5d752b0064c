/*
 * Draws a score label that floats upward and fades out. set_coordinates places the label and
 * resets it to full opacity. Each MyOnDraw then draws the text and calls update, which moves it up
 * 2 pixels and lowers alpha by 5. From 255 the text is drawn at 255, 250 and so on down to 5, 51
 * visible frames, and after that at alpha 0.
 */
package com.ralrebex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GetPoints  {
    
    private Paint paint = new Paint();
    private int my_X;
    private int my_Y;
    
    private int alpha_point;
    private String str_point;
    
    private static final int ALPHA_STEP = 5;
    private static final int ALPHA_NUM = 255;
    
    
    public GetPoints(GameView game) {  
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        
        // The resource colour replaces the blue set above; its alpha is overridden by setAlpha on
        // every draw.
        int color = game.getResources().getColor(R.color.timer_color);
        paint.setColor(color);
        
        // Берем минимальный размер из ресурсов
        int size = game.getContext().getResources().getInteger(R.integer.min_size_point);
        
        paint.setTextSize(size);
        
        str_point = "";
    }
    
    
    // Основная процедура
    private void update() {

        my_Y -= 2;
        
        if (alpha_point > ALPHA_STEP) {
            alpha_point -= ALPHA_STEP;
        } else {
            alpha_point = 0;
        }
    }
    
    
    // Рисуем очки
    public void MyOnDraw(Canvas c) {
        
        paint.setAlpha(alpha_point);
        c.drawText(str_point, my_X, my_Y, paint);
        
        update();
    }
    
    
    // Заполняем наши данные
    public void set_coordinates(int x, int y, String str) {
        my_X = x;
        my_Y = y;
        alpha_point = ALPHA_NUM;
        str_point = str;
    }
}
