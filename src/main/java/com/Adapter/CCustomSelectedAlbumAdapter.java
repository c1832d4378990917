package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.bumptech.glide.Glide;

import org.apache.commons.io.FilenameUtils;

/**
 * Grid of the album's pictures, mainClass.mediaImageListForGridView. A tile's box shows and
 * toggles whether the picture is in mainClass.mediaImageListForSelection (the list that select
 * all and deselect all fill and clear); entries of "Videos_Record" have no box, as select all
 * skips them. Tapping a picture opens it full screen.
 */
public class CCustomSelectedAlbumAdapter extends BaseAdapter {
	private Context context;
	MainClass mainClass;

	public CCustomSelectedAlbumAdapter(Context context) {
		this.context = context;
		mainClass = MainClass.getMainObj();
	}

	@Override
	public int getCount() {
		return mainClass.mediaImageListForGridView.size();
	}

	@Override
	public Object getItem(int position) {
		return mainClass.mediaImageListForGridView.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ccustom_selected_album_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.albumItemImage);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.albumItemCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MediaImageInformation mediaImageInformation = mainClass.mediaImageListForGridView.get(position);
		Glide.with(context).load(mediaImageInformation.getImagePath()).into(holder.image);

		if ("Videos_Record".equals(mediaImageInformation.getFolderName())) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(mainClass.mediaImageListForSelection.contains(mediaImageInformation));
		}
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainClass.mediaImageListForSelection.contains(mediaImageInformation)) {
					mainClass.mediaImageListForSelection.remove(mediaImageInformation);
				} else {
					mainClass.mediaImageListForSelection.add(mediaImageInformation);
				}
				mainClass.setUIChanged(true);
			}
		});

		// The full-screen view shows mediaImageTempListGridView at selectedImagePosition, so the
		// list is rebuilt to hold just this picture, at 0.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imagePath = mediaImageInformation.getImagePath();
				mainClass.mediaImageTempListGridView.clear();
				mainClass.mediaImageTempListGridView.add(new MediaImageInformation(FilenameUtils.removeExtension(imagePath), imagePath));
				mainClass.defaultParentWidth = parent.getMeasuredWidth();
				mainClass.defaultParentHeight = parent.getMeasuredHeight();
				mainClass.selectedImagePosition = 0;
				mainClass.setGalleryImageControlView(mainClass.currentContext);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}
}
