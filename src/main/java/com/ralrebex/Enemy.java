/*
 * Moves one sprite across the screen toward random targets, bounces it off the edges and draws a
 * rotated frame cut from a two-by-two sprite sheet. The owner calls MyOnDraw once per frame.
 * MyOnDraw handles edge bounces, and only while dw_start_stop has set the moving flag does it call
 * update to step the position. In that case it also recomputes the heading through get_end and
 * get_angle after a bounce. tx, ty and dist hold the current direction, while the signs of speed_X
 * and speed_Y flip on each bounce.
 */
package com.ralrebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.Random;

public class Enemy implements Parcelable {
  
  public int x;
  public int y;
  public Bitmap bmp;
  public int speed;
  public int screenWidth;
  public int screenHeight;
  public float num_x;
  public float num_y;
  
  public int matrix_height;
  public int matrix_width;
  public DisplayMetrics dm;
  
  public Rect proverka;
  
  public float speed_X;
  public float speed_Y;

  private Matrix matrix;
  private int matrix_angle;
  
  private int target_x;
  private int target_y;
  
  private Boolean start;     // Флаг движется котик или нет
  private Boolean change_angle;
  
  private int time = 0;
  Paint paint = new Paint();
  private Rect src;
  private Rect dst;
  
  public int myWidth;
  public int myHeight;
  
  // Текущий фрейм анимации
  private int currentFrame = 0;
  // Текущий кадр высоты, смены лапки
  private int currentFrame_height = 0;
  /**
   * heith_change counts heading changes; once it passes heith_change_limit (3 or 4, drawn in the
   * constructor) the second row of the sheet is used for that heading.
   */
  private int heith_change = 0;
  private int heith_change_limit = 0;
  Random rnd = new Random();
  
  // Растояние до цели
  private int tx;
  private int ty;
  private double dist;
  
  // Конец траектории мыши
  private int end_X;
  private int end_Y;
  
  
  // Конструктор класса мыши
  public Enemy(DisplayMetrics dm, Bitmap bmp, int s_x, int s_y, int speed) {
                  
    this.dm = dm;
    this.bmp = bmp;
    this.speed = speed;
    speed_X = speed;
    speed_Y = speed;
        
    // Узнаем ширину и высоту картинки
    myWidth =  this.bmp.getWidth() / 2;
    myHeight = this.bmp.getHeight() / 2;
    
    // Устанавливаем ширину и высоту экрана
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    
    x = s_x;
    y = s_y;
    
    end_X = 0;
    end_Y = 0;
    
    start = false;
    change_angle = true;
    
    // source - то, что режем (спрайт), dst - то, куда рисуем (экран).
    src = new Rect();
    dst = new Rect();
    
    // Находим растояние
    target_x = rnd.nextInt(screenWidth);
    target_y = rnd.nextInt(screenHeight);
    heith_change_limit = rnd.nextInt(2) + 3;
    tx = target_x - x;   // это расстояние, на которое надо переместиться по оси X
    ty = target_y - y;   // это расстояние, на которое надо переместиться по оси Y
    // dist is the length of (tx, ty); for example tx 30 and ty 40 give 50.
    dist = Math.sqrt(tx * tx + ty * ty);

    paint.setAlpha(255);

    matrix = new Matrix();
  }
  
  
  // Функция обновления
  public void update() {
      
    // Смещение по осям пропорционально расстоянию до цели
    num_x = (float) (tx / dist) * speed_X;
    num_y = (float) (ty / dist) * speed_Y;
    
    x += Math.round(num_x);
    y += Math.round(num_y);
    
    // Изменяем анимацию
    time ++;
    
    // time runs up on frame 1, jumps to -10 on reaching 10 and counts back up on frame 0, so after
    // the first cycle each walking frame lasts ten updates.
    if (time >= 10) {
        time = -10;
        currentFrame = 0;
    }
    else if (time >= 0) {
        currentFrame = 1;
    }
    
  }
  
  
  // Процедура отрисовки мыши 
  public void MyOnDraw(Canvas c) {
       
    // Проверка на нахождения объекта в указанных границах, для отскока
    if (x > screenWidth - myWidth - speed  ||  x + speed < 0) {
        
        if (x > screenWidth - myWidth - speed) {
            x = screenWidth - myWidth - speed;
        }
        else if (x + speed < 0) {
            x = 0;
        }
                  
        // Если прошли проверку, находим растояние и задаем скорость
        target_x = rnd.nextInt(screenWidth - speed);
        target_y = rnd.nextInt(screenHeight - speed);

        tx = Math.abs(x - target_x);
        ty = Math.abs(y - target_y);
        dist = Math.sqrt(tx * tx + ty * ty);
        
        speed_X = speed_X * -1;
        change_angle = true;
    }
    else if (y  > screenHeight - myHeight - speed  ||  y + speed <= 0) {
        
        if (y >= screenHeight - myHeight - speed) {
            y = screenHeight - myHeight - speed;
        }
        else if (y + speed < 0) {
            y = 0;
        }
        
        // Если прошли проверку, находим растояние и задаем скорость
        target_x = rnd.nextInt(screenWidth - speed);
        target_y = rnd.nextInt(screenHeight - speed);

        tx = Math.abs(target_x - x);
        ty = Math.abs(target_y - y);
        dist = Math.sqrt(tx * tx + ty * ty);
        
        speed_Y = speed_Y * -1;
        change_angle = true;
    }
    
    
    // Shifts the projected end point before get_angle reads it: by half a frame width when end_X
    // is nonzero, otherwise by a full frame height when end_Y is nonzero.
    if (end_X != 0) {
      end_X = end_X + myWidth/2;
    }
    else if (end_Y != 0) {
      end_Y = end_Y + myHeight;
    }

    // currentFrame picks the column and currentFrame_height the row of the sheet; dst draws that
    // frame unscaled with its top-left corner at (x, y).
    int srcX = currentFrame * myWidth;
    int srcY = currentFrame_height * myHeight;
    src.set(srcX, srcY, srcX + myWidth, srcY + myHeight);
    dst.set(x, y, x + myWidth, y + myHeight);
    
    
    // Проверяем движение мыши
    if (start) {
      
      // Если мышка бежить, обновляем положение
      update();
        
      // Угол поворота
      if ( change_angle ) {
        heith_change++;
        
        if ( heith_change > heith_change_limit ) {
            heith_change = 0;
            currentFrame_height = 1;
        }
        else {
            currentFrame_height = 0;
        }
        
        // get_end receives the step truncated to int, so a step part such as 0.6 counts as 0; with
        // both parts zero the end point is the current position.
        if ( start ) {
            get_end(x, y, (int)num_x, (int)num_y);
        }
        matrix_angle = get_angle();
        
        change_angle = false;
      }
          
      matrix.postRotate(matrix_angle, (float)myWidth/2, (float)myHeight/2);
      matrix.postTranslate(x, y);
      
      // Rotating the canvas about the frame's centre turns only this bitmap; restore undoes the
      // rotation so later drawing on the same canvas is unaffected.
      c.save();
      c.rotate(matrix_angle, x+myWidth/2, y+myHeight/2);
      c.drawBitmap(bmp, src, dst, paint);
      c.restore();
    }
    else {  
        
        // While stopped, the sprite is drawn at its last position and heading without calling
        // update.
        matrix.postRotate(matrix_angle, (float)myWidth/2, (float)myHeight/2);
        matrix.postTranslate(x, y);
    
        c.save();
        c.rotate(matrix_angle, x+myWidth/2, y+myHeight/2);
        c.drawBitmap(bmp, src, dst, paint);
        c.restore();
    }
  }
  
  
  
