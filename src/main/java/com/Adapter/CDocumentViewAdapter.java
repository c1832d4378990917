/*
 * Lists the files in the shared MainClass object's listOfAllFiles, one row per file with a type
 * icon, name and last-modified date. Each row also shows either a share icon or a selection
 * checkbox, depending on chkBoxStatusForFtp. The file extension chooses both the icon and, on tap,
 * which viewer intent is started through a FileProvider content URI. Checkbox taps flip the
 * selection flag on the list item, recount all selected items and notify observers, so sharing is
 * enabled only for exactly one selection. Rows whose extension is in none of the supported sets
 * are hidden.
 */
package com.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.CGetAllTypesFile;
import com.CalraDor.collab8.FileLoader;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Date;

public class CDocumentViewAdapter extends BaseAdapter {

	Context context;
	MainClass mainObj;
	public FileLoader fileLoader;

	public CDocumentViewAdapter(Context c) {
		mainObj = MainClass.getMainObj();
		// The constructor argument is not kept. Context is the current activity taken from the
		// shared object, and it is used for inflating, intents and toasts.
		context = (Activity) mainObj.currentContext;
		// Called once per adapter, before any row is bound.
		mainObj.setFileLoader();
	}

	

	private Uri fetchURIFromProvider(String strFilePath) {
		File cacheDir = new File(strFilePath);
		// The authority must match the provider declared for this package.
		// FileProvider.getUriForFile throws IllegalArgumentException when the path lies outside
		// the provider's configured roots.
		String strAuth = context.getPackageName() + ".provider";
		Uri fileuri = FileProvider.getUriForFile(context, strAuth, cacheDir);
		return fileuri;
	}

