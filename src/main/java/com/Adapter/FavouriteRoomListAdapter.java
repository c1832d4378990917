/*
 * Shows rooms from main.roomNameList as rows with a name, an IP, a favourite checkbox and a join
 * button, narrowed by a case-insensitive name filter. roomList holds the map keys currently shown
 * and selectedRooms holds the checked room IPs; notifyDataSetChanged drops any selection that is
 * no longer shown. The join button stores the room on main and passes it to CLoginActivity, and
 * the checkbox flips the room's favourite flag and saves it through updateRoomInfo. Private
 * helpers turn a busy NSD service's time slots into "free for" or "reserved for" status text.
 */
package com.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.Welnonex.collaboration.CLoginActivity;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wow.com.nsdhelper.NSDService;
import wow.com.nsdhelper.TimeSlot;

public class FavouriteRoomListAdapter extends BaseAdapter {
	// data sets
	private ArrayList<String> roomList;
	/**
	 * IPs of the checked rooms; they are compared against roomList entries when pruning and
	 * deleting.
	 */
	private ArrayList<String> selectedRooms;
	private Context context;
	private MainClass main;
	/**
	 * The lowercased text from the most recent filter call.
	 */
	private String filterString;

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public FavouriteRoomListAdapter(Context context) {
		this.roomList = new ArrayList<>();
		this.selectedRooms = new ArrayList<>();
		this.context = context;
		main = MainClass.getMainObj();
		this.filterString = "";
		new Mydb(this.context);
	}


	/**
	 * ViewHolder pattern
	 */
	class ViewHolder {
		TextView roomNameView;
		TextView roomIpView;
		TextView timeSlotInfo;
		TextView newLabel;
		AppCompatCheckBox checkBox;
		ImageView joinButton;
	}

	/**
	 * Each of these helpers truncates to whole units; for example, 5,400,000 ms gives 1 hour or 90
	 * minutes.
	 */
	private long getHours(long miliTime) {
		long hours = TimeUnit.MILLISECONDS.toHours(miliTime);
		return hours;
	}

	private long getMinutes(long miliTime) {
		long minutes = TimeUnit.MILLISECONDS.toMinutes(miliTime);
		return minutes;
	}

	private long getSeconds(long miliTime) {
		long seconds = TimeUnit.MILLISECONDS.toSeconds(miliTime);
		return seconds;
	}

	/**
	 * Measures the time left until the slot ends. Zero whole hours falls back to minutes, and
	 * under a minute falls back to seconds; 1 to 3 hours print the hour count, and anything larger
	 * gives a fixed phrase. Example: 45 minutes gives "InUse.Reserved for 00:45 minutes ".
	 */
	private String getTimeReserveString(Calendar timeNow, TimeSlot nextTimeSlot) {
		long diff = nextTimeSlot.getEndTime().getTimeInMillis() - timeNow.getTimeInMillis();
		long tillHours = getHours(diff);
		
		switch ((int)tillHours) {
		case 0:
			long tillMinutes = getMinutes(diff);
			if (tillMinutes < 1) {
				long tillSeconds = getSeconds(diff);
				return "InUse.Reserved for " + tillSeconds + " secs ";
			} else {
				return "InUse.Reserved for " + "00:" + tillMinutes + " minutes ";
			}
		case 1:
			return "InUse.Reserved for " + tillHours + " hour ";
		case 2:
		case 3:
			return "InUse.Reserved for " + tillHours + " hour ";
		default:
			return "InUse.Reserved for 3 or more hours";
		}
	}

	/**
	 * Same banding as the reserve string but measured to the slot's start; for example, 2 h 30 min
	 * truncates to "Room free for 2 hour ".
	 */
	private String getTimeTillString(Calendar timeNow, TimeSlot nextTimeSlot) {
		long diff = nextTimeSlot.getStartTime().getTimeInMillis() - timeNow.getTimeInMillis();
		long tillHours = getHours(diff);
		switch ((int) tillHours) {
		case 0:
			long tillMinutes = getMinutes(diff);
			if (tillMinutes < 1) {
				long tillSeconds = getSeconds(diff);
				return "Room free for " + tillSeconds + " secs ";
			} else {
				return "Room free for " + "00:" + tillMinutes + " minutes ";
			}
		case 1:
			return "Room free for " + tillHours + " hour ";
		case 2:
		case 3:
			return "Room free for " + tillHours + " hour ";
		default:
			return "Room free for 3 or more hours";
		}
	}
	
	private View.OnClickListener joinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is reset to the row position on every bind, so it stays correct after views
			// are recycled.
			int dataPos = (int) v.getTag();
			String posStr = roomList.get(dataPos);

