/*
 * Runs an HTTPS file server on port 12345 that lists folders as HTML pages, sends files from the
 * upload folder whole or by byte range, and stores multipart uploads in that folder. serve handles
 * each request in turn: a POST copies the uploaded parts into the upload folder and records the
 * outcome, then the request URI is answered either by a listing page or by the file's bytes. For a
 * listing page, buildListingPage calls walkdir to fill localFiles, sorts the CLocalFile entries
 * and writes the page into pageBuilder. Those listing fields are shared by every request and are
 * used inside a block synchronized on the server, while uploadStatus carries the last upload
 * result into later pages. The constructor needs MainClass's current context, since it reads the
 * key store from assets and creates the upload folder and database.
 */
package com.Connection.collaboration.Media;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.database.Mydb;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.FileEntity;

public class HttpMultimediaServer extends NanoHTTPD {
    /**
     * Pattern used by dateFormat for listing timestamps; h is the 1 to 12 hour field and the
     * pattern has no AM/PM field.
     */
    public static String yyyy_MM_dd_T_HH_mm_ss_TimeZone = "yyyy-MM-dd h:mm:ss";
    private static final String TAG = "HttpMultimediaServer";
    /**
     * uploadStatus starts at 0, which matches neither code, so no upload message appears until the
     * first POST; the last result then shows on every later listing.
     */
    int uploadSuccessCode = 1;
    int uploadFailedCode = -1;
    int uploadStatus;
    /**
     * Root for both storing uploads and serving files; isInsideUploadFolder compares request paths
     * against it.
     */
    private File uploadFolder;

    /**
     * Rebuilt on each listing by buildListingPage and filled by walkdir.
     */
    ArrayList<CLocalFile> localFiles;
    StringBuilder pageBuilder;
    /**
     * When true, walkdir descends into sub folders and keeps only video, document and audio files,
     * and listing links carry filesOnlyQuery.
     */
    boolean filesOnly;
    String filesOnlyQuery="?filesOnly=1";
    /**
     * Used by walkdir, which serve calls only inside its synchronized block.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_TimeZone);

    /**
     * Taken at construction; serve fetches it again on each request.
     */
    private MainClass main = MainClass.getMainObj();

    private com.database.Mydb db;
    private FileInputStream fileInputStream;


