/*
 * Shows one image large with a strip of thumbnails below it, taken from one of two image lists in
 * MainClass, and keeps the header's display, pause, full-screen and DND controls in step with
 * shared state. onResume fetches main, binds the views through setupContentView and registers as
 * an Observer; onPause unregisters. update() turns each string notification into message codes
 * posted to hRefresh, whose handleMessage changes the views. Taps and swipes on the FitImage reach
 * mDisplayImageListener, which forwards swipes to gdt and GestureListener; these step
 * main.selectedImagePosition and then refresh the gallery, the big image and the header together.
 */
package com.Welnonex.collab8;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.Adapter.GalleryCustomBaseAdapter;
import com.CalraDor.collab8.FitImage;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.DisplayImageListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Views and the adapter are assigned in setupContentView, which runs only from onResume once main
 * exists and reports a connection, so the handler and click code assume that call has happened.
 */
public class CGalleryImageActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String Tag = "CGalleryImageActivity";
    File imageFilePath;
    ViewFlipper flipGalleryView;
    View headerControlBar;
    LinearLayout llPicHolder;
    ImageView ivToggleHeader;
    Button backToMedia;
    Gallery gallery;
    private ImageButton feature, displayME, participantActivity,
            fullScreen, pauseScreen, closePic, helpPic;
    private LinearLayout switcherLeft, switcherCenter, switcherRight;
    private TextView tv_Display_Status, tvDNDModerator, tv_gateway_text;
    private ToggleButton toggleDnd;
    private ImageButton viewGateway;
    FitImage iv;
    /**
     * Built in setupContentView around GestureListener and attached to no view; it only sees the
     * motion events that performSwipe passes in.
     */
    GestureDetector gdt;
    /**
     * Fetched again with MainClass.getMainObj() on each onResume; nearly every method dereferences
     * it.
     */
    MainClass main;
    private GalleryCustomBaseAdapter multimediaAdapter;

    /**
     * Pixel distance a fling must cover horizontally. Example: a fling from x=400 to x=220 covers
     * 180, which exceeds 150 and counts as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    /**
     * Minimum horizontal fling speed; only its absolute value is compared, so direction comes from
     * the distance test alone.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    /**
     * Created during construction on the UI thread and bound to its looper, so code that may run
     * elsewhere, such as update(), posts codes here instead of touching views.
     */
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    updateDisplayMe();
                    break;

                case 1001:
                    fullDisplayButton();
                    break;
                case 1002:
                    stopWriteData();
                    break;
                case 1003:
                    // Stops the display and hides both the full-screen and pause buttons, since
                    // neither applies without an active display.
                    main.disconnectDisplayME();
                    main.setStopDisplay(displayME, tv_Display_Status, CGalleryImageActivity.this);
                    fullScreen.setVisibility(View.INVISIBLE);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1007:
                    main.updateProcessRequest(CGalleryImageActivity.this);
                    break;
                case 1006:
                    waitingImageStatus();
                    break;
                case 1004:
                    // Leaves the waiting state and shows the pause button with its pause icon, as
                    // display has now begun.
                    main.chkDisplayWaitingStatus = false;
                    main.setDisplayMeOn(displayME, tv_Display_Status, CGalleryImageActivity.this);
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    pauseScreen.setVisibility(View.VISIBLE);
                    break;
                case 1005:
                    // Enters the waiting state; the pause button is hidden until code 1004
                    // arrives.
                    main.chkDisplayWaitingStatus = true;
                    main.setPresentWaiting(displayME, tv_Display_Status, CGalleryImageActivity.this);
                    pauseScreen.setVisibility(View.INVISIBLE);
                    break;
                case 1009:
                    // Redraws the thumbnails after the backing list has changed.
                    multimediaAdapter.notifyDataSetChanged();
                    break;
                case 2014:
                    main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
                    main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                    break;
                case 2016:
                    main.updateDNDButton(switcherRight, toggleDnd);
                    break;
                case 2017:
                    // Pressing the toggle first makes isPressed() true, so the change listener set
                    // in setupContentView treats the click as a user action and calls enableDnd or
                    // disableDND; performClick flips the checked state.
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
                case 2018:
                    toggleDnd.setPressed(true);
                    toggleDnd.performClick();
                    toggleDnd.setPressed(false);
                    break;
                case 2015:
                    main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                    break;
            }
            // Runs for every message, including codes no case matches.
            main.setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Only acts while waiting; otherwise the header is left as it is.
     */
    public void waitingImageStatus() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, this);
        }
    }

    /**
     * Header state has a fixed precedence: waiting wins over displaying, which wins over stopped.
     * Example: with both chkDisplayWaitingStatus and mbDisplayMe true, the first branch runs and
     * both buttons are hidden.
     */
    public void updateDisplayMe() {
        if (main.chkDisplayWaitingStatus) {
            main.setPresentWaiting(displayME, tv_Display_Status, this);
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
        } else if (main.mbDisplayMe) {
            main.setDisplayMeOn(displayME, tv_Display_Status, this);
            pauseScreen.setVisibility(View.VISIBLE);
        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
            fullScreen.setVisibility(View.INVISIBLE);
            main.setStopDisplayUI(displayME, tv_Display_Status, this);
        }
    }

    /**
     * The full-screen button is visible only when mbDisplayMe and fullScreenDisplay are both true.
     */
    public void fullDisplayButton() {
        if (main.mbDisplayMe) {
            if (main.fullScreenDisplay) {
                fullScreen.setVisibility(View.VISIBLE);
            } else {
                fullScreen.setVisibility(View.INVISIBLE);
            }
        } else {
            fullScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While displaying, the icon shows the opposite action: pause icon when not paused, resume
     * icon when stopWriteDataPause is true. Visibility is not changed in that branch.
     */
    public void stopWriteData() {
        if (main.mbDisplayMe) {
            if (!main.stopWriteDataPause) {
                pauseScreen.setImageResource(R.drawable.pausedisp);
            } else {
                pauseScreen.setImageResource(R.drawable.resumedisp);
            }
        } else {
            pauseScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the layout is set here; the views are bound later in setupContentView, because that
     * needs main, which onResume fetches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cgallery_image);
        setDetecting(true);
    }

    /**
     * Called on every connected onResume, so the adapter, listeners and the packet listener
     * registration are redone each time the activity returns.
     */
    public void setupContentView() {
        main.registerPacketListener();

        // Stores screen-based sizes in main before the first image is set below.
        resetParentSize();
        headerControlBar = findViewById(R.id.headerControlBar);
        llPicHolder = (LinearLayout) findViewById(R.id.llPicHolder);
        tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
        feature = (ImageButton) findViewById(R.id.featurepic);
        displayME = (ImageButton) findViewById(R.id.displaypic);
        participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
        fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
        pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
        closePic = (ImageButton) findViewById(R.id.closepic);
        helpPic = (ImageButton) findViewById(R.id.helppic);
        tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
        toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
        viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
        switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
        switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
        switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
        tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
        gallery = (Gallery) findViewById(R.id.gallery);
        ivToggleHeader = (ImageView) findViewById(R.id.ivToggleHeader);
        backToMedia = (Button) findViewById(R.id.button1);

        feature.setOnClickListener(this);
        displayME.setOnClickListener(this);
        participantActivity.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        pauseScreen.setOnClickListener(this);
        closePic.setOnClickListener(this);
        helpPic.setOnClickListener(this);
        viewGateway.setOnClickListener(this);
        // The toggle also changes without a tap from the user; the handler's 2017 and 2018 cases
        // press it first so that it passes the check below.
        toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to changes made by the user, not programmatic ones
                if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
                    if (isChecked) {
                        main.enableDnd();
                    } else {
                        main.disableDND();
                    }
                }
            }
        });
        backToMedia.setOnClickListener(this);

        // Outside the two album activities the media type becomes Image; for the album activities
        // it is set to PhotoGallery just below.
        if (main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
            ;
        else if (main.chkcurrentActivity instanceof CPhotoAlbumActivity)
            ;
        else{
            main.setMediaFileType(MediaFileType.Image);
        }
        // The same two-activity test picks the list in the swipe handler, setSelectedImage,
        // fetchBitmapFromPath and back navigation, so the adapter and those places always index
        // the same list.
        if (main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity
                || main.chkcurrentActivity instanceof CPhotoAlbumActivity) {
            main.setMediaFileType(MediaFileType.PhotoGallery);
            multimediaAdapter = new GalleryCustomBaseAdapter(this, main.mediaImageTempListGridView);
        } else{
            multimediaAdapter = new GalleryCustomBaseAdapter(this, main.mediaImageList);
        }

        gallery.setAdapter(multimediaAdapter);
        // Restores the thumbnail position stored in main, so returning to the activity keeps the
        // last image.
        gallery.setSelection(main.selectedImagePosition);
        gallery.setCallbackDuringFling(false);
        gallery.refreshDrawableState();

        iv = (FitImage) findViewById(R.id.imgView);
        // Decodes and shows the large image for the stored position before any swipe can change
        // it.
        setSelectedImage(main.selectedImagePosition);
        iv.setOnSwipeListener(mDisplayImageListener);

        gdt = new GestureDetector(new GestureListener());
        // A thumbnail click stores the index in main, highlights it in the adapter and loads that
        // image large.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.v("Image is selected ", " on GalleryClick " + position);
                main.selectedImagePosition=position;
                Log.v("selected ImagePosition is ", " in CGalleryImageActivity " + main.selectedImagePosition);
                multimediaAdapter.setSelectedPosition(position);
                multimediaAdapter.notifyDataSetChanged();
                setSelectedImage(main.selectedImagePosition);
            }
        });

        gallery.setVisibility(View.VISIBLE);
        // Gallery visibility is the one flag that decides both parts, so the gallery and header
        // are hidden or shown together.
        ivToggleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gallery.getVisibility() == View.VISIBLE) {
                    hideGallery();
                    hideHeader();
                } else {
                    showGallery();
                    showHeader();
                }
            }
        });
        main.setUIChanged(true);
    }

    private void showHeader() {
        // Slides in from one header height above. Example: a header 80 px high starts at y = -80
        // and reaches 0 over 200 ms; it is made visible at the start so the slide can be seen.
        Animation anim = new TranslateAnimation(0, 0, -headerControlBar.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerControlBar.setVisibility(View.VISIBLE);
                main.setUIChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        headerControlBar.startAnimation(anim);
    }

    public void hideGallery() {
        // Slides the strip down by its own height over 200 ms; visibility switches to GONE when
        // the animation starts.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, gallery.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gallery.setVisibility(View.GONE);
                main.setUIChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        gallery.startAnimation(anim);
        main.setUIChanged(true);
    }

    public void showGallery() {
        // Starts one strip height below and slides up to its place, made visible as the animation
        // starts.
        TranslateAnimation anim = new TranslateAnimation(0, 0, gallery.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gallery.setVisibility(View.VISIBLE);
                main.setUIChanged(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        gallery.startAnimation(anim);
        main.setUIChanged(true);
    }

    private void hideHeader() {
        // Slides up by its own height; unlike showHeader, it becomes GONE only when the animation
        // ends, so the slide stays visible.
        Animation anim = new TranslateAnimation(0, 0, 0, -headerControlBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerControlBar.setVisibility(View.GONE);
                main.setUIChanged(true);
            }
        });
        headerControlBar.startAnimation(anim);
        main.setUIChanged(true);
    }

    /**
     * Width is the full screen width; height removes the header height and a further 200. Example:
     * with getHeight returning 1280 and defaultHeaderHeight 100, defaultParentHeight becomes 980.
     */
    public void resetParentSize() {
        main.defaultParentWidth = CollabUtility.getWidth(this);
        main.defaultParentHeight = CollabUtility.getHeight(this) - main.defaultHeaderHeight -200;
    }

    /**
     * Only horizontal flings are handled, and every fling reports as consumed.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // e1 is where the fling began and e2 where it ended, so a positive e1 minus e2 means
            // the finger moved left.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Right to left swipe: next image, only when not zoomed in
                if (iv.saveScale <= iv.minScale) {
                    // The index stops at the last item. Example: with 5 images and position 4, it
                    // stays 4, yet the refresh below still runs.
                    if (main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity
                            || main.chkcurrentActivity instanceof CPhotoAlbumActivity) {
                        if (main.selectedImagePosition < main.mediaImageTempListGridView.size() - 1) {
                            main.selectedImagePosition++;
                        }
                    } else
                        if (main.selectedImagePosition < main.mediaImageList.size() - 1) {
                            main.selectedImagePosition++;
                    }

                    // After the index changes, the strip, the adapter highlight, the large image
                    // and the header (code 1000) are brought up to date, in that order.
                    gallery.setSelection(main.selectedImagePosition);
                    multimediaAdapter.setSelectedPosition(main.selectedImagePosition);
                    multimediaAdapter.notifyDataSetChanged();
                    setSelectedImage(main.selectedImagePosition);
                    hRefresh.sendEmptyMessage(1000);
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Left to right swipe: previous image, only when not zoomed in
                if (iv.saveScale <= iv.minScale) {
                    // The index stops at 0; a swipe right on the first image reloads the same
                    // image.
                    if ((main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
                            || (main.chkcurrentActivity instanceof CPhotoAlbumActivity)) {
                        if (main.selectedImagePosition > 0)
                            main.selectedImagePosition--;
                    } else
                        if (main.selectedImagePosition > 0)
                        main.selectedImagePosition--;
                    gallery.setSelection(main.selectedImagePosition);
                    multimediaAdapter.setSelectedPosition(main.selectedImagePosition);
                    multimediaAdapter.notifyDataSetChanged();
                    setSelectedImage(main.selectedImagePosition);
                    hRefresh.sendEmptyMessage(1000);
                }
            }
            return true;
        }
    }

    /**
     * When this activity receives a configuration change, sizes are recalculated and the current
     * image reloaded at minimum scale; in landscape only the header is hidden, not the gallery.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(Tag,"onConfigurationChanged");
        resetParentSize();
        setSelectedImage(main.selectedImagePosition);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideHeader();
        } 
        main.setUIChanged(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // main is fetched before anything else because every later step and setupContentView read
        // it.
        main = MainClass.getMainObj();
        setDetecting(true);
        // Exits early without setting currentContext or building any views.
        if(main == null || main.nfcLoginLogoutChk)
            return;

        main.currentContext = this;

        // When both checks pass the views are built; otherwise exitPrefLoginView is called with
        // this activity.
        if (main.lc != null && main.getLcBConnected()) {
            setupContentView();
            // The observer is added only after the views exist, so messages from update() always
            // find bound views.
            main.addObserver(this);
            Log.e("onResume","AttachView");
            // These codes are queued and run after onResume returns, setting the initial display,
            // full-screen, pause-icon and waiting state of the header.
            hRefresh.sendEmptyMessage(1000);
            hRefresh.sendEmptyMessage(1001);
            hRefresh.sendEmptyMessage(1002);
            hRefresh.sendEmptyMessage(1006);
            main.setUIChanged(true);
            if(main.chkcurrentActivity instanceof CMultimediaActivity)
                main.loadMediaFiles();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideHeader();
            }
            // Admin and non-presentation users get the moderator or non-moderator status depending
            // on isDNDModerator; presentation users always get the non-moderator status; other
            // user types get no status call, only updateDNDButton.
            if (main.isDNDFeatureEnabled) {
                switch (main.appVariable.userType) {
                    case PRESENTATION_ADMIN:
                        if (main.isDNDModerator())
                            main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                        else
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                        break;
                    case NONPRESENTATION:
                        if (main.isDNDModerator())
                            main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
                        else
                            main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                        break;
                    case PRESENTATION_USER:
                        main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
                        break;
                }
                main.updateDNDButton(switcherRight, toggleDnd);
            } else
                main.noDNDFeature(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
            main.setUIChanged(true);
        }
        else {
            main.exitPrefLoginView(this);
        }
    }

    /**
     * Pairs with addObserver in onResume, so no notifications post to the handler while the
     * activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPaunse ", " method is Called ");
        main.deleteObserver(this);
    }

    /**
     * super is not called, so back does not finish this activity by default; navigation goes
     * through main instead.
     */
    @Override
    public void onBackPressed() {
        if ((main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
                || (main.chkcurrentActivity instanceof CPhotoAlbumActivity)) {
            main.showSelectedAlbumImageActivity(this,main.albumRootFolderPath);
        } else
            main.setMultimediaView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // The on-screen back button is blocked while blockedForDND is true; the system
                // back key in onBackPressed has no such check.
                if(!main.blockedForDND()) {
                    if ((main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
                            || (main.chkcurrentActivity instanceof CPhotoAlbumActivity)) {
                        main.showSelectedAlbumImageActivity(this,main.albumRootFolderPath);
                    } else
                        main.setMultimediaView(this);
                }

                break;
            case R.id.displaypic:
                // Three cases: displaying while waiting restarts the display through pauseDisplay
                // and displayME; displaying and not waiting stops it; not displaying starts it.
                // Each start leaves stopWriteDataPause false.
                if (main.mbDisplayMe) {
                    if (main.chkDisplayWaitingStatus) {
                        main.setPresentWaiting(displayME, tv_Display_Status, this);
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.pauseDisplay();
                        main.mbDisplayMe = true;
                        main.displayME();
                        main.stopWriteDataPause = false;
                    } else {
                        main.mbDisplayMe = false;
                        main.disconnectDisplayME();
                        // The paused state is cleared here, before setStopDisplayUI below.
                        if (main.stopWriteDataPause) {
                            main.chkDisplayWaitingStatus = false;
                            main.stopWriteDataPause = false;
                            pauseScreen.setImageResource(R.drawable.resumedisp);
                        }
                        pauseScreen.setVisibility(View.INVISIBLE);
                        fullScreen.setVisibility(View.INVISIBLE);
                        main.setStopDisplayUI(displayME, tv_Display_Status, this);
                    }
                } else {
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;
                }
                main.setUIChanged(true);
                break;

            case R.id.headerparticipantpic:
                main.setParticipantView(this);
                break;

            case R.id.featurepic:
                if (!main.blockedForDND()) {
                    main.setFeatureView(this);
                }
                break;

            case R.id.fullScreenImage:
                // If display is paused it is resumed and the pause icon restored before the
                // full-screen request is sent.
                if (main.stopWriteDataPause) {
                    pauseScreen.setImageResource(R.drawable.pausedisp);
                    main.resumeDisplay();
                    main.stopWriteDataPause = false;
                }
                main.fullScreenMessage();
                main.setUIChanged(true);
                break;

            case R.id.pauseScreenImage:
                main.pauseDisplayUI(pauseScreen);
                main.setUIChanged(true);
                break;

            case R.id.closepic:
                // Logs out, finishes this activity, saves the shut-down exit mode and then opens
                // the login view, in that order.
                main.logout(this);

                finish();
                main.setExitPrefs(this, MainClass.ExitModeShutDown);
                main.setLoginView(this);
                break;

            case R.id.helppic:
                main.showHelpActivity();
                break;
            case R.id.hdrviewGateway:
                // Only for a Windows gateway; for any other OS the click does nothing.
                if(main.gatewayOperatingSystem == MainClass.OSType.Windows){
                    // Opening the gateway view is refused with a toast while display is on and
                    // isStopWriteData is true, or while media plays; otherwise
                    // pdfOpenSelectedStatus is set before switching views.
                    if((main.mbDisplayMe)&& main.isStopWriteData()){
                        CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(),R.string.FEATURE_STOP_DISPLAY));
                    }
                    else if(main.mediaController.multIsPlaying){
                        CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(),R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                    }
                    else {
                        main.pdfOpenSelectedStatus = true;
                        main.setViewMainActivity(this);
                    }
                }
                break;
        }
    }

    /**
     * Callbacks from the FitImage, attached in setupContentView: a tap toggles only the gallery
     * with no animation, a long press toggles gallery and header with the slide animations, and a
     * swipe is forwarded to gdt.
     */
    DisplayImageListener mDisplayImageListener = new DisplayImageListener() {

        @Override
        public void performTap() {
            //Show /Hide Gallery
            if (gallery.getVisibility() == View.VISIBLE) {
                gallery.setVisibility(View.GONE);
            }
            else
                gallery.setVisibility(View.VISIBLE);

        }

        @Override
        public void performLongPress() {
            if ((gallery.getVisibility() == View.VISIBLE)) {
                hideGallery();
                hideHeader();
            } else {
                showGallery();
                showHeader();
            }
        }

        @Override
        public void performSwipe(MotionEvent m) {
            gdt.onTouchEvent(m);

        }
    };


    /**
     * Decodes at a requested 500 by 500 through the adapter. With an empty list or an index at or
     * past the end, no bitmap is made and the previous image stays. Example: 3 images and index 3
     * leave the view unchanged.
     */
    private void setSelectedImage(int selectedImagePosition) {
        Bitmap bm = null;
        if ((main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
                || (main.chkcurrentActivity instanceof CPhotoAlbumActivity)) {
            if (main.mediaImageTempListGridView.size() > 0 && main.mediaImageTempListGridView.size() > selectedImagePosition)
                bm  = multimediaAdapter.decodeSampledBitmapFromUri(main.mediaImageTempListGridView.get(selectedImagePosition).getImagePath(), 500, 500);
        } else {
            if (main.mediaImageList.size() > 0 && main.mediaImageList.size() > selectedImagePosition) {
                bm = multimediaAdapter.decodeSampledBitmapFromUri(main.mediaImageList.get(selectedImagePosition).getImagePath(), 500, 500);
            }
        }

        if (bm != null) {
            try {
                // The scale is reset to minScale first so a new image never appears zoomed, which
                // also lets the next fling pass the saveScale test in GestureListener.
                iv.setSaveScale(iv.minScale);
                iv.refreshDrawableState();
                iv.setImageBitmap(bm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        main.setUIChanged(true);
    }

    /**
     * Same lookup and decode as setSelectedImage but returns the bitmap, or null when the list is
     * empty or the index is past the end.
     */
    public Bitmap fetchBitmapFromPath(int selectedImagePosition) {
        Bitmap bm = null;
        if ((main.chkcurrentActivity instanceof CSelectedPhotoAlbumViewActivity)
                || (main.chkcurrentActivity instanceof CPhotoAlbumActivity)) {
            if (main.mediaImageTempListGridView.size() > 0 && main.mediaImageTempListGridView.size() > selectedImagePosition)
                bm  = multimediaAdapter.decodeSampledBitmapFromUri(main.mediaImageTempListGridView.get(selectedImagePosition).getImagePath(), 500, 500);
        } else {
            if (main.mediaImageList.size() > 0 && main.mediaImageList.size() > selectedImagePosition) {
                bm = multimediaAdapter.decodeSampledBitmapFromUri(main.mediaImageList.get(selectedImagePosition).getImagePath(), 500, 500);
            }
        }
        return bm;
    }

    /**
     * Plays slide_in_left when isLeftSwiped is true, otherwise slide_out_right, and swaps in the
     * new bitmap only when the animation ends.
     */
    public void setSelectedImageWithTransition(int selectedImagePosition, Boolean isLeftSwiped) {

        if (isLeftSwiped) {
            Animation animationleft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            animationleft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv.setSaveScale(iv.minScale);
                    iv.refreshDrawableState();
                    // Reads the position from the view tag at the end of the animation, so the
                    // latest call's position wins. Example: calls for 2 and then 3 in quick
                    // succession both end by loading image 3.
                    Integer selectedpos = (Integer) iv.getTag();
                    iv.setImageBitmap(fetchBitmapFromPath(selectedpos));
                    main.setUIChanged(true);
                }
            });
            iv.startAnimation(animationleft);
            // Set right after starting the animation; the end callback runs later on the UI
            // thread, so the tag is already in place.
            iv.setTag(Integer.valueOf(selectedImagePosition));

        } else {
            Animation animationSlideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            animationSlideOutRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv.setSaveScale(iv.minScale);
                    iv.refreshDrawableState();
                    Integer selectedpos = (Integer) iv.getTag();
                    iv.setImageBitmap(fetchBitmapFromPath(selectedpos));
                    main.setUIChanged(true);

                }
            });
            iv.startAnimation(animationSlideOutRight);
            iv.setTag(Integer.valueOf(selectedImagePosition));

            main.setUIChanged(true);
        }
    }


    /**
     * Every notification first queues 1000 to refresh the display header, then at most one code
     * from the else-if chain, then the separate PRESENTREQUESTCOME and UpdateList checks.
     */
    @Override
    public void update(Observable observable, Object data) {
        Log.v("CGalleryImageActivity", "update method is called " + data.toString());
        hRefresh.sendEmptyMessage(1000);
        if (data.equals("FullScreen")) {
            hRefresh.sendEmptyMessage(1001);
        } else

        if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // The enum values are posted as message codes; handleMessage acts on them only where a
            // value matches one of its cases.
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else
        if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else
        if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else

        if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }
        else

        if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        else
            if (data.equals("7|Full Screen")) {
                hRefresh.sendEmptyMessage(1003);
            } else if (data.equals("FULL")) {
                hRefresh.sendEmptyMessage(1001);
            } else if (data.equals("NOTFULL")) {
                hRefresh.sendEmptyMessage(1001);
            }
            else {
                // Reached only when no earlier string matched; these four tests are independent
                // and each posts its own code.
                if (data.equals("MEDIAPLAYING")) {
                    hRefresh.sendEmptyMessage(1003);
                }
                if (data.equals("Present")) {
                    // The flag is set at once, before the queued 1000 runs, so that refresh
                    // already sees display as on; 1004 then clears waiting and shows the pause
                    // button.
                    main.mbDisplayMe = true;
                    hRefresh.sendEmptyMessage(1004);
                }
                if (data.equals("PresentStop")) {
                    hRefresh.sendEmptyMessage(1003);
                }
                if (data.equals("ConditionNine")) {
                    hRefresh.sendEmptyMessage(1005);
                }
            }
        // Checked after and apart from the chain above, so this code is posted whatever matched
        // earlier.
        if (data.equals("PRESENTREQUESTCOME")) {
            hRefresh.sendEmptyMessage(1007);
        }
        if (data.equals("UpdateList")) {
            hRefresh.sendEmptyMessage(1009);
        }
    }
}
