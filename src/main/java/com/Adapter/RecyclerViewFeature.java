/*
 * Renders a list of feature tiles, one per PojoFeature in the list given to the constructor. Each
 * tile is an icon and a label inside a clickable container, inflated from
 * feature_grid_item_fragment_top. Every bind reads the shared MainClass object (presence status,
 * DND blocking, whiteboard, recording, streaming, display and moderator state) and turns it into
 * the tile's visibility, alpha, colours, background and clickability. Binding also adds or removes
 * the B33 and B32 entries in mainClass.featureItems according to the second '|'-separated field of
 * the presence status. Each tile's click listener switches on the same EFeature and drives
 * MainClass through message codes, view changes, dialogs, presence updates and observer
 * notifications.
 */
package com.Adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.ItemClickListener;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.coachmarks.CoachMarksMgr;

import java.util.ArrayList;

/**
 * The adapter keeps no per-item state of its own. Every visual decision is recomputed on each bind
 * from the list and from mainClass, so a change to a mainClass flag shows on a tile only after
 * that item is bound again.
 */
public class RecyclerViewFeature extends RecyclerView.Adapter<RecyclerViewFeature.ViewHolder> {

    /**
     * Holds the caller's list by reference, as the constructor assigns it without copying. Items
     * the caller adds or removes appear once the RecyclerView is told of the change, and the bind
     * and click positions index straight into this list.
     */
    ArrayList<PojoFeature> features = null;
    /**
     * Fetched once, when the adapter is constructed. All bind and click logic reads and writes
     * flags on this one object, so each tile reflects whatever state other code has left there at
     * bind or click time.
     */
    MainClass mainClass = MainClass.getMainObj();

    /**
     * The list must be non-null, since getItemCount calls size() on it unconditionally.
     */
    public RecyclerViewFeature(ArrayList<PojoFeature> features) {
        this.features = features;
    }


    /**
     * Both paths return the list's size, so a list of three gives 3 and an empty list gives 0, and
     * the RecyclerView only asks to bind positions 0 to size-1.
     */
    @Override
    public int getItemCount() {
        if (features.size() > 0)
            return features.size();

        return 0;
    }

