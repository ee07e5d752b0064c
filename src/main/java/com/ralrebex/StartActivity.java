/*
 * Runs the start menu: a landscape fullscreen layout with a banner ad, three buttons, a
 * control-type radio group and a mute checkbox. It starts MyService for menu music unless music
 * was switched off earlier. The static fields music_con and chech_radioType keep the chosen
 * settings when the activity is recreated within the process. Start passes the selected radio
 * index and music flag to Main as extras. Best results shows three saved strings from
 * FinishActivity's preferences. Exit stops the music and finishes. A wake lock and the music
 * follow the onResume/onPause cycle.
 */
package com.ralrebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartActivity extends Activity implements View.OnClickListener{
	
	private Intent playbackServiceIntent;

	private RadioGroup radioButtonGroup;
	public static RadioButton radio_Touch = null;
	public static RadioButton radio_Jous = null;
	
	/**
	 * It stays null until the first onCreate, which treats null like music on.
	 */
	public static Boolean music_con = null;	
	/**
	 * Holds the index of the checked radio child, not a view id.
	 */
	public static int chech_radioType = 3;	
	
	private CheckBox chech;
	
	private PowerManager.WakeLock wakeLock;
	
	public static final String MOD_RESULT = "mod result";	
	public static final String MOD_MUSICE = "mod musice";
	
	Resources res = null;
	private DisplayMetrics dm = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		//set the screen to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// get the current Window object
		// and set to no title
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_start);
		
		// Добавляем рекламу
		AdView mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		
		//START
		Button startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        
		//EXIT
		Button exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        
        //BEST_RESULTS
		Button bestButton = (Button) findViewById(R.id.btn_best);
        bestButton.setOnClickListener(this);
        
        radioButtonGroup = (RadioGroup) findViewById(R.id.radioGroup);
        
        radio_Touch = (RadioButton)findViewById(R.id.radio_Touch);
        radio_Jous = (RadioButton)findViewById(R.id.radio_Joys);
        
        // Types 1 and 3 select the touch control, anything else the joystick
        if(chech_radioType == 1 || chech_radioType == 3){radio_Touch.setChecked(true);}
        else{radio_Jous.setChecked(true);}
    	
    	chech = (CheckBox)findViewById(R.id.checkBox);
        
        BitmapDrawable bd_logo =(BitmapDrawable) getResources().getDrawable(R.drawable.logo);
        LinearLayout menu_lay = (LinearLayout)findViewById(R.id.menu_layout);
        // The top padding is 60% of the logo height with integer division, e.g. a 200 px logo
        // gives 100 + 20 = 120.
        menu_lay.setPadding(0, bd_logo.getBitmap().getHeight()/2 + bd_logo.getBitmap().getHeight()/10, 0, 0);
        Bitmap radio_icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_joys);
        dm = getResources().getDisplayMetrics();//Получаем DisplayMetrics
        LinearLayout radio_lay = (LinearLayout)findViewById(R.id.radio_layout);
        
        playbackServiceIntent = new Intent(this, MyService.class);
        Log.d("widthPixels --------------------= "+Long.toString(dm.widthPixels), " ");
        radio_icon.recycle();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the radio layout two icon widths from the right edge. For example, 1280 px wide
        // with a 64 px icon gives a left margin of 1152 and a top of 20.
        params.setMargins(dm.widthPixels - radio_icon.getWidth()*2, 20, 0, 0);
        radio_lay.setLayoutParams(params);
        
        PowerManager powMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so the screen stays on while
        // the menu is visible.
        wakeLock = powMgr.newWakeLock (PowerManager.FULL_WAKE_LOCK, "My Lock");
        
        res = getResources();
        
    	// A checked box means muted. If music was turned off earlier, the box is restored checked
    	// and no service starts; otherwise music defaults to on.
    	if(music_con != null && !music_con){
    		chech.setChecked(true);
    	}
    	else{
    		music_con = true;
    		startService(playbackServiceIntent);
		}
    	
    	chech.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        // Checked turns music off and unchecked turns it on.
    	        if (((CheckBox) v).isChecked()) {
    				musice_condition(false);
    			}
    			else{
    				musice_condition(true);
    			}
    	    }
    	});
    	
    	radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                int radioButtonID = radioButtonGroup.getCheckedRadioButtonId();
                View radioButton = radioButtonGroup.findViewById(radioButtonID);
                // The index is the button's position among the group's children, so it depends on
                // layout order. Index 1 is announced as touch and any other index as joystick.
                chech_radioType = radioButtonGroup.indexOfChild(radioButton);
                String stouch ;
                String sjoystick ;
                Toast toast;
                String smode_active = res.getString(R.string.mode_active);
                if(chech_radioType == 1){
                	stouch= res.getString(R.string.touch);
                	toast = Toast.makeText(getApplicationContext(),
    						stouch+" "+smode_active, Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
                }
                else {
                	sjoystick = res.getString(R.string.joystick);
                	toast = Toast.makeText(getApplicationContext(),
    						sjoystick+" "+smode_active, Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
    			}
            }
        });    
    	radio_lay.setLayoutParams(params);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

        case R.id.btn_start:	
        	// Stops the menu music before leaving. onPause would also stop it when music_con is
        	// true.
        	stopService(playbackServiceIntent);
        	
        	int selectedId = radioButtonGroup.getCheckedRadioButtonId();
            View radioButton =  radioButtonGroup.findViewById(selectedId);
            // Main receives the same child index that chech_radioType stores.
            int radioId = radioButtonGroup.indexOfChild(radioButton);
            
        	Intent intent = new Intent();
			intent.setClass(this, Main.class);
			intent.putExtra(MOD_RESULT, radioId);
			intent.putExtra(MOD_MUSICE, music_con);
			// Marks this activity as the launcher of Main.
			intent.putExtra("parent_name", "start_activity");
			startActivity(intent);
			break;
			
          case R.id.btn_best:
        	  	
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		// The dialog stays until OK is pressed because it is not cancelable.
        		String title = res.getString(R.string.best_result);
        		
        		builder.setTitle(title)
        			.setMessage(load_res())
    				.setCancelable(false)
    				.setIcon(R.drawable.menu_icon)
    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				      public void onClick(DialogInterface dialog,int id) {
    				          dialog.cancel();
    				      }
    				 });
    	    	AlertDialog alert = builder.create();
    	    	alert.show();  	    	
        
          break;
          
          case R.id.btn_exit: 
        	  
              //Выход из программы
        	  stopService(playbackServiceIntent);
              // finish is followed by moveTaskToBack, which sends the whole task to the
              // background.
              finish();
              moveTaskToBack(true);     
        }
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/* Возобновление текущей деятельности */
	protected void onResume() {
		super.onResume();
		// Each acquire here is paired with the release in onPause.
		wakeLock.acquire();
		// music_con is non-null here because onCreate sets it whenever it was null.
		if(music_con){
			startService(playbackServiceIntent);}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		if(music_con){
			stopService(playbackServiceIntent);
		}
	}
	
	public void musice_condition(Boolean b){	
		
		if(b){
			// The service starts or stops only on a real change of state, so repeated clicks on
			// the same state do nothing.
			if(!music_con){//false
				
				music_con = true;
				startService(playbackServiceIntent);
				
			}
		}
		else{
			if(music_con){//true
				
				music_con = false;
				stopService(playbackServiceIntent);
				
			}
		}
	}
	
	private String load_res(){
		
		// Builds three numbered lines. A missing entry shows only its number, e.g. "2. ".
		String txt = "";
		
		SharedPreferences sPref = getSharedPreferences(FinishActivity.BEST_TEXT, MODE_PRIVATE);
		txt = txt + "1. "+ sPref.getString(FinishActivity.SAVED_TEXT_1, "");
		txt = txt + "\n";
		txt = txt + "2. "+ sPref.getString(FinishActivity.SAVED_TEXT_2, "");
		txt = txt + "\n";
		txt = txt + "3. "+ sPref.getString(FinishActivity.SAVED_TEXT_3, "");
		txt = txt + "\n";
		
		return txt;
	}	
}
