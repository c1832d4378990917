package com.Welnonex.collab8;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.CalraDor.collab8.MainClass;

import java.util.Observable;
import java.util.Observer;

/**
 * This activity is a prompt :
 *  a simple dialog that closes when the user clicks OK or when a CLOSE update arrives
 */

public class CDialogSimpleActivity extends Activity implements View.OnClickListener, Observer {
	Button btnOk; 
	MainClass main;
	CParticipantListActivity parListActivity;
	String callerName;
	int iRequestFor = -1;
	
	/**
	 * @Comment : handler
	 */
	Handler hRefresh = new Handler() { 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				updateDisplayDialog();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

		private void updateDisplayDialog() {
			finish();
		}
	};
	
	/**
	 * When the activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdialog_simple);
		main = MainClass.getMainObj();
		main.currentContext = this;
		main.addObserver(this);
		btnOk = (Button) findViewById(R.id.btn_allow); 
		btnOk.setOnClickListener(this);
	}

	/**
	 * Activity resume
	 */
	public void onResume() {
		super.onResume();
		main.currentContext = this;
		// back to the login view when not connected
		if (main.lc == null || !main.getLcBConnected()) {
			main.exitPrefLoginView(this);
		}
	}

	/**
	 * Activity pause
	 */
	public void onPause() {
		super.onPause();
	}

	/**
	 * Activity destroy
	 */
	@Override
	protected void onDestroy() {
		if (main != null) {
			main.deleteObserver(this);
		}
		super.onDestroy();
	}

	/**
	 * OnClick function 
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_allow:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Updating the Observer
	 */
	@Override
	public void update(Observable obsrvable, Object arg) {
		
		if (arg.equals("CLOSE")) {
			hRefresh.sendEmptyMessage(1000);
		}		
	}
}