			// roomData can be null for a missing key; usage and the main fields are still set, but
			// navigation happens only for a non-null room inside CLoginActivity.
			RoomNameListInformation roomData = main.roomNameList.get(posStr);

			main.addUsage(roomData);
			main.chkJoinBtnClicked = true;
			main.roomNameListInformation = roomData;
			if (context instanceof CLoginActivity) {
				if (roomData != null) {
					((CLoginActivity) context).loadLoginFragment(roomData);
				}
			}
		}
	};

    /**
     * Removes the selected keys from the displayed list only; roomNameList is untouched and the
     * selection is emptied.
     */
    public void deleteSelectedUI() {
        List<String> tempArray = new ArrayList<>(roomList);

        for(String s:selectedRooms){
            tempArray.remove(s);
        }
        selectedRooms = new ArrayList<>();
        roomList = new ArrayList<>(tempArray);
        notifyDataSetChanged();
    }

	private View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int dataPos = (int) v.getTag();
			CheckBox checkBox = (CheckBox) v;
			boolean checked = checkBox.isChecked();
			String posStr = roomList.get(dataPos);
			RoomNameListInformation roomData = main.roomNameList.get(posStr);
			// The checkbox has already toggled, so its new state decides whether the IP joins or
			// leaves the selection and whether the favourite flag becomes 1 or 0, which
			// updateRoomInfo then saves.
			if(checked) {
                selectedRooms.add(roomData.getRoomIp());
                roomData.setChkForFavourites(1);
            } else {
                selectedRooms.remove(roomData.getRoomIp());
                roomData.setChkForFavourites(0);
            }
			main.updateRoomInfo(roomData);
			main.setUIChanged(true);
			// The observer is told only when a room is unchecked.
			if (!checked) {
				main.notifyObserver("CHECKBOXCHECKED");
			}
			notifyDataSetChanged();
			
		}
	};

	private View.OnClickListener rowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int dataPos = (int) v.getTag();
			String posStr = roomList.get(dataPos);
			RoomNameListInformation roomData = main.roomNameList.get(posStr);
			showEditRoomDialog(roomData);

		}
	};

    /**
     * Clears selections without changing the favourite flags stored on rooms.
     */
    public void deSelectAll() {
        selectedRooms = new ArrayList<>();
        notifyDataSetChanged();
    }

	/**
	 * The rename is applied only if checkRoomNameExistsInDb reports the name as unused; otherwise
	 * a toast is shown and the room keeps its old name.
	 */
	private void showEditRoomDialog(final RoomNameListInformation roomData) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		alert.setMessage("Enter Unique Room Name");
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();

		LinearLayout customTextLayout = (LinearLayout)inflater.inflate(R.layout.custum_edit_text, null);

		final EditText roomName = (EditText) customTextLayout.findViewById(R.id.unique_edit_text);
		roomName.setText(roomData.getRoomName());
		alert.setView(customTextLayout);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String strRoomName = roomName.getText().toString();

				if(!main.checkRoomNameExistsInDb(strRoomName)){
					roomData.setRoomName(strRoomName);
					main.updateRoomInfo(roomData);
					main.notifyObserver("VSMROOMLISTUPDATE");
				}else{
					Toast.makeText(context, "Room name already exists!", Toast.LENGTH_SHORT).show();
				}
			}

		});

		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.create().show();

	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<String> getSelectedRooms() {
		return selectedRooms;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.via_room_list, parent, false);

			holder = new ViewHolder();
			holder.roomNameView = (TextView) convertView.findViewById(R.id.txtRoomNameList);
			holder.roomIpView = (TextView) convertView.findViewById(R.id.txtRoomIpValueDNS);
			holder.newLabel = (TextView) convertView.findViewById(R.id.txtNew);
			holder.checkBox = (AppCompatCheckBox)convertView.findViewById(R.id.chk_btn_room);
			holder.timeSlotInfo = (TextView) convertView.findViewById(R.id.timeSlotInfo);
			holder.joinButton = (ImageView) convertView.findViewById(R.id.btnJoin);			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are set on every bind, outside the inflate branch, so recycled checkboxes and
		// buttons point at the current position.
		holder.checkBox.setTag(position);
		holder.joinButton.setTag(position);

		RoomNameListInformation rInfo = null;

		// A failed lookup is caught; rInfo then stays null and the view is returned without
		// rebinding.
		try {
			String posStr = roomList.get(position);
            rInfo = main.roomNameList.get(posStr);
            rInfo.getRoomName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rInfo != null) {

			// The IP line is hidden when the room name equals the IP ignoring case, since it would
			// only repeat the name.
			if ( rInfo.getRoomIp() != null &&  !rInfo.getRoomIp().equals("") ) {
                if(rInfo.getRoomName().equalsIgnoreCase(rInfo.getRoomIp())){
                    holder.roomNameView.setText(rInfo.getRoomName());
                    holder.roomIpView.setText("");
                    holder.roomIpView.setVisibility(View.GONE);
                }else{
                    holder.roomNameView.setText(rInfo.getRoomName());
                    holder.roomIpView.setVisibility(View.VISIBLE);
                    if ( rInfo.getRoomIp() != null && !rInfo.getRoomIp().equals("") ) {
                        holder.roomIpView.setText(rInfo.getRoomIp());
                    }
                }
			} else {
				holder.roomNameView.setText(rInfo.getRoomName());
				holder.roomIpView.setText("");
			}

			// Set on every bind because a recycled checkbox keeps the state of its previous row.
			if(rInfo.getChkForFavourites() == 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			if (rInfo.isTransient()) {
				holder.newLabel.setText(context.getText(R.string.locationlist_New));
			} else {
				holder.newLabel.setText("");
			}
			holder.newLabel.setVisibility(View.GONE);

			HashMap<String, NSDService> nsdServicelist = main.getNsdServicelist();

			// Status depends on the NSD service registered under the room's IP: a busy service
			// gives slot text, an idle one gives the available string, and an absent or null entry
			// gives empty text.
			if (nsdServicelist.keySet().contains(rInfo.getRoomIp())) {
				NSDService nsdService = nsdServicelist.get(rInfo.getRoomIp());
				if (nsdService != null){
					if (nsdService.isBusy() == true) {
						ArrayList<TimeSlot> arrayTimeSlot = nsdService.getTimeSlots();
						arrayTimeSlot.size();
						String slotString = timeTillNextSlot(arrayTimeSlot);
						holder.timeSlotInfo.setText(slotString);
					} else {
						holder.timeSlotInfo.setText(R.string.RoomListStatus_Available);
					}
				}else{ 
					holder.timeSlotInfo.setText("");
				}
			} else {
				holder.timeSlotInfo.setText("");
			}
			holder.timeSlotInfo.setVisibility(View.INVISIBLE);

			holder.joinButton.setOnClickListener(joinClickListener);
			
			holder.checkBox.setOnClickListener(checkClickListener);

			main.setUIChanged(true);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
        // drop selections that are no longer in the list
        List<String> selectedRooms2 = new ArrayList<>(selectedRooms);
        // Iterating over a copy lets entries be removed from selectedRooms without a
        // ConcurrentModificationException.
        for(String s:selectedRooms2){
            if(!roomList.contains(s)) {
                selectedRooms.remove(s);
            }
        }
		super.notifyDataSetChanged();
	}

	/**
	 * Selects every displayed key, so rooms hidden by the filter are not selected.
	 */
	public void selectAll() {
		selectedRooms = new ArrayList<>(roomList);
		notifyDataSetChanged();
	}

	/**
	 * Empty text restores all keys; otherwise rooms whose lowercased name contains the text are
	 * kept, for example "Conf" matching "Main Conference". Order follows the map's iteration.
	 */
	public void filter(String charText) {
		filterString = charText.toLowerCase();
		ArrayList<String> alist = new ArrayList<>();
		if (filterString.length() == 0) {
			alist = new ArrayList<>(main.roomNameList.keySet());
		} else {
			for (RoomNameListInformation item : new ArrayList<>(main.roomNameList.values())){
				if (item.getRoomName().toLowerCase().contains(filterString)) {
					alist.add(item.getRoomIp());
				}
			}
		}
		roomList = new ArrayList<>(alist);
		notifyDataSetChanged();
	}

	/**
	 * Walks the slots in list order and returns for the first one that is either not yet started
	 * or currently running. For example, at 10:00 with slots 9:00–9:30 and 10:30–11:00, the first
	 * is skipped and the result is "Room free for 00:30 minutes ". If every slot has passed, the
	 * available string is returned, and an empty list gives "".
	 */
	public String timeTillNextSlot(ArrayList<TimeSlot> timeSlots) {
		if (timeSlots.size() > 0){
			Calendar calendar = Calendar.getInstance();
				for (TimeSlot timeSlot : timeSlots) {
					if (calendar.before(timeSlot.getStartTime())) {
						return getTimeTillString(calendar, timeSlot);
					} else if (calendar.after(timeSlot.getStartTime()) && calendar.before(timeSlot.getEndTime())) {
						return getTimeReserveString(calendar, timeSlot);
					}

				}
			Resources resources = MainClass.getMainObj().currentContext.getResources();
			return CollabUtility.getStringResource(resources, R.string.RoomListStatus_Available);
			}else
		return "";
	}
	
}
