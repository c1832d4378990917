/*
 * Drives a recording control screen: it listens for string events from the shared MainClass
 * object, turns each into a numeric message code on messageHandler, and the handler switches the
 * widgets between running, paused, idle, converting and save-form layouts. Button taps go the
 * other way, as numbered sendMessage calls or notifyObserver events on the same shared object. The
 * save button first copies the form's session, file name and description into fields of mainClass.
 * State shared with the rest of the program lives on mainClass; for instance, chkBusyStatus keeps
 * SetNotRecord from resetting the screen while it is set. The fragment registers as observer in
 * onCreate and onResume and leaves in onPause.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * update itself never touches widgets; it only queues codes that messageHandler applies later, so
 * every widget change from an event happens on the handler's thread in queue order.
 */
public class CRecordingFragment extends Fragment implements View.OnClickListener,
	Observer {

	TextView recordTimeText, recordDateText, recordNameLabel, descriptionLabel, sessionLabel, statusText,
			downloadCheckText;
	ImageButton pauseButton, resumeButton, stopButton, cancelButton;
	CheckBox downloadCheckBox;
	ProgressBar progressBar;
	EditText editValueText, sessionEditText, recordNameEditText;
	Button saveButton, backButton, saveCancelButton;
	/**
	 * progressValue is written by update and read only when code 2008 is handled, so it holds
	 * whatever the latest progress event carried at that moment; recordTime and recordDate are set
	 * only in case 2010.
	 */
	String progressValue, recordTime, recordDate;

	RelativeLayout spaceLayout, rootLayout;

	MainClass mainClass;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there whatever thread called update. The 10xx codes have no case here and
	 * only reach the setUIChanged call after the switch.
	 */
	Handler messageHandler = new Handler() {
		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 2000 comes from "SetNotRecord" and "RECORDNOTRUNNING"; the time text is hidden
				// even when SetNotRecord skips its work because a conversion is busy.
				case 2000:
					recordTimeText.setVisibility(View.GONE);
					SetNotRecord();
					break;
				// 2001 and 2002 differ only in the button layout applied; both show
				// mainClass.strRecordTime after the same resource text.
				case 2001:
					recordTimeText.setVisibility(View.VISIBLE);
					recordTimeText.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(),
							R.string.Recording_has_been_started_since) + mainClass.strRecordTime);
					SetRecord();
					mainClass.setUIChanged(true);
					break;
				case 2002:
					recordTimeText.setVisibility(View.VISIBLE);
					recordTimeText.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(),
							R.string.Recording_has_been_started_since) + mainClass.strRecordTime);
					SetPause();
					mainClass.setUIChanged(true);
					break;
				// 2003 arrives only for the exact event "SetBusyConversion"; it sets the busy flag
				// that blocks SetNotRecord until save is pressed.
				case 2003:
					SetBusyConversion();
					break;
				case 2004:
					ShowSaveDialog();
					break;
				case 2005:
					SaveEditTextValue();
					break;
				case 2006:
					ShowSaveEdit();
					break;
				case 2007:
					ClearEditText();
					break;
				// parseInt needs the stored field to be a plain integer; "42" sets the bar to 42,
				// and any other text throws here on the handler thread.
				case 2008:
					progressBar.setProgress(Integer.parseInt(progressValue));
					break;
				case 2009:
					SaveEditSessionValue();
					SaveEditFileNameValue();
					break;
				// 2010 is the stop path: it splits strRecordTime into date and time before the
				// save form is shown, so strRecordTime must hold at least two whitespace-separated
				// tokens or SaveRecordTimeValue throws.
				case 2010:
					mainClass.bSave = false;
					recordDate = SaveRecordDateValue();
					recordTime = SaveRecordTimeValue();
					// If these notifications come back through update, they are queued as 2004 and
					// 2006, so the save form is built only after the labels below are set.
					mainClass.notifyObserver("ShowSaveDialog");
					mainClass.notifyObserver("ShowSaveEdit");
					recordTimeText.setVisibility(View.VISIBLE);
					recordTimeText.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(),
							R.string.Recording_started_at) + recordTime);
					recordDateText.setVisibility(View.VISIBLE);
					recordDateText.setText("Date: " + recordDate);
					break;
				case 2011:
					ClearEditSession();
					break;
				// A download starts through message 28 only when the box is ticked; pressing stop
				// ticks it, so download is the default unless the user clears it.
				case 2012:
					mainClass.bSave = false;
					if (downloadCheckBox.isChecked()) {
						mainClass.sendMessage(28);
						mainClass.recordingDownloading = true;
					} else {
						mainClass.bSave = false;
					}
					break;
				// Both cancel buttons end here through the "RECORDINGCANCELFILE" event, so the
				// confirmation is opened from the handler thread rather than from the click.
				case 2013:
					mainClass.openDialogForCommonFunction(
							CollabUtility.getResourceString(getActivity(), R.string.RECORDIND_CANCEL_BTN), "RECORDINGCANCEL");
					break;
				case 2024:
					mainClass.setParticipantView(mainClass.currentContext);
					break;
			}
			// Runs for every message, including codes with no case above.
			mainClass.setUIChanged(true);
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the name field as typed, empty or not; unlike session and description there is no
	 * fallback value.
	 */
	private void SaveEditFileNameValue() {
		mainClass.strEditFileName = recordNameEditText.getText().toString();
		new StringBuilder().append("FileName").append(mainClass.strEditFileName);
	}

	/**
	 * An empty session field is replaced with today's date as yyyy-MM-dd; any other text, even
	 * only spaces, is stored unchanged in mainClass.strEditSession.
	 */
	private void SaveEditSessionValue() {
		String strSess = sessionEditText.getText().toString();
		if (strSess.toString().equals("")) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String strRecordTime = df.format(c.getTime());
			new StringBuilder().append("strEditSess").append(strRecordTime);
			mainClass.strEditSession = strRecordTime;
			new StringBuilder().append("strEditSess1").append(mainClass.strEditSession);
		} else {
			mainClass.strEditSession = strSess;
		}
	}

	/**
	 * Same rule for the description, but the fallback carries the time too, as yyyy-MM-dd HH-mm-ss
	 * with hyphens where colons would be; the result lands in mainClass.strEditVal.
	 */
	private void SaveEditTextValue() {
		String strEditSaveText = editValueText.getText().toString();
		if (strEditSaveText.toString().equals("")) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			String strRecordTime = df.format(c.getTime());
			strEditSaveText = strRecordTime;
		}
		mainClass.strEditVal = strEditSaveText;
	}

	/**
	 * Takes the first whitespace-separated token of strRecordTime and tries to parse and re-format
	 * it with the full date-time pattern; if parsing throws, the token is returned as it was.
	 */
	private String SaveRecordDateValue() {
		String recDatestr = mainClass.strRecordTime.split("\\s+")[0];
		DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		try {
			Date date = inputFormat.parse(recDatestr);
			String outputFormat = inputFormat.format(date);
			new StringBuilder().append("RecordDate").append(outputFormat);
			recDatestr = outputFormat;
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return recDatestr;
	}

	/**
	 * Returns the second token of strRecordTime, the part shown after the "started at" text in
	 * case 2010.
	 */
	private String SaveRecordTimeValue() {
		return mainClass.strRecordTime.split("\\s+")[1];
	}

	/**
	 * The host activity must be a CParticipantListActivity2, or the cast throws during onCreate.
	 */
	private void layoutBelow() {
		getFragmentManager().findFragmentById(R.id.container);
		CParticipantListActivity2 upperPartOfLayout = (CParticipantListActivity2) getActivity();
		upperPartOfLayout.setLayoutBelowForVMD();
	}

	public void ClearEditSession() {
		sessionEditText.setText("");
	}

	public void ClearEditText() {
		editValueText.setText("");
	}


	/**
	 * Layout while the recording is being converted: stop, pause and cancel stay active and resume
	 * is hidden. The chkBusyStatus flag set here stays true until the save button clears it.
	 */
	public void SetBusyConversion() {
		mainClass.chkBusyStatus = true;
		stopButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		resumeButton.setVisibility(View.GONE);
		stopButton.setEnabled(true);
		resumeButton.setEnabled(false);
		pauseButton.setEnabled(true);
		cancelButton.setEnabled(true);
		pauseButton.setAlpha(1f);
		resumeButton.setAlpha(1f);
		stopButton.setAlpha(1f);
		cancelButton.setAlpha(1f);
	}

	/**
	 * Resets the screen to idle with the control buttons shown but disabled and dimmed to half
	 * opacity, hides the save form, clears the two running flags in mainClass and asks mainClass
	 * to show the feature view. Does nothing while chkBusyStatus is set.
	 */
	public void SetNotRecord() {
		if (!mainClass.chkBusyStatus) {
			saveButton.setVisibility(View.INVISIBLE);
			saveCancelButton.setVisibility(View.INVISIBLE);
			// The view's resources: after a cancel the screen may have left when this comes.
			rootLayout.setBackgroundColor(rootLayout.getResources().getColor(R.color.black));
			downloadCheckBox.setVisibility(View.INVISIBLE);
			downloadCheckText.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			pauseButton.setEnabled(false);
			resumeButton.setVisibility(View.GONE);
			resumeButton.setEnabled(false);
			pauseButton.setAlpha(0.5f);
			resumeButton.setAlpha(0.5f);
			stopButton.setAlpha(0.5f);
			cancelButton.setAlpha(0.5f);
			stopButton.setEnabled(false);
			stopButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setEnabled(false);
			spaceLayout.setVisibility(View.VISIBLE);
			editValueText.setVisibility(View.INVISIBLE);
			sessionEditText.setVisibility(View.INVISIBLE);
			sessionLabel.setVisibility(View.INVISIBLE);
			recordNameLabel.setVisibility(View.INVISIBLE);
			recordNameEditText.setVisibility(View.INVISIBLE);
			descriptionLabel.setVisibility(View.INVISIBLE);
			mainClass.recordingStartAndStop = false;
			mainClass.isRecordingRunning = false;
			mainClass.setFeatureFragmentView(mainClass.currentContext);
		}
	}

	/**
	 * Paused layout: the resume button takes the pause button's place, stop and cancel stay usable
	 * and the save form is hidden.
	 */
	public void SetPause() {
		stopButton.setVisibility(View.VISIBLE);
		stopButton.setEnabled(true);
		pauseButton.setVisibility(View.GONE);
		pauseButton.setEnabled(false);
		statusText.setText(CollabUtility.getResourceString(getActivity(), R.string.RECORDING_PAUSED));
		resumeButton.setVisibility(View.VISIBLE);
		resumeButton.setEnabled(true);
		pauseButton.setAlpha(1f);
		resumeButton.setAlpha(1f);
		stopButton.setAlpha(1f);
		cancelButton.setAlpha(1f);
		saveButton.setVisibility(View.INVISIBLE);
		saveCancelButton.setVisibility(View.INVISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
		downloadCheckBox.setVisibility(View.INVISIBLE);
		downloadCheckText.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setEnabled(true);
		spaceLayout.setVisibility(View.VISIBLE);
		editValueText.setVisibility(View.INVISIBLE);
		sessionEditText.setVisibility(View.INVISIBLE);
		sessionLabel.setVisibility(View.INVISIBLE);
		recordNameLabel.setVisibility(View.INVISIBLE);
		recordNameEditText.setVisibility(View.INVISIBLE);
		descriptionLabel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Running layout, the mirror of SetPause: pause shown and enabled, resume hidden and disabled.
	 */
	public void SetRecord() {
		stopButton.setVisibility(View.VISIBLE);
		stopButton.setEnabled(true);
		statusText.setText(CollabUtility.getResourceString(getActivity(), R.string.RECORDING_IN_PROCESS));
		pauseButton.setVisibility(View.VISIBLE);
		pauseButton.setEnabled(true);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setEnabled(true);
		resumeButton.setEnabled(false);
		resumeButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.INVISIBLE);
		saveCancelButton.setVisibility(View.INVISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
		downloadCheckBox.setVisibility(View.INVISIBLE);
		downloadCheckText.setVisibility(View.INVISIBLE);
		pauseButton.setAlpha(1f);
		resumeButton.setAlpha(1f);
		stopButton.setAlpha(1f);
		cancelButton.setAlpha(1f);
		spaceLayout.setVisibility(View.VISIBLE);
		editValueText.setVisibility(View.INVISIBLE);
		sessionEditText.setVisibility(View.INVISIBLE);
		sessionLabel.setVisibility(View.INVISIBLE);
		recordNameLabel.setVisibility(View.INVISIBLE);
		recordNameEditText.setVisibility(View.INVISIBLE);
		descriptionLabel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Save form after a stop: all control buttons and the progress bar go away, and the download
	 * box, form fields and save buttons appear.
	 */
	public void ShowSaveDialog() {
		pauseButton.setEnabled(false);
		stopButton.setEnabled(true);
		stopButton.setVisibility(View.GONE);
		statusText.setText(CollabUtility.getResourceString(getActivity(), R.string.SAVE_THE_RECORDING));
		resumeButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		downloadCheckBox.setVisibility(View.VISIBLE);
		downloadCheckText.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveCancelButton.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
		spaceLayout.setVisibility(View.VISIBLE);
		editValueText.setVisibility(View.VISIBLE);
		sessionEditText.setVisibility(View.VISIBLE);
		sessionLabel.setVisibility(View.VISIBLE);
		descriptionLabel.setVisibility(View.VISIBLE);
		recordNameLabel.setVisibility(View.VISIBLE);
		recordNameEditText.setVisibility(View.VISIBLE);
		// Setting this text fires the lower-casing watcher from onCreateView, which writes the
		// result back to strEditFileName.
		recordNameEditText.setText(mainClass.strEditFileName);
		mainClass.rDownload = true;
	}

	/**
	 * Shows the same save form as ShowSaveDialog but leaves the progress bar, the buttons' enabled
	 * states and rDownload as they are.
	 */
	public void ShowSaveEdit() {
		stopButton.setVisibility(View.GONE);
		resumeButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		saveCancelButton.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
		downloadCheckBox.setVisibility(View.VISIBLE);
		downloadCheckText.setVisibility(View.VISIBLE);
		sessionEditText.setVisibility(View.VISIBLE);
		spaceLayout.setVisibility(View.VISIBLE);
		editValueText.setVisibility(View.VISIBLE);
		sessionLabel.setVisibility(View.VISIBLE);
		recordNameLabel.setVisibility(View.VISIBLE);
		recordNameEditText.setVisibility(View.VISIBLE);
		recordNameEditText.setText(mainClass.strEditFileName);
		statusText.setText(CollabUtility.getResourceString(getActivity(), R.string.SAVE_THE_RECORDING));
		descriptionLabel.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView;

		rootView = inflater.inflate(R.layout.fragment_crecording_new,
				container, false);

		spaceLayout = (RelativeLayout)rootView.findViewById(R.id.spacelayout);
		rootLayout = (RelativeLayout)rootView.findViewById(R.id.rlrootcolor);
		stopButton = (ImageButton)rootView.findViewById(R.id.btnRcdStopNew);
		recordTimeText = (TextView)rootView.findViewById(R.id.txtRcdTime);
		recordDateText = (TextView)rootView.findViewById(R.id.txtRcdDate);
		statusText = (TextView)rootView.findViewById(R.id.tvRecordStatus);
		downloadCheckBox = (CheckBox)rootView.findViewById(R.id.chk_download_record);
		downloadCheckText = (TextView)rootView.findViewById(R.id.txtchkdes);
		pauseButton = (ImageButton)rootView.findViewById(R.id.btnRcdPause);
		resumeButton = (ImageButton)rootView.findViewById(R.id.btnRcdResume);
		cancelButton = (ImageButton)rootView.findViewById(R.id.btnRcdCancel);
		saveButton = (Button)rootView.findViewById(R.id.btnRcdSave);
		saveCancelButton = (Button)rootView.findViewById(R.id.btnSaveCancel);
		backButton = (Button)rootView.findViewById(R.id.btnBack);
		progressBar = (ProgressBar)rootView.findViewById(R.id.rcdProgressBar);
		editValueText = (EditText)rootView.findViewById(R.id.rcdEditTxt);
		sessionEditText = (EditText)rootView.findViewById(R.id.rcdSessionEtxt);
		recordNameEditText = (EditText)rootView.findViewById(R.id.rcdRNameETxt);
		LinearLayout descriptionLayout = (LinearLayout)rootView.findViewById(R.id.lLayoutDesc);
		LinearLayout sessionLayout = (LinearLayout)rootView.findViewById(R.id.lLayoutSession);
		LinearLayout fileNametLayout = (LinearLayout)rootView.findViewById(R.id.lLayoutRecordName);
		sessionLabel = (TextView)rootView.findViewById(R.id.txtSession);
		descriptionLabel = (TextView)rootView.findViewById(R.id.txtDescription);
		recordNameLabel = (TextView)rootView.findViewById(R.id.txtRName);
		// Buttons start disabled until a state message enables them; SetRecord, SetPause and
		// SetBusyConversion are the ones that do.
		pauseButton.setEnabled(false);
		cancelButton.setEnabled(false);
		stopButton.setEnabled(false);
		pauseButton.setAlpha(1f);
		cancelButton.setAlpha(1f);
		stopButton.setAlpha(1f);

		// When a conversion is already busy, go straight to the save form. onCreate has already
		// registered this fragment, so the two events can return through update as queued 2004 and
		// 2006, which run after this method returns and set the background back to black.
		if(mainClass.chkBusyStatus) {
			mainClass.bSave = false;
			mainClass.notifyObserver("ShowSaveDialog");
			mainClass.notifyObserver("ShowSaveEdit");
			rootLayout.setBackgroundColor(getResources().getColor(R.color.txt_color_white));
		}else{
			rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
		}
		pauseButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		resumeButton.setOnClickListener(this);
		saveCancelButton.setOnClickListener(this);

		// Recording file names are kept in lower case
		recordNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String temp = editable.toString();
				// Rewriting the text re-enters this method, but the second pass finds it already
				// lower case and stops. The cursor is clamped because lower-casing can change the
				// length; typing "Demo" with the cursor at 4 gives "demo" with the cursor still at
				// 4.
				if (!temp.equals(temp.toLowerCase())) {
					temp = temp.toLowerCase();
					int cursor = recordNameEditText.getSelectionStart();
					recordNameEditText.setText(temp);
					recordNameEditText.setSelection(Math.max(0, Math.min(cursor, temp.length())));
				}
				// Runs on every edit, so mainClass.strEditFileName follows the field even before
				// save is pressed.
				mainClass.strEditFileName = recordNameEditText.getText()
						.toString();
			}
		});

		return rootView;
	}


	/**
	 * Orientation is reapplied through mainClass on each configuration change, and the UI is
	 * marked changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mainClass.setOrientation(mainClass.currentContext);
		mainClass.setUIChanged(true);
	}

	@Override
	public void onClick(View eventView) {
		int id = eventView.getId();
		// Each button maps to a message number or an event on mainClass; what the numbers do is
		// decided there.
		if (id == R.id.btnRcdStopNew) {
			mainClass.sendMessage(19);
			// Ticked on stop so the save form that follows offers the download by default.
			downloadCheckBox.setChecked(true);
		} else if (id == R.id.btnRcdPause) {
			mainClass.sendMessage(20);
		} else if (id == R.id.btnRcdResume) {
			mainClass.sendMessage(21);
		} else if (id == R.id.btnRcdCancel) {
			mainClass.notifyObserver("RECORDINGCANCELFILE");
		} else if (id == R.id.btnRcdSave) {
			// Clearing the busy flag first lets a later SetNotRecord reset the screen; the three
			// form values are copied into mainClass before message 24 is sent.
			mainClass.chkBusyStatus = false;
			SaveEditSessionValue();
			SaveEditFileNameValue();
			SaveEditTextValue();
			mainClass.sendMessage(24);
		} else if (id == R.id.btnSaveCancel) {
			mainClass.notifyObserver("RECORDINGCANCELFILE");
		} else if (id == R.id.btnBack) {
			mainClass.setFeatureFragmentView(mainClass.currentContext);
		}
	}


	/**
	 * Makes this fragment mainClass's current fragment, keeping the previous one in prev_fragment,
	 * and registers it as observer before the view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainClass = MainClass.getMainObj();
		mainClass.currentContext = getActivity();
		mainClass.prev_fragment = mainClass.currentFragment;
		mainClass.currentFragment = this;
		mainClass.addObserver(this);
		layoutBelow();

	}

	/**
	 * Stops receiving events while not in the foreground; onResume registers again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mainClass.deleteObserver(this);
	}

	/**
	 * Registers again only when nfcLoginLogoutChk is false and the connection reports connected;
	 * without a connection it leaves for the login view instead, and with nfcLoginLogoutChk set it
	 * does neither. When a recording runs without streaming, 2001 restores the running layout.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mainClass = MainClass.getMainObj();
		if (mainClass != null) {
			if (!mainClass.nfcLoginLogoutChk) {
				if (mainClass.lc != null && mainClass.getLcBConnected()) {
					mainClass.currentContext = getActivity();
					mainClass.addObserver(this);
				} else {
					mainClass.exitPrefLoginView(getActivity());
				}
			}
		}
		if(mainClass.isRecordingRunning && !mainClass.isRecordStreaming) {
			messageHandler.sendEmptyMessage(2001); // SetRecord
		}
		mainClass.setUIChanged(true);
	}

	/**
	 * application_name is refreshed from resources on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mainClass.application_name = getActivity().getResources().getString(
				R.string.app_name);

	}
	
	/**
	 * Every event first queues 1000, which only marks the UI changed. Branch order matters: the
	 * exact "SetBusyConversion" event matches its own branch and goes to 2003, while longer events
	 * containing that word fall to the progress branch. Unlisted events queue nothing more.
	 */
	@Override
	public void update(Observable mainobj, Object event) {
		messageHandler.sendEmptyMessage(1000);
		if (event.equals("FullScreen")) {
			messageHandler.sendEmptyMessage(1001);
		} else if (event.equals("7|Full Screen")) {
			messageHandler.sendEmptyMessage(1003);
		} else if (event.equals("FULL")) {
			messageHandler.sendEmptyMessage(1001);
		} else if (event.equals("NOTFULL")) {
			messageHandler.sendEmptyMessage(1001);
		} else if (event.equals("MEDIAPLAYING")) {
			messageHandler.sendEmptyMessage(1003);
		} else if (event.equals("IMAGELIST")) {
			messageHandler.sendEmptyMessage(1004);
		} else if (event.equals("Present")) {
			mainClass.mbDisplayMe = true;
			messageHandler.sendEmptyMessage(1005);
		} else if (event.equals("PresentStop")) {
			messageHandler.sendEmptyMessage(1003);
		} else if (event.equals("ConditionNine")) {
			messageHandler.sendEmptyMessage(1006);
		} else if (event.equals("MULTIMEDIALISTUPDATE")) {
			messageHandler.sendEmptyMessage(1007);
		} else if (event.equals("PRESENTREQUESTCOME")) {
			messageHandler.sendEmptyMessage(1008);
		} else if (event.equals("UPLOADINGFILE")) {
			messageHandler.sendEmptyMessage(1009);
		} else if (event.equals("UpdateList")) {
			messageHandler.sendEmptyMessage(1009);
		} else if (event.equals("ListLoadStart")) {
			messageHandler.sendEmptyMessage(1011);
		} else if (event.equals("ListLoadEnd")) {
			// "ListLoadEnd" refreshes external storages on the calling thread before its code is
			// queued.
			mainClass.getExternalStorages(false);
			messageHandler.sendEmptyMessage(1012);
		} else if (event.equals("CurrentlyPlaying")) {
			messageHandler.sendEmptyMessage(1015);
		} else if (event.equals("MediaProgress")) {
			messageHandler.sendEmptyMessage(1016);
		} else if (event.equals("MediaPlayComplete")) {
			messageHandler.sendEmptyMessage(1017);
		} else if (event.equals("set_vol")) {
			messageHandler.sendEmptyMessage(1018);
		} else if (event.equals("play_media_button_click")) {
			messageHandler.sendEmptyMessage(1019);
		} else if (event.equals("media_list_update")) {
			messageHandler.sendEmptyMessage(1020);
		} else if (event.equals("disable_layout")) {
			messageHandler.sendEmptyMessage(1021);
		} else if (event.equals("puser_request_display")) {
			messageHandler.sendEmptyMessage(1022);
		} else if (event.equals("ViewVolBar")) {
			messageHandler.sendEmptyMessage(1023);
		} else if (event.equals("MediaProgressDisable")) {
			messageHandler.sendEmptyMessage(1024);
		} else if (event.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (event.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (event.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (event.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (event.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		} else if (event.equals("SetRecord")) {
			messageHandler.sendEmptyMessage(2001);
		} else if (event.equals("SetNotRecord")) {
			messageHandler.sendEmptyMessage(2000);
		} else if (event.equals("SetPause")) {
			messageHandler.sendEmptyMessage(2002);
		} else if (event.equals("ShowSaveDialog")) {
			messageHandler.sendEmptyMessage(2004);
		} else if (event.equals("SetBusyConversion")) {
			messageHandler.sendEmptyMessage(2003);
		} else if (event.equals("RECORDNOTRUNNING")) {
			messageHandler.sendEmptyMessage(2000);
		} else if (event.equals("RECORDRUNNING")) {
			messageHandler.sendEmptyMessage(2001);
		} else if (event.equals("RECORDPAUSED")) {
			messageHandler.sendEmptyMessage(2002);
		} else if (event.equals("FILECONVERSIONINPROGRESS")) {
			// nothing to do while the file is being converted
		} else if (event.equals("SaveEditTextValue")) {
			messageHandler.sendEmptyMessage(2005);
		} else if (event.equals("SaveEditSessionValue")) {
			messageHandler.sendEmptyMessage(2009);
		} else if (event.equals("ShowSaveEdit")) {
			messageHandler.sendEmptyMessage(2006);
		} else if (event.equals("ClearEditText")) {
			messageHandler.sendEmptyMessage(2007);
		} else if (event.equals("ClearEditSession")) {
			messageHandler.sendEmptyMessage(2011);
		} else if (event.toString().contains("SetBusyConversion")) {
			// For an event like "SetBusyConversion|x|42", splitting on '|' gives three parts and
			// the third, "42", becomes the progress value; fewer than three parts throws here.
			progressValue = event.toString().split("\\|")[2];
			messageHandler.sendEmptyMessage(2008);
		}else if (event.equals("RECORDINGSTOPBUTTON")) {
			// The stop event leads to code 2010, which records date and time and then requests the
			// save form.
			messageHandler.sendEmptyMessage(2010);
		} else if (event.equals("RECORDINGDOWNLOADINGFILE")) {
			messageHandler.sendEmptyMessage(2012);
		} else if (event.equals("RECORDINGCANCELFILE")) {
			messageHandler.sendEmptyMessage(2013);
		} else if (event.equals("STREAMINGSTART")) {
			messageHandler.sendEmptyMessage(2024);
		}
	}
}
