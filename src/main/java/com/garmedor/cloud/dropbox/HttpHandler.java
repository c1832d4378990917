/*
 * Sends a plain HTTP GET and returns the response body as text: makeServiceCall opens the
 * connection and convertStreamToString reads it line by line. Any failure while connecting yields
 * null, while a read error partway through returns the text read so far.
 */
package com.garmedor.cloud.dropbox;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = "HttpHandler";

    public HttpHandler() {
    }



    /**
     * Each line gets a newline appended, so a non-empty result ends in one and CRLF endings become
     * LF. The stream is closed in finally even when reading fails.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * An HTTP status of 400 or above makes getInputStream throw IOException, which is caught, and
     * null is returned.
     */
    public String makeServiceCall(String reqUrl)   {
        String response = null;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // read the response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            response = convertStreamToString(in);
        } catch (MalformedURLException e) {
            new StringBuilder().append("MalformedURLException: ").append(e.getMessage());
        } catch (ProtocolException e) {
            new StringBuilder().append("ProtocolException: ").append(e.getMessage());
        } catch (IOException e) {
            new StringBuilder().append("IOException: ").append(e.getMessage());
        } catch (Exception e) {
            new StringBuilder().append("Exception: ").append(e.getMessage());
        }
        return response;
    }
}