    /**
     * The lint warning about keeping the position is suppressed and the int is captured by the
     * click listener. A click therefore reads the item at the position the holder was bound with,
     * not at its current adapter position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder != null) {
            // Starts empty so that, with no login or no presence, the length check below takes the
            // branch that removes the B33 and B32 entries.
            String[] perams = {};
            // The status is split on an escaped '|' because split takes a regex, where a bare '|'
            // would match the empty string between every character. For example, "a|4|b" gives
            // ["a","4","b"], so perams[1] is "4".
            if (mainClass.login != null) {
                if (mainClass.login.presence != null)
                    perams = mainClass.login.presence.getStatus().split("\\|");
            }
            if (perams.length > 0) {
                // A second status field equal to "4" makes sure the B33 and B32 entries are in
                // featureItems; any other value, or no status at all, removes them. Only features
                // present in featureListForTop are touched, and each add is guarded by contains,
                // so repeated binds never add a duplicate.
                if (perams[1].equals("4")) {
                    // ArrayList.contains and remove compare with equals, so these checks build
                    // fresh PojoFeature instances and depend on PojoFeature's equals to match an
                    // entry already stored in the list.
                    if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B33"))))
                        if (!mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B33")))) {
                            // The added entry carries its icon, label string and arrow drawable,
                            // so the four-argument constructor is used here, while the lookups
                            // only need the one-argument form.
                            mainClass.featureItems.add(new PojoFeature(EFeature.fromString("B33"), R.drawable.new_stream_icon, R.string.MODULE_NAME_STREAMING, R.drawable.redrightarrow));
                        }
                    if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B32"))))
                        if (!mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B32")))) {
                            mainClass.featureItems.add(new PojoFeature(EFeature.fromString("B32"), R.drawable.ic_new_start_recording, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW, R.drawable.redrightarrow));
                        }
                } else {
                    if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B33"))))
                        if (mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B33")))) {
                            // remove(Object) deletes the first equal element, so with the contains
                            // guard each bind takes out at most one B33 entry and one B32 entry.
                            mainClass.featureItems.remove(new PojoFeature(EFeature.fromString("B33"), R.drawable.new_stream_icon, R.string.MODULE_NAME_STREAMING, R.drawable.redrightarrow));
                        }
                    if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B32"))))
                        if (mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B32")))) {
                            mainClass.featureItems.remove(new PojoFeature(EFeature.fromString("B32"), R.drawable.ic_new_start_recording, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW, R.drawable.redrightarrow));
                        }
                }
            } else {
                // No presence fields are available, so this case is handled like a non-"4" status
                // and both entries are taken out.
                if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B33"))))
                    if (mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B33")))) {
                        mainClass.featureItems.remove(new PojoFeature(EFeature.fromString("B33"), R.drawable.new_stream_icon, R.string.MODULE_NAME_STREAMING, R.drawable.redrightarrow));
                    }

                if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B32"))))
                    if (mainClass.featureItems.contains(new PojoFeature(EFeature.fromString("B32")))) {
                        mainClass.featureItems.remove(new PojoFeature(EFeature.fromString("B32"), R.drawable.ic_new_start_recording, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW, R.drawable.redrightarrow));
                    }
            }
            // With a non-empty list, the position supplied by the RecyclerView is used directly as
            // the index.
            if (features != null && features.size() > 0) {
                // The generic label and icon come first; the switch below may replace either for
                // features that carry a label resource.
                holder.labelView.setText(features.get(position).getAppName());
                holder.iconView.setImageResource(features.get(position).getDrawable_icon());
                PojoFeature feature = features.get(position);
                // A recycled holder may still carry a disabled or non-clickable container from the
                // item it showed before. Both flags are reset to true before the per-feature rules
                // run, and features without a case in the switch keep this clickable default.
                holder.containerLayout.setEnabled(true);
                holder.containerLayout.setClickable(true);
                // Only a nonzero label resource gets the resource label and the per-feature
                // styling. With a zero resource the tile keeps the app name and the generic icon.
                if (feature.getRes_Name() != 0) {
                    holder.labelView.setText(feature.getRes_Name());
                    switch (feature.geteFeature()) {
                        // DND blocking dims the tile to half alpha and makes it non-clickable. The
                        // whiteboard-open flag then chooses between the active icon, highlight
                        // text colour and framed background, or the plain ones.
                        case WhiteBoard:
                            if (mainClass.blockedForDND()) {
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                holder.iconView.setAlpha(1.0f);
                                holder.labelView.setAlpha(1.0f);
                                holder.containerLayout.setClickable(true);
                            }
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            if (mainClass.wbOpenStatus) {
                                holder.iconView.setImageResource(R.drawable.ic_img_whiteboard_active);
                                holder.labelView.setTextColor(Color.parseColor("#35D3F5"));
                                holder.containerLayout.setBackgroundResource(R.drawable.ic_whiteboard_rectangle);
                            } else {
                                holder.iconView.setImageResource(R.drawable.ic_img_whiteboard);
                                holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                            }
                            break;

                        // The tile is dimmed and made non-clickable while the self-clicked flag,
                        // media playback or display-me is set. The other branch sets enabled
                        // rather than clickable, so it depends on the clickable reset done before
                        // the switch.
                        case ViewGateway:
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                            holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                            if (mainClass.tpaSelfCLickedStatus || mainClass.mediaController.multIsPlaying || mainClass.mbDisplayMe) {
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                holder.iconView.setAlpha(1f);
                                holder.labelView.setAlpha(1f);
                                holder.containerLayout.setEnabled(true);
                            }
                            break;
                        // Same rules as ViewGateway: always visible, plain colours, and dimmed and
                        // locked under the same three flags.
                        case ViewGatewayNew:
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                            holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                            if (mainClass.tpaSelfCLickedStatus || mainClass.mediaController.multIsPlaying || mainClass.mbDisplayMe) {
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                holder.iconView.setAlpha(1f);
                                holder.labelView.setAlpha(1f);
                                holder.containerLayout.setEnabled(true);
                            }
                            break;
                        // Both features share one block: always visible, plain colours and
                        // background, and dimmed and non-clickable only under DND.
                        case Collaboration:
                        case Participant:
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);

                            if (mainClass.blockedForDND()) {
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                holder.iconView.setAlpha(1.0f);
                                holder.labelView.setAlpha(1.0f);
                                holder.containerLayout.setClickable(true);
                            }
                            holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                            holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                            break;

                        case Chat:
                            // With chat enabled the tile follows DND like the others. With chat
                            // disabled, the tile is usable only when the current presence status
                            // has "4" as its second field; any other value dims it and disables
                            // it.
                            if (mainClass.isChatEnabled) {
                                holder.iconView.setVisibility(View.VISIBLE);
                                holder.labelView.setVisibility(View.VISIBLE);
                                holder.containerLayout.setVisibility(View.VISIBLE);

                                if (mainClass.blockedForDND()) {
                                    holder.iconView.setAlpha(0.5f);
                                    holder.labelView.setAlpha(0.5f);
                                    holder.containerLayout.setClickable(false);
                                } else {
                                    holder.iconView.setAlpha(1.0f);
                                    holder.labelView.setAlpha(1.0f);
                                    holder.containerLayout.setClickable(true);
                                }
                            } else {
                                // Without a presence the item keeps what was bound above
                                if (mainClass.login == null || mainClass.login.presence == null)
                                    break;
                                // Re-splitting the current status overwrites perams for the rest
                                // of this bind. With the example "a|4|b" the tile becomes fully
                                // opaque, clickable and enabled.
                                perams = mainClass.login.presence.getStatus().split("\\|");
                                if (!perams[1].equals("4")) {
                                    holder.iconView.setVisibility(View.VISIBLE);
                                    holder.labelView.setVisibility(View.VISIBLE);
                                    holder.containerLayout.setVisibility(View.VISIBLE);
                                    holder.iconView.setAlpha(0.5f);
                                    holder.labelView.setAlpha(0.5f);
                                    holder.containerLayout.setClickable(false);
                                    holder.containerLayout.setEnabled(false);
                                } else {
                                    holder.iconView.setVisibility(View.VISIBLE);
                                    holder.labelView.setVisibility(View.VISIBLE);
                                    holder.containerLayout.setVisibility(View.VISIBLE);
                                    holder.iconView.setAlpha(1.0f);
                                    holder.labelView.setAlpha(1.0f);
                                    holder.containerLayout.setClickable(true);
                                    holder.containerLayout.setEnabled(true);
                                }
                            }
                            // Reached by both chat branches unless the early break was taken: the
                            // chat icon replaces the generic icon and the plain text colour and
                            // background apply.
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(R.drawable.ic_img_chat);
                            holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                            holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                            break;

                        // DND dimming is applied first. The branches below overwrite alpha and
                        // clickability in every path except a running recording and the hidden
                        // case, so only there does the DND result stand.
                        case Record:
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            if (mainClass.blockedForDND()) {
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                holder.iconView.setAlpha(1.0f);
                                holder.labelView.setAlpha(1.0f);
                                holder.containerLayout.setClickable(true);
                            }
                            // Record is shown only when the second status field, taken from the
                            // split before the switch, is "4". For any other value the label,
                            // icon, container, item view and root layout are all set GONE.
                            if (perams[1].equals("4")) {
                                holder.labelView.setVisibility(View.VISIBLE);
                                holder.iconView.setVisibility(View.VISIBLE);
                                holder.containerLayout.setVisibility(View.VISIBLE);
                                // All five views are set VISIBLE here because a recycled holder
                                // may have been hidden by the other branch while showing this
                                // feature earlier.
                                holder.itemView.setVisibility(View.VISIBLE);
                                holder.rootLayout.setVisibility(View.VISIBLE);
                                // Recording and streaming together: the break keeps the DND state
                                // and the generic label and icon. Recording without streaming: the
                                // recording-shortcut label, the highlight text colour and the
                                // active background, with alpha left as DND set it.
                                if (mainClass.isRecordingRunning) {
                                    if (mainClass.isRecordStreaming)
                                        break;

                                    holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW));
                                    holder.iconView.setImageResource(R.drawable.ic_new_start_recording);
                                    holder.labelView.setTextColor(Color.parseColor("#FF5E84"));
                                    holder.containerLayout.setBackgroundResource(R.drawable.ic_recording_streaming_active_bg);
                                } else {
                                    // Not recording: the record label and icon with the plain
                                    // look. Streaming dims and locks the tile; otherwise it is
                                    // fully opaque and clickable.
                                    if (mainClass.isRecordStreaming) {
                                        holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORD_SHORTCUT_NEW));
                                        holder.iconView.setImageResource(R.drawable.ic_new_recording);
                                        holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                        holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                        holder.iconView.setAlpha(0.5f);
                                        holder.labelView.setAlpha(0.5f);
                                        holder.containerLayout.setClickable(false);
                                    } else {
                                        holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_RECORD_SHORTCUT_NEW));
                                        holder.iconView.setImageResource(R.drawable.ic_new_recording);
                                        holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                        holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                        holder.iconView.setAlpha(1.0f);
                                        holder.labelView.setAlpha(1.0f);
                                        holder.containerLayout.setClickable(true);
                                    }
                                }
                            } else {

                                holder.labelView.setVisibility(View.GONE);
                                holder.iconView.setVisibility(View.GONE);
                                holder.containerLayout.setVisibility(View.GONE);
                                holder.itemView.setVisibility(View.GONE);
                                holder.rootLayout.setVisibility(View.GONE);
                            }
                            break;

                        case Moderator:
                            // The moderator button state picks the look. ModeratorIs dims and
                            // locks the tile; LeaveModeration shows the active icon, its own text
                            // colour and the active background; BecomeModerator shows the plain
                            // look and stays clickable. Any other state keeps what was bound
                            // before the switch, and visibility is not set in this case.
                            if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.ModeratorIs) {
                                holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                holder.iconView.setImageResource(R.drawable.ic_new_moderator_btn);
                                holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                holder.iconView.setAlpha(0.5f);
                                holder.labelView.setAlpha(0.5f);
                                holder.containerLayout.setClickable(false);
                            } else {
                                if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration) {
                                    holder.labelView.setTextColor(Color.parseColor("#FA6D1E"));
                                    holder.iconView.setImageResource(R.drawable.ic_img_moderator_active);
                                    holder.containerLayout.setBackgroundResource(R.drawable.ic_moderator_active_bg);
                                    holder.iconView.setAlpha(1.0f);
                                    holder.labelView.setAlpha(1.0f);
                                    holder.containerLayout.setClickable(true);
                                } else {
                                    if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                                        holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                        holder.iconView.setImageResource(R.drawable.ic_new_moderator_btn);
                                        holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                        holder.iconView.setAlpha(1.0f);
                                        holder.labelView.setAlpha(1.0f);
                                        holder.containerLayout.setClickable(true);
                                    }
                                }
                            }
                            break;

                        // Always visible. With a "4" second field, a running recording dims and
                        // locks the tile. Otherwise it stays clickable, and streaming shows the
                        // active icon, white text and active background, while no streaming shows
                        // the plain look. Any other status leaves the generic label, icon and
                        // defaults.
                        case STARTSTREAMING:
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.labelView.setVisibility(View.VISIBLE);
                            holder.containerLayout.setVisibility(View.VISIBLE);
                            if (perams[1].equals("4")) {
                                holder.labelView.setVisibility(View.VISIBLE);
                                holder.iconView.setVisibility(View.VISIBLE);
                                holder.containerLayout.setVisibility(View.VISIBLE);
                                if (mainClass.isRecordingRunning) {
                                    // The label and icon are reset only when not streaming. While
                                    // both run, the tile keeps what was bound before and is still
                                    // dimmed and locked.
                                    if (!mainClass.isRecordStreaming) {
                                        holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAMING));
                                        holder.iconView.setImageResource(R.drawable.new_stream_icon);
                                        holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                        holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                    }
                                    holder.iconView.setAlpha(0.5f);
                                    holder.labelView.setAlpha(0.5f);
                                    holder.containerLayout.setClickable(false);
                                } else {
                                    if (mainClass.isRecordStreaming) {
                                        holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAMING));
                                        holder.iconView.setImageResource(R.drawable.new_startstreaming);
                                        holder.labelView.setTextColor(Color.parseColor("#FFFFFF"));
                                        holder.containerLayout.setBackgroundResource(R.drawable.ic_recording_streaming_active_bg);
                                    } else {
                                        holder.labelView.setText(CollabUtility.getResourceString(mainClass.currentContext, R.string.MODULE_NAME_STREAMING));
                                        holder.iconView.setImageResource(R.drawable.new_stream_icon);
                                        holder.containerLayout.setBackgroundResource(R.drawable.feature_item_top_bg);
                                        holder.labelView.setTextColor(Color.parseColor("#C7C7C7"));
                                    }
                                    holder.iconView.setAlpha(1.0f);
                                    holder.labelView.setAlpha(1.0f);
                                    holder.containerLayout.setClickable(true);
                                }
                            }
                            break;
                    }
                }
            }
            // View.setOnClickListener makes a non-clickable view clickable, so the clickability
            // computed above is saved here and restored once the listener is attached.
            final boolean clickable = holder.containerLayout.isClickable();
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time from the captured position, so it
                    // reflects the list contents at that moment.
                    final PojoFeature feature = features.get(position);
                    new StringBuilder().append("ClickListener").append(feature.geteFeature());
                    // Each case rechecks the state it depends on at click time rather than relying
                    // on the look fixed at bind time.
                    switch (feature.geteFeature()) {
                        case WhiteBoard:
                            // Opening happens only when the whiteboard is not already open and DND
                            // does not block it. The whiteboard is shown and the back flag
                            // cleared. The collaborate view then opens with whiteboard coach marks
                            // if B5 is in featureListForTop; otherwise a toast appears.
                            if (!mainClass.wbOpenStatus) {
                                if (!mainClass.blockedForDND()) {
                                    mainClass.showWhiteBoardCommand();
                                    if (mainClass.isBackOn)
                                        mainClass.isBackOn = false;
                                    if (mainClass.featureListForTop.contains(new PojoFeature(EFeature.fromString("B5"))))
                                        mainClass.setCollaborateView(mainClass.currentContext, CoachMarksMgr.ECoachActivity.Whiteboard);
                                    else
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.whiteboard_activity_launched));
                                }
                            } else {
                                // The server app version string is compared as an integer, so "25"
                                // shows the dialog and "24" does nothing. A non-numeric string
                                // makes Integer.parseInt throw NumberFormatException.
                                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24) {
                                    mainClass.showWhiteBoardDialg();
                                }
                            }
                            break;
                        // Opens the chat view unless DND blocks it; nothing else changes.
                        case Chat:
                            if (!mainClass.blockedForDND())
                                mainClass.setChatView(mainClass.currentContext);
                            break;
                        // Nothing happens while the self-clicked flag or media playback is set.
                        // Without write-storage permission the click only requests it, so the user
                        // has to tap again after granting.
                        case ViewGateway:
                            if (!mainClass.tpaSelfCLickedStatus && !mainClass.mediaController.multIsPlaying) {
                                if (ContextCompat.checkSelfPermission(mainClass.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // The checks run in order and the first match wins: display-me
                                    // with stop-write-data, then paused data, then media playback.
                                    // Each of these ends in a toast and nothing else.
                                    if (mainClass.mbDisplayMe && mainClass.isStopWriteData()) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                    } else if (mainClass.DataPause) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                    } else if (mainClass.mediaController.multIsPlaying) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                                    } else {
                                        // This flag is set before the display checks, so it stays
                                        // true even when the last branch only shows a toast.
                                        mainClass.pdfOpenSelectedStatus = true;
                                        // Waiting and displaying: the display is disconnected,
                                        // observers get "PresentStop", a revoked toast shows and
                                        // the main view opens. Neither flag set: the main view
                                        // opens directly. Exactly one flag set: only the
                                        // stop-display toast appears.
                                        if (mainClass.chkDisplayWaitingStatus && mainClass.mbDisplayMe) {
                                            mainClass.disconnectDisplayME();
                                            mainClass.notifyObserver("PresentStop");
                                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.PresentRequestrevoked));
                                            mainClass.setViewMainActivity(mainClass.currentContext);
                                        } else if (!mainClass.chkDisplayWaitingStatus && !mainClass.mbDisplayMe) {
                                            mainClass.setViewMainActivity(mainClass.currentContext);
                                        }else {
                                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                        }
                                    }
                                } else {
                                    // The permission request is made against the activity held in
                                    // chkcurrentActivity, not against currentContext.
                                    PermissionsUtil.requestReadWritePermission(mainClass.chkcurrentActivity);
                                }
                            }
                            break;
                        // Under DND nothing happens. Otherwise the back flag is cleared, and
                        // message 15 with "COLLBSTRT" is sent before the collaborate view opens
                        // with collaborate coach marks.
                        case Collaboration:
                            if (!mainClass.blockedForDND()) {
                                if (mainClass.isBackOn)
                                    mainClass.isBackOn = false;
                                mainClass.sendMessage(15, "COLLBSTRT");
                                mainClass.setCollaborateView(mainClass.currentContext, CoachMarksMgr.ECoachActivity.Collaborate);
                            }
                            break;
                        case Participant:
                            if (!mainClass.blockedForDND()) {
                                if (mainClass.isBackOn)
                                    mainClass.isBackOn = false;
                                // The participant view opens only when getHdmiToVMDStatus returns
                                // 0. For any other value, the click only clears the back flag.
                                if (mainClass.lc.getHdmiToVMDStatus() == 0)
                                    mainClass.setParticipantFragmentView(mainClass.currentContext);
                            }
                            break;
                        case STARTSTREAMING:
                            if (!mainClass.blockedForDND()) {
                                // Toggle streaming: 30 starts it, 31 stops it
                                int streamingMessage;
                                // The flag is flipped before the message is sent, so consecutive
                                // taps alternate. The first tap changes false to true, the second
                                // changes true back to false.
                                if (!mainClass.startStreaming) {
                                    mainClass.startStreaming = true;
                                    streamingMessage = 30;
                                } else {
                                    mainClass.startStreaming = false;
                                    streamingMessage = 31;
                                }
                                mainClass.sendMessage(streamingMessage);
                                // Observers are notified with an empty string after every toggle,
                                // whichever message was sent.
                                mainClass.notifyObserver("");
                            }
                            break;
                        case Record:
                            if (!mainClass.blockedForDND()) {
                                // Traced: when idle (neither recording nor streaming), 18 and then
                                // 23 are sent and the recording view opens. While recording
                                // without streaming, only 23 is sent and the view opens. While
                                // streaming, only the observer notification below happens.
                                if (!mainClass.isRecordingRunning && !mainClass.isRecordStreaming)
                                    mainClass.sendMessage(18);

                                if (!mainClass.isRecordStreaming) {
                                    mainClass.sendMessage(23);
                                    if (mainClass.isBackOn)
                                        mainClass.isBackOn = false;
                                    mainClass.setRecordingView(mainClass.currentContext);
                                }
                                mainClass.notifyObserver("");
                            }
                            break;

                        case ViewGatewayNew:
                            if (!mainClass.tpaSelfCLickedStatus && !mainClass.mediaController.multIsPlaying) {
                                if (ContextCompat.checkSelfPermission(mainClass.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    if (mainClass.mbDisplayMe && mainClass.isStopWriteData()) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                    } else if (mainClass.DataPause) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                    } else if (mainClass.mediaController.multIsPlaying) {
                                        CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
                                    } else {
                                        mainClass.pdfOpenSelectedStatus = true;
                                        if (mainClass.chkDisplayWaitingStatus && mainClass.mbDisplayMe) {
                                            mainClass.disconnectDisplayME();
                                            mainClass.notifyObserver("PresentStop");
                                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.PresentRequestrevoked));
                                            mainClass.setViewMainActivity(mainClass.currentContext);
                                        } else if (!mainClass.chkDisplayWaitingStatus && !mainClass.mbDisplayMe) {
                                            mainClass.setViewMainActivity(mainClass.currentContext);
                                        } else {
                                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
                                        }
                                    }

                                } else {
                                    PermissionsUtil.requestReadWritePermission(mainClass.chkcurrentActivity);
                                }
                            }
                            break;
                        case Moderator:
                            // This string is passed to observers in both ModeratorIs branches
                            // below.
                            String moderatesText="GETMODERATORTEXT";
                            // A server app version above 20 uses the flow with a password field or
                            // a confirmation dialog. Version 20 or below updates presence
                            // directly, and only when p3FinalStatus is "3".
                            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                                if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                                    // A started exam blocks becoming moderator. The return leaves
                                    // onClick, which here has the same effect as break because
                                    // nothing follows the switch.
                                    if (mainClass.eeExam_EVENT_status.equals(MainClass.EExam_EVENT.ExamStarted))
                                        return;
                                    // With the moderator button available, a password field is
                                    // shown; otherwise presence is updated straight away.
                                    if (mainClass.isModeratorButtonAvailable) {
                                        mainClass.showModeratorPassField(mainClass.currentContext);
                                    } else {
                                        // This branch is entered only with BecomeModerator, so
                                        // only the BecomeModerator case runs here, calling
                                        // updateXMPPTypePresence(4).
                                        switch (mainClass.moderatorInfo.getModeratorButton()) {
                                            case BecomeModerator:
                                                mainClass.updateXMPPTypePresence(4);
                                                break;
                                            case LeaveModeration:
                                                mainClass.openDialogForCommonFunction(CollabUtility.getResourceString(mainClass.currentContext, R.string.stop_being_moderator), "LEAVE_MODERATOR");
                                                break;
                                            case ModeratorIs:
                                                mainClass.notifyObserver(moderatesText);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (mainClass.p3FinalStatus.equals("3")) {
                                    // In this flow, leaving moderation asks for confirmation
                                    // through the common dialog tagged "LEAVE_MODERATOR" instead
                                    // of updating presence directly; other button states do
                                    // nothing.
                                    switch (mainClass.moderatorInfo.getModeratorButton()) {
                                        case LeaveModeration:
                                            mainClass.openDialogForCommonFunction(CollabUtility.getResourceString(mainClass.currentContext, R.string.stop_being_moderator), "LEAVE_MODERATOR");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }else {
                                // Older-server flow: BecomeModerator sends presence 4,
                                // LeaveModeration sends 9 at once with no confirmation, and
                                // ModeratorIs notifies observers with moderatesText.
                                if (mainClass.p3FinalStatus.equals("3")) {
                                    switch (mainClass.moderatorInfo.getModeratorButton()) {
                                        case BecomeModerator:
                                            mainClass.updateXMPPTypePresence(4);
                                            break;
                                        case LeaveModeration:
                                            mainClass.updateXMPPTypePresence(9);
                                            // After leaving, DND is turned off only when it is
                                            // enabled and isDNDModerator reports true.
                                            if (mainClass.isDNDEnabled && mainClass.isDNDModerator())
                                                mainClass.disableDND();
                                            break;
                                        case ModeratorIs:
                                            mainClass.notifyObserver(moderatesText);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                }
            });
            // Restores the bind-time clickability, so a dimmed, locked tile stays non-clickable
            // even though a listener is attached.
            holder.containerLayout.setClickable(clickable);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with attachToRoot false because the RecyclerView adds the item view
        // itself. The parent is still passed so that the layout params from the item layout are
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_grid_item_fragment_top, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the four views of one tile, so binding works only through these fields and does no
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView labelView;
        LinearLayout containerLayout;
        private ItemClickListener clickListener;
        RelativeLayout rootLayout;

        ViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.btnFeature);
            labelView = (TextView) view.findViewById(R.id.textView6);
            containerLayout = (LinearLayout) view.findViewById(R.id.rlayout);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootTopFeature);
            // Each of the four views is tagged with the item's root view, so code holding any one
            // of them can get back to the whole tile.
            iconView.setTag(view);
            labelView.setTag(view);
            containerLayout.setTag(view);
            rootLayout.setTag(view);
            view.setHorizontalScrollBarEnabled(false);
        }

    }

}
