/*
 * Supplies the rows of a navigation drawer list from the shared feature list held by the MainClass
 * singleton. refreshList turns each feature into its display name in dataList, and
 * notifyDataSetChanged runs it before notifying, so the row count follows the feature list only
 * after such a call. getView inflates or reuses a row, binds the icon, label, container tag and a
 * shared click handler, and resets visibility, alpha and clickability. It then applies a rule for
 * each feature, driven by the login presence status and status flags on MainClass. Several
 * features appear only when the second "|"-separated part of the presence status is "4".
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.FeaturesEventHandler;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.ArrayList;

/**
 * The row count comes from dataList, while row content is read from mainClass.featureList at the
 * same position, so the two must be kept in step through refreshList.
 */
public class DrawerListAdapter extends BaseAdapter{

	/**
	 * Holds one display name per feature, in featureList order; refreshList replaces the whole
	 * list instead of editing it in place.
	 */
	ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * The singleton reference is fetched once, when the adapter is built; the feature list,
	 * context and every status flag are read through it again on each getView.
	 */
	MainClass mainClass = MainClass.getMainObj();

	/**
	 * One listener instance serves every row; rows differ only by the EFeature stored as their
	 * container's tag.
	 */
	FeaturesEventHandler featuresEventHandler = new FeaturesEventHandler();
	/**
	 * Caches the row's three child views so a recycled row skips findViewById; an instance is
	 * stored as the row view's tag.
	 */
	public class ViewHolder{
		ImageButton icon;
		TextView label;
		RelativeLayout container;
	}

	/**
	 * The list starts empty, only presized to the feature count, so getCount returns 0 until
	 * notifyDataSetChanged or refreshList fills it.
	 */
	public DrawerListAdapter() {
		dataList = new ArrayList<String>(mainClass.featureList.size());
	}

