/*
 * Shows the end-of-game screen. It takes the score and time from the launching intent, merges the
 * score into a top-three table kept in shared preferences, and shows a medal for the place
 * reached. onCreate must call saveText before loadText so the displayed table already holds the
 * new score. The buttons relaunch the game, return to the start screen with the activities above
 * it cleared, or capture, crop and save a screenshot to external storage and offer it through a
 * share chooser. Medal bitmaps are decoded in onCreate and recycled in onDestroy.
 */
package com.ralrebex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FinishActivity extends Activity implements View.OnClickListener {
    private int point_result;
    private String timer_time = "0";
        
    public static final String MOD_RESULT = "Mod Result";
    /**
     * The three table entries are kept as decimal strings under these keys, best first.
     */
    public static final String SAVED_TEXT_1 = "text_1";
    public static final String SAVED_TEXT_2 = "text_2";
    public static final String SAVED_TEXT_3 = "text_3";
    public static final String BEST_TEXT = "best_res";
    /**
     * Appended to the external storage directory path; saveBitmap writes this file and the share
     * button points the intent at the same path.
     */
    public static final String SCR_RESLUTS = "/screenshot_result.png";
    
    private InterstitialAd interstitial;
    private String savedText_1 = "";
    private String savedText_2 = "";
    private String savedText_3 = "";
    
    private Bitmap medal_gold = null;
    private Bitmap medal_silver = null;
    private Bitmap medal_bronze = null;
    
    private SharedPreferences sPref = null;
    
    TextView result_1;
    TextView result_2;
    TextView result_3;
    
    EditText etText;
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // приритет на горизонтальную ориентацию
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Удаляем заголовок и делаем фулл скрин
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_finish);
        
        // Берем данные, которые передали
        Bundle extras = this.getIntent().getExtras(); 
        // Throws if the intent has no extras; the caller must pass GameView's TIMER_RESULT and
        // POINT_RESULT.
        timer_time = extras.getString(GameView.TIMER_RESULT);
        point_result = extras.getInt(GameView.POINT_RESULT);
    
        // BEST_TEXT names the preferences file that holds the table.
        sPref = getSharedPreferences(BEST_TEXT, MODE_PRIVATE);
        
        result_1 = (TextView) findViewById(R.id.textView1);
        result_2 = (TextView) findViewById(R.id.textView2);
        result_3 = (TextView) findViewById(R.id.textView3);
        
        TextView result_point = (TextView) findViewById(R.id.point_results);
        TextView result_text = (TextView) findViewById(R.id.time_results);
            
        // Медальки для призового места в таблице
        medal_gold = BitmapFactory.decodeResource(getResources(), R.drawable.medal_gold);
        medal_silver = BitmapFactory.decodeResource(getResources(), R.drawable.medal_silver);
        medal_bronze = BitmapFactory.decodeResource(getResources(), R.drawable.medal_bronze);
        
        // Назначаем обработчики
        Button startButton = (Button) findViewById(R.id.start_agen);
        startButton.setOnClickListener(this);
        
        Button exitButton = (Button) findViewById(R.id.exit_finish);
        exitButton.setOnClickListener(this);
        
        Button shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        
        // The interstitial that displayInterstitial shows once it has loaded
        interstitial = new InterstitialAd(this);
        interstitial.loadAd(new AdRequest.Builder().build());
        
        // saveText returns 1, 2 or 3 for the place reached, 0 when it reset the table with a score
        // of 0 or less, and -1 when the score did not place. Only 1 to 3 set an image here, so
        // otherwise the image view is left as it is.
        int pr = saveText();
        
        ImageView pr_image = (ImageView) findViewById(R.id.image_price);
        if (pr == 1) {
            pr_image.setImageBitmap(medal_gold);
        }
        else if (pr == 2) {
            pr_image.setImageBitmap(medal_silver);
        }
        else if (pr == 3) {
            pr_image.setImageBitmap(medal_bronze);
        }
      
        result_point.setText(Integer.toString(point_result));
        result_text.setText(timer_time);
        
        // Runs after saveText, so the rows show the entries just written.
        loadText();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if ( id == R.id.start_agen ) {
            
            // Запускаем игру заново
            finish();
            Intent intent = new Intent();        
            intent.setClass(FinishActivity.this, Main.class);
            intent.putExtra("parent_name", "finish_activity");
            startActivity(intent);
        }
        else if ( id == R.id.exit_finish ) {
            
            finish();
            // Запускаем стартовое окно
            Intent intent = new Intent();      
            intent.setClass(FinishActivity.this, StartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing StartActivity in
            // the task instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if ( id == R.id.btn_share ) {
            
            Bitmap bitmap = takeScreenshot();
            // The file is written before the share intent is built, since the intent points at
            // that file; nothing is shared when it could not be written.
            if (!saveBitmap(bitmap)) {
                return;
            }
            
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            
            // Получаем путь к картинке
            File imagePath = new File(Environment.getExternalStorageDirectory() + SCR_RESLUTS);
            
            String str_share = getString(R.string.share_send);
            imageUris.add(Uri.fromFile(imagePath));
            
            Intent shareIntent = new Intent();
            // ACTION_SEND_MULTIPLE expects a list of stream URIs, hence the one-element ArrayList.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_TEXT, str_share);
            shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.Share));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/png");
            
            startActivity(Intent.createChooser(shareIntent, str_share));
        }
    }
    
    
    /**
     * Merges point_result into the table. Stored entries are parsed with parse_str, so unreadable
     * ones count as 0, and a score equal to a higher entry is not inserted. Example: table 50, 30,
     * 10 and score 40. The score is not above 50 but is above 30 and differs from 50, so the table
     * becomes 50, 40, 30, the old 10 is dropped, and 2 is returned.
     */
    int saveText() {
        savedText_1 = sPref.getString(SAVED_TEXT_1, "");
        savedText_2 = sPref.getString(SAVED_TEXT_2, "");
        savedText_3 = sPref.getString(SAVED_TEXT_3, "");
        
        SharedPreferences.Editor ed = sPref.edit();
        
        int int_1 = parse_str(savedText_1);
        int int_2 = parse_str(savedText_2);
        int int_3 = parse_str(savedText_3);
        
        // On this branch all three slots are rewritten, with the score first and "0" in the other
        // two; the place is 1 only for a positive score.
        if (savedText_1 == "" || savedText_2 == "" || savedText_3 == "") {           
            String r_1 = String.valueOf(point_result);
            
            ed.putString(SAVED_TEXT_1, r_1);
            ed.putString(SAVED_TEXT_2, "0");
            ed.putString(SAVED_TEXT_3, "0");
            ed.commit();
            
            if (point_result > 0) {
                return 1;
            }
            else {
                return 0;
            }
        }
        
        // Each insertion shifts the lower entries down one place and drops the last one; commit
        // writes synchronously before the place is returned.
        if (point_result > int_1) {
            String s = String.valueOf(point_result);

            ed.putString(SAVED_TEXT_1, s);
            ed.putString(SAVED_TEXT_2, savedText_1);
            ed.putString(SAVED_TEXT_3, savedText_2);
            ed.commit();
            return 1;
        }
        else if (point_result > int_2 && point_result != int_1) {
           
            ed.putString(SAVED_TEXT_1, savedText_1);
            ed.putString(SAVED_TEXT_2, String.valueOf(point_result));
            ed.putString(SAVED_TEXT_3, savedText_2);
            ed.commit(); 
            return 2;
        }
        else if (point_result > int_3 && point_result != int_1 && point_result != int_2) {
            
            ed.putString(SAVED_TEXT_1, savedText_1);
            ed.putString(SAVED_TEXT_2, savedText_2);
            ed.putString(SAVED_TEXT_3, String.valueOf(point_result));
            ed.commit();
            return 3;
        }
        
        return -1;
    }
    
    
    
    /**
     * Reads the stored strings again instead of reusing the values saveText loaded, and shows each
     * entry after its rank number.
     */
    void loadText() {
        if (sPref != null) {
            savedText_1 = sPref.getString(SAVED_TEXT_1, "");
            savedText_2 = sPref.getString(SAVED_TEXT_2, "");
            savedText_3 = sPref.getString(SAVED_TEXT_3, "");
                
            result_1.setText("1. " + savedText_1);
            result_2.setText("2. " + savedText_2);
            result_3.setText("3. " + savedText_3);
        }
    } 
    
    
    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory of the decoded medals, one of which may be on screen,
        // so it happens only as the activity is being destroyed.
        if (medal_bronze != null) {
            medal_bronze.recycle();
        }
        
        if (medal_silver != null) {
            medal_silver.recycle();
        }
        
        if (medal_gold != null) {
            medal_gold.recycle();
        }
        
        super.onDestroy();
    }
    
    
    
    
    // Конвертируем строку в числа
    private int parse_str(String str) {
        // Empty or non-numeric text yields 0, so a missing entry compares like a score of zero.
        int myNum = 0;
        
        try {
            myNum = Integer.parseInt(str);
        } catch(NumberFormatException nfe) {
            System.out.println("Could not parse ");
        }
        
        return myNum;
    }
    
    
    
    
    // Получаем текст
    public String get_text() {        
        // The entries are joined without separators, so 50, 40 and 30 give "504030"; an empty
        // string is returned while sPref is still null.
        String text = "";
        if (sPref != null) {
            text += sPref.getString(SAVED_TEXT_1, "");
            text += sPref.getString(SAVED_TEXT_2, "");
            text += sPref.getString(SAVED_TEXT_3, "");
        }    
    
        return text;
    }
    

    
    
    public void displayInterstitial() {
        // When the ad has not finished loading, the call does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
 
    
    // Снимок экрана
    public Bitmap takeScreenshot() {
      // Enabling the drawing cache makes the root view keep a bitmap of its last drawing, which is
      // returned as the screenshot.
      View rootView = findViewById(android.R.id.content).getRootView();
      rootView.setDrawingCacheEnabled(true);
      return rootView.getDrawingCache();
    }
    
    
    // Сохранение скриншота в файл
    public boolean saveBitmap(Bitmap bitmap) {
        
        File imagePath = new File(Environment.getExternalStorageDirectory() + SCR_RESLUTS);
        FileOutputStream fos;
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, false);
        
        // Keeps one region of the capture: left w/10, top h/6, bottom h, right w/2 - w/8. For a
        // 1280x720 capture that is x 128 to 480 and y 120 to 720, a 352x600 image.
        Bitmap resized = getCroppedBitmap(bitmap, bitmap.getWidth()/10, bitmap.getHeight()/6,
                bitmap.getHeight(), bitmap.getWidth()/2 - bitmap.getWidth()/8);
        
        // Returns false on a write error, so no stale or missing file is shared.
        try {
            // The same file is overwritten on every share.
            fos = new FileOutputStream(imagePath);
            resized.compress(Bitmap.CompressFormat.PNG, 100, fos);
            
            fos.flush();
            fos.close();
            return true;
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        return false;
    }
    
    
    // Обрезаем скриншот
    public static Bitmap getCroppedBitmap(Bitmap source, int left, int top, int bottom, int right) {
        
        if (source == null){
          return null;
        }

        Bitmap dest = null;
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();

        // The arguments come in the order left, top, bottom, right. The result is (right - left)
        // wide and (bottom - top) high, and a request larger than the source in either dimension
        // throws IllegalArgumentException.
        final int destinationWidth = right - left;
        final int destinationHeight = bottom - top;

        if (sourceWidth < destinationWidth || sourceHeight < destinationHeight) {
           throw new IllegalArgumentException("Destination size larget than source size." +
                          " Cant crop that way.");
        }

        dest = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888);

        final Rect srcRect = new Rect(0, 0, destinationWidth, destinationHeight);
        // Copies the source region bounded by left, top, right and bottom onto the whole
        // destination; both rectangles have the same size, so nothing is scaled.
        final Rect destRect = new Rect(left, top, right, bottom);

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, destRect, srcRect, new Paint());//Paint is optional

        return dest;
    }
    
    
    
    /**
     * Builds a plain-text ACTION_SEND whose subject and text are tags stored on the view under the
     * app-name string id and the launcher-icon drawable id, with uri as the stream. It then starts
     * the first resolved activity whose class name contains the substring tested below, explicitly
     * and in a new task. If no activity matches, nothing is launched.
     */
    public void shar_onfacebook(View v, Uri uri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");     
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,(String)v.getTag(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, (String)v.getTag(R.drawable.ic_launcher));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    
        // Получаем список активностей для обработки таких запросов
        /*Получаем доступ к PackageManager и строим запрос к активностям, обрабатывающим
         * Intent.ACTION_SEND, то есть в нашем случае к Facebook, Twitter и ВКонтакте.
         * В списке ResolveInfo мы можем получить доступ к информации об этих активностях. 
         */
        List<ResolveInfo> activityList = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
    
            // Если из списка наша активность имеет фейсбук в имени, то формируем для нее
            // Intent и запускаем
            if ((app.activityInfo.name).contains("facebook")) {
              
                final ActivityInfo activity = app.activityInfo; 
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
    
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                v.getContext().startActivity(shareIntent);
    
                //Выходим из цикла т.к. нашли необходимую активность
                break;
            }
        }
    }
}
