/*
 * Loads and saves bitmaps as files under a base directory, with an in-memory cache in front.
 * loadImage tags the target ImageView with the key and hands the request to a thread pool. The
 * worker tries the cache, then the file, and posts the bitmap to the view through a handler.
 * Requests sharing a key run one at a time, using a shared set as the monitor.
 */
package com.CalraDor.collab8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageStorage {
	
	private static boolean DEBUG = false;
	private static final String TAG = "Image Storage";

	/**
	 * Handler() binds to the looper of the thread that constructs ImageStorage, so view updates
	 * are posted to that thread.
	 */
	private Handler mHandler = new Handler();
	
	public static final int DEFAULT_CACHE_SIZE = 64;
	
	private String mBaseDir;
	private ExecutorService mExecutor = Executors.newCachedThreadPool();
	private BasicBitmapCache mCache;
	/**
	 * Keys being loaded right now; also the monitor that waiting workers block on.
	 */
	private Set<LoadRequest> mActiveRequests = new HashSet<LoadRequest>();
	
	public static class LoadRequest {
		
		private String mKey;
		private ImageView mImageView;
		
		public LoadRequest(String key, ImageView imageView) {
			Objects.requireNonNull(key,"key must not be null");
			mKey = key;
			mImageView = imageView;
		}
		
		public ImageView getImageView() {
			return mImageView;
		}
		
		public String getKey() {
			return mKey;
		}
		
		/**
		 * Equality and hash use only the key, so requests for the same key with different views
		 * count as one active request.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof LoadRequest) {
				return mKey.equals(((LoadRequest) obj).getKey());
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return mKey.hashCode();
		}
	} 
	
	public ImageStorage(String baseDir) {
		mBaseDir = baseDir;
		mCache = new BasicBitmapCache(DEFAULT_CACHE_SIZE);
	}
	
	
	
	/**
	 * The key is claimed before loading and released in finally with notifyAll, so a failed load
	 * still wakes requests waiting on that key.
	 */
	private Callable<LoadRequest> newRequestCall(final LoadRequest request) {
		
		return new Callable<LoadRequest>() {
			
			@Override
			public LoadRequest call() {
				synchronized(mActiveRequests) {
					// wait until no other request for the same key is running
					while(mActiveRequests.contains(request)) {
						try {
							mActiveRequests.wait();
						} catch(InterruptedException ex) {
						}
					}
					mActiveRequests.add(request);
				}
				try {
					String key = request.getKey();
					Bitmap bitmap = mCache.loadData(key);
					
					if(bitmap == null) {
						if(DEBUG)
							Log.d(TAG, "cache missing " + request.getKey());
						bitmap = loadData(key);
						
						if(null != bitmap){
							if(DEBUG)
								Log.d(TAG, "found in persistent: " + request.getKey());
							 mCache.storeData(key, bitmap);
						}
						
					}
					
					// A missing or recycled bitmap, or no target view, ends the request here; the
					// finally block still releases the key.
					if(bitmap == null || bitmap.isRecycled() || request.getImageView() == null) {
						return request;
					}
					
					ImageView imageView = request.getImageView();
						synchronized (imageView) {
							// Tags are compared by reference, so the view must still hold the same
							// String that loadImage set; a view retagged for another key is left
							// alone.
							if(imageView.getTag() == request.getKey()) {
								final Bitmap loaded = bitmap;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Checked again on the handler thread, since the view may
										// be retagged or the bitmap recycled between posting and
										// running.
										if(imageView.getTag() == request.getKey() && !loaded.isRecycled()) {
											imageView.setAnimation(null);
											imageView.setImageBitmap(loaded);
										}
										
									}
								});
							}
					}
				} catch(Throwable th) {
					if(DEBUG)
						Log.d(TAG, "error handling request " + request.getKey(), th);
				} finally {
					synchronized(mActiveRequests) {
						mActiveRequests.remove(request);
						mActiveRequests.notifyAll();
					}
					if(DEBUG)
						Log.d(TAG, "finished request for: " + request.getKey());
				}
				return request;
			}
		
		};
	}
	
	/**
	 * A path whose canonical form differs from its absolute form, such as a symbolic link, is
	 * skipped. Each entry that fails to delete and is a directory is emptied recursively, which
	 * also deletes it.
	 */
	private void removeDir(File file) throws IOException {
		File parent = file.getCanonicalFile();
		if(!parent.equals(file.getAbsoluteFile())) return;
		
		File[] list = parent.listFiles();
		if(list != null)
			for(int i =0; i < list.length; i++) {
				if(!list[i].delete() && list[i].isDirectory()) removeDir(list[i]);
			}
		file.delete();
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Fits the width to 480 and keeps the aspect ratio: 960x640 gives factor 0.5 and 480x320,
		// while 240x160 is enlarged to 480x320.
		float scalew = 480.0F / (float) w;
		float scaleh = scalew;
		Matrix matrix = new Matrix();
		matrix.postScale(scalew, scaleh);
		return Bitmap.createScaledBitmap(bitmap, (int) (w * scalew),(int) (h * scaleh), true);
	}
	
	public void clear() {
		try { 
			removeDir(new File(mBaseDir));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns -1 when the file is absent, 0 when deletion fails and 1 when it is removed.
	 */
	public int deleteFile(String filename) {
		if(!exists(filename)) {
			return -1;
		}
		File file = new File(new File(mBaseDir), filename);
		if(!file.delete()) {
			return 0;
		}
		return 1;
	}
	
	public boolean exists(String filename) {
		File file = new File(new File(mBaseDir), filename);
		return file.exists();
	}
	
	public Bitmap loadData(String filename) {
		if(!exists(filename)) {
			return null;
		}
		File file = new File(new File(mBaseDir), filename);
		FileInputStream fInStream = null;
		try {
			
			fInStream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fInStream);
			
			// An undecodable file raises an unchecked exception, which the IOException handler
			// below does not catch.
			if(null == bitmap) {
				throw new RuntimeException("data from db can't be decoded to bitmap");
			}
			
			return bitmap;
		} catch (IOException ex) {
			if(DEBUG)
				Log.e(TAG, ex.getLocalizedMessage(), ex);
		} finally {
			if (fInStream != null) {
				try {
					fInStream.close();
				} catch(IOException ex) { }
			}
		}
		return null;
	}
	
	/**
	 * Always returns null, and the bitmap reaches the request's view later. The tag is set before
	 * submitting so the worker's check sees it.
	 */
	public Bitmap loadImage(LoadRequest request) {
		
		if(request == null || request.getKey() == null) {
			return null;
		}
		
		ImageView imageView = request.getImageView();
		
		if(imageView != null) {
			synchronized(imageView) {
				imageView.setTag(request.getKey());
			}
		}
		
		mExecutor.submit(newRequestCall(request));
		
		return null;
	}
	
	public void storeData(String filename, Bitmap bitmap) {
		if(bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Files are written 480 pixels wide, so loadData later returns the scaled image.
		bitmap = scaleBitmap(bitmap);
		OutputStream outStream = null;
		try {
			File file = new File(new File(mBaseDir), filename);
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			outStream = new FileOutputStream(file);
			if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
				throw new RuntimeException("failed to compress bitmap");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			if(DEBUG)
				Log.e(TAG, ex.getLocalizedMessage(), ex);
		} finally {
			if(outStream != null) {
				try {
					outStream.close();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
