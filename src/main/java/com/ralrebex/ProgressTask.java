/*
 * Prepares a GameView on a background thread behind a non-cancelable progress dialog. The
 * constructor builds both the dialog and the GameView. onPreExecute shows the dialog,
 * doInBackground runs the GameView setup calls in order, and onPostExecute dismisses the dialog.
 * return_game hands over the prepared GameView.
 */
package com.ralrebex;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;

public class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private ProgressDialog mDialog = null;
	private GameView game;
	
	public ProgressTask(Context context, int mode, AudioManager man, Boolean musice_con){
		
		setDialog(context);
		game = new GameView(context, mode, man, musice_con);
		
	}
	
	private void setDialog(Context context){
		
		String message = context.getResources().getString(R.string.progress_load);
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);		
	}
	
	@Override
	protected void onPreExecute() {
		mDialog.show();
		
	} // onPreExecute
	
	@Override
	protected Result doInBackground(Params... arg0) {
		
		try{
		game.create_bmp();
		game.create_sounds();
		game.create_finger();
		game.createEnemys();
		// Once setup is done, the points' timers are stopped.
		game.stop_pointsTimer();
		
		// Adds half a second after loading before the dialog closes. An interruption is only
		// printed, and null is still returned.
		Thread.sleep(500);
		
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return null;
	}// doInBackground
	
	@Override
	protected void onPostExecute(Result result) {
		// Dismisses only if still showing.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	protected GameView return_game(){
		return game;
		
	}

}
