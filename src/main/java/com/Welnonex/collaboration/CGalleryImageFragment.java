/*
 * Shows one picture from mainClass.mediaImageTempListGridView full size in a FitImage, loaded with
 * Glide, and lets the user fling to the next or previous picture, toggle the activity header by
 * tap, long press or the toggle icon, and use the arrow to go back to the screen recorded in
 * prev_fragment. All shared state lives in the MainClass singleton: selectedImagePosition picks
 * the picture, currentFragment and prev_fragment record navigation, and galleryDisplaySize and the
 * parent sizes are written here for other code. onCreate must run before onCreateView, because it
 * makes this fragment currentFragment, which the adapter branch relies on. The Gallery strip and
 * relativeLayout are left GONE on every path.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Adapter.GalleryCustomBaseAdapter;
import com.CalraDor.collab8.FitImage;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.DisplayImageListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.bumptech.glide.Glide;

import java.util.Observable;
import java.util.Observer;

public class CGalleryImageFragment extends Fragment implements View.OnClickListener,Observer
{
	Gallery gallery;
	MainClass mainClass;
	private boolean itemClicked=false;
	private GalleryCustomBaseAdapter multimediaAdapter;
	Button button;
	ImageView arrowLogo;
	RelativeLayout relativeLayout;
	View galleryRootLayout;
	LinearLayout picHolderLayout;
	FitImage fitImage;
	/**
	 * Minimum horizontal travel, in pixels, between the down and up events of a fling before it
	 * changes the picture.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;
	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	ImageView headerToggleImage;
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		resetImageView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake while a picture is shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainClass = MainClass.getMainObj();
		// prev_fragment must be saved before currentFragment is overwritten, or the arrow button
		// could no longer tell where to return.
		mainClass.prev_fragment=mainClass.currentFragment;
		mainClass.currentFragment=this;
		// Casts the host to CParticipantListActivity2, so hosting this fragment in any other
		// activity throws ClassCastException.
		layoutBelow();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_cgallery_image_new, container, false);
		mainClass = MainClass.getMainObj();
		// java.util.Observable ignores a second addObserver for the same observer, so the repeated
		// registrations here, later in this method and in onResume add it only once.
		mainClass.addObserver(this);
		mainClass.setUIChanged(true);
		resetParentSize();
		gallery = (Gallery)rootView.findViewById(R.id.gallery);
		gallery.setVisibility(View.GONE);
		headerToggleImage = (ImageView)rootView.findViewById(R.id.ivToggleHeader);
		button = (Button) rootView.findViewById(R.id.button1);
		arrowLogo = (ImageView)rootView.findViewById(R.id.arrowlogo); 
		galleryRootLayout = (RelativeLayout) rootView.findViewById(R.id.galleryrootlayout);
		picHolderLayout = (LinearLayout) rootView.findViewById(R.id.llPicHolder);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		button.setOnClickListener(this);
		arrowLogo.setOnClickListener(this);
		// onCreate has already set currentFragment to this, so the first branch is the usual one;
		// the else branch also forces the media type to Image, and both branches build the same
		// adapter over mediaVideoList.
		if(mainClass.currentFragment instanceof CGalleryImageFragment)
			multimediaAdapter = new GalleryCustomBaseAdapter(getActivity(),mainClass.mediaVideoList);
		else
		{
			mainClass.setMediaFileType(MediaFileType.Image);
			multimediaAdapter = new GalleryCustomBaseAdapter(getActivity(),mainClass.mediaVideoList);
		}
		gallery.setAdapter(multimediaAdapter);
		gallery.setSelection(mainClass.selectedImagePosition);
		gallery.setCallbackDuringFling(false);
		gallery.refreshDrawableState();
		// A fling across the picture shows the next one of mediaImageTempListGridView (right to
		// left) or the previous one; at either end the picture stays.
		final GestureDetector swipeDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// e1 is the down event and e2 the up event, so a leftward finger move steps
				// forward. Example: at position 3, moving from x=600 to x=300 is 300 px (over
				// 150), so next is 4 and is shown only if the list holds at least 5 entries.
				int next = mainClass.selectedImagePosition + (e1.getX() > e2.getX() ? 1 : -1);
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
						&& next >= 0 && next < mainClass.mediaImageTempListGridView.size())
				{
					mainClass.selectedImagePosition = next;
					setSelectedImage(next);
				}
				// The fling is reported as consumed even when the picture does not change.
				return true;
			}
		});
		DisplayImageListener displayImageListener = new DisplayImageListener() 
		{
			@Override
			public void performTap() 
			{
				// Acts only while this fragment occupies the container; the saved headerVisibility
				// decides whether this tap hides or shows the header.
				if (getFragmentManager().findFragmentById(R.id.container) instanceof CGalleryImageFragment) 
				{
					boolean imageTrue = mainClass.headerVisibility;
					CParticipantListActivity2 participantListActivity = (CParticipantListActivity2) getActivity();
					if(imageTrue)
					{
						participantListActivity.hideHeader();
						hideGallery();
					}
					else
					{
						participantListActivity.showHeader();
						showGallery();
					}
				}
			}
			
			@Override
			public void performSwipe(MotionEvent event) {
				// Hands raw touch events from FitImage to the detector, which calls onFling above
				// when a fling is recognised.
				swipeDetector.onTouchEvent(event);
			}

			@Override
			public void performLongPress() {
				if (getFragmentManager().findFragmentById(R.id.container) instanceof CGalleryImageFragment) 
				{
					boolean imageTrue = mainClass.headerVisibility;
					CParticipantListActivity2 participantListActivity = (CParticipantListActivity2) getActivity();
					if(imageTrue)
					{
						participantListActivity.hideHeader();
						hideGallery();
					}
					else
					{
						participantListActivity.showHeader();
						showGallery();
					}
				}
				
			}
	
		};
		
		fitImage = (FitImage) rootView.findViewById(R.id.imgView);
		fitImage.setOnSwipeListener(displayImageListener);
		// The listener is never removed, so the size is recomputed after every layout pass, for
		// example after a rotation. Example: a 1080x1600 picture holder gives galleryDisplaySize
		// 1080x1500, since 100 px of height is held back.
		galleryRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
			 @Override
			 public void onGlobalLayout() {
				 galleryRootLayout.getHeight();
				   galleryRootLayout.getWidth();
				   
				   fitImage.getHeight();
				   fitImage.getWidth();
				    
				   int	picHolderLayoutWidth = picHolderLayout.getWidth();
				   int picHolderLayoutHeight = picHolderLayout.getHeight()-100;
		
					MainClass.galleryDisplaySize = new Size(picHolderLayoutWidth, picHolderLayoutHeight);
					mainClass.setUIChanged(true);
					mainClass.createViewBitmapForGallery(fitImage);
			  }
			});
		
		// The initial picture comes from the shared selectedImagePosition, which must be a valid
		// index of the list.
		setSelectedImage(mainClass.selectedImagePosition);	
		gallery.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		
			
		
		headerToggleImage.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (getFragmentManager().findFragmentById(R.id.container) instanceof CGalleryImageFragment) 
				{
					boolean imageTrue = mainClass.headerVisibility;
					CParticipantListActivity2 participantListActivity = (CParticipantListActivity2) getActivity();
					if(imageTrue)
					{
						participantListActivity.hideHeader();
						hideGallery();
					}
					else
					{
						participantListActivity.showHeader();
						showGallery();
					}
				}
				
			}
		});
		
		mainClass.addObserver(this);
		mainClass.setUIChanged(true);

		
		return rootView;
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		mainClass = MainClass.getMainObj();
		if(mainClass != null)
		{
			// When nfcLoginLogoutChk is set, registration, the context update and the connection
			// check are all skipped.
			if(!mainClass.nfcLoginLogoutChk)
			{
				mainClass.addObserver(this);
				mainClass.currentContext = getActivity();
				// Without a live connection (lc missing or not connected), the user is sent to the
				// login view instead.
				if(mainClass.lc != null && mainClass.getLcBConnected())
				{
					mainClass.setUIChanged(true);
					if(mainClass.currentFragment instanceof CMultiMediaFragment2){
						mainClass.loadMediaFiles();
					}
					
					mainClass.setUIChanged(true);
				}else
				{
					mainClass.exitPrefLoginView(getActivity());
				}
			}
		}
		
		((CParticipantListActivity2)getActivity()).showHeader();
		mainClass.addObserver(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Observation stops while paused; update is empty, so notifications have no effect here
		// anyway.
		mainClass.deleteObserver(this);
		mainClass.hideCloudShareDialog();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mainClass.deleteObserver(this);
		// setSelectedImage and fetchBitmapFromPath read this list, so it is kept until the
		// fragment is destroyed, and for the instance that a rotation restores.
		if (getActivity() == null || !getActivity().isChangingConfigurations())
			mainClass.mediaImageTempListGridView.clear();
	}
	
	/**
	 * Asks the host activity to switch to its setLayoutBelowForVMD arrangement; this needs an
	 * attached CParticipantListActivity2, which holds when called from onCreate.
	 */
	private void layoutBelow() 
	{
		getFragmentManager().findFragmentById(R.id.container);
		((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
	}
	
	
	private void resetImageView()
	{
		Activity currentContext = getActivity();
		if(currentContext != null)
		{
			// Reads the auto-rotation setting
			Settings.System.getInt(currentContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
			
			// Lets the orientation follow the user's own rotation preference; sizes and the
			// picture are then recomputed for the new screen shape.
			currentContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			resetParentSize();
			setSelectedImage(mainClass.selectedImagePosition);
		}
    	mainClass.setUIChanged(true);
	}
	
	/**
	 * Glide is bound to mainClass.currentContext rather than to this fragment, so the load follows
	 * that context's lifecycle.
	 */
	private void setSelectedImage(int position)
	{
		// The list must hold the position here, or get throws IndexOutOfBoundsException.
		Glide.with(mainClass.currentContext).load(mainClass.mediaImageTempListGridView.get(position).getImagePath()).into(fitImage); 
		new Matrix();
		mainClass.setUIChanged(true);
	}
	
	/**
	 * Picks the list by where the user came from: the temp grid list after
	 * CSelectedPhotoAlbumFragment, otherwise mediaImageList. Returns null when the list is empty
	 * or itemPos is not below its size, e.g. itemPos 5 with 5 entries. Decoding is sampled toward
	 * 500x500 by the adapter.
	 */
	public Bitmap fetchBitmapFromPath(int itemPos)
	{
		Bitmap bitmap = null;
		if(mainClass.prev_fragment instanceof CSelectedPhotoAlbumFragment)
		{
			if(mainClass.mediaImageTempListGridView.size() > 0)
			{
				if(mainClass.mediaImageTempListGridView.size() > itemPos)
				{
					bitmap = multimediaAdapter.decodeSampledBitmapFromUri(mainClass.mediaImageTempListGridView.get(itemPos).getImagePath(), 500, 500);
				}
			}
		}
		else
		{
			if(mainClass.mediaImageList.size() > 0)
			{
				if(mainClass.mediaImageList.size() > itemPos)
				{
					bitmap = multimediaAdapter.decodeSampledBitmapFromUri(mainClass.mediaImageList.get(itemPos).getImagePath(), 500, 500);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Example: a 1920 px tall screen with a 120 px header gives defaultParentHeight 1920 - (120 +
	 * 200) = 1600.
	 */
	public void resetParentSize()
	{
		mainClass.defaultParentWidth = CollabUtility.getWidth(getActivity());
		mainClass.defaultParentHeight = CollabUtility.getHeight(getActivity()) - (mainClass.defaultHeaderHeight + 200);
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Called by the header toggles; like hideGallery it leaves both views GONE, so a toggle
	 * changes only the header.
	 */
	public void showGallery(){
		gallery.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		mainClass.setUIChanged(true);
	}
	public void hideGallery(){
		gallery.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		mainClass.setUIChanged(true);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.arrowlogo)
		{
			// The arrow does nothing while blockedForDND returns true.
			if(!mainClass.blockedForDND())
			{
				if(!mainClass.headerVisibility)
				{
					mainClass.headerVisibility = false;
					((CParticipantListActivity2)getActivity()).showHeader();
				}
				
				// Branches are tested in order against prev_fragment; any other previous screen,
				// including null, falls back to the album view at albumRootFolderPath.
				mainClass.getLastActivity();

				if(mainClass.prev_fragment instanceof  CMultiMediaFragment2 )
				{
					mainClass.setMultimediaView(mainClass.currentContext);
				}
				else if(mainClass.prev_fragment instanceof CDropboxFragment)
				{
					mainClass.showCloudActivity(getActivity());
				}
				else if (mainClass.prev_fragment instanceof  Office365_CSkyDriveFragment) 
				{
					mainClass.showSkyDriveActivity(getActivity());
				}
				else if(mainClass.prev_fragment instanceof CFileTransferFragment)
				{
					mainClass.setFeatureFragmentView(getActivity());
				}
				else if (mainClass.prev_fragment instanceof  CGoogleDriveFragment) 
				{
					mainClass.showGoogleDriveActivity(getActivity());
				}
				else 
				{
					mainClass.showSelectedAlbumImageActivity(getActivity(),mainClass.albumRootFolderPath);
				}
				
				

			}
		}
		
	}
	
	/**
	 * Registered as an observer, but notifications are ignored.
	 */
	@Override
	public void update(Observable observable, Object data)
	{ 
	
	}

}