  // Находим конечную точку
  private void get_end(int st_x, int st_y, int speed_x, int speed_y) {
     
    // Negative start coordinates are clamped to 0 so the walk begins on screen.
    if (st_x < 0) {
      st_x = 0;
    }
     
    if (st_y < 0) {
      st_y = 0;
    }
     
    int x = st_x;
    int y = st_y;
    
    // Steps from the start point until it leaves the screen; the both-zero test ends the loop at
    // once when there is no step. The result is then clamped into [0, screenWidth] by [0,
    // screenHeight].
    while ( true ) {
      if ( x < 0  ||  x > screenWidth  ||  y < 0  ||  y > screenHeight  ||  (speed_x == 0 && speed_y == 0) ) {
        end_X = x;
        end_Y = y;
        break;
      }
      else {
        x += Math.round(speed_x);
        y += Math.round(speed_y);
      }
    }
  
    if (end_X > screenWidth) {
        end_X = screenWidth;
    }
    if (end_X < 0) {
        end_X = 0;
    }
    
    if (end_Y > screenHeight) {
        end_Y = screenHeight;
    }
    if (end_Y < 0) {
        end_Y = 0;
    }
  }
  
  
  // Метод управления движением котика
  public void dw_start_stop(Boolean mw) {
    // While false, MyOnDraw still draws but does not call update, so neither the position nor the
    // heading changes.
    start = mw;
  }
  
  
  
  // Метод возвращает угол поворота для картинки. Требуется для поворота картинки
  private int get_angle() {
      
    int angle;
    // Находим угол поворота мыши
    angle = (int)Math.toDegrees(Math.atan2(end_Y - y, end_X - x));
  
    angle += 90;
    
    if (angle < 0) {
      angle = 360 + angle;
    }
    
    return angle;
  }
  
  
  
  
  /**
   * Only x and y travel through a Parcel, read in the order writeToParcel writes them; an Enemy
   * built here has no bitmap, screen size or motion state.
   */
  private Enemy(Parcel in) {
    x = in.readInt();
    y = in.readInt();
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
      out.writeInt(x);
      out.writeInt(y);
  }

  public static final Parcelable.Creator<Enemy> CREATOR = new Parcelable.Creator<Enemy>() {
      public Enemy createFromParcel(Parcel in) {
          return new Enemy(in);
      }

      public Enemy[] newArray(int size) {
          return new Enemy[size];
      }
  };

  
  // Метод задает новую скорость
  public void set_speed(int speed) {
      // Keeps each axis's direction and replaces only the magnitude: speed_X -5 with set_speed(8)
      // becomes -8. The speed field used for the edge limits keeps its constructor value.
      if ( speed_X < 0 ) {
          speed_X = -1 * speed;
      }
      else {
          speed_X = speed;
      }
      
      if ( speed_Y < 0 ) {
          speed_Y = -1 * speed;
      }
      else {
          speed_Y = speed;
      }
  }
  
  
  // Проверка свайпа на попадание в мышцу
  public boolean isCollition(float x2, float y2) {
    // The inequalities are strict, so a point on the frame's border misses; the box is the
    // unrotated frame at (x, y), whatever heading is drawn.
    return x2 > x && x2 < x + myWidth && y2 > y && y2 < y + myHeight;
  }
  
  
  // Смена прозрачности объекта
  public void set_alpha(int alpha) {
      // The same paint draws the bitmap, so 0 hides the sprite and 255 makes it fully opaque.
      paint.setAlpha(alpha);
  }
}
