/*
 * Hosts the game screen. onCreate reads the launch extras, runs a ProgressTask with the mode,
 * audio manager and music flag, and shows the GameView it returns as the whole content. The back
 * key pauses the game and asks whether to leave, finishing on yes. A full wake lock is held from
 * onResume to onPause, and onPause also calls dr_pouse when get_status() is nonzero.
 */
package com.ralrebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class Main extends Activity {
    
    /**
     * Static, so the value outlives each Main instance; -2 means no mode has arrived yet, and a
     * launch that is not from the start screen reuses the last mode.
     */
    private static int mode = -2;
    
    private static Boolean musice_con;  
    private PowerManager.WakeLock wakeLock;
    private GameView game = null;
    
    private AudioManager mAudioManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // приритет на горизонтальную ориентацию
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Удаляем заголовок и делаем фулл скрин
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Берем данные, которые передали
        Bundle extras = this.getIntent().getExtras(); 
        // The intent must carry extras with parent_name; otherwise reading them or calling equals
        // throws NullPointerException.
        String p_name = extras.getString("parent_name");
        // This local shadows the static field of the same name and is the flag passed to
        // ProgressTask; getBoolean gives false when the key is absent.
        Boolean musice_con = extras.getBoolean(StartActivity.MOD_MUSICE);
        
        // Постоянный доступ
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen stays on only while this
        // activity is in front.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyGame");

        if(p_name.equals("start_activity")) {
            try {     
                mode = extras.getInt(StartActivity.MOD_RESULT);
                musice_con = extras.getBoolean(StartActivity.MOD_MUSICE);
            }
            catch(Exception e) {
                // Falls back to mode 1 only when no mode has been stored before.
                if (mode == -2) {
                    mode = 1;
                }
            }
        }
        
        ProgressTask<Void, Void, Void> updateTask = new ProgressTask<Void, Void, Void>(this, mode, mAudioManager,
                musice_con);
        updateTask.execute();
        
        // return_game is called right after execute, and the view it returns is the one onKeyDown
        // and onPause act on.
        game = updateTask.return_game();
        setContentView(game);
    }
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      switch(keyCode){
          case KeyEvent.KEYCODE_BACK:
              if (game != null) {
                  // The game is paused before the dialog appears; the negative button does nothing
                  // in this class.
                  game.dr_pouse();
          
                  AlertDialog.Builder ab = new AlertDialog.Builder(this);
                  
                  Resources res = getResources();
                  String question = res.getString(R.string.goto_startMenu);
                  String a_yes = res.getString(R.string.yes);
                  String a_no = res.getString(R.string.no);
                  
                  ab.setMessage(question).setPositiveButton(a_yes, dialogClickListener)
                      .setNegativeButton(a_no, dialogClickListener).show();
                  // Consumed, so the base class does not also close the game.
                  return true;
              }
              break;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    
    
    // Диалоговое окно для подтверждения выхода
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Closes the game screen, so the activity below it in the task comes back.
                finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
        } 
    };
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        wakeLock.acquire();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (game.get_status() != 0) {
            game.dr_pouse();
        }
        
        wakeLock.release();
    }
}
