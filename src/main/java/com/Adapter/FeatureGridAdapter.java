/*
 * Binds a grid of feature tiles to the shared MainClass state. getView inflates or reuses a tile
 * and fills it from mainClass.featureList at the given position. It applies the DND block and
 * attaches one shared FeaturesEventHandler as the click listener. It then picks, per feature enum,
 * whether the tile is shown, hidden, dimmed or clickable, using the login role, the server version
 * and session flags. The handler is created lazily by a synchronized getter that both a background
 * task and the UI thread reach, and setFeatureUIRes passes a tile's views to the handler's
 * per-feature UI method.
 */
package com.Adapter;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.FeaturesEventHandler;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.ArrayList;

public class FeatureGridAdapter extends BaseAdapter {

	/**
	 * One listener instance shared by every tile; null until getFeaturesEventHandler first runs,
	 * and setFeatureUIRes reads it directly without that getter.
	 */
	FeaturesEventHandler featuresEventHandler;
	MainClass mainClass;
	/**
	 * Only sets the item count; the tile contents are read from mainClass.featureList.
	 */
	ArrayList<PojoFeature> features = null;

	/**
	 * Holds the four child views found once per inflated tile; it is stored as the tile's tag so a
	 * recycled tile skips the findViewById calls.
	 */
	public class ViewHolder {
		LinearLayout rootLayout;
		ImageView icon;
		TextView name;
		TextView textColor;
	}

	public FeatureGridAdapter(ArrayList<PojoFeature> features) {
		super();
		// The reference is kept, not copied, so later changes to the caller's list change
		// getCount.
		this.features= features;
		mainClass = MainClass.getMainObj();
		// The handler is created on a background thread, or on first use in getView if that
		// comes sooner.
		AsyncTask.execute(new Runnable() {
			@Override
			public  void run() {
				getFeaturesEventHandler();
			}
		});

	}

