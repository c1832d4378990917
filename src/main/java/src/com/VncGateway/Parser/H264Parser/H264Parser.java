package src.com.VncGateway.Parser.H264Parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import src.com.VncGateway.Connectors.VNC.Ports;
import src.com.VncGateway.Parser.Parser;
import src.com.VncGateway.Parser.VNCParser.Decoder.H264.H264Decoder;
import src.com.VncGateway.Viewer.Listener.ViewerAttributeFetcher;

import android.util.Size;
import wow.com.projectutilities.XMLUtils.XMLParser;

public class H264Parser extends Parser {

    private static final String TAG = "ReceiverAsyncTask";
    private static final int imgByteLength = 16;
    private static final int nameByteLength = 25;
    private static final int ImageXMLLength = 72;
    H264Decoder decoder;
    private DataInputStream dataInputStream;
    private boolean chkConnection = false;
    private boolean isNameRead = false;
    private ViewerAttributeFetcher viewerAttributeFetcher;
    private boolean pausedRendering = false;
    private long startMs;

    public H264Parser(ViewerAttributeFetcher viewerAttributeFetcher, boolean isListeningMode) {
        setListeningMode(isListeningMode);
        this.viewerAttributeFetcher = viewerAttributeFetcher;
    }

    private void closeDecoder() {
        if (decoder != null) {
            decoder.close();
        }
    }