    /**
     * Opens the key store from the app assets, builds a KeyManagerFactory from it and switches the
     * server to TLS before setting up the upload folder and database. Each failure is printed and
     * construction continues with the next step.
     */
    public HttpMultimediaServer() {

        // NanoHTTPD listens on this port once the server is started.
        super(12345);
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        InputStream inputStream = null;
        try {
            inputStream = main.currentContext.getAssets().open("keystore2");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            keyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        KeyManagerFactory keyManagerFactory = null;
        try {
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // The same char array opens the key store above and recovers its keys here.
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        try {
            // Passing null for the protocol list leaves the socket's enabled protocols at their
            // defaults.
            makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        uploadFolder = main.createInternalPathForStoreFile();

        db = new Mydb(main.currentContext);



    }

    /**
     * Copies src into dst in 1 KB blocks, replacing any earlier contents of dst. The nested
     * finally blocks close the input even when opening the output fails.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    /**
     * Sends the whole file as a 200 chunked response, so no Content-Length is needed; the response
     * reads the stream to its end.
     */
    private Response getFullResponse(String mimeType, String  path) throws FileNotFoundException {
        FileInputStream fileInputStream = new FileInputStream(path);
        Response fullResponse = newChunkedResponse(Response.Status.OK, mimeType, fileInputStream);
        return fullResponse;

    }

    /**
     * Serves a single byte range from a Range header of the form "bytes=a-b", "bytes=a-" or
     * "bytes=-n". For a 1000 byte file, "bytes=-200" gives 800 to 999, "bytes=100-" gives 100 to
     * 999, and "bytes=900-2000" is cut to 900 to 999 with length 100. A start past the end gives
     * 416 with the header text as the body.
     */
    private Response getPartialResponse(String mimeType, String rangeHeader, String path) throws IOException {
        File file = new File(path);

        // Assumes the trimmed header starts with "bytes="; only one range is handled.
        String rangeValue = rangeHeader.trim().substring("bytes=".length());
        long fileLength = file.length();
        long start, end;
        if (rangeValue.startsWith("-")) {
            end = fileLength - 1;
            // A suffix longer than the file is floored at 0, so the whole file is sent.
            start = Math.max(0, fileLength
                    - Long.parseLong(rangeValue.substring("-".length())));
        } else {
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            end = range.length > 1 ? Long.parseLong(range[1])
                    : fileLength - 1;
        }
        if (end > fileLength - 1) {
            end = fileLength - 1;
        }
        if (start <= end) {
            long contentLength = end - start + 1;

            FileInputStream fileInputStream = new FileInputStream(file);
            // Positions the stream at start so the fixed-length response sends contentLength bytes
            // from there.
            fileInputStream.skip(start);

            Response partialResponse = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream, contentLength);
            // For example "bytes 900-999/1000".
            partialResponse.addHeader("Content-Range", "bytes " + start + "-" + end
                    + "/" + fileLength);
            partialResponse.addHeader("Content-Type", mimeType);

            return partialResponse;

        } else {
            Response partialResponse = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_HTML, rangeHeader);
            return partialResponse;
        }
    }

    /**
     * Builds the listing page for home into pageBuilder, which serve then sends. filesOnly must be
     * set first, since walkdir reads it while filling localFiles.
     */
    void buildListingPage(File home){
        localFiles = new ArrayList<CLocalFile>();
        walkdir(home);

        // Unchecking the box strips filesOnlyQuery from the current URL; checking it appends the
        // suffix. clickit(true) flips the box first, for clicks on the element beside it.
        String JS = "<script language='javascript'>"
                +"function clickit(state) {"
                +"if(state==true){"
                +"document.getElementById('filesonly').checked=! document.getElementById('filesonly').checked"
                +"}"
                +"if ( document.getElementById('filesonly').checked == false ){" +
                  "var l=window.location.href;"
                +"l=l.replace('"+filesOnlyQuery+"', '');"
                +"window.location=l;"
                +"}else{"
                + "var l=window.location.href;"
                +"window.location=String.concat(l,'"+filesOnlyQuery+"')}}</script>" ;

        pageBuilder = new StringBuilder();

        pageBuilder.append("<html>");
        pageBuilder.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        pageBuilder.append("<title>Files from device</title>");
        pageBuilder.append(JS);
        pageBuilder.append("</head>");

        pageBuilder.append("<body alink=\"blue\" vlink=\"blue\">");

        pageBuilder.toString();

        pageBuilder.append("<h1>Files from</h1>");

        // With entries, the folder name is written only in the normal mode.
        if(localFiles!=null && localFiles.size()!=0){
            pageBuilder.append("The following files are hosted live from ");

            if(!filesOnly)
                pageBuilder.append(home.getName().concat("</font> folder."));
        }else{
            pageBuilder.append("The following files are hosted live from the ".concat(home.getName()). concat(" folder."));
        }
        pageBuilder.append("<style>html {background-color:#eeeeee;} body { background-color:#FFFFFF; font-family:Tahoma,Arial,Helvetica,sans-serif; font-size:18x; border:3px groove #006600; padding:15px; } </style>");


        // The checkbox appears only in files-only mode; the closing div below is written in both
        // cases.
        if(filesOnly)
            pageBuilder.append("<input type=\"checkbox\" onchange='clickit(false);' checked='true' id=\"filesonly\" /><asd onclick='clickit(true);' style=\"cursor:default;\"></asd>");
        else
            pageBuilder.append("<div>");

        pageBuilder.append("<table cellpadding='5px' align=''>");

        // compareTo puts folders first, then sorts by name ignoring case.
        Collections.sort(localFiles);
        for(CLocalFile cfile: localFiles){
            String link=cfile.getData();
            // Carries the mode into the next request so serve keeps listing in files-only mode.
            if(filesOnly)
            link=link.concat(filesOnlyQuery);

            pageBuilder.append("<tr>");
            pageBuilder.append("<td>");
            // Names and paths are HTML-escaped before going into the markup.
            pageBuilder.append("<a href='"+ TextUtils.htmlEncode(link) +"'>");
            pageBuilder.append(TextUtils.htmlEncode(cfile.getName()));
            pageBuilder.append("</a>");
            pageBuilder.append("</td>");
            pageBuilder.append("<td align=\"right\">");
            pageBuilder.append("("+cfile.getSize()+", ");
            pageBuilder.append("</td>");
            pageBuilder.append("<td align=\"right\">");
            pageBuilder.append(cfile.getTime()+")");
        }

        pageBuilder.append("</table>");

          pageBuilder.append("</div>");

        pageBuilder.append("</br>");
        pageBuilder.append("<form action=\"\" method=\"post\"  enctype=\"multipart/form-data\">");
        pageBuilder.append("Upload File");
        pageBuilder.append("<input type=\"file\" accept=\"image/*,video/*,application/pdf\" name=\"Submit\" size=\"50\" />");
        pageBuilder.append("<input type=\"submit\" value=\"Submit\" />");
        pageBuilder.append("</form>");

        // Shows the result of the most recent upload made to this server instance.
        if(uploadStatus ==uploadFailedCode)
            pageBuilder.append("<h3><font color='red'>The upload was failed</font></h3>");
        else if(uploadStatus ==uploadSuccessCode)
            pageBuilder.append("<h3><font color='red'>The upload was successful</font></h3>");


        pageBuilder.append("</body>");

        pageBuilder.append("</html>");

   }
    /**
     * Handles each request. A POST first stores the upload and then falls through, so the reply to
     * the form, which posts to its own page, is that page listed again. Directories get a listing,
     * with folders outside the upload folder replaced by the upload folder itself. Files outside
     * it get 404. Other files are sent whole, or in part when a Range header is present.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();
        File targetFile;
        main = MainClass.getMainObj();
        "url>>".concat(uri);

        // A folder URI containing the filesOnly query is treated as the root path, whatever folder
        // precedes it; a file keeps its own path.
        String query = session.getQueryParameterString();
        boolean listFilesOnly = false;
        // The suffix is matched in the path or in the query string; for example the query
        // "filesOnly=1" becomes "?filesOnly=1" and matches.
        if(uri.contains(filesOnlyQuery) || (query != null && ("?" + query).contains(filesOnlyQuery))) {
            listFilesOnly = true;
            if (!new File(uri).isFile())
                uri = "/";
        }

        // Only %20 is decoded at this point; fixEncoding is applied below for the file lookup.
        uri= uri.replace("%20", " ");

        targetFile = new File(uri);

        if (method == Method.POST) {

            if(!main.uploadEnabled)
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML,"Please enable service to upload/retrieve files from your device.");


                // Marks the app as busy for the length of the copy; every outcome below clears it
                // again.
                main.uploadBsy = true;

                File uploadedFile = null;
                try {
                    Map<String, String> files = new HashMap<>();
                    // parseBody writes each file part to a temp file and maps the field name to
                    // its path; parms maps the same field name to the file name the client sent.
                    session.parseBody(files);

                    Map<String, String> headers = session.getHeaders();
                    Map<String, String> parms = session.getParms();
                    Iterator<String> iterator = files.keySet().iterator();
                    File rePlacedFile = null;

                    String filePath;
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = parms.get(key);
                        filePath = files.get(key);
                        // Only the name part is used so the upload stays inside the upload folder
                        String nbFolderPath1 = uploadFolder.getAbsolutePath() + "/" + (value == null ? null : new File(value).getName());


                        uploadedFile = new File(filePath);
                        rePlacedFile = new File(nbFolderPath1);
                        // A file with the same name is replaced, since copyFile writes over the
                        // existing file.
                        if (rePlacedFile.exists() == false) {
                            rePlacedFile.createNewFile();
                        }
                        CollabUtility.copyFile(uploadedFile, rePlacedFile);
                        if (uploadedFile.exists()) {
                            // The temp copy is removed once its contents are in the upload folder.
                            uploadedFile.delete();
                        }
                    }
                    main.uploadBsy = false;
                    uploadStatus =uploadSuccessCode;
                    // Reloads the app's media list from the upload folder and highlights the last
                    // file copied.
                    main.loadMediaFiles(uploadFolder);
                    main.addPathForHighlight(rePlacedFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    main.uploadBsy = false;
                    uploadStatus =uploadFailedCode;
                    if (uploadedFile != null) {
                        if (uploadedFile.exists())
                            uploadedFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    main.uploadBsy = false;
                    uploadStatus =uploadFailedCode;
                    if (uploadedFile != null) {
                        if (uploadedFile.exists())
                            uploadedFile.delete();
                    }
                }
            // Removes the last temp file again in case an exception left it behind.
            if (uploadedFile != null) {
                if (uploadedFile.exists()) {
                    uploadedFile.delete();
                }
            }

        }

        String decodedFileUri = new String(CollabUtility.fixEncoding(uri));

        File file = new File(decodedFileUri);
        // The directory test uses the decoded path, but the listed folder is built from uri.
        if(file.isDirectory()) {
            if (!main.uploadEnabled)
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "Please enable service to upload/retrieve files from your device.");

            // For example a request for /sdcard lists the upload folder instead.
            if(!isInsideUploadFolder(new File(uri)))
               uri=uploadFolder.getAbsolutePath();

            File home=new File(uri);

            if(uri.equals("/") || uri.equals(""))
                home=Environment.getExternalStorageDirectory();

            // The listing fields are shared by NanoHTTPD's request threads.
            synchronized (this) {
                // Set before the build because walkdir reads filesOnly during the walk.
                filesOnly = listFilesOnly;
                buildListingPage(home);

                NanoHTTPD.Response r = newFixedLengthResponse( pageBuilder.toString());
                r.addHeader("Content-Type", MIME_HTML);
                return r;
            }
            }

        // Blocks any file whose canonical path is outside the upload folder, including paths that
        // reach outside through "..".
        if (!isInsideUploadFolder(file)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND,
                    MIME_PLAINTEXT, "File not found");
        }

        String mimeTypeForContent = URLConnection.guessContentTypeFromName(file.getAbsolutePath());

        String type = "" + mimeTypeForContent;

        FileEntity entity = new FileEntity(file, mimeTypeForContent);
        entity.setChunked(true);

        if (uri != null) {

            main.isLogVisible();

            Map<String, String> headers = session.getHeaders();

            if (main.isLogVisible()) {
                for (String key : headers.keySet()) {
                    String headerLine = "  " + key + ":" + headers.get(key);
                }
            }

            // NanoHTTPD stores header names in lower case, so "range" matches the client's Range
            // header.
            String rangeValue = "range";
            String rangeHeader = null;
            for (String key: headers.keySet()){
                if(rangeValue.equals(key)){
                    rangeHeader=headers.get(key);
                }
            }
            // No Range header gives a full 200 response; otherwise getPartialResponse picks 206 or
            // 416.
            if (rangeHeader == null) {
                try {
                    return getFullResponse(mimeTypeForContent, file.getAbsolutePath());
                } catch (IOException e) {
                    // When logging is visible, the IOException is not answered here and the
                    // request ends in the final 404 below.
                    if (!main.isLogVisible()) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND,
                                mimeTypeForContent, "File not found");
                    } else {
                        String message = "Exception serving file: " + file.getAbsolutePath();
                    }
                }
            } else {

                try {
                    return getPartialResponse(mimeTypeForContent, rangeHeader,
                            file.getAbsolutePath());
                } catch (IOException e) {
                    if (!main.isLogVisible()) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND,
                                mimeTypeForContent, "File not found");
                    } else {
                        String message = "Exception serving file: " + file.getAbsolutePath();
                    }
                }

            }
        } else {
            if (main.isLogVisible()) {
                String message = "Not serving request for: " + uri;
            }
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND,
                mimeTypeForContent, "File not found");
    }

    /**
     * Checks MediaStore for an image row whose _data column equals the file's absolute path. A
     * null cursor counts as absent, and the cursor is closed before returning.
     */
    private boolean isInMediaStore(File f) {
        Cursor c = main.currentContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_data=?", new String[]{f.getAbsolutePath()}, null);
        if (c == null)
            return false;
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the upload folder.
     * With base /data/up, /data/up and /data/up/a.jpg pass, while /data/upload2/x fails because
     * the prefix includes the separator. An IOException counts as outside.
     */
    private boolean isInsideUploadFolder(File target) {
        try {
            String base = uploadFolder.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * TempFileManager that creates temp files in java.io.tmpdir and records each one so clear can
     * delete them all at once.
     */
    private static class ExampleManager implements TempFileManager {

        private final String tmpdir;

        // List of temp files created within this session.
        private final List<TempFile> tempFiles;


        ExampleManager() {
            this.tmpdir = System.getProperty("java.io.tmpdir");
            this.tempFiles = new ArrayList<TempFile>();
        }

        @Override
        public void clear() {
            // Deletes every recorded file, ignoring failures, then empties the list so a second
            // call does nothing.
            if (!tempFiles.isEmpty()) {
                for (TempFile file : tempFiles) {
                    try {
                        String line = "   " + file.getName();
                        file.delete();
                    } catch (Exception ignored) {
                    }
                }
                tempFiles.clear();
            }
        }

        @Override
        public TempFile createTempFile(String filename_hint) {
            DefaultTempFile tempFile = null;
            try {
                Logger.addRecordToLog("HttpMultimediaServerCreated tempFile: Value of tmpdir" + tmpdir);
                tempFile = new DefaultTempFile(new File(tmpdir));
                tempFiles.add(tempFile);
                String message = "Created tempFile: " + tempFile.getName();
                Logger.addRecordToLog( "HttpMultimediaServer CreateTempFile() " + tempFile.getName());

            } catch (Exception ignored) {
                ignored.printStackTrace();
                Logger.addRecordToLog( "HttpMultimediaServer CreateTempFile() " + ignored.getMessage());
            }
            return tempFile;
        }

    }


    /**
     * Adds the entries of the given folder to localFiles. In files-only mode sub folders are
     * walked as well and only video, document and audio entries are kept.
     */
    public void walkdir(File dir) {
        File listFile[] = dir.listFiles();

        // listFiles returns null for a path that is not a readable folder, and then nothing is
        // added.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                CLocalFile localFile=null;
                if (listFile[i].isDirectory()) {
                    // In the normal mode folders become entries marked by the size text "Folder";
                    // in files-only mode they are walked instead and not listed.
                    if(!filesOnly) {
                        localFile = new CLocalFile();
                        localFile.setName(listFile[i].getName());
                        localFile.setData(listFile[i].getAbsolutePath());
                        localFile.setTime(dateFormat.format(listFile[i].lastModified()));
                        localFile.setSize("Folder");
                    }else{
                        walkdir(listFile[i]);
                    }
                }
                if (localFile == null) {

                    String extName = FilenameUtils.getExtension(listFile[i].getName());
                    String name = listFile[i].getName();

                    // Image files not yet in MediaStore are inserted whenever the walk reaches
                    // them, whether or not they are listed afterwards.
                    if(CollabUtility.supportedImageFileTypes.contains(extName.toLowerCase()) && !isInMediaStore(listFile[i])){
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, CollabUtility.getResourceString(main.currentContext,R.string.app_name));
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, listFile[i].getName());
                        values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        String mime = URLConnection.guessContentTypeFromName(name);
                        // Falls back to "image/jpg" when no MIME type can be guessed from the
                        // name.
                        values.put(MediaStore.Images.Media.MIME_TYPE, mime != null ? mime : "image/jpg");
                        values.put(MediaStore.Images.Media.ORIENTATION, 0);
                        File f = listFile[i].getParentFile();
                        String path = f.toString().toLowerCase();
                        String name1 = f.getName().toLowerCase();
                        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name1);
                        values.put(MediaStore.Images.Media.SIZE, listFile[i].length());
                        values.put("_data", listFile[i].getAbsolutePath());
                        main.currentContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

                    }
                    String extension = "";
                    // i1 > 0 means a name starting with a dot, such as ".mp4", has no extension,
                    // while "a.b.mp4" gives "mp4".
                    int i1 = name.lastIndexOf('.');
                    if (i1 > 0) {
                        extension = name.substring(i1 + 1);
                    }

                    if (!filesOnly || ( CollabUtility.video_pattern.contains(extension.toLowerCase(Locale.ENGLISH)) || CollabUtility.document_pattern.contains(extension.toLowerCase(Locale.ENGLISH)) || CollabUtility.audio_pattern.contains(extension.toLowerCase(Locale.ENGLISH)) )) {
                    localFile = new CLocalFile();
                    localFile.setName(name);
                        double bytes = listFile[i].length();
                        String xB="Bytes";
                        double size = bytes;

                        // Each step divides by 1024 only when the value is above 1024. For example
                        // 1572864 bytes becomes 1536 KB and then 1.5 MB, while exactly 1024 bytes
                        // stays in Bytes.
                        if(size>1024){
                            size=size/1024;
                            xB="KB";
                        }

                        if(size>1024){
                            size=size/1024;
                            xB="MB";
                        }
                        if(size>1024){
                            size=size/1024;
                            xB="GB";
                        }

                        // Rounds half up to two decimals: 1.23456 gives floor(123.456 + 0.5) / 100
                        // = 1.23.
                        double roundOff = Math.floor((size * 100) + 0.5) / 100;

                    localFile.setSize(roundOff + " " + xB);
                    localFile.setData(listFile[i].getAbsolutePath());
                    localFile.setTime(dateFormat.format(listFile[i].lastModified()));
                    }
                }

                if(localFile!=null)
                localFiles.add(localFile);
            }

        }
    }

    /**
     * Inner listing entry holding display text for name, size, path and time. A size of "Folder"
     * marks a directory, and compareTo depends on that marker.
     */
    public class CLocalFile implements Comparable<CLocalFile> {
        String fileName;
        String fileSize;
        String filePath;
        String fileTime;

        @Override
        public boolean equals(Object o) {

            if (!(o instanceof CLocalFile))
                return false;

            // Entries count as equal when their paths match ignoring case.
            return ((CLocalFile) o).filePath.equalsIgnoreCase(filePath);
        }

        public String getData() {
            return filePath;
        }

        public String getName() {
            return fileName;
        }

        public String getSize() {
            return fileSize;
        }

        public String getTime() {
            return fileTime;
        }

        public void setData(String filePath) {
            this.filePath = filePath;
        }

        public void setName(String fileName) {
            this.fileName = fileName;
        }

        public void setSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setTime(String time) {
            fileTime = time;
        }

        /**
         * Orders folders before files and sorts within each group by name, ignoring case. For
         * example folder "b" comes before file "a.mp4", and file "A.pdf" comes before "b.pdf".
         */
        @Override
        public int compareTo(CLocalFile o) {

            if(getSize().equalsIgnoreCase("folder")){
                if(o.getSize().equalsIgnoreCase("folder"))
                    return getName().compareToIgnoreCase(o.getName());
                else
                    return -1;
            }
            else if(o.getSize().equalsIgnoreCase("folder"))
                return 1;
            else
                return getName().compareToIgnoreCase(o.getName());
        }
    }
}