	/**
	 * Extracts a lowercase extension from a path or URL: any query after ? is dropped, the text
	 * after the last dot is kept, and that text is cut at the first % or /. For
	 * "docs/Report.PDF?v=2" the query goes, "PDF" remains and "pdf" is returned. With no dot at
	 * all the result is null.
	 */
	private String fileExt(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf(".") == -1) {
			return null;
		} else {
			String ext = url.substring(url.lastIndexOf(".") + 1);
			if (ext.indexOf("%") > -1) {
				ext = ext.substring(0, ext.indexOf("%"));
			}
			if (ext.indexOf("/") > -1) {
				ext = ext.substring(0, ext.indexOf("/"));
			}
			return ext.toLowerCase();
		}
	}

	
		
	/**
	 * Builds the abbreviated month name followed directly by the two-digit day, then a comma, a
	 * space and the four-digit year.
	 */
	private String getDateFormat(Date date) {
		String dayFormat = (String) DateFormat.format("EEEE", date);
		String dateFormat = (String) DateFormat.format("dd", date);
		String monthFormat = (String) DateFormat.format("MMM", date);
		String monthNumberFormat = (String) DateFormat.format("MM", date);
		String yearFormat = (String) DateFormat.format("yyyy", date);
		return monthFormat + "" + dateFormat + "" + ", "
				+ yearFormat;

	}
	
	@Override
	public int getCount() {
		return mainObj.listOfAllFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mainObj.listOfAllFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.tabdocumentlist, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.fileNameView = (TextView) convertView
					.findViewById(R.id.fileName);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.filedate);

			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.rowHolder = (RelativeLayout) convertView
					.findViewById(R.id.rlRowHolder);
			viewHolder.selectorView = (RelativeLayout) convertView
					.findViewById(R.id.roomRowSelector);
			viewHolder.shareView = (ImageView) convertView
					.findViewById(R.id.imageview_file_share);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cloud_checkFile);
			
		} else  {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// Tags carry the row position, so the click handlers below read the row shown now rather
		// than the one the view was first built for.
		viewHolder.iconView.setTag(position);
		viewHolder.checkBox.setTag(position);
		viewHolder.selectorView.setTag(position);
		viewHolder.shareView.setTag(position);
		CGetAllTypesFile pojoObj = null;
		try {
			pojoObj = mainObj.listOfAllFiles.get(position);
			// The checkbox id is reused as the row index that the click handler reads back.
			viewHolder.checkBox.setId(position);
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					CheckBox ck = (CheckBox) view;
					int id = ck.getId();
					// The model flag, not the checkbox's own toggled state, decides the new value,
					// and the checkbox is then forced to match it.
					if (mainObj.listOfAllFiles.get(id).selection) {
						ck.setChecked(false);
						mainObj.listOfAllFiles.get(id).selection = false;
					}else{
						ck.setChecked(true);
						mainObj.listOfAllFiles.get(id).selection = true;
					}
					// Counts selections over the whole list on each tap: zero sends
					// SHAREBUTTONNUTRUL, more than one sends SHAREBUTTONDISABLE, and exactly one
					// sends SHAREBUTTONENABLE.
					int chkCount=0;
					for (int i = 0; i < mainObj.listOfAllFiles.size(); i++) {
						if (mainObj.listOfAllFiles.get(i).selection) {
							chkCount++;
						}
					}
					if (chkCount == 0) {
						mainObj.notifyObserver("SHAREBUTTONNUTRUL");
					}else if (chkCount > 1) {
						mainObj.notifyObserver("SHAREBUTTONDISABLE");
					}else{
						mainObj.notifyObserver("SHAREBUTTONENABLE");
					}
					
					mainObj.setUIChanged(true);
				}
			});
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In selection mode the share icon is made INVISIBLE, so it keeps its space in the layout.
		// Outside that mode the checkbox is GONE and takes no space.
		if (mainObj.chkBoxStatusForFtp) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.shareView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.shareView.setVisibility(View.VISIBLE);
		}
		viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int tag = (int) view.getTag();
				String filePath = mainObj.listOfAllFiles.get(tag).getFilePath();
				// The viewer is chosen by the lowercase extension of the file name, while the URI
				// is built from the stored path.
				String fileType = CollabUtility.getFileExt(mainObj.listOfAllFiles.get(tag).getFileName()).toLowerCase();
				
				// Images, videos and PDFs use a fixed MIME type. Other files fall back to
				// CollabUtility.getMimeType on the path.
				if (CollabUtility.supportedImageFileTypes.contains(fileType)) {
					
					Uri uri_image = fetchURIFromProvider(filePath);
					Intent viewImage = new Intent(Intent.ACTION_VIEW);
					viewImage.setDataAndType(uri_image, "image/*");
					// NEW_TASK lets the activity start from this context, and the read grant lets
					// the receiving app open the content URI.
					viewImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					viewImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						CDocumentViewAdapter.this.context.startActivity(viewImage);
					} catch (Exception e) {
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(CDocumentViewAdapter.this.context,CollabUtility.getStringResource(CDocumentViewAdapter.this.context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
					}
					
					
				}else if(CollabUtility.supportedVideoFileTypes.contains(fileType)){
					
					Uri uri_video= fetchURIFromProvider(filePath);
					Intent videoIntent= new Intent(Intent.ACTION_VIEW);
					videoIntent.setDataAndType(uri_video, "video/*");
					videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					try {
						CDocumentViewAdapter.this.context.startActivity(videoIntent);
					} catch (Exception e) {
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(CDocumentViewAdapter.this.context,CollabUtility.getStringResource(CDocumentViewAdapter.this.context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
					}
					
				}else if(CollabUtility.supportedPdfFile.contains(fileType)){
					
					Uri uri_pdf= fetchURIFromProvider(filePath);
					Intent pdfIntent= new Intent(Intent.ACTION_VIEW);
					
					pdfIntent.setDataAndType(uri_pdf, "application/pdf");
					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						CDocumentViewAdapter.this.context.startActivity(pdfIntent);
					} catch (Exception e) {
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(CDocumentViewAdapter.this.context,CollabUtility.getStringResource(CDocumentViewAdapter.this.context.getResources(),R.string.CGETALLFILESACTIVITY_FILE_NOT_SUPPORTED));
					}
					
				}else{
					Intent intentDoc = new Intent(Intent.ACTION_VIEW);
					final String mimetype = CollabUtility.getMimeType(filePath);
					intentDoc.setDataAndType(fetchURIFromProvider(filePath), mimetype);
					intentDoc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentDoc.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						CDocumentViewAdapter.this.context.startActivity(intentDoc);
					} catch (ActivityNotFoundException e) {
						MainClass.showToastDialog(CDocumentViewAdapter.this.mainObj.currentContext, "No handler for this type of file.");
					}
				
				}
			}
		});
		
		viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				int position = (int) view.getTag();
				String filePath = mainObj.listOfAllFiles.get(position).getFilePath();
				// Shares the single file whose row icon was tapped, regardless of any checkbox
				// selection.
				MainClass.shareAllFiles(context,filePath);
			}
		});
		
		// The icon, name and date are bound only when the list lookup above succeeded.
		if (pojoObj != null) {
			final String fileExt = CollabUtility.getFileExt(mainObj.listOfAllFiles.get(position).getFileName());
			
		
			// The checked state is restored from the model because a recycled checkbox still shows
			// the state of the row it last displayed.
			viewHolder.checkBox.setChecked(mainObj.listOfAllFiles.get(position).selection);
			
			
			String fileType = fileExt.toLowerCase();
			
			if (CollabUtility.supportedImageFileTypes.contains(fileType)) {
				viewHolder.rowHolder.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.fileimage);
				viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				viewHolder.fileNameView.setText(""+ mainObj.listOfAllFiles.get(position).getFileName());
				File fileReader = new File(mainObj.listOfAllFiles.get(position).getFilePath());
				// File.lastModified returns 0 when the file does not exist, so such a file shows
				// the epoch date.
				final Date date = new Date(fileReader.lastModified());
				viewHolder.dateView.setText(""+getDateFormat(date));
				
			}else if(CollabUtility.supportedVideoFileTypes.contains(fileType)){
				viewHolder.rowHolder.setVisibility(View.VISIBLE);
				// On this branch a failure is printed and the row is left partly bound.
				try {
					viewHolder.iconView.setImageResource(R.drawable.filemedia);
					viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					viewHolder.fileNameView.setText(""+ mainObj.listOfAllFiles.get(position).getFileName());
					File fileReader = new File(
							mainObj.listOfAllFiles.get(position).getFilePath());
					final Date date = new Date(fileReader.lastModified());
					viewHolder.dateView.setText(""+getDateFormat(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(CollabUtility.supportedPdfFile.contains(fileType)){
				
				viewHolder.rowHolder.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.pdf_doc_icon);
				viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.fileNameView.setText(""+ mainObj.listOfAllFiles.get(position).getFileName());
				File fileReader = new File(
						mainObj.listOfAllFiles.get(position).getFilePath());
				final Date date = new Date(fileReader.lastModified());
				viewHolder.dateView.setText(""+getDateFormat(date));
				
			}else if(CollabUtility.supportedDocsFileTypes.contains(fileType)){
				viewHolder.rowHolder.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.filedocx);
				viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.fileNameView.setText(""+ mainObj.listOfAllFiles.get(position).getFileName());
				File fileReader = new File(mainObj.listOfAllFiles.get(position).getFilePath());
				final Date date = new Date(fileReader.lastModified());
				viewHolder.dateView.setText(""+getDateFormat(date));
				
			
			}else if(CollabUtility.supportedPPTFileTypes.contains(fileType)){
				viewHolder.rowHolder.setVisibility(View.VISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.fileppt);
				viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.fileNameView.setText(""+ mainObj.listOfAllFiles.get(position).getFileName());
				File fileReader = new File(mainObj.listOfAllFiles.get(position).getFilePath());
				final Date date = new Date(fileReader.lastModified());
				viewHolder.dateView.setText(""+getDateFormat(date));
				
			}else{
				// Files with an unsupported extension still count as rows, but their row content
				// is hidden.
				viewHolder.rowHolder.setVisibility(View.GONE);
				
			}
				
			convertView.setTag(viewHolder);
		}
		return convertView;
	}
	


	/**
	 * Holds the row's child views, so getView avoids repeated findViewById calls on recycled rows.
	 */
	public class ViewHolder {
		TextView fileNameView;
		TextView dateView;
		ImageView iconView;
		ImageView shareView;
		RelativeLayout rowHolder;
		RelativeLayout selectorView;
		CheckBox checkBox;
	}
	
}
