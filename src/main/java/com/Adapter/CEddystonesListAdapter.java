/*
 * Shows discovered Eddystone beacons as rows, each with its URL and a connect button, using the
 * adapter's own list that replaceWith swaps out. Pressing connect stores the beacon's address
 * without its scheme in the shared MainClass object's bleSelectedIP. It then calls the listener
 * passed to setBleConnectListener, which must be set before any press.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.Welnonex.collaboration.CLoginFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.estimote.sdk.eddystone.Eddystone;

import java.util.ArrayList;
import java.util.Collection;

public class CEddystonesListAdapter extends BaseAdapter {
	private ArrayList<Eddystone> eddystones;
	MainClass mainObj;
	CLoginFragment.BleConnectListener listener;
	private LayoutInflater inflater;

	public CEddystonesListAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
		eddystones = new ArrayList<Eddystone>();
		mainObj= MainClass.getMainObj();
	}

	@Override
	public int getCount() {
		return eddystones.size();
	}

	@Override
	public Eddystone getItem(int position) {
		return eddystones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View view = inflateIfRequired(convertView, position, parent);
		bind(getItem(position), view, position);
		return view;
	}

	public void replaceWith(Collection<Eddystone> eddystones) {
		this.eddystones.clear();
		// The adapter keeps its own list, so later changes to the caller's collection do not reach
		// the rows until the next replaceWith.
		this.eddystones.addAll(eddystones);
		notifyDataSetChanged();
	}

	private View inflateIfRequired(View view, int position, ViewGroup parent) {
		if (view == null) {
			// The ViewHolder is created once per inflated view and stored as its tag, which bind
			// reads back.
			view = inflater.inflate(R.layout.eddystone_item_list, null);
			ViewHolder viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}

		return view;
	}

	private void bind(Eddystone eddystone, View view, final int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		String url = eddystone.url;
		if (url != null) {
			String[] urlSplit = url.split("http://");
			viewHolder.urlText.setText(urlSplit.length > 1 ? urlSplit[1] : url.replaceFirst("^https?://", ""));
			
			viewHolder.connectButton.setTag(position);
			viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					int pos = (Integer) clickedView.getTag();
					String bleUrl= eddystones.get(pos).url;
					String[] bleUrlSplited = bleUrl.split("http://");
					mainObj.bleSelectedIP= bleUrlSplited.length > 1 ? bleUrlSplited[1] : bleUrl.replaceFirst("^https?://", "");
					listener.onBleSelected();
				}
			});
		} else {
			viewHolder.urlText.setText("");
			// Clearing the listener keeps a recycled row from connecting to the beacon it showed
			// before.
			viewHolder.connectButton.setOnClickListener(null);
		}
	}

	static class ViewHolder {
		final TextView urlText;
		final Button connectButton;

		ViewHolder(View view) {
			this.urlText = (TextView) view.findViewById(R.id.txtEddyUrl);
			this.connectButton = (Button) view.findViewById(R.id.btnEddyConnect);
		}
	}

	public void setBleConnectListener(CLoginFragment.BleConnectListener listener) {
		this.listener = listener;
	}
}