	@Override
	public int getCount() {
		// getView indexes mainClass.featureList with positions below this count, so that list must
		// hold at least as many entries as this one.
		return features.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the feature at that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = null;
		ViewHolder holder;
		if (view == null) {
			inflater = (LayoutInflater) mainClass.currentContext.getSystemService(mainClass.currentContext.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(com.Welnonex.collaboration.R.layout.feature_grid_item_fragment, parent, false);
			// Both -1 values are MATCH_PARENT, replacing the params from inflation so the tile
			// fills its grid cell.
			view.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
			holder = new ViewHolder();
			holder.rootLayout = (LinearLayout) view.findViewById(R.id. rlayout);
			holder.icon = (ImageView) view.findViewById(com.Welnonex.collaboration.R.id.btnFeature);
			holder.name = (TextView) view.findViewById(com.Welnonex.collaboration.R.id.textView7);
			holder.textColor = (TextView) view.findViewById(com.Welnonex.collaboration.R.id.txtFeatureTextColor);
		} else {
			// A reused tile carries the holder stored at the end of an earlier call.
			holder = (ViewHolder) view.getTag();
		}
		// Shadows the field and reads the shared list at call time.
		ArrayList<PojoFeature> features = mainClass.featureList;
		// With a null or empty list the tile is returned unbound, and a freshly inflated tile then
		// gets no holder tag.
		if ((features != null) && (features.size() > 0)) {
			PojoFeature feature = mainClass.featureList.get(position);
			holder.icon.setImageResource(feature.getDrawable_icon());
			// Every tile gets the same listener, so the feature enum is kept on the clicked view
			// itself.
			holder.rootLayout.setTag(feature.geteFeature());


			// A zero resource id is skipped, so the name keeps its earlier text, which on a
			// recycled tile belongs to the previous feature.
			if(feature.getRes_Name()!=0){
				holder.name.setText(feature.getRes_Name());
				holder.name.setTextColor(Color.parseColor("#C7C7C7"));
			}

			// The DND state is applied before the switch and enforced again after it, since the
			// listener and the cases below can make rootLayout clickable; the half alpha here is
			// on rootLayout, while the cases set alpha on the icon and name.
			if(mainClass.blockedForDND()){
				holder.rootLayout.setClickable(false);
				holder.rootLayout.setAlpha(0.5f);
				holder.rootLayout.setAlpha(0.5f);
			}else{
				holder.rootLayout.setAlpha(1f);
				holder.rootLayout.setAlpha(1f);
				holder.rootLayout.setClickable(true);
			}

			holder.rootLayout.setOnClickListener(getFeaturesEventHandler());

			String[] strArrLoginSessionRole = {};
			if (mainClass.login!=null && mainClass.login.presence!=null) {
				// split takes a regular expression, so the pipe is escaped; a status such as "x|4"
				// yields {"x", "4"}.
				strArrLoginSessionRole = mainClass.login.presence.getStatus().split("\\|");
			}
			// Without login or presence, or without a second field, the role is taken as none, so
			// the role-dependent features stay hidden.
			if (strArrLoginSessionRole.length < 2) {
				strArrLoginSessionRole = new String[]{"", ""};
			}

			// These defaults are reset on every call because a recycled tile may still be GONE or
			// half transparent from another feature; cases that set nothing keep them.
			holder.name.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.textColor.setVisibility(View.VISIBLE);
			holder.icon.setAlpha(1f);
			holder.name.setAlpha(1f);
			switch (feature.geteFeature()){
				// These features are always shown at full alpha and made clickable, subject only
				// to the DND check after the switch.
				case ViewGateway:
				case WebBrowser:
				case Poll:
				case Setting:
				case VERSION_CHECK:
				case Collaboration:
				case Cloud:
					holder.name.setVisibility(View.VISIBLE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.rootLayout.setVisibility(View.VISIBLE);
					holder.textColor.setVisibility(View.VISIBLE);
					holder.icon.setAlpha(1f);
					holder.name.setAlpha(1f);
					holder.rootLayout.setClickable(true);
					break;
				case GoogleDrive:
				case DropBox:
				case OneDrive:
					// Shown and clickable only when Google Play services are available, otherwise
					// hidden.
					hideShowFeature(holder);
					break;
				case AUDIENCERESPONSE:
					// The role is the second field of the presence status.
					if(strArrLoginSessionRole[1].equals("4")){
						holder.name.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.rootLayout.setVisibility(View.VISIBLE);
						holder.textColor.setVisibility(View.VISIBLE);
					}else{
						holder.name.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.rootLayout.setVisibility(View.GONE);
						holder.textColor.setVisibility(View.GONE);
					}
					holder.icon.setAlpha(1f);
					holder.name.setAlpha(1f);
					holder.rootLayout.setClickable(true);
					break;
				case WIFIBROADCASTING:
					// For role "4", the client and server flags pick the label and icon. For
					// example, client and server both true with hold false gives the stop text,
					// the on icon and a clickable tile.
					if(strArrLoginSessionRole[1].equals("4")){
						if (!mainClass.wifiStatusClient && !mainClass.wifiStatusServer) {
							holder.name.setText(CollabUtility.getResourceString(mainClass.currentContext,R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
							if (!mainClass.wifiStatusHold) {
								holder.rootLayout.setClickable(true);
								holder.icon.setAlpha(1f);
								holder.name.setAlpha(1f);
								// This break sits inside the hold test, so with the hold flag set,
								// control falls through to the dimming below.
								break;
							}
						} else if (mainClass.wifiStatusClient && !mainClass.wifiStatusServer) {
							if (!mainClass.wifiStatusHold) {
								holder.name.setText(CollabUtility.getResourceString(mainClass.currentContext,R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
								holder.icon.setImageResource(R.drawable.wifiiconoff);
								holder.rootLayout.setClickable(true);
								holder.icon.setAlpha(1f);
								holder.name.setAlpha(1f);
								break;
							}
						} else if (mainClass.wifiStatusClient && mainClass.wifiStatusServer) {
							if (!mainClass.wifiStatusHold) {
								holder.name.setText(CollabUtility.getResourceString(mainClass.currentContext,R.string.MODULE_NAME_STOP_GUEST_MODERATOR_SHORTCUT));
								holder.icon.setImageResource(R.drawable.wifiiconon);
								holder.rootLayout.setClickable(true);
								holder.icon.setAlpha(1f);
								holder.name.setAlpha(1f);
								break;
							}
						} else {
							// Server without client: label and off icon are set, and the tile is
							// always dimmed and not clickable.
							holder.name.setText(CollabUtility.getResourceString(mainClass.currentContext,R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
						}
						// Reached when the hold flag is set or only the server flag is true.
						holder.rootLayout.setClickable(false);
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
					}else{
						holder.name.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.rootLayout.setVisibility(View.GONE);
						holder.textColor.setVisibility(View.GONE);
					}
					break;
				case SessionReset:
					if(strArrLoginSessionRole[1].equals("4")){
						// newer servers only show it when the "B37" feature is in the list
						if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24
								&& !mainClass.featureList.contains(new PojoFeature(EFeature.fromString("B37")))){
							// The row is hidden; this break skips the alpha and clickable settings below.
							holder.name.setVisibility(View.GONE);
							holder.icon.setVisibility(View.GONE);
							holder.rootLayout.setVisibility(View.GONE);
							holder.textColor.setVisibility(View.GONE);
							break;
						}
						holder.name.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.rootLayout.setVisibility(View.VISIBLE);
						holder.textColor.setVisibility(View.VISIBLE);
					}else{
						holder.name.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.rootLayout.setVisibility(View.GONE);
						holder.textColor.setVisibility(View.GONE);
					}
					holder.icon.setAlpha(1f);
					holder.name.setAlpha(1f);
					holder.rootLayout.setClickable(true);
					break;
				case HDMI1:
					// Only the icon changes here; visibility and alpha come from the reset above,
					// and clickability comes from the listener and the DND check.
					boolean status = mainClass.hdmi1StatusOnOFF;
					holder.icon.setImageResource(R.drawable.ic_img_hdmi);
					break;
				case PIP:
					boolean pipstatus = mainClass.pipStatusOnOFF;
					holder.icon.setImageResource(R.drawable.picturesinpictures);
					break;
				case HDMI2:
					// The icon reflects hdmi2StatusOnOFF; the other properties keep their
					// defaults.
					if (mainClass.hdmi2StatusOnOFF) {
						holder.icon.setImageResource(R.drawable.thirdpartyinput1on);
					} else {
						holder.icon.setImageResource(R.drawable.thirdpartyinput1);
					}
					break;
				case YouTube:
					// newer servers only show it when the "B38" feature is in the list
					if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24
							&& !mainClass.featureList.contains(new PojoFeature(EFeature.fromString("B38")))){
						holder.name.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.rootLayout.setVisibility(View.GONE);
						holder.textColor.setVisibility(View.GONE);
					}else{
						holder.name.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.rootLayout.setVisibility(View.VISIBLE);
						holder.textColor.setVisibility(View.VISIBLE);
					}
					holder.icon.setAlpha(1f);
					holder.name.setAlpha(1f);
					holder.rootLayout.setClickable(true);
					break;
				case Zoom:
					// The icon is the same either way; the tile is clickable only while
					// zoomFeatureStatus is false.
					if(mainClass.zoomFeatureStatus){
						holder.icon.setImageResource(R.drawable.zoom);
					}else{
						holder.rootLayout.setClickable(true);
						holder.icon.setImageResource(R.drawable.zoom);
						break;
					}
					holder.rootLayout.setClickable(false);
					break;
				case ThirdPartyApps:
				case ThirdPartyAppsNew:
					boolean thirdPartyEnabled;
					// With no media playing, no display-me and no meeting, the tile is enabled
					// when tpaOnOffStatus is off or tpaSelfCLickedStatus is set. Otherwise it
					// needs a dual display status of 2 and no display-me; e.g. status 1 dims it.
					if (!mainClass.chkMediaPlay && !mainClass.mbDisplayMe && !mainClass.meetingStartedStatus) {
						thirdPartyEnabled = !mainClass.tpaOnOffStatus || mainClass.tpaSelfCLickedStatus;
					} else {
						thirdPartyEnabled = mainClass.lc.getDualDisplayStatus() == 2 && !mainClass.mbDisplayMe;
					}
					if (thirdPartyEnabled) {
						holder.icon.setAlpha(1f);
						holder.name.setAlpha(1f);
						holder.rootLayout.setClickable(true);
					} else {
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
						holder.rootLayout.setClickable(false);
					}
					break;
				case MSTFeature:
					// Same pattern as Zoom: clickable only while msTFeatureStatus is false.
					if(mainClass.msTFeatureStatus){
						holder.icon.setImageResource(R.drawable.msteam);
					}else {

						holder.icon.setImageResource(R.drawable.msteam);
						holder.rootLayout.setClickable(true);
						break;
					}
					holder.rootLayout.setClickable(false);
					break;							
				case FileTransfer:
				case Multimedia:
					// The outer test already requires multIsPlaying to be false, so the inner test
					// depends only on chkMediaPlay.
					if (!mainClass.tpaOnOffStatus && !mainClass.mediaController.multIsPlaying
							&& !mainClass.mbDisplayMe && !mainClass.meetingStartedStatus) {
						if (mainClass.chkMediaPlay && !mainClass.mediaController.multIsPlaying) {
							holder.icon.setAlpha(0.5f);
							holder.name.setAlpha(0.5f);
							holder.rootLayout.setClickable(false);
						} else {
							holder.icon.setAlpha(1f);
							holder.name.setAlpha(1f);
							holder.rootLayout.setClickable(true);
						}
					} else if ((mainClass.chkFragmentForMedia) && (mainClass.mediaController.multIsPlaying == true)) {
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
						holder.rootLayout.setClickable(false);
					} else if (!mainClass.mbDisplayMe && !mainClass.meetingStartedStatus && !mainClass.tpaOnOffStatus) {
						holder.icon.setAlpha(1f);
						holder.name.setAlpha(1f);
						holder.rootLayout.setClickable(true);
					} else {
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
						holder.rootLayout.setClickable(false);
					}
					break;
				case PhotoAlbum:
					if (!mainClass.tpaOnOffStatus && !mainClass.mediaController.multIsPlaying
							&& !mainClass.mbDisplayMe && !mainClass.meetingStartedStatus) {
						// meetingStartedStatus is already false here, so only chkMediaPlay
						// decides.
						if ((mainClass.chkMediaPlay && !mainClass.mediaController.multIsPlaying) || mainClass.meetingStartedStatus) {
							holder.icon.setAlpha(0.5f);
							holder.name.setAlpha(0.5f);
							holder.rootLayout.setClickable(false);
						} else {
							holder.icon.setAlpha(1f);
							holder.name.setAlpha(1f);
							holder.rootLayout.setClickable(true);
						}
					} else if (mainClass.chkFragmentForMedia) {
						holder.icon.setAlpha(1f);
						holder.name.setAlpha(1f);
						holder.rootLayout.setClickable(true);
					} else {
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
						holder.rootLayout.setClickable(false);
					}
					break;
				case Documents:
					// Any one of the five flags dims the tile and leaves it not clickable; only
					// when all are off is it full alpha and clickable.
					if ((mainClass.tpaOnOffStatus || (mainClass.mediaController.multIsPlaying == true)) || (mainClass.mbDisplayMe || mainClass.chkMediaPlay || mainClass.meetingStartedStatus)) {
						holder.icon.setAlpha(0.5f);
						holder.name.setAlpha(0.5f);
						holder.rootLayout.setClickable(false);
						break;
					} else {
						holder.icon.setAlpha(1f);
						holder.name.setAlpha(1f);
					}
					holder.rootLayout.setClickable(true);
					break;		
				case BlueJeans:
					boolean blueJeansStatus = mainClass.blueJeansStatus;
					// Only the icon changes; the rest keeps the defaults set before the switch.
					holder.icon.setImageResource(R.drawable.bj);
					break;
				// Features without a case keep the defaults set before the switch.
				default:
					break;
			}
			if(mainClass.blockedForDND()){
				holder.rootLayout.setClickable(false);
			}
			// The holder is stored only after a full binding, which the reuse path above depends
			// on.
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Inside this method the parameter named View holds the tile's holder. Features without a case
	 * are left unchanged. The handler field must already be set, either by the constructor's
	 * background task or by a getView call.
	 */
	public void setFeatureUIRes(PojoFeature feature ,ViewHolder View,boolean status) {
		switch (feature.geteFeature()) {
			case Setting:
				featuresEventHandler.eSettingButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case Poll:
				featuresEventHandler.ePollButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case GoogleDrive:
				featuresEventHandler.googledriveButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case DropBox:
				featuresEventHandler.dropBoxButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case OneDrive:
				featuresEventHandler.skydriveButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case HDMI1:
				featuresEventHandler.thirdpartyinput1ButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case PIP:
				featuresEventHandler.pipmodeButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case HDMI2:
				featuresEventHandler.thirdpartyinput2ButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case WebBrowser:
				featuresEventHandler.browserButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case Documents:
				featuresEventHandler.documentsButtonUI(mainClass.currentContext, View.rootLayout, View.icon,View.name,View.textColor,status);
				break;
			case Multimedia:
				featuresEventHandler.multimediaButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case PhotoAlbum:
				featuresEventHandler.photoalbumButtonUI(mainClass.currentContext, View.rootLayout, View.icon, View.name,View.textColor,status);
				break;
			case YouTube:
				featuresEventHandler.eYouTubeButtonUI(mainClass.currentContext, View.rootLayout, View.icon,View.name,View.textColor,status);
				break;
			case ThirdPartyApps:
				featuresEventHandler.thirdPartyShortcutButtonUI(mainClass.currentContext, View.rootLayout, View.icon,View.name,View.textColor,status);
				break;	
			case FileTransfer:
				featuresEventHandler.fileTransferButtonUI(mainClass.currentContext, View.rootLayout, View.icon,View.name,View.textColor,status);
				break;
			case Cloud:
				featuresEventHandler.cloudTransferButtonUI(mainClass.currentContext, View.rootLayout, View.icon,View.name,View.textColor,status);
				break;	
			default:
				break;
		}
	}
	/**
	 * Synchronized because the constructor's background task and getView on the UI thread may both
	 * call it first; the lock keeps them from creating two handlers.
	 */
	private synchronized FeaturesEventHandler getFeaturesEventHandler(){
		if(featuresEventHandler == null){
			featuresEventHandler = new FeaturesEventHandler();
		}
		return featuresEventHandler;
	}

	/**
	 * When hidden, alpha and clickability are left as they were, which in getView are the defaults
	 * set just before the switch.
	 */
	private void hideShowFeature(ViewHolder holder){
		if(mainClass.isGooglePlayServicesAvailable()){
			holder.name.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.textColor.setVisibility(View.VISIBLE);
			holder.icon.setAlpha(1f);
			holder.name.setAlpha(1f);
			holder.rootLayout.setClickable(true);
		}else{
			holder.name.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.rootLayout.setVisibility(View.GONE);
			holder.textColor.setVisibility(View.GONE);
		}
	}
}
