/*
 * Runs a six-page onboarding wizard inside a fragment. The current page is kept in tagValue as the
 * name of a TagSet constant: Next steps it forward, Skip steps it back, and six page-control
 * buttons jump straight to a page. Each page change rewrites the same shared views (title texts,
 * detail text, logo or page image, hello text) and highlights one page-control button. The logo
 * container is resized from a width and height measured once after the first layout pass, with
 * offsets chosen by device type, orientation and whether the logo or page image is showing.
 * Leaving the wizard swaps in a room-list fragment, while NFC text records or a browsable view
 * intent send the user to the login fragment.
 */
package com.Welnonex.collaboration;

import java.util.Set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.nfc.Message;
import com.garmedor.nfc.Record;
import com.garmedor.nfc.TextRecord;
import com.database.Mydb;

/**
 * Handles Next, Skip and Login itself through onClick, and sends page-control taps through the
 * separate tagClickListener.
 */
public class WizardFragment extends Fragment implements View.OnClickListener {
	RelativeLayout logoLayout ;
	ImageView logoImage,wizardImage;
	TextView helloText,welcomeText,collaborationText,wizardNextText;
	CheckBox guideCheckBox;	
	// navigation buttons and radio buttons - page control
	Button nextButton,skipButton,loginButton,firstRadioButton,secondRadioButton,thirdRadioButton,fourthRadioButton,fifthRadioButton,sixthRadioButton;
	/**
	 * Base size of the logo container, read by the runnable posted in onCreateView. Both stay 0
	 * until that runnable runs, so any layout built earlier uses only the fixed offsets, for
	 * example 200 by 200 from setDefaultLogoLayout when the logo is hidden.
	 */
	int logoHeight,logoWidth ;
	/**
	 * Holds the name of the page now shown. Next and Skip compare it with equals against each
	 * TagSet name, so a value outside those six names makes both buttons do nothing.
	 */
	private String tagValue = TagSet.firsttag.toString() ;
	/**
	 * Shared by all six page-control buttons; changeButtonIcon tells them apart by view id.
	 */
	View.OnClickListener tagClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeButtonIcon(v) ;
		}
	};
	
	/**
	 * Created in initializeView, so readNdefMess and the check-box listener need onCreateView to
	 * have run first.
	 */
	Mydb db ;
	MainClass mainObj ;
	/**
	 * One constant per wizard page, in page order. Only their toString names are stored and
	 * compared.
	 */
	enum TagSet{
		 firsttag,secondtag,thirdtag,fourthtag,fifthtag,sixtag
	}
	
	
	/**
	 * Only tablets react. The new size comes from the measured base size and from which of
	 * logoImage and wizardImage is showing. Example with a base of 300 by 200: portrait with the
	 * page image showing (logo GONE) gives 400 by 300, and landscape with the logo visible gives
	 * 220 by 120. If the logo is INVISIBLE, the method returns and the layout stays as it was.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(CollabUtility.isTablet(getActivity())){
		LayoutParams rParams ;	
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			if(logoImage.getVisibility() == View.VISIBLE)
				rParams = new LayoutParams(logoWidth, logoHeight) ;
			else if(logoImage.getVisibility() == View.GONE )
				rParams = new LayoutParams(logoWidth + 100 , logoHeight + 100) ;
			else
				return ;
			// A fresh LayoutParams carries none of the layout file's rules, so horizontal centring
			// and the 10-pixel top margin must be added again each time.
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			rParams.setMargins(0, 10, 0, 0) ;
			logoLayout.setLayoutParams(rParams);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(logoImage.getVisibility() == View.VISIBLE)
				rParams = new LayoutParams(logoWidth - 80 , logoHeight - 80) ;
			else if(logoImage.getVisibility() == View.GONE)
				rParams = new LayoutParams(logoWidth , logoHeight) ;
			else
				return ;
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			rParams.setMargins(0, 10, 0, 0) ;
			logoLayout.setLayoutParams(rParams);
		} else
			return ;
		}
		}
	
	/**
	 * Any dialog fragment tagged "fragment_dialog" is dismissed first; the cast requires it to be
	 * a CLoginFragment.
	 */
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View xmlView = inflater.inflate(R.layout.wizard_home, container, false);
		mainObj = MainClass.getMainObj() ;
		mainObj.setOrientation(mainObj.currentContext);
		Fragment prev = getFragmentManager().findFragmentByTag("fragment_dialog");
		if (prev != null) {
			CLoginFragment loginFragment =(CLoginFragment) prev;loginFragment.dismiss();
		}
		// The runnable goes onto the view's message queue, so initializeView below has already
		// assigned logoLayout and logoImage before it runs. Reading the size inside it, after
		// layout, gives real dimensions instead of the zeros a view reports before measuring.
		xmlView.post(new Runnable() {
			@Override
			public void run() {
				logoHeight = logoLayout.getMeasuredHeight();
				logoWidth = logoLayout.getWidth() ;
				setDefaultLogoLayout() ;
			}
		}) ;
		
		initializeView(xmlView);
		return xmlView;
	}
	
	
	/**
	 * Every resume shows the first page again, so coming back to the fragment restarts the wizard.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setDefaultTagValueOnResume() ;
		int heightScreen = logoLayout.getHeight()  ;
		int widthScreen  = logoLayout.getWidth() ; 
		
		// The activity's starting intent is checked, not a new one, so each resume of an activity
		// started by a browsable VIEW intent loads the login fragment again with no room. The cast
		// needs currentContext to be a CLoginActivity.
		Intent intent = getActivity().getIntent();
	    String action = intent.getAction();
	    if (Intent.ACTION_VIEW.equals(action) ) {
	    	   Set<String> categories = intent.getCategories();
	    	   if ( categories != null && categories.contains(Intent.CATEGORY_BROWSABLE)) {
	    		   ((CLoginActivity)mainObj.currentContext).loadLoginFragment(null) ;
	    	   }
	    	}
	}
	
	@Override
    public void onPause() {
		super.onPause();
	}
	
	/**
	 * Looks up every view, marks page one as selected on the first page-control button, and wires
	 * up the buttons and the check box. mainObj is fetched again here, so the database gets a
	 * non-null context source even if the field was not set yet.
	 */
	private void initializeView(View xmlView){
		mainObj = MainClass.getMainObj();
		logoLayout = (RelativeLayout)xmlView.findViewById(R.id.rlwowlogo);
		logoImage = (ImageView)xmlView.findViewById(R.id.logoImage);
		getPackageNameFromRes().contains("com.Welnonex.UniMib");
		logoImage.setImageResource(R.drawable.logoicon);
		wizardImage = (ImageView)xmlView.findViewById(R.id.wizardImage);
		helloText = (TextView)xmlView.findViewById(R.id.hellotxt);
		
		welcomeText = (TextView)xmlView.findViewById(R.id.welcometxt);
		wizardNextText = (TextView)xmlView.findViewById(R.id.wizardnexttxt);
		
		guideCheckBox = (CheckBox)xmlView.findViewById(R.id.guideCheckBox);
		
		collaborationText = (TextView)xmlView.findViewById(R.id.collaborationtxt);
		nextButton = (Button)xmlView.findViewById(R.id.btn_next);
		skipButton = (Button)xmlView.findViewById(R.id.btn_skip);
		loginButton = (Button)xmlView.findViewById(R.id.btn_login);
		firstRadioButton = (Button)xmlView.findViewById(R.id.radioButton1);
		firstRadioButton.setTag(tagValue) ;
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		secondRadioButton = (Button)xmlView.findViewById(R.id.radioButton2);
		thirdRadioButton = (Button)xmlView.findViewById(R.id.radioButton3);
		fourthRadioButton = (Button)xmlView.findViewById(R.id.radioButton4);
		fifthRadioButton = (Button)xmlView.findViewById(R.id.radioButton5);
		sixthRadioButton = (Button)xmlView.findViewById(R.id.radioButton6);
		
		nextButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		firstRadioButton.setOnClickListener(tagClickListener) ;
		secondRadioButton.setOnClickListener(tagClickListener) ;
		thirdRadioButton.setOnClickListener(tagClickListener) ;
		fourthRadioButton.setOnClickListener(tagClickListener) ;
		fifthRadioButton.setOnClickListener(tagClickListener) ;
		sixthRadioButton.setOnClickListener(tagClickListener) ;
		
		db = new Mydb(mainObj.currentContext);
		 db.addDefaultWizardValue("2");
		 // The box is checked before its listener is attached, so this first setChecked does not
		 // run the listener or change the wizard setting.
		 guideCheckBox.setChecked(true) ;
		 // Checking the box stores the value through mainObj.addWizardSeting(true); unchecking it
		 // calls removeWizardSetting. Both branches also write the same default value to the
		 // database first.
		 guideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean chkValue = isChecked ;
				
				if(chkValue){
					db.addDefaultWizardValue("2");
					mainObj.addWizardSeting(chkValue) ;
				}else{
					db.addDefaultWizardValue("2");
					db.getDefautWizardValue();
					mainObj.removeWizardSetting() ;
					
				}
				
			}
		});
	}
	

	/**
	 * Used to choose between the two logo drawables on the first page.
	 */
	private String getPackageNameFromRes() {
		return mainObj.currentContext.getPackageName() ;
	}
	
	
	/**
	 * Skip moves back one page rather than leaving the wizard; Login leaves at once to the room
	 * list.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_skip) {
			clickOnBackButton() ;
		} else if (v.getId() == R.id.btn_next) {
			changeImageonNextClick() ;
		} else if (v.getId() == R.id.btn_login) {
			loadRoomListFragment() ;
		}
	}
	
	// Shows the wizard page that belongs to the tapped page control button
	private void changeButtonIcon(View v){
		// Pages two to six each set tagValue to their own tag, so a later Next or Skip continues
		// from the tapped page.
		if(v.getId() == R.id.radioButton1){
			hideHelloTextValue();
			helloText.setVisibility(View.VISIBLE);
			logoImage.setVisibility(View.VISIBLE);
			wizardImage.setVisibility(View.GONE);
			if(getPackageNameFromRes().contains("com.Welnonex.UniMib"))
				logoImage.setImageResource(R.drawable.logoicon);
			else
				logoImage.setImageResource(R.drawable.projectlogo);
			setDefaultLogoLayout() ;
			tagValue = TagSet.firsttag.toString() ;
			welcomeText.setVisibility(View.VISIBLE);
			welcomeText.setText(R.string.welcome_to_via);
			// setDiscoverTextSize below overrides this size. On a phone the title ends at 40 sp,
			// and on a tablet at 45 sp.
			welcomeText.setTextSize(45);
			setDiscoverTextSize() ;
			wizardNextText.setVisibility(View.GONE);
			setDefaultWelcometxtMarginTop() ;
			collaborationText.setText(R.string.collaboration_has_never_been_easier);
			setCollaborationText() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}else if(v.getId() == R.id.radioButton2){
			hideHelloTextValue();
			logoImage.setVisibility(View.GONE);
			wizardImage.setVisibility(View.VISIBLE);
			wizardImage.setImageResource(R.drawable.ic_discovespacewhite);
			resizeDefaultLogoLayout() ;
			collaborationText.setText(R.string.discover_details);
			tagValue = TagSet.secondtag.toString() ;
			welcomeText.setText(R.string.discover_space);
			// Overridden right away by setDiscoverTextSize, so the device type decides the final
			// title size on every page.
			welcomeText.setTextSize(40);
			welcomeText.setVisibility(View.GONE);
			wizardNextText.setVisibility(View.VISIBLE);
			wizardNextText.setText(R.string.discover_space);
			wizardNextText.setTextSize(40);
			setDiscoverTextSize() ;
			setWelcometxtMarginTop() ;
			setCollaborationText() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}else if(v.getId() == R.id.radioButton3){
			hideHelloTextValue();
			logoImage.setVisibility(View.GONE);
			wizardImage.setVisibility(View.VISIBLE);
			wizardImage.setImageResource(R.drawable.ic_favorites_icon_white);
			resizeDefaultLogoLayout() ;
			collaborationText.setText(R.string.favourite_details);
			setCollaborationText() ;
			tagValue = TagSet.thirdtag.toString() ;
			welcomeText.setText(R.string.favorites);
			welcomeText.setTextSize(40);
			welcomeText.setVisibility(View.GONE);
			wizardNextText.setVisibility(View.VISIBLE);
			wizardNextText.setText(R.string.favorites);
			wizardNextText.setTextSize(40);
			setDiscoverTextSize() ;
			setWelcometxtMarginTop() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}else if(v.getId() == R.id.radioButton4){
			hideHelloTextValue();
			welcomeText.setText(R.string.quick_join_meeting);
			welcomeText.setTextSize(40);
			welcomeText.setVisibility(View.GONE);
			wizardNextText.setVisibility(View.VISIBLE);
			wizardNextText.setText(R.string.quick_join_meeting);
			wizardNextText.setTextSize(40);
			setDiscoverTextSize() ;
			setWelcometxtMarginTop() ;
			logoImage.setVisibility(View.GONE);
			wizardImage.setVisibility(View.VISIBLE);
			wizardImage.setImageResource(R.drawable.ic_quick_join_to_a_meeting_icon_white);
			resizeDefaultLogoLayout() ;
			tagValue = TagSet.fourthtag.toString() ;
			collaborationText.setText(R.string.join_details);
			setCollaborationText() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}else if(v.getId() == R.id.radioButton5){
			hideHelloTextValue();
			welcomeText.setText(R.string.byod);
			welcomeText.setTextSize(40);
			welcomeText.setVisibility(View.GONE);
			wizardNextText.setVisibility(View.VISIBLE);
			wizardNextText.setText(R.string.byod);
			wizardNextText.setTextSize(40);
			setDiscoverTextSize() ;
			setWelcometxtMarginTop() ;
			logoImage.setVisibility(View.GONE);
			wizardImage.setVisibility(View.VISIBLE);
			wizardImage.setImageResource(R.drawable.ic_byod_icon_white);
			resizeDefaultLogoLayout() ;
			collaborationText.setText(R.string.byod_details);
			setCollaborationText() ;
			tagValue = TagSet.fifthtag.toString() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}else if(v.getId() == R.id.radioButton6){
			hideHelloTextValue();
			welcomeText.setText(R.string.share_files);
			welcomeText.setTextSize(40);
			welcomeText.setVisibility(View.GONE);
			wizardNextText.setVisibility(View.VISIBLE);
			wizardNextText.setText(R.string.share_files);
			wizardNextText.setTextSize(40);
			setDiscoverTextSize() ;
			setWelcometxtMarginTop() ;
			collaborationText.setText(R.string.share_details);
			setCollaborationText() ;
			logoImage.setVisibility(View.GONE);
			wizardImage.setVisibility(View.VISIBLE);
			wizardImage.setImageResource(R.drawable.ic_share_files_icon_white);
			resizeDefaultLogoLayout() ;
			tagValue = TagSet.sixtag.toString() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		}else{
			hideHelloTextValue();
			logoImage.setVisibility(View.VISIBLE);
			wizardImage.setVisibility(View.GONE);
			logoImage.setImageResource(R.drawable.projectlogo);
			setDefaultLogoLayout() ;
			tagValue = TagSet.secondtag.toString() ;
			
			firstRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
			secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
			sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		}
	}
	
	/**
	 * Each numbered helper shows the page after its own number, so going back from page n calls
	 * helper n-2. Example: on page four (fourthtag), secondTagValueSet shows the favourites page
	 * and sets thirdtag. Both page one and page two fall back to page one.
	 */
	private void clickOnBackButton(){
		if(tagValue.equals(TagSet.firsttag.toString()) || tagValue.equals(TagSet.secondtag.toString())){
			setDefaultTagValue();
		}else if(tagValue.equals(TagSet.thirdtag.toString())){
			firstTagValueSet();
		}else if(tagValue.equals(TagSet.fourthtag.toString())){
			secondTagValueSet();
		}else if(tagValue.equals(TagSet.fifthtag.toString())){
			thirdTagValueSet();
		}else if(tagValue.equals(TagSet.sixtag.toString())){
			fourthTagValueSet();
		}
	}
	
	/**
	 * Helper n shows page n+1. On the sixth page, Next leaves the wizard for the room list instead
	 * of wrapping around.
	 */
	private void changeImageonNextClick(){
		if(tagValue.equals(TagSet.firsttag.toString())){
			firstTagValueSet();
		}else if(tagValue.equals(TagSet.secondtag.toString())){
			secondTagValueSet();
		}else if(tagValue.equals(TagSet.thirdtag.toString())){
			thirdTagValueSet();
		}else if(tagValue.equals(TagSet.fourthtag.toString())){
			fourthTagValueSet();
		}else if(tagValue.equals(TagSet.fifthtag.toString())){
			fifthTagValueSet();
		}else if(tagValue.equals(TagSet.sixtag.toString())){
			loadRoomListFragment();
		}
	}
	
	
	/**
	 * Shows page two (discover space) and sets tagValue to secondtag. Hiding logoImage before
	 * resizeDefaultLogoLayout matters, because the resize only acts when the logo is GONE.
	 */
	private void firstTagValueSet(){
		hideHelloTextValue();
		logoImage.setVisibility(View.GONE);
		wizardImage.setVisibility(View.VISIBLE);
		
		resizeDefaultLogoLayout() ;
		
		wizardImage.setImageResource(R.drawable.ic_discovespacewhite);
		welcomeText.setText(R.string.discover_space);
		setDiscoverTextSize() ;
		welcomeText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.VISIBLE);
		wizardNextText.setText(R.string.discover_space);		
		
		setWelcometxtMarginTop() ;
		
		collaborationText.setText(R.string.discover_details);
		
		
		setCollaborationText() ;

		setDiscoverTextSize() ;
		
		// Set after the views change, so the next Next or Skip is measured from page two.
		tagValue = TagSet.secondtag.toString() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
	
	}
	/**
	 * Shows page three (favourites) and sets thirdtag. The wizardNextText size is not set here, so
	 * it keeps whatever size an earlier page gave it.
	 */
	private void secondTagValueSet(){
		
		welcomeText.setText(R.string.favorites);
		welcomeText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.VISIBLE);
		wizardNextText.setText(R.string.favorites);
		setDiscoverTextSize() ;
		setWelcometxtMarginTop() ;
		hideHelloTextValue();
		setDiscoverTextSize() ;
		logoImage.setVisibility(View.GONE);
		wizardImage.setVisibility(View.VISIBLE);
		wizardImage.setImageResource(R.drawable.ic_favorites_icon_white);
		resizeDefaultLogoLayout() ;
		collaborationText.setText(R.string.favourite_details);
		
		setCollaborationText() ;
		
		// A following Next goes to page four through thirdTagValueSet.
		tagValue = TagSet.thirdtag.toString() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
	}
	
	/**
	 * Shows page four (quick join) and sets fourthtag.
	 */
	private void thirdTagValueSet(){
		
		welcomeText.setText(R.string.quick_join_meeting);
		welcomeText.setTextSize(40);
		welcomeText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.VISIBLE);
		wizardNextText.setText(R.string.quick_join_meeting);
		wizardNextText.setTextSize(40);
		setDiscoverTextSize() ;	
		hideHelloTextValue();
		setWelcometxtMarginTop() ;
		logoImage.setVisibility(View.GONE);
		wizardImage.setVisibility(View.VISIBLE);
		wizardImage.setImageResource(R.drawable.ic_quick_join_to_a_meeting_icon_white);
		resizeDefaultLogoLayout() ;
		collaborationText.setText(R.string.join_details);
		setCollaborationText() ;
		tagValue = TagSet.fourthtag.toString() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
	}
	
	/**
	 * Shows page five and sets fifthtag; resizeDefaultLogoLayout runs after logoImage becomes
	 * GONE, so the enlarged container is used.
	 */
	private void fourthTagValueSet(){
		
		hideHelloTextValue();
		logoImage.setVisibility(View.GONE);
		wizardImage.setVisibility(View.VISIBLE);
		wizardImage.setImageResource(R.drawable.ic_byod_icon_white);
		resizeDefaultLogoLayout() ;
		collaborationText.setText(R.string.byod_details);
		setCollaborationText() ;
		welcomeText.setText(R.string.byod);
		welcomeText.setTextSize(40);
		welcomeText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.VISIBLE);
		wizardNextText.setText(R.string.byod);
		wizardNextText.setTextSize(40);
		setDiscoverTextSize() ;
		setWelcometxtMarginTop() ;
		
		tagValue = TagSet.fifthtag.toString() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
	}
	
	/**
	 * Shows page six (share files) and sets sixtag, the only state from which Next opens the room
	 * list.
	 */
	private void fifthTagValueSet(){
		hideHelloTextValue();
		logoImage.setVisibility(View.GONE);
		wizardImage.setVisibility(View.VISIBLE);
		wizardImage.setImageResource(R.drawable.ic_share_files_icon_white);
		resizeDefaultLogoLayout() ;
		tagValue = TagSet.sixtag.toString() ;
		welcomeText.setText(R.string.share_files);
		welcomeText.setTextSize(40);
		welcomeText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.VISIBLE);
		wizardNextText.setText(R.string.share_files);
		wizardNextText.setTextSize(40);
		setDiscoverTextSize() ;
		setWelcometxtMarginTop() ;
		collaborationText.setText(R.string.share_details);
		setCollaborationText() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
	}
	
	/**
	 * Page one as reached through Skip. It also rebuilds the logo layout from the measured base
	 * size, because the logo is visible again.
	 */
	@SuppressLint("NewApi") private void setDefaultTagValue(){
		
		helloText.setVisibility(View.VISIBLE);
		wizardImage.setVisibility(View.GONE);
		logoImage.setVisibility(View.VISIBLE);
		// One package name gets the logoicon drawable and every other package gets projectlogo;
		// the same choice is made in changeButtonIcon and on resume.
		if(getPackageNameFromRes().contains("com.Welnonex.UniMib"))
			logoImage.setImageResource(R.drawable.logoicon);
		else
			logoImage.setImageResource(R.drawable.projectlogo);
		setDefaultLogoLayout() ;
		tagValue = TagSet.firsttag.toString() ;
		welcomeText.setVisibility(View.VISIBLE);
		welcomeText.setText(R.string.welcome_to_via);	
		setDefaultWelcometxtMarginTop() ;
		welcomeText.setTextSize(45);
		wizardNextText.setVisibility(View.GONE);
		wizardNextText.setVisibility(View.GONE);
		setDiscoverTextSize() ;
		
		
		collaborationText.setText(R.string.collaboration_has_never_been_easier);
		setCollaborationText() ;
		
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
		
	}
	
	/**
	 * Same page-one state as setDefaultTagValue, but it leaves the logo container's layout alone.
	 * At resume time the base size may still be unmeasured, and the runnable posted in
	 * onCreateView applies the default layout once it is measured.
	 */
	@SuppressLint("NewApi") private void setDefaultTagValueOnResume(){
		
		helloText.setVisibility(View.VISIBLE);
		wizardImage.setVisibility(View.GONE);
		logoImage.setVisibility(View.VISIBLE);
		if(getPackageNameFromRes().contains("com.Welnonex.UniMib"))
			logoImage.setImageResource(R.drawable.logoicon);
		else
			logoImage.setImageResource(R.drawable.projectlogo);
		tagValue = TagSet.firsttag.toString() ;
		welcomeText.setVisibility(View.VISIBLE);
		welcomeText.setText(R.string.welcome_to_via);	
		setDefaultWelcometxtMarginTop() ;
		welcomeText.setTextSize(45);
		wizardNextText.setVisibility(View.GONE);
		
		
		collaborationText.setText(R.string.collaboration_has_never_been_easier);
		setCollaborationText() ;
		
		setDiscoverTextSize() ;
		
		firstRadioButton.setBackgroundResource(R.drawable.pagecontrolselect) ;
		secondRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		thirdRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fourthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		fifthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		sixthRadioButton.setBackgroundResource(R.drawable.pagecontrolunselect) ;
		
	}
	
	/**
	 * On phones GONE frees the text's space so the views below move up. On tablets INVISIBLE keeps
	 * the space, so the rest of the layout does not shift.
	 */
	private void hideHelloTextValue(){
		if(!CollabUtility.isTablet(getActivity()) ){
			helloText.setVisibility(View.GONE);
		}else{
			helloText.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("NewApi") private void setWelcometxtMarginTop(){
	}
	private void setDefaultWelcometxtMarginTop(){
	}
	
	
	/**
	 * Sizes are in scaled pixels: 40 on phones and 45 on tablets. Callers run this after their own
	 * setTextSize, so this value is the one that stays.
	 */
	private void setDiscoverTextSize(){
		if(!CollabUtility.isTablet(getActivity())){	
			welcomeText.setTextSize(40);
		}else{
			welcomeText.setTextSize(45);
		}
	}
	
	/**
	 * Detail text is 20 sp on phones and 25 sp on tablets.
	 */
	private void setCollaborationText(){
		if(!CollabUtility.isTablet(getActivity())){	
			collaborationText.setTextSize(20);
		}else{
			collaborationText.setTextSize(25);
		}
	}
	
	/**
	 * Phones reuse setDefaultLogoLayout, which gives base plus 200 while the logo is hidden.
	 * Tablets change size only when the logo is GONE: landscape uses the base size with a 10-pixel
	 * margin, and portrait uses base plus 100 with a 30-pixel margin. Example on a portrait tablet
	 * with a base of 300 by 200: 400 by 300.
	 */
	@SuppressLint("NewApi") private void resizeDefaultLogoLayout(){
		if(!CollabUtility.isTablet(getActivity()) ){
			setDefaultLogoLayout() ;
		}else{
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			if(logoImage.getVisibility() == View.GONE){
				LayoutParams rParams = new LayoutParams(logoWidth, logoHeight) ;
				rParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				rParams.setMargins(0, 10, 0, 0) ;
				logoLayout.setLayoutParams(rParams) ;
			}
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			if(logoImage.getVisibility() == View.GONE){
				LayoutParams rParams = new LayoutParams(logoWidth + 100, logoHeight + 100) ;
				rParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				rParams.setMargins(0, 30, 0, 0) ;
				logoLayout.setLayoutParams(rParams) ;	
			}
		}
		}
	}
	
	/**
	 * With the logo hidden, the container grows by 200 pixels each way to frame the page image.
	 * Example: a base of 300 by 200 becomes 500 by 400. It is rebuilt from new LayoutParams, so
	 * centring and the top margin are added again.
	 */
	private void setDefaultLogoLayout(){
		LayoutParams params ;
		if(logoImage.getVisibility() == View.GONE )
			 params = new LayoutParams(logoWidth + 200, logoHeight + 200) ;
		else
			 params = new LayoutParams(logoWidth, logoHeight) ;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		params.setMargins(0, 30, 0, 0) ;
		logoLayout.setLayoutParams(params);
	}
	
	/**
	 * Requires mainObj.currentContext to be an Activity; the replacement is queued by commit, not
	 * applied before this method returns.
	 */
	public void loadRoomListFragment(){
			CGetRoomNameFragment cgetRoomObj = new CGetRoomNameFragment();
			((Activity) mainObj.currentContext).getFragmentManager().beginTransaction()
					.replace(R.id.container, cgetRoomObj).commit();
	}
	
	/**
	 * Walks every record of the NFC message and skips any record that is not a text record or has
	 * no text, so an empty message does nothing. Each usable text record has its count looked up
	 * in the database, is wrapped in a RoomNameListInformation that uses the text for both its
	 * first two values, and is passed to the login fragment. With several text records, the login
	 * fragment is loaded once per record and the last one wins.
	 */
	public void readNdefMess(Message message){
		MainClass mainObj = MainClass.getMainObj() ;
		for (int i = 0; i < message.size(); i++) {
			Record record = message.get(i);
			if (record instanceof TextRecord) {
				TextRecord tr = (TextRecord) record;
				if (tr.hasText()) {
					int count = db.getCOUNT(tr.getText());
					RoomNameListInformation roomNameListObj = new RoomNameListInformation(tr.getText(), tr.getText(), true,false, Integer.valueOf(0), mainObj.setCurrentDateTime(), count,0,false,false) ;
					 ((CLoginActivity)mainObj.currentContext).loadLoginFragment(roomNameListObj) ;
				}
			}
		}
	}
}
