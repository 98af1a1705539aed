/*
 * Fetches a JSON push task for a product class over HTTP and turns it into a PushTask that holds
 * optional lists of URL, text, image and app entries. parsePushTask calls getHomeTask, which reads
 * the whole response body and stores the server's Date header in the static currentTime.
 * parsePushTask then copies that value into the task, so the two steps must run in that order
 * within one call. Failures are logged rather than thrown, so callers get a PushTask back even
 * when the request or parsing fails, possibly holding only default fields. The four entry classes
 * are plain holders filled by the parser.
 */
package com.zalverex.tm.cpe.ext;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoHome {
    private static final String TAG = GoHome.class.getName();

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static GoHome instance = null;
    /**
     * Server time in seconds from the most recent response, shared by every call. It keeps its
     * previous value if a request fails before the header is read, and becomes 0 when the response
     * has no Date header.
     */
    private static long currentTime = 0;

    private GoHome() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GoHome getInstance() {
        if (instance == null) {
            instance = new GoHome();
        }
        return instance;
    }

    /**
     * Returns the response body with its line breaks removed, because readLine strips them and the
     * lines are appended directly. It returns an empty string on a URL or I/O failure before any
     * data arrives, and a partial body if reading fails midway.
     */
    private String getHomeTask(final String productClass) {
        StringBuilder jsonTask = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            // The product class replaces each {0} placeholder; replaceAll treats its first
            // argument as a regex, which is why the braces are escaped.
            String url = ("http://acs.tms-server.example:8013/TMS/tmsupload/{0}.json").replaceAll("\\{0\\}", productClass);
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            // Opening the input stream sends the request. An HTTP error status makes it throw
            // IOException, which leaves the result empty.
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // server time in seconds
            currentTime = conn.getDate() / 1000;
            String line = null;
            while ((line = br.readLine()) != null) {
                jsonTask.append(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close inputStream
            if (br != null) {
                // Close failures are only printed, so the disconnect below still runs.
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            br = null;

            // close httpConnection
            if (conn != null) {
                conn.disconnect();
            }
            conn = null;
        }
        return jsonTask.toString();
    }

    /**
     * Builds the task from the server JSON. taskId and statics are required: if either is missing,
     * or the body is not JSON, the outer catch returns the task with whatever was set so far and
     * no lists. Each list section has its own try block, so a missing or bad section leaves only
     * that one list null while the others still parse.
     */
    public PushTask parsePushTask(final String productClass) {
        PushTask pushTask = new PushTask();
        try {
            String jsonTask = getHomeTask(productClass);

            Log.i(TAG, jsonTask + "");

            // An empty body from a failed request throws here and jumps to the outer catch.
            JSONObject jsonObject = new JSONObject(jsonTask);

            pushTask.setTaskId(jsonObject.getInt("taskId"));
            // The JSON key is statics, while the field is statistics.
            pushTask.setStatistics(jsonObject.getString("statics"));
            // Read after getHomeTask so that it carries the Date value from this response.
            pushTask.setCurrentTime(currentTime);
            // parse urls
            try {
                JSONArray pushUrls = jsonObject.getJSONArray("urls");
                // An empty array leaves urls null rather than an empty list.
                if (pushUrls != null && pushUrls.length() != 0) {
                    List<PushURL> urls = new ArrayList<PushURL>();
                    int len = pushUrls.length();
                    for (int i = 0; i < len; i++) {
                        // An element that is not an object throws ClassCastException, which the
                        // section's catch handles.
                        JSONObject tmp = (JSONObject) pushUrls.get(i);
                        PushURL pushURL = new PushURL();
                        // id and validateTime are read as strings and then parsed. A non-numeric
                        // value, or one outside the int range, throws and drops the whole urls
                        // list, because setUrls runs only after the loop finishes.
                        pushURL.setId(Integer.parseInt(tmp.getString("id")));
                        pushURL.setName(tmp.getString("name"));
                        pushURL.setUrl(tmp.getString("url"));
                        pushURL.setValidateTime(Integer.parseInt(tmp.getString("validateTime")));
                        String interval = "86400";
                        try {
                            // getString throws when interval is absent, so the catch supplies
                            // 86400. A value that is present but not numeric gets past this point
                            // and fails in parseLong below, which drops the whole list.
                            interval = tmp.getString("interval") == null ? "86400" : tmp.getString("interval");
                        } catch (Exception e) {
                            interval = "86400";
                        }
                        pushURL.setInterval(Long.parseLong(interval));
                        urls.add(pushURL);
                    }
                    // Reached only when every element parsed, so the list is all or nothing.
                    pushTask.setUrls(urls);
                }
            } catch (Exception e) {
                // Appending "" makes a null exception message log as the text null.
                Log.e(TAG, e.getMessage() + "");
            }

            // parse TXTs
            try {
                // Same steps as the urls section, but each entry stores a title and content
                // instead of a name and url.
                JSONArray pushTxts = jsonObject.getJSONArray("txts");
                if (pushTxts != null && pushTxts.length() != 0) {
                    List<PushTXT> txts = new ArrayList<PushTXT>();
                    int len = pushTxts.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject tmp = (JSONObject) pushTxts.get(i);
                        PushTXT pushTxt = new PushTXT();
                        pushTxt.setId(Integer.parseInt(tmp.getString("id")));
                        pushTxt.setTitle(tmp.getString("title"));
                        pushTxt.setContent(tmp.getString("content"));
                        pushTxt.setValidateTime(Integer.parseInt(tmp.getString("validateTime")));
                        String interval = "86400";
                        try {
                            interval = tmp.getString("interval") == null ? "86400" : tmp.getString("interval");
                        } catch (Exception e) {
                            interval = "86400";
                        }
                        pushTxt.setInterval(Long.parseLong(interval));
                        txts.add(pushTxt);
                    }
                    pushTask.setTxts(txts);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }

            // parse IMGs
            try {
                // Same steps as the urls section, filling PushIMG entries with the same fields for
                // the imgs array.
                JSONArray pushImgs = jsonObject.getJSONArray("imgs");
                if (pushImgs != null && pushImgs.length() != 0) {
                    List<PushIMG> imgs = new ArrayList<PushIMG>();
                    int len = pushImgs.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject tmp = (JSONObject) pushImgs.get(i);
                        PushIMG pushImg = new PushIMG();
                        pushImg.setId(Integer.parseInt(tmp.getString("id")));
                        pushImg.setName(tmp.getString("name"));
                        pushImg.setUrl(tmp.getString("url"));
                        pushImg.setValidateTime(Integer.parseInt(tmp.getString("validateTime")));
                        String interval = "86400";
                        try {
                            interval = tmp.getString("interval") == null ? "86400" : tmp.getString("interval");
                        } catch (Exception e) {
                            interval = "86400";
                        }
                        pushImg.setInterval(Long.parseLong(interval));
                        imgs.add(pushImg);
                    }
                    pushTask.setImgs(imgs);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }

            // parse APPs
            try {
                // Same steps as the urls section, filling PushAPP entries from the apps array.
                JSONArray pushApps = jsonObject.getJSONArray("apps");
                if (pushApps != null && pushApps.length() != 0) {
                    List<PushAPP> apps = new ArrayList<PushAPP>();
                    int len = pushApps.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject tmp = (JSONObject) pushApps.get(i);
                        PushAPP pushApp = new PushAPP();
                        pushApp.setId(Integer.parseInt(tmp.getString("id")));
                        pushApp.setName(tmp.getString("name"));
                        pushApp.setUrl(tmp.getString("url"));
                        pushApp.setValidateTime(Integer.parseInt(tmp.getString("validateTime")));
                        String interval = "86400";
                        try {
                            interval = tmp.getString("interval") == null ? "86400" : tmp.getString("interval");
                        } catch (Exception e) {
                            interval = "86400";
                        }
                        pushApp.setInterval(Long.parseLong(interval));
                        apps.add(pushApp);
                    }
                    pushTask.setApps(apps);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }
        } catch (Exception e) {
            // Catches a failure in the request body, taskId or statics; the partly filled task is
            // still returned.
            Log.e(TAG, e.getMessage() + "");
        }
        return pushTask;
    }

    /**
     * Result of parsePushTask. Each list stays null when its section was missing, empty or failed,
     * so callers must check every list for null. Because this is a non-static inner class, each
     * instance needs an enclosing GoHome.
     */
    public class PushTask {
        private int taskId=0;
        private String statistics=null;
        private List<PushURL> urls= null;
        private List<PushTXT> txts= null;
        private List<PushIMG> imgs= null;
        private List<PushAPP> apps= null;
        /**
         * Server time in seconds, copied from GoHome.currentTime; toString leaves it out.
         */
        private long currentTime = 0;

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public String getStatistics() {
            return statistics;
        }

        public void setStatistics(String statistics) {
            this.statistics = statistics;
        }

        public List<PushURL> getUrls() {
            return urls;
        }

        public void setUrls(List<PushURL> urls) {
            this.urls = urls;
        }

        public List<PushTXT> getTxts() {
            return txts;
        }

        public void setTxts(List<PushTXT> txts) {
            this.txts = txts;
        }

        public List<PushIMG> getImgs() {
            return imgs;
        }

        public void setImgs(List<PushIMG> imgs) {
            this.imgs = imgs;
        }

        public List<PushAPP> getApps() {
            return apps;
        }

        public void setApps(List<PushAPP> apps) {
            this.apps = apps;
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }
        

        @Override
        public String toString() {
            return "PushTask [taskId=" + taskId + ", statistics=" + statistics + ", urls=" + urls + ", txts=" + txts
                    + ", imgs=" + imgs + ", apps=" + apps + "]";
        }
    }

    /**
     * One element of the urls array. interval is 86400 when the JSON has no interval key.
     */
    public class PushURL {
        private int id = 0;
        private String name = null;
        private String url = null;
        private int validateTime = 0;
        private long interval = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getValidateTime() {
            return validateTime;
        }

        public void setValidateTime(int validateTime) {
            this.validateTime = validateTime;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "PushURL [id=" + id + ", name=" + name + ", url=" + url + ", validateTime=" + validateTime
                    + ", interval=" + interval + "]";
        }

    }

    /**
     * One element of the txts array; it has the same id, validateTime and interval rules as
     * PushURL.
     */
    public class PushTXT {
        private int id = 0;
        private String title = null;
        private String content = null;
        private int validateTime = 0;
        private long interval = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getValidateTime() {
            return validateTime;
        }

        public void setValidateTime(int validateTime) {
            this.validateTime = validateTime;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "PushTXT [id=" + id + ", title=" + title + ", content=" + content + ", validateTime=" + validateTime
                    + ", interval=" + interval + "]";
        }

    }

    /**
     * One element of the imgs array, parsed with the same field rules as PushURL.
     */
    public class PushIMG {
        private int id = 0;
        private String name = null;
        private String url = null;
        private int validateTime = 0;
        private long interval = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getValidateTime() {
            return validateTime;
        }

        public void setValidateTime(int validateTime) {
            this.validateTime = validateTime;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "PushIMG [id=" + id + ", name=" + name + ", url=" + url + ", validateTime=" + validateTime
                    + ", interval=" + interval + "]";
        }

    }

    /**
     * One element of the apps array, parsed with the same field rules as PushURL.
     */
    public class PushAPP {
        private int id = 0;
        private String name = null;
        private String url = null;
        private int validateTime = 0;
        private long interval = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getValidateTime() {
            return validateTime;
        }

        public void setValidateTime(int validateTime) {
            this.validateTime = validateTime;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "PushAPP [id=" + id + ", name=" + name + ", url=" + url + ", validateTime=" + validateTime
                    + ", interval=" + interval + "]";
        }

    }
}
