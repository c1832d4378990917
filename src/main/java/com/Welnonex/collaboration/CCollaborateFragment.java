/*
 * Turns the device into a remote touchpad and keyboard for a collaboration session over
 * mainClass.mouseController. Finger moves on the pad are scaled to server coordinates and sent as
 * mouse moves. Taps and still long presses become mouse clicks, and typed characters and the
 * modifier buttons become key down and key up messages. The fragment registers itself with the
 * shared MainClass as the current fragment and as an Observer, and update() turns string
 * notifications into handler messages. The pad connection opens in onCreateView (when lc is
 * connected and secured) and again on resume after a stop; it closes with "COLLBSTOP" plus
 * stopClient in onStop, onDestroy and the back button.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.garmedor.coachmarks.CoachMarksMgr;
import com.garmedor.mouse.socket.client.MouseController;
import com.garmedor.mouse.socket.client.TCPMessages;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class CCollaborateFragment extends Fragment implements Observer {

	LinearLayout mousePadLayout;
	RelativeLayout mousePadContainer;
	Button controlButton, rightControlButton;
	ToggleButton controlToggle, altToggle,ctrlToggle;
	LinearLayout controlButtonsLayout;
	View rootView;
	EditText keyboardInput; // To get the input.
	MainClass mainClass;
	GestureDetector gestureDetector; // gesture controller
	UIGestureDetector uiGestureDetector = new UIGestureDetector();
	InputMethodManager inputMethodManager; // to control keyboards.
	ImageView backImage;
	Button tabButton, escButton;
	/**
	 * Finger position from the previous accepted move event; each move sends only the difference
	 * from it. ACTION_DOWN resets it.
	 */
	private float lastX = 0, lastY = 0; // keeps track of last position
	/**
	 * Time of the latest ACTION_DOWN on the pad. ACTION_UP reads it to tell a long press from a
	 * tap, so an UP must follow a DOWN or this is still null.
	 */
	private Date clickDown; // time of last click down
	/**
	 * Where the current touch started; ACTION_UP compares the lift point against it to decide
	 * whether the finger stayed still.
	 */
	private float firstX = 0, firstY = 0; // position of the last touch down
	/**
	 * Upper and lower bounds, in pixels, for the start-to-lift difference on each axis; only a
	 * difference strictly between -5 and 5 counts as "not moved" for the long-press check.
	 */
	final int[] moveThresholds = new int[] { 5, -5 }; // if it is moved less than X.
	/**
	 * Key or character code being sent; keyUpEvent and the text watcher set it before calling the
	 * send methods, which read it instead of taking a parameter.
	 */
	int lastKeyCode = -999;
	/**
	 * ctrlHeld is shared by the control button, the control toggle and the pad's ACTION_UP; while
	 * it is true, onSingleTapConfirmed sends no tap.
	 */
	Boolean dimensionFlag = false, orientationSensorPending = false, ctrlHeld = false;
	/**
	 * Created without a looper, so messages run on the thread that built the fragment; update()
	 * posts here so observer callbacks on other threads don't touch views directly.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1001 does work of its own; every other code posted by update() just
			// marks the UI as changed below.
			if (msg.what == 1001) {
				resetForLogout();
			}
			mainClass.setUIChanged(true);
			super.handleMessage(msg);
		}
	};

	public CCollaborateFragment() {
		new GestureDetector(uiGestureDetector);
	}

	/**
	 * Acts only while the fragment in R.id.container is a CCollaborateFragment, and then assumes
	 * the host activity is a CParticipantListActivity2; any other host makes the cast throw.
	 */
	private void hideHeader() {
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.container);
		if (fragment instanceof CCollaborateFragment)
			((CParticipantListActivity2) getActivity()).hideHeader();
	}

	private void showHeader() {
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.container);
		if (fragment instanceof CCollaborateFragment)
			((CParticipantListActivity2) getActivity()).showHeader();
	}

	/**
	 * Sends the keys that arrive as key events rather than as text: Back is ignored and Delete is
	 * sent at once. On a Windows gateway, Space is sent as code 32. On any gateway other than
	 * Linux, Enter is sent as -1007, and any other key whose getNumber() is 0 just clears the
	 * input box.
	 */
	private void keyUpEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return;
		}

		if (keyCode == KeyEvent.KEYCODE_DEL) {
			sendKeyDel();
			return;
		}

		// getNumber() gives the printed number or symbol of the key, and 0 when there is none; the
		// branches below rely on that 0.
		lastKeyCode = event.getNumber();
		if (mainClass.gatewayOperatingSystem == MainClass.OSType.Windows) {
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				lastKeyCode = 32;
				sendKeySpace();
			}
		}
		// With a Linux gateway the Enter and the clear-on-zero branches below are never reached,
		// because they hang off this if.
		if (mainClass.gatewayOperatingSystem == MainClass.OSType.Linux) {
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (keyCode == 32) {
					lastKeyCode = 32;
					sendKeySpace();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			lastKeyCode = -1007;
			sendKeyEnter();
		} else {
			if (lastKeyCode == 0) {
				resetTextBoxFocus();
				return;
			}
		}
	}

	/**
	 * Asks the host activity to arrange its layout for this screen; the host must be a
	 * CParticipantListActivity2, or the cast throws.
	 */
	private void layoutBelow() {
		Fragment fragment = getFragmentManager().findFragmentById(
				R.id.container);
		((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets MainClass re-apply its orientation setting on the current context after a rotation
		// or other configuration change.
		mainClass.setOrientation(mainClass.currentContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// mainClass must be set here, before onCreateView, which uses it on its first line of
		// work.
		mainClass = MainClass.getMainObj();
		layoutBelow();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_collaborate, container, false);
		// Registers this fragment and its activity as the current ones in the shared MainClass,
		// keeping the previous fragment in prev_fragment.
		mainClass.currentContext = getActivity();
		mainClass.chkcurrentActivity = getActivity();
		mainClass.prev_fragment = mainClass.currentFragment;
		mainClass.currentFragment = this;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mousePadLayout = view.findViewById(R.id.llMousepad);
		mousePadContainer = view.findViewById(R.id.rl_mousepad);
		// The container and the inner pad layout share one touch listener, so a touch on either
		// one drives the pointer.
		mousePadContainer.setOnTouchListener(padTouchListener);
		controlButton = view.findViewById(R.id.btnControl);
		controlToggle = view.findViewById(R.id.btnControlChecked);
		controlToggle.setChecked(false);
		rightControlButton = view.findViewById(R.id.btnRightControl);
		keyboardInput = view.findViewById(R.id.keyboard);
		controlButtonsLayout = view.findViewById(R.id.ll_control_buttons);
		altToggle = view.findViewById(R.id.tglAlt);
		ctrlToggle = view.findViewById(R.id.tglCtrl);
		backImage = view.findViewById(R.id.btnBack);
		// The back arrow stops the pad session through BackPressed and then asks MainClass to show
		// the feature screen in its place.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainClass.chkForImageLoaded = false;
				BackPressed();
				mainClass.setFeatureFragmentView(mainClass.currentContext);
			}
		});
		tabButton = view.findViewById(R.id.tglTab);
		escButton = view.findViewById(R.id.tglEsc);
		// this is to allow network connections in the main thread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Each tap on the input box toggles the soft keyboard state in showSoftKeyboard; in
		// landscape the header is hidden to leave room for the keyboard.
		keyboardInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoftKeyboard(keyboardInput);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					hideHeader();
				}
			}
		});

		// Only key-up events are handled and consumed; key-down events return false so the
		// EditText still processes them, which is what makes typed text reach the text watcher.
		keyboardInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					keyUpEvent(keyCode, event);
					return true;
				}
				return false;
			}
		});
		// Typed text is sent per character by the watcher and then cleared, so the box never
		// accumulates text.
		MyTextWatcherForKeyboard mytextwatcher = new MyTextWatcherForKeyboard(keyboardInput);
		keyboardInput.addTextChangedListener(mytextwatcher);

		// The gesture detector is set up with the listeners defined below; pad touches themselves
		// go through padTouchListener and handleFingerMoves.
		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		gestureDetector.setIsLongpressEnabled(true);
		gestureDetector.setOnDoubleTapListener(doubleTapListener);
		mainClass.mouseController.setMousePadView(mousePadLayout);
		// Latching modifier: checking sends a key-down of code -1011 and unchecking its key-up, so
		// the remote key stays down between the two taps. The highlight changes even when no
		// client is connected, in which case nothing is sent.
		altToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Is the toggle on?
				boolean on = ((ToggleButton) v).isChecked();
				if (on) {
					altToggle.setBackgroundResource(R.drawable.collaboration_border_selector);
					if (mainClass.mouseController.isClientConnected()) {
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1011)));
					}
				} else {
					altToggle.setBackgroundResource(0);
					if (mainClass.mouseController.isClientConnected()) {
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1011)));
					}
				}
				mainClass.setUIChanged(true);
			}
		});

		// Same latching pattern as the alt toggle, with code -1004 held down while checked.
		ctrlToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Is the toggle on?
				boolean on = ((ToggleButton) v).isChecked();
				if (on) {
					ctrlToggle.setBackgroundResource(R.drawable.collaboration_border_selector);
					if (mainClass.mouseController.isClientConnected())
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1004)));
				} else {
					ctrlToggle.setBackgroundResource(0);
					if (mainClass.mouseController.isClientConnected())
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1004)));
				}
				mainClass.setUIChanged(true);
			}
		});
		// Sends code -1000 down on press and up on release, so holding the button holds the key
		// remotely; other touch actions send nothing.
		tabButton.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages()
									.sendKeyPressDown(Integer.toString(-1000)));
						break;

					case MotionEvent.ACTION_UP:
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1000)));
						break;
				}
				mainClass.setUIChanged(true);
				// Returning false leaves the touch unconsumed, so the button keeps its normal
				// pressed-state handling.
				return false;
			}
		});
		// Same press-and-hold pattern as the tab button, using code -1013.
		escButton.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(-1013)));
						break;

					case MotionEvent.ACTION_UP:
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(-1013)));
						break;
				}
				mainClass.setUIChanged(true);
				return false;
			}
		});
		// Hold-to-press mouse button: while the finger is down the button is tinted, ctrlHeld is
		// set and a CTRL mouse-down is sent; lifting clears the tint, ctrlHeld and sends the
		// release.
		controlButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mainClass.setUIChanged(true);
						// Lays a semi-transparent grey over the button's background as a pressed
						// cue; clearColorFilter on ACTION_UP removes it.
						v.getBackground().setColorFilter(Color.argb(77, 88, 88, 87), PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						ctrlHeld = true;
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseDown());
						break;
					case MotionEvent.ACTION_UP:
						mainClass.setUIChanged(true);
						v.getBackground().clearColorFilter();
						v.invalidate();
						ctrlHeld = false;
						if (mainClass.mouseController.isClientConnected())
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseRelease());
						break;
				}
				mainClass.setUIChanged(true);
				return true;
			}
		});
		// Latching version of the control button: each press flips it. Turning it off unchecks the
		// toggle and sends the release only when a client is connected, so when disconnected a
		// press on a checked toggle clears ctrlHeld but leaves it checked.
		controlToggle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mainClass.setUIChanged(true);
						if (controlToggle.isChecked()) {
							ctrlHeld = false;
							if (mainClass.mouseController.isClientConnected()) {
								controlToggle.setChecked(false);
								mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseRelease());
							}
						} else {
							controlToggle.setChecked(true);
							ctrlHeld = true;
							if (mainClass.mouseController.isClientConnected())
								mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseDown());
						}
						break;
				}
				mainClass.setUIChanged(true);
				return true;
			}
		});
		// Sends a right-click on press and a CTRL mouse release on lift; the event is consumed
		// whether or not a client is connected.
		rightControlButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mainClass.mouseController.isClientConnected()) {
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendMouseRight());
						} else {
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (mainClass.mouseController.isClientConnected()) {
							mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseRelease());
						} else {
							return true;
						}
						break;
				}
				return true;
			}
		});

		// Enlarges the pad's touch area with a TouchDelegate on its parent: the hit rectangle is
		// grown 100 px right and down, so bounds of (0,0,500,400) become (0,0,600,500).
		mousePadLayout.setOnTouchListener(padTouchListener);
		((View) mousePadLayout.getParent()).post(new Runnable() {
			@Override
			public void run() {
				// Post in the parent's message queue to make sure the view is already created
				Rect bounds = new Rect();
				mousePadLayout.getHitRect(bounds);
				bounds.right += 100;
				bounds.bottom += 100;
				TouchDelegate touchDelegate = new TouchDelegate(bounds, mousePadLayout);
				if (View.class.isInstance(mousePadLayout.getParent()))
					((View) mousePadLayout.getParent()).setTouchDelegate(touchDelegate);
			}
		});

		// Only a connected and secured session logs the pad client in and watches the layout;
		// otherwise MainClass switches to the participant view and rootView stays null.
		if (mainClass.lc.isConnected()) {
			if (mainClass.lc.isSecured()) {
				mainClass.mouseController.loginTCPClient(mainClass.appVariable.mstrLocationIpForParticipant);
				rootView = view.findViewById(R.id.llRoot);

				rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				mainClass.setUIChanged(true);
			} else {
				mainClass.setParticipantView(getActivity());
			}
		} else {
			mainClass.setParticipantView(getActivity());
		}
		// Registered last, after the views exist, since update() may post work that touches them;
		// onPause and onResume remove and add it again.
		mainClass.addObserver(this);

		return view;
	}

	/**
	 * Tear-down mirrors BackPressed: focus reset, observer removed, then the stop message and
	 * stopClient, with any exception from those two only printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		resetForLogout();
		mainClass.deleteObserver(this);
		try {
			mainClass.sendMessage(16, "COLLBSTOP");
			mainClass.mouseController.stopClient();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Observer removal here pairs with addObserver in onResume, so a paused fragment gets no
		// notifications.
		mainClass.deleteObserver(this);
		// rootView is only set up when the secured connection was available
		if (rootView != null) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
	}

	/** Set when onStop closed the pad's connection, so that coming back connects again. */
	private boolean stoppedClient = false;

	@Override
	public void onResume() {
		super.onResume();
		mainClass.addObserver(this);
		if (rootView != null) {
			// Removing before adding keeps the listener registered once, since onResume can run
			// many times for the same view.
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		// Reconnects only if onStop managed to stop the client; the flag is cleared first so one
		// stop leads to one login.
		if (stoppedClient) {
			stoppedClient = false;
			mainClass.mouseController.loginTCPClient(mainClass.appVariable.mstrLocationIpForParticipant);
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.show();
		dialog.dismiss();
		mainClass.sendMessage(13);
		mainClass.application_name = getActivity().getResources().getString(R.string.app_name);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (mainClass.application_name.equals("VIA")) {
				Bundle arguments = this.getArguments();
				if (arguments != null) {
					arguments.getString("Key", CoachMarksMgr.ECoachActivity.None.toString());
				}
			}
		}

		// The pad and control buttons are enabled only when the feature list holds an item equal
		// to one built from "B5"; this relies on PojoFeature's equals.
		if (mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B5")))) {
			mousePadLayout.setEnabled(true);
			controlButtonsLayout.setEnabled(true);
		} else {
			controlButtonsLayout.setEnabled(false);
			mousePadLayout.setEnabled(false);
		}
	}

	/**
	 * Each stop sends "COLLBSTOP" and closes the pad client; stoppedClient is set only if neither
	 * call threw, so onResume reconnects only after a stop that succeeded.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			mainClass.sendMessage(16, "COLLBSTOP");
			mainClass.mouseController.stopClient();
			stoppedClient = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up lastKeyCode in MouseController.KEY_MAP and sends the mapped key. The return value
	 * tells the caller whether the code was mapped, and it is true even when nothing was sent
	 * because no client is connected, so the caller never falls back to sendPlainChars for a
	 * mapped code.
	 */
	public Boolean parseCode() {
		if (MouseController.KEY_MAP.containsKey(lastKeyCode)) {

			String cmd = MouseController.KEY_MAP.get(lastKeyCode);
			// a "|" joins a modifier key and the key it applies to
			if (cmd.contains("|")) {
				// Nested order for a combined entry: an entry "A|B" sends down A, down B, up B, up
				// A, so the first key stays held around the second.
				String[] split_strings = cmd.split("\\|");
				if (mainClass.mouseController.isClientConnected()) {
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(split_strings[0]));
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(split_strings[1]));
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(split_strings[1]));
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(split_strings[0]));
				}
			} else {
				if (mainClass.mouseController.isClientConnected()) {
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(cmd));
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(cmd));
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * Despite the name it only gives focus back to the input box, so typing keeps reaching the key
	 * and text listeners.
	 */
	public void resetForLogout() {
		// Move the focus back to the keyboard input.
		keyboardInput.requestFocus();
	}

	// sends a Del keypress during collaboration
	public void sendKeyDel() {
		// Sent as a press followed by a release, only when a client is connected.
		int c = -1009;
		if (mainClass.mouseController.isClientConnected()) {
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(c)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(c)));
		}
	}

	// sends an Enter keypress during collaboration
	public void sendKeyEnter() {
		int c = -1007;
		if (mainClass.mouseController.isClientConnected()) {
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(c)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(c)));
		}
	}

	/**
	 * Sends whatever lastKeyCode holds; keyUpEvent sets it to 32 before calling.
	 */
	public void sendKeySpace() {
		if (mainClass.mouseController.isClientConnected()) {
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyCode)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyCode)));
		}

	}

	/**
	 * Sends lastKeyCode as a single character. Letters A to Z are wrapped in a -1002 press,
	 * lowercase letters go alone, and everything else is wrapped in key 164. Example: 'a' (97)
	 * sends down 97, up 97; 'A' (65) sends down -1002, down 65, up 65, up -1002; '5' (53) sends
	 * down 164, down 53, up 53, up 164.
	 */
	public void sendPlainChars() {
		char c = (char) lastKeyCode;
		Boolean needShiftKey = false;
		// anything that is not a letter is sent together with key 164
		if (!(((c >= 'A' && c <= 'Z')) || (c >= 'a' && c <= 'z')))
		{
			// This branch sends without checking isClientConnected, unlike the letter branches
			// below.
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(164)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyCode)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyCode)));
			mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(164)));
		} else {
			// Requires shift key!
			if (c >= 'A' && c <= 'Z')
				needShiftKey = true;

			// Both letter branches return early without sending when no client is connected.
			if (needShiftKey == true) {
				if (!mainClass.mouseController.isClientConnected()) {
					return;
				}
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown("-1002"));
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyCode)));
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyCode)));
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp("-1002"));
			} else {
				if (!mainClass.mouseController.isClientConnected()) {
					return;
				}
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressDown(Integer.toString(lastKeyCode)));
				mainClass.mouseController.sendTCPMessage(new TCPMessages().sendKeyPressUp(Integer.toString(lastKeyCode)));
			}
		}
	}

	/**
	 * Toggles keyboardVisible on each click while the view has focus. The first click only marks
	 * it visible. The next one hides the soft keyboard, re-applies orientation unless
	 * fixedOrientation stays set, and shows the header again. The layout listener also writes
	 * keyboardVisible from the measured screen, so the two keep one shared flag.
	 */
	public void showSoftKeyboard(View view) {
		if (view.hasFocus()) {
			if (keyboardVisible == false) {
				keyboardVisible = true;
			} else {
				keyboardVisible = false;
				if (fixedOrientation == true && mainClass.mouseController.new Dimension().y > 200) {
					fixedOrientation = false;
				}
				if (!fixedOrientation)
					setOrientationSensor();
				keyboardInput.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				showHeader();
			}
		}

	}

	/**
	 * Maps each known notification string to a handler message code; data must not be null, since
	 * equals is called on it. Unknown strings post nothing but still mark the UI as changed.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data.equals("ResetForLayout")) {
			uiHandler.sendEmptyMessage(1001);
		} else if (data.equals("NOTFULL")) {
			uiHandler.sendEmptyMessage(1004);
		} else if (data.equals("FULL")) {
			uiHandler.sendEmptyMessage(1004);
		} else if (data.equals("7|Full Screen")) {
			uiHandler.sendEmptyMessage(1005);
		} else if (data.equals("MEDIAPLAYING")) {
			uiHandler.sendEmptyMessage(1005);
		} else if (data.equals("Present")) {
			// Besides posting its message, "Present" sets mbDisplayMe on the shared MainClass
			// directly, on the notifying thread.
			mainClass.mbDisplayMe = true;
			uiHandler.sendEmptyMessage(1006);
		} else if (data.equals("PresentStop")) {
			uiHandler.sendEmptyMessage(1005);
		} else if (data.equals("ConditionNine")) {
			uiHandler.sendEmptyMessage(1007);
		} else if (data.equals("WAITINGIMAGEDISPLAY")) {
			uiHandler.sendEmptyMessage(1010);
		} else if (data.equals("PRESENTREQUESTCOME")) {
			uiHandler.sendEmptyMessage(1011);
		} else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
		mainClass.setUIChanged(true);
	}

	private void setOrientationSensor() {
		mainClass.setOrientation(mainClass.currentContext);
	}

	/**
	 * Closes the soft keyboard, brings back the header if it was hidden, resets focus and ends the
	 * pad session the same way onDestroy does. The back arrow's click listener calls this before
	 * switching screens.
	 */
	public void BackPressed() {
		inputMethodManager.hideSoftInputFromWindow(keyboardInput.getWindowToken(), 0);
		if (!mainClass.headerVisibility) {
			mainClass.headerVisibility = false;
			((CParticipantListActivity2) getActivity()).showHeader();
		}

		// Runs before the stop so focus is reset even if stopping the client throws.
		resetForLogout();
		try {
			mainClass.sendMessage(16, "COLLBSTOP");
			mainClass.mouseController.stopClient();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Called when the soft keypad opens or closes; does nothing for now.
	void logKeypadState(boolean opened) {
	}

	/**
	 * Sends typed text one character at a time and then clears the box; the constructor argument
	 * is not kept.
	 */
	private class MyTextWatcherForKeyboard implements TextWatcher {
		public MyTextWatcherForKeyboard(EditText keyboardInput) {
			super();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length check also stops the loop that clearing would cause: setText("") fires
			// this method again with empty text, which is then ignored.
			if (s.length() > 0) {
				for (int i = 0; i < s.length(); i++) {

					// Each character's UTF-16 value becomes the key code; a mapped code goes
					// through parseCode, any other through sendPlainChars.
					lastKeyCode = s.toString().toCharArray()[i];

					// try to convert to a string
					if (!parseCode()) {
						sendPlainChars();
					}
				}
				resetTextBoxFocus();
			}
		}
	}

	private void resetTextBoxFocus() {
		keyboardInput.setText("");
	}

	/**
	 * Turns raw pad touches into remote mouse actions: DOWN records the start point and time, MOVE
	 * sends scaled relative moves, and UP decides between a CTRL release, a double-click, a single
	 * click or nothing.
	 */
	public void handleFingerMoves(MotionEvent event) {
		int action = event.getAction();
		float curX, curY;
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				mainClass.setUIChanged(true);
				long eventTime = event.getEventTime() - event.getDownTime();
				// Moves are ignored until the gesture is older than the tap timeout, so a quick
				// tap does not shift the pointer. lastX and lastY are only updated inside this
				// branch, so the first accepted move carries all movement since the finger went
				// down.
				if (eventTime > ViewConfiguration.getTapTimeout()) {
					curX = event.getX();
					curY = event.getY();
					float dx = curX - lastX;
					float dy = curY - lastY;
					lastX = curX;
					lastY = curY;

					/** calculate the client mouse position**/
					if (mainClass.mouseController.isClientConnected()) {
						// Scales pad pixels to server pixels by server width over pad width: on a
						// pad 500 px wide with a server right edge of 1920, a 10 px finger move
						// becomes 10 × 1920 / 500 = 38.4.
						dx *= (mainClass.mouseController.serverBounds.getRight());
						dx = dx / mainClass.mouseController.mousePadDimension.x;

						dy *= (mainClass.mouseController.serverBounds.getBottom());
						dy = dy / mainClass.mouseController.mousePadDimension.y;
						mainClass.mouseController.serverBounds.toString();
						// A step that would land on or past an edge is undone, so the pointer
						// stops at the boundary instead of being clamped to it. When the left
						// bound is not 0, half the right bound is used as the right limit; the
						// vertical check below follows the same pattern.
						if (mainClass.mouseController.serverBounds.getLeft() == 0) {
							mainClass.mouseController.serverPoints.x += dx;
							if (mainClass.mouseController.serverPoints.x >= mainClass.mouseController.serverBounds.getRight()
									|| mainClass.mouseController.serverPoints.x <= mainClass.mouseController.serverBounds.getLeft())
								mainClass.mouseController.serverPoints.x -= dx;
						} else {
							mainClass.mouseController.serverPoints.x += dx;
							if (mainClass.mouseController.serverPoints.x <= mainClass.mouseController.serverBounds.getLeft()
									|| mainClass.mouseController.serverPoints.x >= (mainClass.mouseController.serverBounds.getRight() / 2))
								mainClass.mouseController.serverPoints.x -= dx;

						}

						if (mainClass.mouseController.serverBounds.getTop() == 0) {
							mainClass.mouseController.serverPoints.y += dy;
							if (mainClass.mouseController.serverPoints.y <= mainClass.mouseController.serverBounds.getTop()
									|| mainClass.mouseController.serverPoints.y >= mainClass.mouseController.serverBounds.getBottom())
								mainClass.mouseController.serverPoints.y -= dy;
						} else {
							mainClass.mouseController.serverPoints.y += dy;
							if (mainClass.mouseController.serverPoints.y <= mainClass.mouseController.serverBounds.getTop()
									|| mainClass.mouseController.serverPoints.y >= (mainClass.mouseController.serverBounds.getBottom() / 2))
								mainClass.mouseController.serverPoints.y -= dy;
						}

						// Servers reporting a version above 20 get moves over the SSL controller,
						// older ones over the plain TCP client; the version string must parse as
						// an integer.
						if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
							mainClass.mouseController.sslMouseControler.sendMessage(new TCPMessages()
									.sendMouseMove(mainClass.mouseController.serverPoints));

						} else {
							mainClass.mouseController.mTcpClient
									.sendMessage(new TCPMessages().sendMouseMove(mainClass.mouseController.serverPoints));
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// With the control toggle latched, lifting the finger ends the CTRL drag rather
				// than clicking, and the toggle returns to unchecked.
				if (controlToggle.isChecked()) {
					ctrlHeld = false;
					if (mainClass.mouseController.isClientConnected()) {
						controlToggle.setChecked(false);
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendCTRLMouseRelease());
						mainClass.setUIChanged(true);
					}
				} else {
					mainClass.setUIChanged(true);
					float x, y;
					x = event.getX();
					y = event.getY();
					float xChange, yChange, xIncreaseValue, yIncreaseValue;
					// Signed start-to-lift differences for the long-press test; the IncreaseValue
					// pair below holds their absolute values for the tap test.
					xChange = firstX - x;
					yChange = firstY - y;
					Date now = new Date();
					// Starting value used when the finger ends exactly where it started on an
					// axis; the exact-match test below covers the case where it ends on the
					// starting point on both axes.
					xIncreaseValue = firstX + 10;
					yIncreaseValue = firstY + 10;

					// Example: down at (100,100), up at (103,98). The differences -3 and 2 are
					// inside ±5, so a hold of 1500 ms or more sends a double-click. After 300 ms,
					// the absolute changes 3 and 2 are both at most 7, so a single click is sent
					// instead.
					if (firstX > x) {
						xIncreaseValue = firstX - x;
					}
					if (firstX < x) {
						xIncreaseValue = x - firstX;
					}
					if (firstY > y) {
						yIncreaseValue = firstY - y;
					}
					if (firstY < y) {
						yIncreaseValue = y - firstY;
					}

					// a long press without movement counts as a double tap, a short one as a tap
					if (xChange < moveThresholds[0] && xChange > moveThresholds[1] && yChange < moveThresholds[0]
							&& yChange > moveThresholds[1] && now.getTime() - clickDown.getTime() >= 1500) {
						// The listener is called directly with the UP event, so the gesture
						// detector's own timing plays no part here.
						doubleTapListener.onDoubleTapEvent(event);
					} else if (((x == firstX && y == firstY)) || (xIncreaseValue <= 7 && yIncreaseValue <= 7)) {
						doubleTapListener.onSingleTapConfirmed(event);

					}
				}

				break;
			case MotionEvent.ACTION_DOWN:
				mainClass.setUIChanged(true);
				curX = event.getX();
				curY = event.getY();

				lastX = curX;
				lastY = curY;
				firstX = curX;
				firstY = curY;
				// Marks the start of a new touch; the UP branch measures hold time from here.
				clickDown = new Date();
				break;
		}

	}

	/**
	 * Returns false from onDown, onScroll and onFling and true from onSingleTapUp, and sends
	 * nothing itself.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	};
	/**
	 * handleFingerMoves and padTouchListener call these methods directly to send clicks;
	 * onDoubleTap sends nothing.
	 */
	private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				// No click is sent while a CTRL button holds the mouse down; send failures are
				// only printed.
				if (ctrlHeld == false) {
					if (mainClass.mouseController.isClientConnected()) {
						mainClass.mouseController.sendTCPMessage(new TCPMessages().sendMouseTap());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;

		}

		// Sends a remote double-click; handleFingerMoves calls it for a still long press.
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			try {
				if (mainClass.mouseController.isClientConnected()) {
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendMouseDoubleTap());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	};
	/**
	 * Single-finger events go to handleFingerMoves. Every event while more than one finger is
	 * down, moves included, sends a click instead, unless ctrlHeld is set.
	 */
	private View.OnTouchListener padTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The pad keeps the whole drag: the session screen's pull-to-refresh must not take a downward one.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getPointerCount() > 1) {
				doubleTapListener.onSingleTapConfirmed(event);
			} else {
				handleFingerMoves(event);
			}
			mainClass.setUIChanged(true);
			return true;
		}
	};

	/**
	 * Shared by showSoftKeyboard's toggle and the layout listener's measurement.
	 */
	boolean keyboardVisible = false;
	/**
	 * Public so other code can set it; while false, showSoftKeyboard and the layout listener
	 * re-apply the orientation setting.
	 */
	public Boolean fixedOrientation = false;
	/**
	 * Runs on every layout pass of rootView, which is only attached when rootView has been set in
	 * onCreateView. Each pass updates the keyboard flag, refreshes the pad view on the controller,
	 * reports a new pad size to the server when one is found, and resends the user name while a
	 * client is connected.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			mainClass.setUIChanged(true);
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			int screenHeight = rootView.getRootView().getHeight();

			// r.bottom is the position above soft keypad or device button.
			// if keypad is shown, the r.bottom is smaller than that before.
			int keypadHeight = screenHeight - r.bottom;

			// Example: root height 2000 and visible bottom 1200 give a keypad height of 800, above
			// 0.15 × 2000 = 300, so the keyboard counts as open.
			if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
				// keyboard is opened
				if (keyboardVisible == false) {
					keyboardVisible = true;
					logKeypadState(true);
				}
			} else {
				// keyboard is closed
				if (keyboardVisible == true) {
					keyboardVisible = false;
					logKeypadState(false);
				}
			}

			// capture the layout's size
			MouseController.Dimension mousePadDimension = mainClass.mouseController.new Dimension(mousePadContainer.getMeasuredWidth(),
					mousePadContainer.getMeasuredHeight());
			// The requested orientation is read but not used.
			Activity activity = getActivity();
			if (activity != null) {
				activity.getRequestedOrientation();
			}
			if (!fixedOrientation) {
				mousePadDimension.toString();
				if (mousePadDimension.y < 200 && !dimensionFlag) {
					fixedOrientation = false;
				}

				if (orientationSensorPending) {
					setOrientationSensor();
					orientationSensorPending = false;
					orientationSensorPending = true;
				}
			}

			// The pad view is handed to the controller again on every pass, so it always refers to
			// the current view.
			mainClass.mouseController.setMousePadView(mousePadLayout);
			MouseController.Dimension padLayoutDimension = mainClass.mouseController.new Dimension(mousePadLayout.getMeasuredWidth(),
					mousePadLayout.getMeasuredHeight());

			if (mainClass.mouseController.isClientConnected()) {
				// A new resolution is stored and sent only when both width and height differ from
				// the stored ones; a change in just one axis keeps the old size for move scaling.
				if (padLayoutDimension.x != mainClass.mouseController.mousePadDimension.x
						&& padLayoutDimension.y != mainClass.mouseController.mousePadDimension.y) {
					mainClass.mouseController.mousePadDimension = padLayoutDimension;
					mainClass.mouseController.sendTCPMessage(new TCPMessages().sendMousePadResolution(
							mainClass.mouseController.new Dimension(mainClass.mouseController.mousePadDimension.x,
									mainClass.mouseController.mousePadDimension.y), mainClass.appVariable.mstrNickName));
				}
			}

			mainClass.setUIChanged(true);
			// Sends the user name on every layout pass, through whichever connection matches the
			// server version, and only when that connection exists and is connected.
			if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
				if (mainClass.mouseController.sslMouseControler != null) {
					if (mainClass.mouseController.sslMouseControler.isConnected()){
						mainClass.mouseController.sendUsername();
					}
				}
			} else {
				if (mainClass.mouseController.mTcpClient != null) {
					if (mainClass.mouseController.mTcpClient.isConnected()){
						mainClass.mouseController.sendUsername();
					}
				}
			}
		}

	};

	/**
	 * Claims every touch-down and refuses flings, leaving single taps to the default handling; the
	 * constructor is the only place it is handed to a GestureDetector.
	 */
	class UIGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

}