	/**
	 * Shows the cloud feature item only when Google Play services are available.
	 *
	 * @param holder the item's views
	 */
	private void hideShowFeature(ViewHolder holder) {
		// Sets the full visible, opaque, clickable state itself instead of relying on the reset
		// done in getView.
		if(mainClass.isGooglePlayServicesAvailable()){
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.container.setVisibility(View.VISIBLE);
			holder.icon.setAlpha(1.0f);
			holder.label.setAlpha(1.0f);
			holder.container.setClickable(true);
		}else{
			// Only visibility changes here; alpha and clickability keep whatever the caller set
			// before.
			holder.label.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.container.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		// Size of the last refreshed name list, not of featureList directly.
		return dataList.size();
	}

	/**
	 * Returns the live list reference; after the next refreshList the adapter holds a different
	 * list and this one no longer changes.
	 */
	public ArrayList<String> getData(){
		return dataList;
	}

	@Override
	public Object getItem(int position) {
		// The item is the display name String at that position, not the PojoFeature.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the feature.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if(convertView == null){
			// The inflater comes from mainClass.currentContext, not from the parent's context.
			LayoutInflater inflater = (LayoutInflater) mainClass.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it to the parent.
			View vi = inflater.inflate(R.layout.drawer_list_item, parent, false);
			convertView = vi;

			holder = new ViewHolder();
			holder.icon = (ImageButton)vi.findViewById(R.id.btnFeature);
			holder.label = (TextView)vi.findViewById(R.id.btnFeatureText);
			holder.container = (RelativeLayout)vi.findViewById(R.id.relative1);
		}else{
			// The holder tag is set only at the end of this method, and only when featureList is
			// non-empty.
			holder = (ViewHolder)convertView.getTag();
		}

		ArrayList<PojoFeature> tempNavigationLayouts = mainClass.featureList;
		// With a null or empty featureList the row is returned unbound, and a newly inflated row
		// gets no holder tag.
		if(tempNavigationLayouts != null){
			if(tempNavigationLayouts.size() > 0){
				// position indexes featureList directly; this relies on featureList having at
				// least getCount() entries, as it does right after refreshList.
				PojoFeature pojoFeature = mainClass.featureList.get(position);
				holder.icon.setImageResource(pojoFeature.getDrawable_icon());
				// The shared click handler receives this container, whose tag tells it which
				// feature was tapped.
				holder.container.setTag(pojoFeature.geteFeature());
				holder.label.setText(pojoFeature.getRes_Name());
				holder.container.setOnClickListener(featuresEventHandler);
				String btnText = mainClass.currentContext.getResources().getString(pojoFeature.getRes_Name());

				// presence status is "|"-separated; part 1 equal to "4" enables the moderator features
				String [] parts = new String[0];
				// Without login or presence, or without a second part, parts falls back to two
				// empty parts, so the moderator features stay hidden. A status such as "a|4|b" splits into
				// {"a","4","b"}, and parts[1] is "4". The pipe is escaped because split takes a
				// regex.
				if(mainClass.login != null && mainClass.login.presence != null ){
					parts = mainClass.login.presence.getStatus().split("\\|");
				}
				if(parts.length < 2){
					parts = new String[]{"", ""};
				}
				
				// Views are recycled, so visibility, alpha and clickability are reset here before
				// each case applies its own state.
				holder.label.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.container.setVisibility(View.VISIBLE);
				holder.icon.setAlpha(1.0f);
				holder.label.setAlpha(1.0f);
				holder.container.setClickable(true);
				// Each case adjusts the state reset above; a feature with no case of its own keeps
				// that state through default.
				switch (pojoFeature.geteFeature()) {
				case SessionReset:
					LoginConnection loginConnection = mainClass.lc;
					// For a moderator, with parts[1] equal to "4", the row stays visible; the
					// inner check on the server version or on the feature built from "B37" applies
					// the same visible state already set above. A status such as "x|2" hides the
					// row.
					if(parts[1].equals("4")){
					if(Integer.parseInt(LoginConnection.srvrServerAppVersion) <= 24 || mainClass.featureList.contains(new PojoFeature(EFeature.fromString("B37")))){
						holder.label.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.container.setVisibility(View.VISIBLE);
						holder.icon.setAlpha(1.0f);
						holder.label.setAlpha(1.0f);
						holder.container.setClickable(true);
					}
					}else{
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
						holder.icon.setAlpha(1.0f);
						holder.label.setAlpha(1.0f);
						holder.container.setClickable(true);
					}
					break;
					
				// Shown only to moderators; label and icon follow the client and server flags, and
				// wifiStatusHold dims the row to alpha 0.5 and makes it unclickable.
				case WIFIBROADCASTING:
					if(mainClass.isLogVisible()){
						new StringBuilder().append(" WifiStopCommandsend ").append(mainClass.wifiStatusClient);
						new StringBuilder().append(" WifiBroadCasting ").append(mainClass.wifiStatusServer);
					}
					if(parts[1].equals("4")){
					// Neither flag set: start label and off icon, clickable unless on hold.
					if(!mainClass.wifiStatusClient && !mainClass.wifiStatusServer){
						if(mainClass.isLogVisible()){
							holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
						}
						else{
							holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
						}
						if(!mainClass.wifiStatusHold){
							holder.container.setClickable(true);
							holder.icon.setAlpha(1.0f);
							holder.label.setAlpha(1.0f);
						}else{
							holder.container.setClickable(false);
							holder.icon.setAlpha(0.5f);
							holder.label.setAlpha(0.5f);
						}
					}
					else if(mainClass.wifiStatusClient && !mainClass.wifiStatusServer){					
						// Client on, server off: start label and off icon. On hold, only the
						// dimming is applied, so the label and icon stay as bound from the
						// feature.
						if(mainClass.isLogVisible()){
							if(!mainClass.wifiStatusHold){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
								holder.icon.setImageResource(R.drawable.wifiiconoff);
								holder.container.setClickable(true);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
							}else{
								holder.container.setClickable(false);
								holder.icon.setAlpha(0.5f);
								holder.label.setAlpha(0.5f);
							}
						}else{
							if(!mainClass.wifiStatusHold){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
								holder.icon.setImageResource(R.drawable.wifiiconoff);
								holder.container.setClickable(true);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
							}else{
								holder.container.setClickable(false);
								holder.icon.setAlpha(0.5f);
								holder.label.setAlpha(0.5f);
							}
						}
					}
					else if(mainClass.wifiStatusClient && mainClass.wifiStatusServer){	
						// Both flags on: stop label and on icon, with the same hold rule as above.
						if(mainClass.isLogVisible()){

							if(!mainClass.wifiStatusHold){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STOP_GUEST_MODERATOR_SHORTCUT));					
								holder.icon.setImageResource(R.drawable.wifiiconon);
								holder.container.setClickable(true);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
							}else{
								holder.container.setClickable(false);
								holder.icon.setAlpha(0.5f);
								holder.label.setAlpha(0.5f);
							}
						}else{

							if(!mainClass.wifiStatusHold){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STOP_GUEST_MODERATOR_SHORTCUT));					
								holder.icon.setImageResource(R.drawable.wifiiconon);
								holder.container.setClickable(true);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
							}else{
								holder.container.setClickable(false);
								holder.icon.setAlpha(0.5f);
								holder.label.setAlpha(0.5f);
							}
						}
					}
					else{
						// Remaining combination, server on with client off: start label and off
						// icon, always dimmed and unclickable whatever the hold flag.
						if(mainClass.isLogVisible()){
							holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
						}else{
							holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_START_GUEST_MODERATOR_SHORTCUT));
							holder.icon.setImageResource(R.drawable.wifiiconoff);
						}
						holder.container.setClickable(false);
						holder.icon.setAlpha(0.5f);
						holder.label.setAlpha(0.5f);
					}
					}else{
						// Non-moderators never see this row.
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
					}
					break;

				case HDMI1:
					// HDMI rows keep their label and visibility; only the icon reflects the on/off
					// flag, and both inputs use the same two drawables.
					if(mainClass.hdmi1StatusOnOFF)
						holder.icon.setImageResource(R.drawable.thirdpartyinput1on);
					else
						holder.icon.setImageResource(R.drawable.thirdpartyinput1);
					break;

				case HDMI2:
					if(mainClass.hdmi2StatusOnOFF)
						holder.icon.setImageResource(R.drawable.thirdpartyinput1on);
					else
						holder.icon.setImageResource(R.drawable.thirdpartyinput1);
					break;

				case WhiteBoard:
					// Only the icon changes, showing whether the whiteboard is open.
					if(mainClass.wbOpenStatus)
						holder.icon.setImageResource(R.drawable.whiteboardon);
					else
						holder.icon.setImageResource(R.drawable.whiteboard);
					break;

				case PIP:
						boolean pipStatus = mainClass.pipStatusOnOFF;
							// PIP gets a fixed icon; visibility and clickability stay as reset.
							holder.icon.setImageResource(R.drawable.picturesinpictures);
						break;

                case YouTube:
                    LoginConnection loginConnection1 = mainClass.lc;
                    // Shown when the server app version is 24 or lower or featureList contains the
                    // feature built from "B38". For example, version "30" without that feature
                    // hides the row, while version "20" shows it. Alpha and clicking are restored
                    // either way.
                    if (!(Integer.parseInt(LoginConnection.srvrServerAppVersion) <= 24 || mainClass.featureList.contains(new PojoFeature(EFeature.fromString("B38"))))) {
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
                    } else {
						holder.label.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.container.setVisibility(View.VISIBLE);
					}
					holder.icon.setAlpha(1.0f);
					holder.label.setAlpha(1.0f);
					holder.container.setClickable(true);
					break;

				case AUDIENCERESPONSE:
					// Moderators only; otherwise the row is hidden.
					if(parts[1].equals("4")){
						holder.label.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.container.setVisibility(View.VISIBLE);
					}else{
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
					}
					holder.icon.setAlpha(1.0f);
					holder.label.setAlpha(1.0f);
					holder.container.setClickable(true);
					break;

                case GoogleDrive:
                case DropBox:
                case OneDrive:
                    // Cloud storage rows depend on Google Play services, not on the presence
                    // status.
                    hideShowFeature(holder);
                    break;

				case Zoom:
					boolean zoomStatus = mainClass.zoomFeatureStatus;
						// Zoom and BlueJeans rows get a fixed icon; their status flags do not
						// change the row.
						holder.icon.setImageResource(R.drawable.zoom);
					break;

				case BlueJeans:
					boolean blueJeansStatus = mainClass.blueJeansStatus;
						holder.icon.setImageResource(R.drawable.bj);
					break;

				case Record:
					// Moderators only. Recording without streaming shows the recording label and
					// icon on a transparent background. Not recording but streaming shows the
					// record label dimmed and unclickable, and neither shows it enabled. When
					// recording and streaming are both true, no branch matches, so the bound label
					// and the reset state stay.
					if(parts[1].equals("4")){
						holder.label.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.container.setVisibility(View.VISIBLE);
						if(mainClass.isRecordingRunning){
							if(!mainClass.isRecordStreaming){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW));
								holder.icon.setImageResource(R.drawable.recording);
								holder.container.setBackgroundColor(Color.TRANSPARENT);
								holder.container.setClickable(true);
							}
						}else{
							if(mainClass.isRecordStreaming){
									holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORD_SHORTCUT_NEW));
									holder.icon.setImageResource(R.drawable.record);
									holder.icon.setAlpha(0.5f);
									holder.label.setAlpha(0.5f);
									holder.container.setClickable(false);
							}else{
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORD_SHORTCUT_NEW));
								holder.icon.setImageResource(R.drawable.record);
									holder.icon.setAlpha(1.0f);
									holder.label.setAlpha(1.0f);
									holder.container.setClickable(true);
							}
						}
					}else{
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
					}
					break;

				case STARTSTREAMING:
					// Moderators only, mirroring Record. Recording alone shows the start label
					// dimmed and unclickable, streaming alone shows the stop label and icon
					// enabled, and neither shows the start label enabled. When both are true the
					// bound label and the reset state stay.
					if(parts[1].equals("4")){
						holder.label.setVisibility(View.VISIBLE);
						holder.icon.setVisibility(View.VISIBLE);
						holder.container.setVisibility(View.VISIBLE);
						if(mainClass.isRecordingRunning){
							if(!mainClass.isRecordStreaming){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAM_START));
								holder.icon.setImageResource(R.drawable.startstreaming);
								holder.icon.setAlpha(0.5f);
								holder.label.setAlpha(0.5f);
								holder.container.setClickable(false);
							}
						}else{
							if(mainClass.isRecordStreaming){
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAM_STOP));
								holder.icon.setImageResource(R.drawable.stopstreaming);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
								holder.container.setClickable(true);
							}else{
								holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAM_START));
								holder.icon.setImageResource(R.drawable.startstreaming);
								holder.icon.setAlpha(1.0f);
								holder.label.setAlpha(1.0f);
								holder.container.setClickable(true);
							}
						}
					}else{
						holder.label.setVisibility(View.GONE);
						holder.icon.setVisibility(View.GONE);
						holder.container.setVisibility(View.GONE);
					}
					break;
				
				case Chat:
					// Label and icon are the same either way; isChatEnabled only decides alpha and
					// clickability.
					if(mainClass.isChatEnabled){
						holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_CHAT));					
						holder.icon.setImageResource(R.drawable.chat);
						holder.icon.setAlpha(1.0f);
						holder.label.setAlpha(1.0f);
						holder.container.setClickable(true);
					}else{
						holder.label.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_CHAT));					
						holder.icon.setImageResource(R.drawable.chat);
						holder.icon.setAlpha(0.5f);
						holder.label.setAlpha(0.5f);
						holder.container.setClickable(false);
					}
					break;

				case VERSION_CHECK:
				case Multimedia:
				case Setting:
				case PhotoAlbum:
				case ViewGateway:
				case Cloud:
				case ThirdPartyApps:
				case FileTransfer:
				case Poll:
				case WebBrowser:
				case Collaboration:
					new StringBuilder().append("pojoFeature.geteFeature()1 ").append(pojoFeature.geteFeature());
					// These features always get the same visible, opaque, clickable state as the
					// reset above.
					holder.label.setVisibility(View.VISIBLE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.container.setVisibility(View.VISIBLE);
					holder.icon.setAlpha(1.0f);
					holder.label.setAlpha(1.0f);
					holder.container.setClickable(true);
					break;
				default:
					break;
				}

				// Storing the holder here lets the next reuse of this row find it in the else
				// branch above.
				convertView.setTag(holder);
			}
		}
		return convertView;
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		refreshList();
		super.notifyDataSetChanged();

	}

	public void refreshList(){
		// A fresh list is built and then swapped in, so a list returned earlier by getData is not
		// changed; each name is resolved through currentContext's resources, in featureList order.
		ArrayList<String> pojoDataList = new ArrayList<String>();
		for (PojoFeature pojo : mainClass.featureList) {
			pojoDataList.add(mainClass.currentContext.getResources().getString(pojo.getRes_Name()));
		}
		dataList = pojoDataList;
	}
}
