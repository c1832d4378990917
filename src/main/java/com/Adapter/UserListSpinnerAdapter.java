/*
 * Feeds a list widget with user names: getCount and getItem read the caller's list directly, and
 * getView writes each name into a recycled one-line row.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The chat's list of people to write to, one name a row. It keeps the caller's list, which
 * clearList() empties and addItem() fills.
 */
public class UserListSpinnerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's own list, not a copy, so clearList and addItem change the caller's list
	 * too.
	 */
	private ArrayList<String> userList;

	public UserListSpinnerAdapter(Context context, ArrayList<String> userList) {
		this.context = context;
		this.userList = userList;
	}

	public void clearList() {
		userList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends after the names already there without removing duplicates, so calling it twice
	 * without clearList shows each name twice.
	 */
	public void addItem(ArrayList<String> users) {
		userList.addAll(users);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This layout's root view is itself a TextView, which is why the cast below needs no
			// findViewById.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(userList.get(position));
		return convertView;
	}
}