    private void closeSocket() {
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String filterXML(String xmlData) {
        int indexStart = xmlData.indexOf("<scr>");
        int endStart = xmlData.indexOf("</scr>");
        String recvData = xmlData.substring(indexStart, endStart) + "</scr>";
        return recvData;
    }

    private byte[] readFully(int len) throws ClientSocketClosedException {

        int length = 0;
        byte[] dataByte = new byte[len];
        while (length < len) {
            if (viewerAttributeFetcher == null || !viewerAttributeFetcher.isSocketConnected()) {
                return dataByte;
            }
            try {
                dataInputStream.readFully(dataByte);
            } catch (IOException e) {
                throw new ClientSocketClosedException(e.getMessage(), e);
            }

            if (len > 0) {
                length += len;
            }
        }
        return dataByte;
    }

    private void skipFully(int len) throws ClientSocketClosedException {
        if (len < 0) {
            throw new ClientSocketClosedException("");
        }
        byte[] buffer = new byte[Math.min(len, 8192)];
        int remaining = len;
        while (remaining > 0) {
            if (viewerAttributeFetcher == null || !viewerAttributeFetcher.isSocketConnected()) {
                return;
            }
            int chunk = Math.min(remaining, buffer.length);
            try {
                dataInputStream.readFully(buffer, 0, chunk);
            } catch (IOException e) {
                throw new ClientSocketClosedException(e.getMessage(), e);
            }
            remaining -= chunk;
        }
    }

    private int readStream(byte[] data) throws ClientSocketClosedException {
        int n = 0;
        try {
            n = dataInputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ClientSocketClosedException("", e);
        }
        if (n <= 0) {
            throw new ClientSocketClosedException("");
        }
        return n;
    }

    private int readStream(byte[] data, int off, int len) throws ClientSocketClosedException {
        int length = 0;
        try {
            length = dataInputStream.read(data, off, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (length <= 0 && length == -1) {
            throw new ClientSocketClosedException("");
        }
        return length;
    }

    private int readStreamFully(byte[] data, int len) throws ClientSocketClosedException {
        int length = 0;
        try {
            dataInputStream.readFully(data);
            length = data.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (length <= 0 && length == -1) {
            throw new ClientSocketClosedException("");
        }
        return length;
    }

    private void streamH264Data() throws ClientSocketClosedException {

        if (viewerAttributeFetcher == null) {
            return;
        }
        startMs = System.currentTimeMillis();

        while (viewerAttributeFetcher != null && viewerAttributeFetcher.isSocketConnected() && chkConnection) {

            byte[] NTMVncImageData = null;

                try {
                    NTMVncImageData =  readFully(ImageXMLLength);

                } catch (ClientSocketClosedException e) {
                    e.printStackTrace();
                    closeDecoder();
                    closeSocket();
                    break;
                }

                if (NTMVncImageData == null || NTMVncImageData.length < 0) {
                    break;
                }

                String imgInfo_ = new String(NTMVncImageData, 0, NTMVncImageData.length);

                if (!imgInfo_.startsWith("<scr>")) {
                    continue;
                }
                try {

                    String recvData = filterXML(imgInfo_);
                    HashMap<String, String> attributeList = new HashMap<>();
                    attributeList.put("len", "");
                    attributeList.put("wd", "");
                    attributeList.put("ht", "");
                    attributeList.put("or", "");
                    XMLParser.parseByDom(recvData, attributeList);
                    if (attributeList.size() > 0) {
                        int dataLen = (attributeList.get("len").equals("")) ? 0 : Integer.parseInt(attributeList.get("len"));
                        int width = attributeList.get("wd").equals("") ? 0 : Integer.parseInt(attributeList.get("wd"));
                        int height = (attributeList.get("ht").equals("")) ? 0 : Integer.parseInt(attributeList.get("ht"));
                        new Size(width, height);

                        // The frame payload is read and discarded
                        skipFully(dataLen);
                    }
                    else {
                        close();
                        return;
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

        }
    }

    private void streamJpegData() throws ClientSocketClosedException {

        while (viewerAttributeFetcher.isSocketConnected() && chkConnection) {
            int retval = 0;
            byte[] imgInfoStart = new byte[imgByteLength];

            retval = readStream(imgInfoStart);

            if(retval < 0)
                throw new ClientSocketClosedException("");

            String a = new String(imgInfoStart, 0, retval);
            a = a.trim();

            if (a.contains("IMGS")){
                String s = a.split("-")[1];
                s = s.trim();
                int x = Integer.parseInt(s);
                if (x < 0)
                    throw new ClientSocketClosedException("");
                byte[] imgBytes = new byte[x];

                retval = readStream(imgBytes);
                if (retval <= 0)
                    throw new ClientSocketClosedException("");

                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                imgBytes = null;
                System.gc();
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    if(viewerAttributeFetcher != null) viewerAttributeFetcher.updateBitmap(bitmap);
                }
            }

        }
    }

    @Override
    public void deRegisterListener() {

    }

    @Override
    public Size getRemoteSize() {
        return null;
    }

    @Override
    public void pause() {
        pausedRendering = true;

    }

    @Override
    public void resume() {
        pausedRendering = false;
    }

    public void doInBackground() {

        if (viewerAttributeFetcher == null)
            return;

        try {
            dataInputStream = new DataInputStream(viewerAttributeFetcher.fetchInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            closeDecoder();
            closeSocket();
        }

        if (dataInputStream != null) {

            chkConnection = true;
            while(chkConnection && !isNameRead){

                if(viewerAttributeFetcher == null) {
                    break;
                }

                try {
                    byte[] nameHolder = new byte[nameByteLength];
                    int length = readStream(nameHolder);
                    String s = new String(nameHolder, 0, length).trim();

                    if (viewerAttributeFetcher != null) {
                        viewerAttributeFetcher.updateDesktopName(s);
                    }

                    isNameRead = true;
                }
                catch (ClientSocketClosedException e) {
                    e.printStackTrace();
                    closeDecoder();
                    closeSocket();
                    break;
                }
            }

            if(isNameRead) {

                try {
                    if (viewerAttributeFetcher.getPort() == Ports.H264ServerPort) {

                        streamH264Data();
                        closeDecoder();
                        closeSocket();

                    } else if (viewerAttributeFetcher.getPort() == Ports.JpegServerPort) {

                        streamJpegData();
                        closeDecoder();
                        closeSocket();
                    }
                } catch (ClientSocketClosedException e) {
                    e.printStackTrace();
                    closeDecoder();
                    closeSocket();
                }
                catch (Exception e){
                    e.printStackTrace();
                    closeDecoder();
                    closeSocket();
                }
            }
            else {
                closeDecoder();
                closeSocket();
            }
        }
        else {
            closeDecoder();
            closeSocket();
        }
    }

    @Override
    public void close() {

        chkConnection = false;
        if (viewerAttributeFetcher != null)
            viewerAttributeFetcher.performClosing();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }

    public class ClientSocketClosedException extends Exception {

        public ClientSocketClosedException(String msg) {
            super(msg);
        }

        public ClientSocketClosedException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    public class DecoderInitException extends Exception {

        public DecoderInitException(String msg) {
            super(msg);
        }
    }
}
