/*
 * Runs an in-app browser screen whose behaviour depends on main.browserActivityType: a general
 * browser with URL and bottom bars, bar-less exam, poll and audience-response pages, or a YouTube
 * mode with a play-on-gateway button. State lives in the shared MainClass object (urlToLoad, the
 * Showdial progress popup, header and display flags). The fragment registers with it as an
 * Observer, and its notifications become message codes for uiHandler. MyWebViewClient watches page
 * loads and resource loads for 11-character YouTube ids, holds a found id in strIdForFirstTime and
 * folds it into main.urlToLoad. chkPlayButtonVisibility then decides which gateway buttons to
 * show. onResume re-registers the observer that onStop removes, and onStop wipes cache, history
 * and cookies.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.CWebView;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.MainClass.BrowserActivityType;
import com.CalraDor.collab8.MainClass.DND_EVENT;
import com.CalraDor.collab8.MainClass.EExam_EVENT;
import com.CalraDor.collab8.MainClass.EModeratorButton;
import com.CalraDor.collab8.MainClass.POLL_EVENT;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Showdial;
import com.database.Mydb;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the navigation, home, go, set-home and favorite buttons, and as
 * the Observer that MainClass notifies with string events.
 */
public class CWebViewFragment extends Fragment implements OnClickListener,
		Observer {

	/**
	 * Shared MainClass singleton, fetched again in onCreate, onCreateView and onResume. This
	 * fragment both reads and writes its urlToLoad, browserActivityType, headerVisibility and
	 * mbDisplayMe fields.
	 */
	private MainClass main;
	private Mydb db;
	private CWebView myWebView;
	private Button goBtn;
	private Button tglPlayBtnForGateway;
	private ImageView back, forward;
	private Button btnBack;
	private Button btn_favorite;
	private Button btn_Add_To_Fovorite;
	private ImageView arrowlogo;
	private EditText editUrlAddress;
	private ToggleButton imgViewSetdefaultUrl;
	private ImageView imgViewHome;
	private WebBackForwardList mWebBackForwardList;
	private MultiMediaEventListener multiMediaEventListener;
	private RelativeLayout rlWebViewUrlBar, rlWebViewBottomBar, rlYouTubeBottomBar;
	/**
	 * Mirrors the tag on editUrlAddress and holds either "refresh" or "close_white". The URL bar's
	 * touch listener reads it to decide whether a tap on the right icon reloads the default page
	 * or clears the text.
	 */
	private String strTag;
	private String TAG = "CWebViewFragment";
	ImageView headerToggleView;
	/**
	 * Holds a YouTube id found by MyWebViewClient until it is appended as "watch?v=<id>" to a URL,
	 * either by message 1012 or by onPageFinished. It is then reset to "", and "" means no id is
	 * pending.
	 */
	private String strIdForFirstTime = "";
	// ----------------------------------------
	// UI update
	// ----------------------------------------
	Handler uiHandler = new Handler() {
		// A Handler built without a Looper binds to the thread that creates the fragment, so these
		// cases can touch views. Codes without a case, such as 1000 or 1001, skip the switch but
		// still reach the setUIChanged(true) after it, as every message does.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:

				// Case 1010 comes from update("WEBVIEWBACK"). It drops cached pages, history and
				// cookies, stops the current load and hides the progress popup.
				myWebView.clearCache(true);
				myWebView.clearHistory();
				ClearCookies(getActivity());
				myWebView.stopLoading();

				main.hideShowDial();
				break;
			case 1011:

				main.setParticipantView(main.currentContext);
				break;
			case 1012:
				// Ids that start with "0.0" are left pending and no URL is built from them.
				if (!strIdForFirstTime.startsWith("0.0")) {

					main.urlToLoad = "";
					main.urlToLoad = (editUrlAddress.getText()
							.toString().contains("watch?v=")) ? editUrlAddress
							.getText().toString() : (editUrlAddress
							.getText().toString() + "watch?v=" + strIdForFirstTime);
					// Cleared here so that onPageFinished does not append the same id a second
					// time.
					strIdForFirstTime = "";

					chkPlayButtonVisibility(main.urlToLoad);
				}
				break;
			// Case 1022 comes from update("puser_request_display"). The cast requires the host
			// activity to be a CParticipantListActivity2.
			case 1022:
				((CParticipantListActivity2) getActivity()).displayClick();
				break;
			case 1033:
				try {
					// The play button appears only after this two-second sleep on the handler's
					// thread. An interrupt skips both visibility changes.
					Thread.sleep(2000);
					tglPlayBtnForGateway.setVisibility(View.VISIBLE);

					btn_Add_To_Fovorite.setVisibility(View.GONE);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				break;
			case 1034:
				tglPlayBtnForGateway.setVisibility(View.GONE);

				btn_Add_To_Fovorite.setVisibility(View.GONE);
				break;
			case 2021: // ExamStopped
			case 2022: // ExamInvalid
			case 2121: // PollStopped
				// The exam's or the poll's page closes when the gateway ends it.
				if (main.browserActivityType == (msg.what == 2121 ? BrowserActivityType.Poll : BrowserActivityType.EExam)) {
					// Example: code 2121 closes the page only while browserActivityType is Poll,
					// and 2021 or 2022 only while it is EExam. Otherwise nothing happens apart
					// from setUIChanged.
					main.setFeatureFragmentView(main.currentContext);
				}
				break;


			}
			main.setUIChanged(true);
			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps every navigation inside myWebView, drives the URL bar icon and the progress popup, and
	 * scans loaded URLs for YouTube ids that it stores in strIdForFirstTime.
	 */
	public class MyWebViewClient extends WebViewClient {

		private String getYouTubeViedoIdFromDocID(String str) {
			String strYouTubeViedoIdFromDocID = "";

			String[] arrWord;
			if (str != null && str.trim().length() > 0
					&& str.startsWith("http") && str.contains("docid=")) {
				arrWord = str.split("docid=");
				arrWord= arrWord[1].split("&");
				strYouTubeViedoIdFromDocID=arrWord[0];
			}
			if (strYouTubeViedoIdFromDocID.length() > 0
					&& strYouTubeViedoIdFromDocID.length() == 11) {
				strIdForFirstTime = strYouTubeViedoIdFromDocID;
				editUrlAddress.setText("https://m.youtube.com/");
				uiHandler.sendEmptyMessage(1012);

			}

			return strYouTubeViedoIdFromDocID;
		}


			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				// Every sub-resource URL is scanned, so an id can come from a request the page
				// makes rather than from the page address itself.
				getYouTubeViedoIdFromDocID(url);
			}

		public String getYoutubeVideoId(String str) {
			String strYouTubeViedoID = "";

			if (str != null && str.trim().length() > 0
					&& str.startsWith("http")) {
				String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";

				Pattern compiledPattern = Pattern.compile(pattern,
						Pattern.CASE_INSENSITIVE);
				Matcher matcher = compiledPattern.matcher(str);

				if (matcher.matches()) {
					String group = matcher.group(7);

					if (group != null && group.length() == 11) {
						strYouTubeViedoID = group;
					}
					if (strYouTubeViedoID.length() > 0
							&& strYouTubeViedoID.length() == 11) {
						strIdForFirstTime = strYouTubeViedoID;
						editUrlAddress.setText("https://m.youtube.com/");
						uiHandler.sendEmptyMessage(1012);

					}
				}
			}
			return strYouTubeViedoID;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// When a popup exists it is shown for the whole load, and the icon switches to close
			// so a tap clears the bar. Setting the text also passes through the TextWatcher, which
			// updates strTag.
			if (main.getShowDial() != null) {

				main.getShowDial().show();
				editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_close_white, 0);
				editUrlAddress.setTag("close_white");

				editUrlAddress.setText(url);
			} else {
				editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_refresh, 0);
				editUrlAddress.setTag("refresh");
			}
			main.setUIChanged(true);

		}

		@Override
		public void onPageFinished(WebView view, String urlToLoad) {
			super.onPageFinished(view, urlToLoad);

			if (main.getShowDial() != null && main.getShowDial().isShowing()) {
				main.hideShowDial();
				if (!editUrlAddress.getText().toString().equals("")) {
					editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_refresh, 0);

					editUrlAddress.setTag("refresh");
				}

				if (urlToLoad.contains("=") || strIdForFirstTime.equals("")) {

					main.urlToLoad = urlToLoad;
				} else {
					main.urlToLoad = urlToLoad + "watch?v=" + strIdForFirstTime;
					strIdForFirstTime = "";
				}
				//---------------------------------------------------------------------------------------------------
				chkPlayButtonVisibility(main.urlToLoad);

			}
			// Runs when no popup is showing. The blank asset page loaded by onStop is excluded, so
			// main.urlToLoad keeps the last real address.
			if (!(main.getShowDial() != null && main.getShowDial().isShowing())) {

				if (!editUrlAddress.getText().toString().equals("")) {
					editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_refresh, 0);
					editUrlAddress.setTag("refresh");
				}

				//FOR bHOMEURL CASE WHEN URL CONTAINS "=" SIGN THEN SETTING THE URL ON EUA FIELD
				if (!urlToLoad.contains("=")) {
					if (!strIdForFirstTime.equals("")) {
						main.urlToLoad = urlToLoad + "watch?v="
								+ strIdForFirstTime;
						strIdForFirstTime = "";
					} else if (!urlToLoad
							.equals("file:///android_asset/nonexistent.html")) {
						main.urlToLoad = urlToLoad;
					}
				} else {
					main.urlToLoad = urlToLoad;
				}
				//---------------------------------------------------------------------------------------------------
				chkPlayButtonVisibility(main.urlToLoad);
			}

			// Runs after chkPlayButtonVisibility's setText, whose TextWatcher would have switched
			// strTag to "close_white". As a result, a tap on the icon after a finished load
			// reloads rather than clears.
			editUrlAddress.setTag("refresh");
			strTag = "refresh";
			main.setUIChanged(true);
		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// Asks the user about a certificate error. OK calls handler.proceed() and Cancel calls
			// handler.cancel(); the load waits until one of them is chosen.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			String message = "SSL Certificate error.";
			// Primary error codes not listed below keep the generic "SSL Certificate error." text.
			switch (error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED:
				message = "The certificate authority is not trusted.";
				break;
			case SslError.SSL_EXPIRED:
				message = "The certificate has expired.";
				break;
			case SslError.SSL_IDMISMATCH:
				message = "The certificate Hostname mismatch.";
				break;
			case SslError.SSL_NOTYETVALID:
				message = "The certificate is not yet valid.";
				break;
			}
			message += " Do you want to continue anyway?";

			alertDialog.setTitle("SSL Certificate Error");
			alertDialog.setMessage(message);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Ignore SSL certificate error
							handler.proceed();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							handler.cancel();
						}
					});
			alertDialog.show();
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				WebResourceRequest request) {
			// Returns the default response, so requests are neither intercepted nor replaced.
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A "tel:" link opens the dialer and reloads the current page. Any other URL is loaded
			// into this same view, and returning true stops the system from handing it to another
			// app.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				view.reload();
				return true;
			}
			view.loadUrl(url);

			return true;
		}

	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order matters. The Showdial is installed and the WebView configured before any load.
		// The TextWatcher is attached before setText(url), so the icon and strTag follow the first
		// URL. loadUrl comes last.
		final View rootView = inflater.inflate(R.layout.fragment_cweb,
				container, false);
		main = MainClass.getMainObj();
		// Registers for update(). onStop removes this observer and onResume adds it again.
		main.addObserver(this);
		main.currentContext = getActivity();
		main.chkcurrentActivity = getActivity();

		multiMediaEventListener = new MultiMediaEventListener(getActivity());
		// Hardware acceleration is requested only in YouTube mode, and any exception from the
		// window call is ignored.
		if (main.browserActivityType == BrowserActivityType.YouTubeBrowser) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getActivity().getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
			} catch (Exception e) {
			}
		}
		db = new Mydb(getActivity());

		// Web pop up
		Showdial getInternetAccessForPopup = new Showdial(getActivity(), "", 1);
		// Stored in main so that MyWebViewClient and the loaders can show or hide this popup.
		main.setShowDial(getInternetAccessForPopup);
		back = (ImageView) rootView.findViewById(R.id.imgPrevious);

		forward = (ImageView) rootView.findViewById(R.id.imgNext);

		imgViewHome = (ImageView) rootView.findViewById(R.id.imgviewhome);

		editUrlAddress = (EditText) rootView.findViewById(R.id.edittextWeb);
		editUrlAddress.setTag("refresh");
		strTag = "refresh";
		editUrlAddress.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
		editUrlAddress.setCompoundDrawablePadding(50);

		editUrlAddress
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both the ENTER code and IME_ACTION_GO load the typed address. Other
						// editor actions return false and fall through to default handling.
						boolean handled = false;
						if (actionId == KeyEvent.KEYCODE_ENTER
								|| actionId == EditorInfo.IME_ACTION_GO) {
							loadUrlonBtnClick("");
							handled = true;
						}
						return handled;
					}
				});
		goBtn = (Button) rootView.findViewById(R.id.btnGo);
		btnBack = (Button) rootView.findViewById(R.id.btnBack);

		arrowlogo = (ImageView) rootView.findViewById(R.id.arrowlogo);

		arrowlogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				main.setFeatureFragmentView(main.currentContext);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				main.setFeatureFragmentView(main.currentContext);
			}
		});
		imgViewSetdefaultUrl = (ToggleButton) rootView
				.findViewById(R.id.tglBtnSetHome);
		tglPlayBtnForGateway = (Button) rootView
				.findViewById(R.id.tgl_chk_play_media_gateway);
		btn_favorite = (Button) rootView
				.findViewById(R.id.btn_favorite);
		btn_Add_To_Fovorite = (Button) rootView
				.findViewById(R.id.btn_Add_To_Fovorite);
		myWebView = (CWebView) rootView.findViewById(R.id.webView);
		rlWebViewUrlBar = (RelativeLayout) rootView
				.findViewById(R.id.rlWebViewUrlBar);
		rlWebViewBottomBar = (RelativeLayout) rootView
				.findViewById(R.id.rlWebViewBottomBar);
		rlYouTubeBottomBar = (RelativeLayout) rootView.findViewById(R.id.rlYouTubeBottomBar);


		headerToggleView = (ImageView) rootView.findViewById(R.id.ivToggleHeader);

		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.setWebViewClient(new MyWebViewClient());
		// Cache, history and cookies are cleared before the first load, so each time the screen
		// opens the page starts without the previous session's state.
		myWebView.clearCache(true);
		myWebView.clearHistory();
		ClearCookies(getActivity());
		myWebView.clearHistory();

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				main.setUIChanged(true);
				// Only ACTION_SCROLL is consumed; every other touch reaches the WebView. Any touch
				// still marks the UI as changed.
				return event.getAction() == MotionEvent.ACTION_SCROLL;
			}
		});
		myWebView.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView webview, Picture picture) {
				main.setUIChanged(true);
			}
		});

		tglPlayBtnForGateway.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Example: with LeaveModeration and chkDisplayWaitingStatus true, the flags are
				// reset and playback starts. The next check is then false, so
				// notifyObserver("sendScreenDisplayCLICKED") also runs. BecomeModerator only plays
				// the media.
				if (main.moderatorInfo.getModeratorButton() == EModeratorButton.LeaveModeration) {
					if (main.chkDisplayWaitingStatus) {

						main.chkDisplayWaitingStatus = false;
						main.mbDisplayMe = false;
						main.playMediaFromMultimedia();
					}
				}

				if (main.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {

					main.playMediaFromMultimedia();
				} else {

					main.notifyObserver("sendScreenDisplayCLICKED");
				}

			}
		});

		btn_Add_To_Fovorite.setOnClickListener(multiMediaEventListener);
		btn_favorite.setOnClickListener(this);
		headerToggleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The header is toggled only while the container holds this kind of fragment.
				// main.headerVisibility is flipped together with the hideHeader or showHeader
				// call.
				if ((getFragmentManager().findFragmentById(R.id.container) instanceof CWebViewFragment)) {
					if (main.headerVisibility) {
						main.headerVisibility = false;
						((CParticipantListActivity2)getActivity()).hideHeader();
					} else {
						main.headerVisibility = true;
						((CParticipantListActivity2)getActivity()).showHeader();
					}
				}
			}
		});

		main.setUIChanged(true);
		// Refreshes or clears the URL when the right-hand drawable is tapped
		editUrlAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP inside a strip as wide as the right compound drawable counts as
				// an icon tap; other touches return false and reach the EditText.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// index 2 is the right compound drawable
					if (event.getRawX() >= (editUrlAddress.getRight() - editUrlAddress
							.getCompoundDrawables()[2].getBounds()
							.width())) {

						// Clearing the text sets its length to 0, and the TextWatcher then turns
						// the icon and strTag back to "refresh".
						if (strTag.equals("refresh")) {
							loadDefaultURL();
						} else {
							editUrlAddress.setText("");
						}
						return true;
					}

				}
				return false;
			}
		});

		// BrowseHomeUrl takes the saved default URL or the string resource and shows the URL and
		// bottom bars. EExam, Poll and AudienceResponse hide all three bars. YouTubeBrowser sets
		// the media type and shows only the YouTube bar.
		switch (main.browserActivityType) {
		case BrowseHomeUrl:
			String strDefaultUrl = db.getDefautWebUrl();
			// A saved default also marks the set-home toggle as selected, so the next tap on it
			// clears the default instead of saving a new one.
			if (!strDefaultUrl.equals("")) {
				main.urlToLoad = strDefaultUrl;
				imgViewSetdefaultUrl.setSelected(true);
				imgViewSetdefaultUrl.setBackgroundResource(R.drawable.homeactive);
			} else {
				main.urlToLoad = getResources().getString(R.string.webview_default_link);
			}
			rlWebViewBottomBar.setVisibility(View.VISIBLE);
			rlWebViewUrlBar.setVisibility(View.VISIBLE);
			rlYouTubeBottomBar.setVisibility(View.GONE);
			break;
		case EExam:
		case Poll:

			rlWebViewBottomBar.setVisibility(View.GONE);
			rlWebViewUrlBar.setVisibility(View.GONE);
			rlYouTubeBottomBar.setVisibility(View.GONE);
			break;

		case AudienceResponse:
			rlWebViewUrlBar.setVisibility(View.GONE);
			rlWebViewBottomBar.setVisibility(View.GONE);
			rlYouTubeBottomBar.setVisibility(View.GONE);
			break;
		case YouTubeBrowser:

			main.setMediaFileType(MediaFileType.YouTube);
			rlWebViewUrlBar.setVisibility(View.GONE);
			rlWebViewBottomBar.setVisibility(View.GONE);
			rlYouTubeBottomBar.setVisibility(View.VISIBLE);
			break;
		}

		// For types other than BrowseHomeUrl, the address is whatever main.urlToLoad already held
		// when the view was created.
		String url = main.urlToLoad;
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		imgViewHome.setOnClickListener(this);
		goBtn.setOnClickListener(this);
		imgViewSetdefaultUrl.setOnClickListener(this);

		editUrlAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				main.hideShowDial();
			}
		});

		editUrlAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}


			@Override
			public void afterTextChanged(Editable s) {
			 	// Example: one typed character "h" keeps the refresh icon, while "ht" switches to
			 	// the close icon and strTag "close_white".
			 	if (s.length() > 1) {
					editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close_white, 0);
					editUrlAddress.setTag("close_white");
					strTag = "close_white";
				}
 
				else {
					editUrlAddress.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_refresh, 0);
					editUrlAddress.setTag("refresh");
					strTag = "refresh";
				}
			}
		});
		editUrlAddress.setText(url);

		myWebView.loadUrl(url);
		myWebView.setMain(main);
		return rootView;

	}

	private void chkPlayButtonVisibility(String mainUrl) {
		if (mainUrl.contains("youtube.com")) {
			int indexOfIID = mainUrl.lastIndexOf('=');
			if(indexOfIID != -1){
				String strVideoeId = mainUrl.substring(indexOfIID+1, mainUrl.length());
				if(!strVideoeId.equals("") && strVideoeId.length() > 0 && strVideoeId.length() == 11){
					
					// The BrowseHomeUrl test parses LoginConnection.srvrServerAppVersion as an
					// integer, so that value must be numeric when this test runs. Both branches
					// hide the play button outside YouTube mode.
					if ((editUrlAddress.getText() != null
							&& Integer
									.parseInt(LoginConnection.srvrServerAppVersion) > 21 && main.browserActivityType == BrowserActivityType.BrowseHomeUrl)
							|| main.browserActivityType == BrowserActivityType.YouTubeBrowser) {

						if (main.browserActivityType == BrowserActivityType.YouTubeBrowser) {
							tglPlayBtnForGateway.setVisibility(View.VISIBLE);
							btn_Add_To_Fovorite.setVisibility(View.GONE);

						} else {
							btn_Add_To_Fovorite.setVisibility(View.GONE);
							tglPlayBtnForGateway.setVisibility(View.GONE);
						}

					} else {
						tglPlayBtnForGateway.setVisibility(View.GONE);
						btn_Add_To_Fovorite.setVisibility(View.GONE);
					}
					// Emptying the bar and then refilling it passes through the TextWatcher twice
					// and ends with main.urlToLoad shown and strTag "close_white".
					editUrlAddress.setText("");
					editUrlAddress.setText(main.urlToLoad);

				}
			}
			
		
		} else {
			tglPlayBtnForGateway.setVisibility(View.GONE);
			btn_Add_To_Fovorite.setVisibility(View.GONE);
		}
	}


	private void layoutBelow() {
		// Asks the host activity, which must be a CParticipantListActivity2, to apply its layout
		// for this screen. onCreate calls it before the view exists.
		getFragmentManager()
				.findFragmentById(R.id.container);
		((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
	}

	/**
	 * Recreates the popup if main has none, then loads the saved default URL or the string
	 * resource. It posts 1000, then 1001 or 1002 depending on main.mbDisplayMe.
	 */
	private void loadDefaultURL() {

		if (main.getShowDial() == null) {
			// Web pop up
			Showdial getInternetAccessForPopup = new Showdial(getActivity(), "",
					1);
			main.setShowDial(getInternetAccessForPopup);
		}
		String defUrl = db.getDefautWebUrl();
		String url = (!defUrl.equals("")) ? defUrl : getResources().getString(
				R.string.webview_default_link);
		myWebView.loadUrl(url);
		uiHandler.sendEmptyMessage(1000);
		if (!main.mbDisplayMe) {
			uiHandler.sendEmptyMessage(1001);
		} else {
			uiHandler.sendEmptyMessage(1002);
		}
		main.setUIChanged(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgPrevious:
			if (!main.headerVisibility) {
				main.headerVisibility = false;
				((CParticipantListActivity2)getActivity()).showHeader();
			}
			// The target URL is read from a copy of the back-forward list at current index minus
			// one. The bar therefore shows the destination before goBack finishes loading it.
			if (myWebView.canGoBack()) {
				mWebBackForwardList = myWebView.copyBackForwardList();
				String url = mWebBackForwardList.getItemAtIndex(
						mWebBackForwardList.getCurrentIndex() - 1).getUrl();
				editUrlAddress.setText(url);
				myWebView.goBack();

			}
			// To show update Mainlayout
			uiHandler.sendEmptyMessage(1000);
			if (!main.mbDisplayMe) {
				uiHandler.sendEmptyMessage(1001);
			} else {
				uiHandler.sendEmptyMessage(1002);
			}
			break;
		case R.id.imgviewhome:
			// The home, set-home, favorite and go cases return early and skip the setUIChanged
			// call at the end. loadDefaultURL and loadUrlonBtnClick make that call themselves.
			loadDefaultURL();
			return;

		case R.id.imgNext:
			if (myWebView.canGoForward()) {
				mWebBackForwardList = myWebView.copyBackForwardList();
				// Same lookup as Back, using current index plus one for the forward entry.
				String url = mWebBackForwardList.getItemAtIndex(
						mWebBackForwardList.getCurrentIndex() + 1).getUrl();
				editUrlAddress.setText(url);

				myWebView.goForward();
			}
			// To show update Mainlayout
			uiHandler.sendEmptyMessage(1000);
			if (!main.mbDisplayMe) {
				uiHandler.sendEmptyMessage(1001);
			} else {
				uiHandler.sendEmptyMessage(1002);
			}
			break;

		case R.id.tglBtnSetHome:

			// Selected means a default is saved, so a tap removes it. Otherwise the stored default
			// is cleared before the trimmed bar text is added, which keeps at most one stored
			// entry from this path.
			if (imgViewSetdefaultUrl.isSelected()) {

				imgViewSetdefaultUrl.setChecked(false);
				db.clearDefaultUrlData();
				imgViewSetdefaultUrl.setBackgroundResource(R.drawable.homedeactive);

				imgViewSetdefaultUrl.setSelected(false);

			} else {
				db.clearDefaultUrlData();
				String str = editUrlAddress.getText().toString().trim(); 
				db.addDefaultUrlData(str);
				imgViewSetdefaultUrl.setChecked(true);
				imgViewSetdefaultUrl.setBackgroundResource(R.drawable.homeactive);
				imgViewSetdefaultUrl.setSelected(true);

			}
			return;

		case R.id.btn_favorite:
			main.setYouTubeFragmentView(getActivity());
			return;

		case R.id.btnGo:
			loadUrlonBtnClick("");
			return;

		default:
			return;
		}
		main.setUIChanged(true);

	}

	private void loadUrlonBtnClick(String successUrl) {
		// The successUrl argument is not read. The address always comes from editUrlAddress.
		strTag = "refresh";
		if (main.getShowDial() == null) {
			// Web pop up
			Showdial getInternetAccessForPopup = new Showdial(getActivity(), "",
					1);
			main.setShowDial(getInternetAccessForPopup);
		}
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editUrlAddress.getWindowToken(), 0);

		if (!editUrlAddress.getText().toString().contains("http://")
				&& !editUrlAddress.getText().toString().contains("https://")) {
			myWebView.loadUrl("https://"
					+ editUrlAddress.getText().toString());

		} else {
			String sPlitter[] = editUrlAddress.getText().toString()
					.split("//", 2);
			String url = sPlitter[0] + "//" +sPlitter[1];
			myWebView.loadUrl(url);

		}

		uiHandler.sendEmptyMessage(1000);
		if (!main.mbDisplayMe) {
			uiHandler.sendEmptyMessage(1001);
		} else {
			uiHandler.sendEmptyMessage(1002);
		}
		main.setUIChanged(true);
	}

	/**
	 * On Lollipop and later, cookies are removed asynchronously with no callback, and flush
	 * persists the removal. Older releases require CookieSyncManager.createInstance before
	 * CookieManager is used.
	 */
	public void ClearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets MainClass re-apply its orientation handling to the current context before the UI is
		// marked changed.
		main.setOrientation(main.currentContext);
		main.setUIChanged(true);
		main.setUIChanged(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on for as long as this fragment's window is shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		main = MainClass.getMainObj();

		// Records the previously shown fragment before making this one current in main.
		main.prev_fragment = main.currentFragment;
		main.currentFragment = this;

		multiMediaEventListener = new MultiMediaEventListener(getActivity());
		if (main.browserActivityType == MainClass.BrowserActivityType.YouTubeBrowser) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					getActivity().getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
			} catch (Exception e) {
			}
		}
		layoutBelow();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and the field nulled here; onStop, which uses it, runs before
		// onDestroy in the fragment lifecycle.
		if (myWebView != null) {
			myWebView.destroy();
			myWebView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no MainClass instance, onResume returns without restarting the WebView. When
		// nfcLoginLogoutChk is true, nothing further happens either.
		main = MainClass.getMainObj();
		if (main == null)
			return;
		if (main.nfcLoginLogoutChk) {

		} else {

			// Without a live connection, the user is sent to the login view and the WebView stays
			// paused.
			if (main.lc == null || !main.getLcBConnected()) {
				main.exitPrefLoginView(getActivity());
				return;
			}
			if (main.mediaDocumentList != null)
				main.mediaDocumentList.clear();
			// Re-registers the observer that onStop removed, then restarts the timers and WebView
			// paused in onStop.
			main.addObserver(this);

			main.currentContext = getActivity();
			myWebView.resumeTimers();
			myWebView.onResume();
			// ----------------------------------------
			// status display
			// ----------------------------------------
			uiHandler.sendEmptyMessage(1000);
			uiHandler.sendEmptyMessage(1001);
			uiHandler.sendEmptyMessage(1002);
			uiHandler.sendEmptyMessage(1007);
			main.setUIChanged(true);

		}

	}

	@Override
	public void onStop() {
		super.onStop();


		// Pauses the WebView and clears cache, history and cookies, so a later resume starts
		// without the previous session. Removing the observer stops update() from posting while
		// stopped.
		myWebView.onPause();
		myWebView.pauseTimers();
		myWebView.clearCache(true);
		myWebView.clearHistory();
		ClearCookies(getActivity());
		myWebView.stopLoading();
		main.hideShowDial();
		main.deleteObserver(this);
		// In YouTube mode the blank asset page replaces the video page, and onPageFinished skips
		// it when updating main.urlToLoad. WebView.onPause is also called by reflection; any
		// reflection failure is printed and ignored.
		if(main.browserActivityType.equals(BrowserActivityType.YouTubeBrowser)){
			myWebView.loadUrl("file:///android_asset/nonexistent.html");

			try {
				Class    .forName("android.webkit.WebView")
        			.getMethod("onPause", (Class[]) null)
        			.invoke(myWebView, (Object[]) null);
			} catch (ClassNotFoundException cnfe) {
			    cnfe.printStackTrace();
			} catch (NoSuchMethodException nsme) {
			    nsme.printStackTrace();
			} catch (InvocationTargetException ite) {
			    ite.printStackTrace();
			} catch (IllegalAccessException iae) {
			    iae.printStackTrace();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Code 1000 is posted for every event. data must be non-null, since equals is called on
		// it. An unmatched string posts only 1000 and marks the UI changed.
		uiHandler.sendEmptyMessage(1000);
		if (data.equals("FullScreen")) {
			uiHandler.sendEmptyMessage(1001);
		} else {
			if (data.equals("7|Full Screen")) {
				uiHandler.sendEmptyMessage(1003);
			} else if (data.equals("FULL")
					|| data.equals("NOTFULL")) {
				uiHandler.sendEmptyMessage(1001);
			} else if (data.equals("MEDIAPLAYING")) {
				uiHandler.sendEmptyMessage(1003);
			} else if (data.equals("Present")) {
				// mbDisplayMe is set here before 1005 is posted. loadDefaultURL, onClick and
				// loadUrlonBtnClick choose between 1001 and 1002 from this flag.
				main.mbDisplayMe = true;
				uiHandler.sendEmptyMessage(1005);
			} else if (data.equals("PresentStop")) {
				uiHandler.sendEmptyMessage(1003);
			} else if (data.equals("ConditionNine")) {
				uiHandler.sendEmptyMessage(1006);
			} else if (data.equals("PRESENTREQUESTCOME")) {
				uiHandler.sendEmptyMessage(1008);
			} else if (data.equals("WEBVIEWBACK")) {
				uiHandler.sendEmptyMessage(1010);
			} else if (data.equals(DND_EVENT.NonDNDModeratorUpdate.getName())) {
				// DND, exam and poll events are forwarded under each enum's own getValue() code.
				// ExamStopped, ExamInvalid and PollStopped arrive at the handler cases that close
				// the page.
				uiHandler.sendEmptyMessage(DND_EVENT.NonDNDModeratorUpdate
						.getValue());
			} else if (data.equals(DND_EVENT.DNDModeratorUpdate.getName())) {
				uiHandler.sendEmptyMessage(DND_EVENT.DNDModeratorUpdate
						.getValue());
			} else if (data.equals(DND_EVENT.UpdateDNDButton.getName())) {
				uiHandler.sendEmptyMessage(DND_EVENT.UpdateDNDButton.getValue());
			} else if (data.equals(DND_EVENT.SetDNDAdmin.getName())) {
				uiHandler.sendEmptyMessage(DND_EVENT.SetDNDAdmin.getValue());
			} else if (data.equals(DND_EVENT.UnSetDNDAdmin.getName())) {
				uiHandler.sendEmptyMessage(DND_EVENT.UnSetDNDAdmin.getValue());
			} else if (data.equals(EExam_EVENT.ExamStarted.getName())) {
				uiHandler.sendEmptyMessage(EExam_EVENT.ExamStarted.getValue());
			} else if (data.equals(EExam_EVENT.ExamStopped.getName())) {
				uiHandler.sendEmptyMessage(EExam_EVENT.ExamStopped.getValue());
			} else if (data.equals(EExam_EVENT.ExamInvalid.getName())) {
				uiHandler.sendEmptyMessage(EExam_EVENT.ExamInvalid.getValue());
			} else if (data.equals(POLL_EVENT.PollStopped.getName())) {
				uiHandler.sendEmptyMessage(POLL_EVENT.PollStopped.getValue());
			} else if (data.equals("UnSetStaff")) {
				// A staff change reopens the participant view only while this fragment shows an
				// AudienceResponse page.
				if (main.browserActivityType
						.equals(BrowserActivityType.AudienceResponse))
					uiHandler.sendEmptyMessage(1011);
			} else if(data.equals("puser_request_display")){
				uiHandler.sendEmptyMessage(1022);
			}
		}
		main.setUIChanged(true);

	}
}
