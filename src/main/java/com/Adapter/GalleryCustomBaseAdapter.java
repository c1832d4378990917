package com.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Thumbnail strip of the full-screen picture view: one square thumbnail for each file of the
 * list it is given. Also decodes a picture scaled down for a wanted size.
 */
public class GalleryCustomBaseAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MediaDocumentInformation> mediaList;

	public GalleryCustomBaseAdapter(Context context, ArrayList<MediaDocumentInformation> mediaList) {
		this.context = context;
		this.mediaList = mediaList;
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = Math.round(80 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Glide.with(context).load(mediaList.get(position).getDocPath()).into(imageView);
		return imageView;
	}

	/**
	 * Decodes the picture at path, read at the largest power-of-two reduction that still leaves it
	 * at least reqWidth x reqHeight. For example a 4000x3000 picture asked for at 500x500 is read at
	 * a quarter, 1000x750. Returns null when the file can't be decoded.
	 */
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
