/*
 * Static helpers shared across the app: string and file-name checks, file and asset copying, MIME
 * and extension lookup, screen size, network and wifi status, size formatting, random values, and
 * Google account and preference access. Network probes and host lookups run as AsyncTasks on one
 * lazily built shared thread pool, and they report to listeners once the task completes. Several
 * helpers read or write state held by MainClass's singleton (current context, mouse controller,
 * feature list, network flag) or by LoginConnection, so that singleton must exist before they are
 * called. NFC login values and the last resolved address are kept in static fields.
 */
package com.CalraDor.collab8.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.Welnonex.collaboration.BroadcastListeners.MyNotification;
import com.Welnonex.collaboration.Collab8Application;
import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.garmedor.mouse.socket.client.MouseController;
import com.javainterfaceClasses.IConvertDNSServerToIP;
import com.javainterfaceClasses.IInternetAvailibilityListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CollabUtility {

    private final static String Tag = "CollabUtility";

    /**
     * Opaque key strings under which saveGoogleUserNamePrefs, clearsGoogleDrivePrefs and
     * getGooglePrefs store the account name and token, inside the preferences file named by
     * GOOGLE_PREFS.
     */
    public static final String PREFS_GOOGLE_LOGIN_USERNAME_KEY = "DEQCVIJHaSZTNjd6PPcOTMcDtS+FWNowKLieAMLy96A=\n";

    public static final String PREFS_GOOGLE_LOGIN_AUTHTOKEN = "8n1NuEI9kyEIl8qifyyQps9DX8sSMDbe4uTBFN22STQ=\n";

    public static final String GOOGLE_PREFS = "uLl0ELGTdqd7X1+YhTMEbA==";

    /**
     * Value that getGooglePrefs returns when a key is absent, so callers test for this string
     * rather than for null.
     */
    public static final String NULL_FIELD = "NULL_VALUE";

    // Last resolved address of getIPAddressFromDNS
    private static InetAddress address;

    // This field is used to verify app supports various API's via server version, if server version is not greater than this the server does not support some API's.
    public static int FeatureAvailablityVersion_Projection = 18;
    public static int FeatureAvailablityVersion_Collaboration = 13;

    //online/google
    public static enum Google_Connect_Task {
        NOTASK, INIT, GETACCOUNT, AUTHENTICATION_FAILED, FETCHOAUTH, OAUTHAVAILABLE, CONNECTIONINPROGRESS, CONNECTIONSUCCESS, LISTINGFILE, LISTINGSUCCESS
    }

    //online/google
    public static enum Google_Auth_Task {
        NOTASK, GETLIST, UPLOADFILE
    }


    //default mimetype of folder is "application/vnd.google-apps.folder" in following case it will be SUPPORTED_MIME_TYPE.folder

    public static enum SUPPORTED_MIME_TYPE {

        /**
         * Constant names are file extensions and text is the MIME type. v3gp starts with a letter
         * because a Java identifier cannot begin with a digit.
         */
        png("image/png"),
        jpeg("image/jpeg"),
        jpg("image/jpg"),
        pdf("application/pdf"),
        folder("application/vnd.google-apps.folder"),
        mpeg4("video/mpeg4"),
        mp4("video/mp4"),
        v3gp("video/3gp"),
        avi("video/avi"),
        wmv("video/x-ms-wmv"),
        mpeg("video/mpeg");

        public final String text;

        private SUPPORTED_MIME_TYPE(final String text) {
            this.text = text;
        }

        /**
         * Linear scan with an exact, case-sensitive match on the MIME text, so "image/png" gives
         * png while "IMAGE/PNG" or an unknown type gives null.
         */
        public static SUPPORTED_MIME_TYPE fromString(String text) {
            for (SUPPORTED_MIME_TYPE b : SUPPORTED_MIME_TYPE.values()) {
                if (b.text.equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Same scan as fromString, but it answers with a boolean, so callers need no null check.
         */
        public static boolean isStringExists(String text) {
            for (SUPPORTED_MIME_TYPE b : SUPPORTED_MIME_TYPE.values()) {
                if (b.text.equals(text)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the MIME text rather than the constant name, so jpg prints as image/jpg wherever
         * the constant is concatenated or logged.
         */
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Alphabet for generateRandomPassword: ten digits and 26 uppercase letters, 36 characters in
     * all.
     */
    public static char[] validPasswordChars = {'1', '2', '3', '4', '5', '6', '7',
            '8', '9', '0', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y',
            'Z'};

    /**
     * Case-insensitive containment test after trimming both strings. A null on either side gives
     * false, as does blank against non-blank in either order. Two blanks give true because ""
     * contains "". Example: " Hello " with "ELL" gives true.
     */
    public static boolean contains(String str, String subString) {
        if (str != null && subString != null) {
            if (str.trim().equals("") && !subString.trim().equals("")) {
                return false;
            } else if (subString.trim().equals("") && !str.trim().equals("")) {
                return false;
            }
            return str.trim().toLowerCase().contains(subString.trim().toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rasterised into a new
     * ARGB_8888 bitmap at its intrinsic width and height.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static MouseController.Dimension getDeviceResolution(Context context) {
        // Dimension is an inner class of MouseController, so it is built through MainClass's
        // mouseController instance, which must already exist.
        MouseController.Dimension dim = MainClass.getMainObj().mouseController.new Dimension();
        int deviceWidth = 0;
        int deviceHeight = 0;
        Point size = new Point();
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display d = w.getDefaultDisplay();
        // From API level 13, getSize fills a Point. Older levels read the separate width and
        // height getters. Both give the display size in pixels.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            d.getSize(size);
            deviceWidth = size.x;
            deviceHeight = size.y;
        } else {
            deviceWidth = d.getWidth();
            deviceHeight = d.getHeight();
        }

        dim.x = deviceWidth;
        dim.y = deviceHeight;

        return dim;
    }

    /**
     * Copies the whole source through NIO channels in one transferTo call. Opening the destination
     * with FileOutputStream truncates any existing file. Both channels are closed in the finally
     * block.
     */
    public static void copyFile(File sourceFile, File destFile)
            throws IOException {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public static String convertStreamToString(InputStream is)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        // Lines are appended without their terminators and every whitespace character is then
        // removed, so "a b\nc" becomes "abc". Closing the reader also closes the stream passed in.
        return sb.toString().replaceAll("\\s", "");
    }

    /**
     * Null-safe equality: two nulls are equal, and a null against a non-null is not.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Copies the bundled asset ipresource.html to the root of external storage under the same
     * name. It is reached through ipToApp, which calls it only when that file is absent.
     */
    private static void copyAssets(Context ctx) {

        String ipresource = "ipresource.html";

        AssetManager assetManager = ctx.getAssets();

        {
            String filename = ipresource;

            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);

                // The target path is built from the external storage root, so the app needs write
                // access there for the copy to succeed.
                out = new FileOutputStream(Environment
                        .getExternalStorageDirectory()
                        + File.separator + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
                // A failed copy is ignored, and any partial file is removed so a later call copies it again
                MainClass.getMainObj().isLogVisible().booleanValue();
                new File(Environment.getExternalStorageDirectory()
                        + File.separator + filename).delete();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Streams in 1 KB chunks until read returns -1. Neither stream is closed here, so callers own
     * closing both.
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Text after the last dot, keeping its case. A leading dot (dotPos 0), a trailing dot or no
     * dot gives "". Examples: "a.TXT" gives "TXT", ".bashrc" gives "" and "a." gives "".
     */
    public static String getFileExt(String fileFullName) {
        int dotPos = fileFullName.lastIndexOf(".");
        String fileExt = "";
        if (0 < dotPos && dotPos < fileFullName.length() - 1) {
            fileExt = fileFullName.substring(dotPos + 1);
        }
        return fileExt;
    }

    public static String getMimeType(String fullFilePath) {

        // Only the part from the last dot, such as ".pdf", is handed to getFileExtensionFromUrl to
        // get the bare extension.
        String fileType = MimeTypeMap.getFileExtensionFromUrl(fullFilePath.substring(fullFilePath.lastIndexOf(".")));

        // MimeTypeMap returns null for an extension it does not know, so callers must handle a
        // null result.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);

        return mimeType;

    }

    public static void ipToApp(Context ctx) {

        String ipresource = "ipresource.html";

        File file = new File(
                Environment.getExternalStorageDirectory()
                        + File.separator + ipresource);
        // The existence check keeps the asset from being copied again once it is already on
        // external storage.
        if (!file.exists()) {
            copyAssets(ctx);
        }

    }

    /* Variables */

    public static ArrayList<String> supportedVideoFileTypes = new ArrayList<String>(Arrays.asList(
            "3gp",
            "mkv",
            "mp4",
            "flv",
            "mov",
            "wmv",
            "vob",
            "avi",
            "m4v",
            "mpeg",
            "mpg"
    ));
    /**
     * Like the video list above, these hold lowercase extensions without the dot. getFileExt
     * returns extensions in that form only when the file name already uses lowercase.
     */
    public static ArrayList<String> supportedImageFileTypes = new ArrayList<String>(Arrays.asList(
            "png",
            "jpg",
            "jpeg",
            "gif"
    ));
    public static ArrayList<String> supportedPdfFile = new ArrayList<String>(Arrays.asList(
            "pdf"
    ));
    public static ArrayList<String> supportedDocsFileTypes = new ArrayList<String>(Arrays.asList(
            "doc",
            "docx",
            "xls",
            "xlsx"
    ));
    public static ArrayList<String> supportedPPTFileTypes = new ArrayList<String>(Arrays.asList(
            "ppt",
            "pptx"
    ));

    /**
     * Display width in pixels via getSize when the API level is above 11. Below that it returns 0,
     * whereas getHeight falls back to the older getter.
     */
    public static int getWidth(Context context) {
        int width = 0;
        // Get an instance to Android's Display Service
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Get display size

        // If framework's API is greater than 11, Use new APIs (getSize())
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        // Older versions report no width
        else {
            width = 0;
        }
        return width;
    }

    /**
     * Display height in pixels via getSize when the API level is above 11, and via the older
     * getHeight call otherwise.
     */
    public static int getHeight(Context context) {
        int height = 0;
        // Get an instance to Android's Display Service
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Get display size

        // If framework's API is greater than 11, Use new APIs (getSize())
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }
        // Uses Deprecated APIs for older versions
        else {
            height = display.getHeight();
        }
        return height;
    }

    //Bringing Chat and other App to Front
    public static void bringApplicationToFront(Context context, Activity activity, Fragment fragment) {
        // Does nothing unless all three arguments are non-null and the fragment has a tag. The tag
        // is what the relaunched activity receives.
        if (fragment != null && activity != null && context != null) {
            String tag = fragment.getTag();
            if (tag == null) {
                return;
            }

            // Relaunches the caller's own activity class with the fragment tag in the
            // "notification_fragment" extra, so that screen can restore the fragment.
            Intent front_activity = new Intent(context, activity.getClass());
            front_activity.putExtra("notification_fragment", tag);

            try {
                // From Android 12 a PendingIntent must declare its mutability, hence
                // FLAG_IMMUTABLE. The request code comes from the clock truncated to int, so
                // separate calls seldom reuse one PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), front_activity, PendingIntent.FLAG_IMMUTABLE);
                    pIntent.send();
                } else {
                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), front_activity, 0);
                    pIntent.send();
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True on API level 21 or newer, the level from which the platform's screen projection API
     * exists.
     */
    public static boolean isProjectionAPIAvailable() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        else
            return false;
    }


    /*
     * For Finding encoder test Setting
     */

    public static void encoderTestingSetting(Boolean pstrValue) {

        MainClass localMainClass = MainClass.getMainObj();

        String currentExtStoregeDirPath1 = Environment.getExternalStorageDirectory()
                .getPath();
        currentExtStoregeDirPath1 += "/viaencodertesting.txt";
        File testPrgFile = new File(currentExtStoregeDirPath1);

        // The presence of viaencodertesting.txt at the external storage root switches this on. It
        // adds a Setting shortcut to MainClass's feature list and tells observers with
        // "ENCODERSETTING".
        if (testPrgFile.exists()) {
            // File Exists - add the Setting shortcut

            localMainClass.addToFeatureList(new PojoFeature(
                    EFeature.fromString("Setting"), R.drawable.settings,
                    R.string.MODULE_NAME_SETTING_SHORTCUT,
                    R.drawable.redrightarrow));

            localMainClass.notifyObserver("ENCODERSETTING");
        }

    }


    /**
     * To cancel notification
     *
     * @param mContext
     */
    public static void cancelNotification(Context mContext) {
        // Returns quietly for a null context or the Application object. Otherwise it cancels the
        // notification with id MyNotification.DISPLAY_NOTIFICATION_ID through the system
        // NotificationManager.
        if (mContext == null || mContext instanceof Collab8Application)
            return;

        Activity activity = (Activity) mContext;
        String ns = mContext.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(ns);
        nMgr.cancel(MyNotification.DISPLAY_NOTIFICATION_ID);
    }


    public static void checkInternetAvailablity(final String strIP, final IInternetAvailibilityListener mInternetlistener) {
        // Probes reachability by opening a TCP connection to port 80 of strIP on a shared pool
        // thread, with a 1000 ms timeout.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                final MainClass localMainObj = MainClass.getMainObj();
                // The listener receives MainClass's shared strCheckNetworkAvailable flag rather
                // than the task's own result, together with the probed address. That flag is last
                // written by whichever probe finished most recently.
                mInternetlistener.internetStatus(localMainObj.strCheckNetworkAvailable, strIP);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                final MainClass localMainObj = MainClass.getMainObj();
                int port = 80;
                int timeout = 1000;
                Socket sock = new Socket();
                // InetSocketAddress resolves a host name here, so DNS work also stays off the main
                // thread.
                SocketAddress socketAddress = new InetSocketAddress(strIP, port);

                try {
                    sock.connect(socketAddress, timeout);
                    // A successful connect sets the shared flag to true. Any IOException, timeout
                    // included, sets it to false. The socket is closed in both cases by the
                    // finally block.
                    localMainObj.strCheckNetworkAvailable = true;

                    return localMainObj.strCheckNetworkAvailable;
                } catch (IOException e) {
                    localMainObj.strCheckNetworkAvailable = false;
                    return localMainObj.strCheckNetworkAvailable;
                } finally {
                    try {
                        sock.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }.executeOnExecutor(getThreadPoolExecutor());

    }

    // Resolves a host name on a worker thread and reports the address to the listener
    public static void getIPAddressFromDNS(final String strHost, final IConvertDNSServerToIP mDnsListener) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Each lookup returns its own result, and the static address keeps the last
                    // one resolved.
                    InetAddress resolved = InetAddress.getByName(strHost);
                    CollabUtility.address = resolved;
                    return resolved.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    // An empty string marks a failed lookup, which onPostExecute turns into
                    // onFail.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A null listener is allowed, and the result is then dropped.
                if (!result.equals("")) {
                    if (mDnsListener != null) {
                        mDnsListener.onSuccess(result);
                    }
                } else {
                    if (mDnsListener != null) {
                        mDnsListener.onFail();
                    }
                }
            }
        }.executeOnExecutor(getThreadPoolExecutor());

    }


    /**
     * Sizing for the shared pool: 60 core threads, up to 80 threads and a queue bound of 80 tasks.
     * keepAliveTime is in seconds and is so large that idle extra threads are in effect kept.
     */
    static int corePoolSize = 60;
    static int maxPoolSize = 80;
    static Long keepAliveTime = Long.MAX_VALUE;


    private static Executor sharedExecutor;

    //Creating ThreadPool
    public static synchronized Executor getThreadPoolExecutor() {
        // Built lazily on first call. The method is synchronized on the class, so concurrent first
        // calls still create one pool.
        if (sharedExecutor == null) {
            sharedExecutor = getThreadPoolExecutor(corePoolSize);
        }
        return sharedExecutor;
    }

    /**
     * Each call creates a separate pool. ThreadPoolExecutor adds threads beyond corePoolSize only
     * once the 80-slot queue is full, and rejects a task with RejectedExecutionException when both
     * the threads and the queue are at their limits.
     */
    public static Executor getThreadPoolExecutor(int corePoolSize) {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maxPoolSize);
        Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
        return executor;
    }


    public void currentDateTime() {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());

        MainClass.getMainObj().isLogVisible().booleanValue();
    }

    //Names of all possible Playable Files
    public static ArrayList<String> video_pattern = new ArrayList<>();
    public static ArrayList<String> audio_pattern = new ArrayList<>();
    public static ArrayList<String> document_pattern = new ArrayList<>();
    public static ArrayList<String> youtube_pattern = new ArrayList<>();
    public static ArrayList<String> recoding_pattern = new ArrayList<>();

    static {

        //Video Files
        video_pattern.add("mov");
        video_pattern.add("m4v");
        video_pattern.add("mkv");
        video_pattern.add("avi");
        video_pattern.add("wmv");
        video_pattern.add("mp4");
        video_pattern.add("mpeg");
        video_pattern.add("mpg");
        video_pattern.add("flv");
        video_pattern.add("divx");
        video_pattern.add("rmv");
        video_pattern.add("vob");
        // "youtube" also appears in the video list, so such items match both video_pattern and
        // youtube_pattern.
        video_pattern.add("youtube");

        //Audio Files
        audio_pattern.add("mp3");
        audio_pattern.add("wma");
        audio_pattern.add("rm");

        //Document Files
        document_pattern.add("ppt");
        document_pattern.add("pdf");
        document_pattern.add("doc");
        document_pattern.add("xls");
        document_pattern.add("docx");
        document_pattern.add("xlsx");
        document_pattern.add("pptx");
        document_pattern.add("pps");
        document_pattern.add("whb");
        document_pattern.add("key");
        document_pattern.add(".key");


        // Youtube Files
        youtube_pattern.add("youtube");

        // Recording File
        recoding_pattern.add("prs");

    }


    //read local IP
    public static String getWifiFormatterIPStatus(Context context) {
        WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(w.getConnectionInfo().getIpAddress());
    }

    // SSID of the connected wifi network, or null if there is none
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns an SSID only when wifi is on and the supplicant state maps to CONNECTED or
        // OBTAINING_IPADDR.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String ssid = wifiInfo.getSSID();
                    // The framework gives a placeholder containing "unknown" when the SSID cannot
                    // be read, so such values are treated as no network. A real SSID is returned
                    // as the framework gives it, and that can include surrounding quotes.
                    if (ssid != null && !ssid.contains("unknown")) {
                        return ssid;
                    }
                }
            }
        }
        return null;
    }

    public static Boolean getWifiConnectivityStatus(Context con) {

        final int debug = con.getApplicationInfo().flags;
        final boolean x = Debug.isDebuggerConnected();
        // The check depends on whether a debugger is attached. With one attached, any active
        // network that is available and connected counts. Without one, only the wifi network's
        // connected state is used.
        if (x) {

            ConnectivityManager connManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

            return !(connManager.getActiveNetworkInfo() == null || connManager.getActiveNetworkInfo().isAvailable() == false || connManager.getActiveNetworkInfo().isConnected() == false);
        } else {
            ConnectivityManager connManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

            return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }


    }

    /**
     * Scales by powers of 1024 and formats with at most one decimal. Example: 1536 gives log1024
     * of about 1.06, so group 1, and 1536 / 1024 = 1.5 shows as "1.5 KB". Zero or negative sizes
     * give "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Same grouping as readableFileSize, but it returns only the unit. Example: 3,000,000 gives
     * group 2, "MB". sendProgressUpdate relies on this string.
     */
    public static String readableGroup(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return "" + units[digitGroups];
    }

    /**
     * Uniform over the inclusive range min..max. Example: randInt(1, 3) calls nextInt(3), which
     * gives 0 to 2, then adds 1 for 1 to 3. Equal or reversed bounds throw
     * IllegalArgumentException. A fresh Random is made on each call.
     */
    public static int randInt(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * NFC login state lives in static fields, so the address and flag are shared process-wide
     * until they are set again.
     */
    public static void setNfcLoginIP(String nfcLoginIP) {
        CollabUtility.nfcLoginIP = nfcLoginIP;
    }

    public static String getNfcLoginIP() {
        return nfcLoginIP;
    }

    public static boolean nfcSetLogin = false;

    public static String nfcLoginIP = "";

    public static boolean isNfcSetLogin() {
        return nfcSetLogin;
    }

    public static void setNfcSetLogin(boolean nfcSetLogin) {
        CollabUtility.nfcSetLogin = nfcSetLogin;
    }

    public static int getColorResource(Context con, int colorResource) {

        return con.getResources().getColor(colorResource);
    }

    public static int getResourceId(String name, String defType, String defPackage) {
        try {
            // The lookup uses only the system resources from Resources.getSystem(), not the app's
            // own. An unmatched name gives 0, and -1 is returned only if the lookup throws.
            return Resources.getSystem().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getResourceString(Context con, int stringResource) {
        return getStringResource(con.getResources(), stringResource);
    }

    public static String getStringResource(Resources resources, int stringResource) {
        return resources.getString(stringResource);
    }

    public static boolean isTablet(Context context) {
        // Masks the screen-size bucket from the configuration, so large and xlarge screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reports whether the bytes decode as ISO-8859-1 without a CharacterCodingException.
     */
    public static boolean isValidISO(byte[] data) {
        CharsetDecoder decoder = Charset.forName("ISO-8859-1").newDecoder();
        try {
            decoder.decode(ByteBuffer.wrap(data));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    public static String fixEncoding(String latin1) {
        try {
            // Re-encodes the text to ISO-8859-1 bytes, where characters outside Latin-1 become
            // '?'. If those bytes pass isValidISO the input is returned unchanged. Otherwise the
            // same bytes are read again as UTF-8.
            byte[] bytes = latin1.getBytes("ISO-8859-1");
            if (isValidISO(bytes)) {
                return latin1;
            }
            String utf8 = new String(bytes, "UTF-8");
            return utf8;
        } catch (UnsupportedEncodingException e) {
            // Impossible, throw unchecked
            throw new IllegalStateException("No Latin1 or UTF-8: " + e.getMessage());
        }
    }

    /**
     * Names longer than 23 characters are cut to their first 20 and given "..." for a total of 23.
     * Example: a 26-letter name keeps letters 1 to 20 plus "...". Names of 23 characters or fewer
     * are returned as they are.
     */
    public static String fileNameContinuation(String pFileName) {
        final int maxLimit = 23;
        if (pFileName.length() > maxLimit) {
            pFileName = pFileName.substring(0, maxLimit - 3);
            StringBuffer strBuff = new StringBuffer();
            strBuff.setLength(0);
            pFileName = strBuff.append(pFileName + "...").toString();
        }
        return pFileName;
    }

    /**
     * Each character is drawn independently and uniformly from seedChars with SecureRandom. A
     * length of 0 gives "". An empty seed array with a positive length makes nextInt throw
     * IllegalArgumentException.
     */
    public static String generateRandomPassword(char seedChars[], int length) {
        char[] randomChars = new char[length];
        int seedLength = seedChars.length;
        SecureRandom randPass = new SecureRandom();
        for (int i = 0; i < length; i++) {
            randomChars[i] = seedChars[randPass.nextInt(seedLength)];
        }
        return new String(randomChars);
    }

    public static String stripGarbage(String text) {
        StringBuilder builder = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Keeps ASCII letters, digits, '|' and space and drops everything else. Example:
            // "a-b|c d!" becomes "ab|c d".
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0') && (c <= '9')
                    || c == '|' || c == ' ') {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Stricter than stripGarbage: only ASCII letters and digits survive, so "a-b|c d!" becomes
     * "abcd".
     */
    public static String stripGarbageFromString(String text) {
        StringBuilder builder = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0') && (c <= '9')) {
                builder.append(c);
            }
        }

        return builder.toString();
    }


    //Show Toast Long
    public static void showToastLong(Context context, String message) {

        // The message is shown through MainClass.showToastDialog on MainClass's currentContext.
        // Each toast helper below routes the same way.
        MainClass.showToastDialog(MainClass.getMainObj().currentContext, message);

    }

    //Show Toast Short
    public static void showToastShort(Context context, String message) {

        MainClass.showToastDialog(MainClass.getMainObj().currentContext, message);

    }

    public static void showToastLongForPermission(Context context, String message) {

        MainClass.showToastDialog(MainClass.getMainObj().currentContext, message);

    }

    public static boolean isProjectionServerAPIAvailable() {

        final MainClass localMainObj = MainClass.getMainObj();
        String appVersion = LoginConnection.srvrServerAppVersion;

        // srvrServerAppVersion must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise. Example: "19" is above 18 and gives true, while "18"
        // gives false.
        int iServerAPPversion = Integer.parseInt(appVersion);

        if (iServerAPPversion != 0 && iServerAPPversion > FeatureAvailablityVersion_Projection) {
            return true;
        }

        return false;
    }


    /**
     * Method to Show Toast Long Message Without Using ThreadDialog
     */
    public static void showThreadFreeToastLong(Context context, String message) {
        MainClass.showToastDialog(MainClass.getMainObj().currentContext, message);
    }

    /**
     * Method to Show Toast Short Message Without Using ThreadDialog
     */
    public static void showThreadFreeToastShort(Context context, String message) {
        MainClass.showToastDialog(MainClass.getMainObj().currentContext, message);
    }



    /*Google Drive*/

    /**
     * Get list of Google accounts that are accessible from this device.
     */
    public static ArrayList<Account> getListOfAccounts(Context con) {
        // Keeps accounts whose type contains "com.google". The device's AccountManager decides
        // which accounts the app can see at all.
        AccountManager accountManager = (AccountManager) con.getSystemService(Context.ACCOUNT_SERVICE);
        ArrayList<Account> listOfEmail = new ArrayList<Account>();
        Account[] accounts = accountManager.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].type != null && accounts[i].type.contains("com.google")) {
                listOfEmail.add(accounts[i]);
            }
        }
        return listOfEmail;
    }

    /**
     * Exact, case-sensitive match on the account name among Google-type accounts. It returns null
     * when none matches.
     */
    public static Account getAccount(String email, Context mCtx) {
        Account[] accounts = AccountManager.get(mCtx.getApplicationContext()).getAccounts();
        // Iterate through accounts and find the one with matching name.
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].type != null && accounts[i].type.contains("com.google")) {
                if (accounts[i].name.equals(email)) {
                    return accounts[i];
                }
            }
        }
        return null;
    }

    public static Boolean saveGoogleUserNamePrefs(Context mCtx, String email, String token) {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(GOOGLE_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_GOOGLE_LOGIN_USERNAME_KEY, email);
        editor.putString(PREFS_GOOGLE_LOGIN_AUTHTOKEN, token);
        // commit writes both values at once and synchronously, and returns whether the write
        // succeeded.
        return editor.commit();
    }

    public static Boolean clearsGoogleDrivePrefs(Context mCtx) {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(GOOGLE_PREFS, Context.MODE_PRIVATE).edit();
        editor.remove(PREFS_GOOGLE_LOGIN_USERNAME_KEY);
        editor.remove(PREFS_GOOGLE_LOGIN_AUTHTOKEN);
        return editor.commit();
    }

    public static String getGooglePrefs(Context mCtx, String prefsKey) {
        SharedPreferences share = mCtx.getSharedPreferences(GOOGLE_PREFS, Context.MODE_PRIVATE);
        // Returns NULL_FIELD when the key has never been stored or has been cleared by
        // clearsGoogleDrivePrefs.
        String prefsKeyString = share.getString(prefsKey, NULL_FIELD);
        return prefsKeyString;
    }

    //getting android user name
    public static String getDeviceAccountName(Context con) {
        AccountManager manager = AccountManager.get(con);
        Account[] accounts = null;
        try {
            accounts = manager.getAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String possibleEmail = "";
        if (accounts != null) {
            for (Account account : accounts) {
                // Only type exactly "com.google" counts, and the loop keeps the last such account.
                // Its part before '@' is reduced to letters and digits, so "ab.c9" before the '@'
                // gives "abc9". With no such account, or if getAccounts throws, "" is returned.
                if (account.type.compareTo("com.google") == 0) {
                    possibleEmail = stripGarbageFromString(account.name.split("@")[0]);
                }
            }
        }

        return possibleEmail;
    }

    /**
     * Length in bytes, or -1 when the path does not exist or names a directory.
     */
    public static long getFileSize(String filename) {
        File file = new File(filename);
        if (!file.exists() || !file.isFile()) {
            return -1;
        }
        return file.length();
    }

    /**
     * Round-trips the value through its decimal string, so the result equals the input. Example:
     * 42 becomes "42" and then 42 again.
     */
    public static long parseIntToLong(long value) {
        return Long.valueOf(Long.parseLong(String.valueOf(value)));
    }

    public static Boolean sendProgressUpdate(long currentProgress, double maxProgressSize) {
        boolean updateThreshold = false;
        long currentSize = CollabUtility.parseIntToLong(currentProgress);
        // The size unit of currentProgress picks the divisor that maxProgressSize is tested
        // against: 50 for B and KB, 5 for MB, 1 for GB and TB. Example: 2048 is "KB", so a
        // maxProgressSize of 100 passes because 100 % 50 == 0. A progress of 0 gives "0", which
        // matches no branch and returns false.
        String currentSizeinterms = CollabUtility.readableGroup(currentSize);
        if (currentSizeinterms.equalsIgnoreCase("B")) {
            if (maxProgressSize % 50 == 0) {
                updateThreshold = true;
            }
        } else if (currentSizeinterms.equalsIgnoreCase("KB")) {
            if (maxProgressSize % 50 == 0) {
                updateThreshold = true;
            }
        } else if (currentSizeinterms.equalsIgnoreCase("MB")) {
            if (maxProgressSize % 5 == 0) {
                updateThreshold = true;
            }
        } else if (currentSizeinterms.equalsIgnoreCase("GB")) {
            if (maxProgressSize % 1 == 0) {
                updateThreshold = true;
            }
        } else if (currentSizeinterms.equalsIgnoreCase("TB")) {
            if (maxProgressSize % 1 == 0) {
                updateThreshold = true;
            }
        }
        return updateThreshold;
    }
}
