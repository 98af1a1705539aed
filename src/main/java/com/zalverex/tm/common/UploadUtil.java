/*
 * Drives a file upload over HTTP POST in two requests that share one URL and one header map.
 * prepareUpload sends the headers and parses the first non-empty response line, an &-separated
 * list of key=value pairs, into a PrepareResult with uploadedFileSize, status and msg. doUpload
 * opens a new connection, seeks the file named by the filePath header to the offset in the
 * uploadedFileSize header and streams the rest as the request body. Each call keeps its connection
 * and streams in fields and releases them in close, so calls on one instance must not overlap.
 */
package com.zalverex.tm.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UploadUtil {

    /**
     * Each write to the connection carries at most 1024 bytes of the file.
     */
    private static final int BYTE_SIZE = 1024 * 1;

    /**
     * Both timeouts are 60,000 ms, one minute, and connect applies them before opening the socket.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 60;

    private static final int READ_TIMEOUT = 1000 * 60;

    /**
     * These handles exist only for one prepareUpload or doUpload call; close releases and nulls
     * each one.
     */
    private HttpURLConnection mConn = null;

    private BufferedReader mBr = null;

    private RandomAccessFile mFis = null;

    private BufferedOutputStream mOut = null;

    private String mUrl;

    /**
     * connect sends every entry as a request header, including filePath and uploadedFileSize,
     * which doUpload also reads here; setHeader with an existing name replaces the value.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public UploadUtil(String url) {
        mUrl = url;
    }

    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public PrepareResult prepareUpload() {
        try {

            // Any IOException ends in a null return, and the finally block runs close on every
            // path.
            this.connect();

            mBr = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "UTF-8"));
            String line = null;
            Map<String, String> tmpResult = null;
            // Empty lines make getResult return null and are skipped; a body with no non-empty
            // line returns null.
            while ((line = mBr.readLine()) != null) {
                tmpResult = getResult(line);
                if (tmpResult != null) {
                    break;
                }
            }
            if (tmpResult == null) {
                return null;
            }

            PrepareResult result = new PrepareResult();
            // A missing or non-numeric field such as "-1" is left at PrepareResult's default;
            // "status=1&uploadedFileSize=2048&msg=ok" gives status 1, size 2048 and message "ok".
            if (tmpResult.get("uploadedFileSize") != null
                    && StringUtils.isNumeric(tmpResult.get("uploadedFileSize"))) {
                result.setUploadedFileSize(Long.parseLong(tmpResult.get("uploadedFileSize")));
            }

            if (tmpResult.get("status") != null && StringUtils.isNumeric(tmpResult.get("status"))) {
                result.setStatus(Integer.parseInt(tmpResult.get("status")));
            }

            result.setMessage(tmpResult.get("msg"));

            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close();
        }
    }

    public boolean doUpload() {
        try {
            connect();

            // If the filePath header is missing, this constructor throws and the Throwable catch
            // returns false.
            mFis = new RandomAccessFile(mHeaders.get("filePath"), "r");
            mOut = new BufferedOutputStream(mConn.getOutputStream());

            byte[] b = new byte[BYTE_SIZE];
            int len = -1;
            long uploadedFileSize = 0;
            try {
                // A missing or unparsable value falls back to 0, so the whole file is sent; with
                // "2048" the seek skips the first 2048 bytes.
                uploadedFileSize = Long.parseLong(mHeaders.get("uploadedFileSize"));
            } catch (Exception e) {
                uploadedFileSize = 0;
            }

            mFis.seek(uploadedFileSize);

            while (-1 != (len = mFis.read(b))) {
                mConn.getOutputStream().write(b, 0, len);
                mConn.getOutputStream().flush();
            }

            // Only an exact 200 counts as success, so any other code returns false.
            int status = mConn.getResponseCode();
            if (status == 200) {
                return true;
            }

            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            close();
        }
    }

    private void connect() throws IOException {
        // The method and request properties must be set before connect, because HttpURLConnection
        // rejects changes to them once it is connected.
        URL url = new URL(mUrl);
        mConn = (HttpURLConnection) url.openConnection();

        mConn.setRequestMethod("POST");
        mConn.setDoOutput(true);
        mConn.setDoInput(true);
        mConn.setConnectTimeout(CONNECT_TIMEOUT);
        mConn.setReadTimeout(READ_TIMEOUT);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            mConn.setRequestProperty(header.getKey(), header.getValue());
        }

        mConn.connect();
    }

    private void close() {
        // Streams are closed before disconnect, and nulling each field lets close run twice and
        // gives the next call a clean state.
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOut = null;

        if (mFis != null) {
            try {
                mFis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFis = null;

        if (mBr != null) {
            try {
                mBr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mBr = null;

        if (mConn != null) {
            mConn.disconnect();
        }
        mConn = null;
    }


    private Map<String, String> getResult(String line) {
        if (StringUtils.isNotEmpty(line)) {
            // A pair without "=" throws on t[1] and is logged and skipped; for "a=b=c" only "b" is
            // kept as the value, and values are not URL-decoded.
            String[] tmp = line.split("&");
            Map<String, String> map = new HashMap<String, String>();

            for (String str : tmp) {
                try {
                    String[] t = str.split("=");
                    map.put(t[0], t[1]);
                } catch (Exception e) {
                    System.err.println("UploadUtil > getResult:" + e.getMessage());
                }
            }

            return map;
        }
        return null;
    }
}
