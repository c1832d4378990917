/*
 * Shows a borderless volume dialog anchored to the bottom of the screen, with a mute toggle button
 * and a volume seek bar, both driven through the shared main object's media controller. While the
 * dialog is started it observes the main object. A "set_vol" notification posts two messages to
 * uiHandler, which refreshes the seek bar position and the mute icon. Seek bar drags go to the
 * MultiMediaEventListener built in the constructor, and button clicks flip the mute state on the
 * controller.
 */
package com.garmedor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.Media.MediaController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;

import java.util.Observable;
import java.util.Observer;

public class CSoundNotificationDlg extends Dialog implements Observer {

	ImageView volumeButton;
	SeekBar volumeSeekBar;
	MainClass mainObj;
	MultiMediaEventListener seekBarListener;

	private Context currentContext;

	public CSoundNotificationDlg(Context context) {
		super(context);
		currentContext = context;
		mainObj = MainClass.getMainObj();
		seekBarListener = new MultiMediaEventListener(currentContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setDimAmount(0);
		Window window = this.getWindow();
		// Registering here and again in onStart still adds the dialog only once, because
		// java.util.Observable ignores an observer that is already in its set.
		mainObj.addObserver(this);
		setContentView(R.layout.sound_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		setCanceledOnTouchOutside(true);

		// With BOTTOM gravity, y is measured up from the bottom edge, so the dialog floats
		// headerHeight pixels above the bottom of the screen.
		wmlp.y = mainObj.headerHeight; // for headerheight for margin

		getWindow().setAttributes(wmlp);
		volumeSeekBar = (SeekBar) findViewById(R.id.seek_mult_vol_dlg);
		volumeButton = (ImageView) findViewById(R.id.btn_media_vol);
		volumeButton.setImageDrawable(ContextCompat.getDrawable(mainObj.currentContext,mainObj.mediaController.chkSoundMuteVal == 1 ? R.drawable.sound_mute : R.drawable.ic_newvolumeicon));

		volumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaController mediaController = mainObj.mediaController;
				// A mute value of 1 means muted. The icon is not changed here; in this class it is
				// only refreshed when the handler receives code 1025.
				if (mediaController.chkSoundMuteVal == 1) {
					mediaController.setVolumeUNMute();
				} else {
					mediaController.setVolumeMute();
				}

			}
		});

		// Seeds the bar from the controller's current volume, after rcvProgVal converts that
		// volume, before any notification arrives.
		mainObj.mediaController.setSeekVolume(volumeSeekBar, mainObj.mediaController.rcvProgVal(mainObj.mediaController.currentVol));

		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * Built with the no-argument constructor, the handler processes messages on the looper of the
	 * thread that created the dialog, so observer callbacks reach the views through it.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Unknown codes fall through to the UI-changed flag below, which is set for every
			// message handled.
			switch (msg.what) {

			case 1016: // show progress

				mainObj.mediaController.setSeekMultProgressStatus(volumeSeekBar, mainObj.mediaController.mediaProgress);

				break;

			case 1018: // set volume

				mainObj.mediaController.setSeekVolume(volumeSeekBar, mainObj.mediaController.rcvProgVal(mainObj.mediaController.currentVol));

				break;
			case 1025: // set volume button icon
			{
				Context context = mainObj.currentContext;

				volumeButton.setImageDrawable(ContextCompat.getDrawable(context,
						mainObj.mediaController.chkSoundMuteVal == 1 ? R.drawable.sound_mute : R.drawable.ic_newvolumeicon));
			}

				break;

			case 1024: // enable seek bars

				mainObj.mediaController.setPorgressSeekBarEnableStatus(volumeSeekBar);
				break;

			}

			// update UI
			mainObj.setUIChanged(true);

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		mainObj.addObserver(this);
	}

	@Override
	protected void onStop() {
		// Pairs with onStart, so the main object stops notifying this dialog while it is not
		// started.
		mainObj.deleteObserver(this);
		super.onStop();
	}

	@Override
	public void update(Observable arg0, Object arg1) {

		// Only the "set_vol" argument is handled. The two messages are queued in order, so the
		// seek bar is updated before the icon.
		if (arg1.equals("set_vol")) {

			uiHandler.sendEmptyMessage(1018);

			uiHandler.sendEmptyMessage(1025);

		}
	}

}
