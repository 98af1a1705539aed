/*
 * Downloads and parses an M3U8 playlist on a background thread, then reports the result to the
 * listener as either success or a typed error code. start() runs run() on a new thread. run()
 * rejects some paths at once, then opens the URL, parses it with Playlist.parse, and records the
 * host for later URL resolution. After OnParseSuccess, callers can use getPlaylist, isDoubleM3u8
 * and getBandList. getBandList turns variant entries into BandData objects with absolute URLs,
 * ordered by bandwidth. The worker thread writes playlist, strHost and errorType, so read them
 * only after the callback.
 */
package sylelor.media.m3u8;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownM3u8File implements Runnable {
	private static final String TAG = "DownM3u8File";

	private String path = "";
	private String strHost = "";

	protected Thread mThread = null;
	/**
	 * Set by stop() and cleared by start(); run() checks it only before each download attempt.
	 */
	private boolean isStopping = false;

	private Playlist playlist = null;
	
	private DownM3u8FileListener downM3u8FileListener = null;
	private static final int NO_ERROR = 0;
	public static final int URL_ERROR = 1;
	public static final int IO_ERROR = 2;
	public static final int PARSE_ERROR = 3;
	/**
	 * Outcome of the latest run: NO_ERROR after a successful parse, otherwise the same code that
	 * was sent to the listener.
	 */
	private int errorType = NO_ERROR;

	public void setListener(DownM3u8FileListener callback) {
		downM3u8FileListener = callback;
	}

	public static interface DownM3u8FileListener {
		public void OnParseSuccess();
		public void OnParseError(int errorNo);
	}

	/**
	 * One variant stream: its advertised bandwidth (0 when the entry has no stream info) and an
	 * absolute URL.
	 */
	public class BandData {
		public int band = 0;
		public String url = "";

		public BandData(int band, String url) {
			this.band = band;
			this.url = url;
		}
	}

	public DownM3u8File(String strPath) {
		path = strPath;
	}

	public void setPath(String strPath) {
		path = strPath;
	}

	/**
	 * A new thread is created only when none exists or the previous one has terminated; while one
	 * is still running, calling start() again just clears the stop flag.
	 */
	public void start() {
		isStopping = false;

		if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	public void stop() {
		isStopping = true;
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	@Override
	public void run() {
		Log.d(TAG, "DownM3u8File started");
		int count = 0;
		// These paths are rejected up front as PARSE_ERROR, before any network request is made.
		if (path.contains(".mp4") || path.contains("http://streamnet")) {
			if (downM3u8FileListener != null) {
				downM3u8FileListener.OnParseError(PARSE_ERROR);
			}
			
			errorType = PARSE_ERROR;
			Log.i(TAG, "path.contains(.mp4 / http://streamnet), url:"+path);
			return;
		}
		errorType = NO_ERROR;
		// Each pass either parses and breaks, or records an error, notifies the listener and
		// breaks at the check below, so at most one download is attempted.
		while(!isStopping){
			count++;
			InputStream inputStream = null;
			try {
	            final URL url = new URL(path);
	            inputStream = url.openStream();
	            playlist = Playlist.parse(inputStream);
	            // The authority is kept so that getBandList can later resolve host-relative
	            // variant URIs.
	            strHost = getHost(path);
	            Log.i(TAG, "Playlist.parse ok,url:"+path);
				break;
	        } catch (MalformedURLException e) {
	        	if (downM3u8FileListener != null) {
	        		downM3u8FileListener.OnParseError(URL_ERROR);
	            }
	        	
	        	errorType = URL_ERROR;
	            e.printStackTrace();
	        } catch (IOException e) {
	        	if (downM3u8FileListener != null) {
	        		downM3u8FileListener.OnParseError(IO_ERROR);
	            }
	        	
	        	errorType = IO_ERROR;
	            e.printStackTrace();
	        } catch (ParseException e) {
				if (downM3u8FileListener != null) {
	        		downM3u8FileListener.OnParseError(PARSE_ERROR);
	            }
	        	
	        	errorType = PARSE_ERROR;
				e.printStackTrace();
			} finally {
	            try {
	            	if (inputStream != null) {
	            		inputStream.close();
	            	}
	            } catch (IOException e) {
	            	if (downM3u8FileListener != null) {
	            		downM3u8FileListener.OnParseError(IO_ERROR);
	                }
		        	
	                e.printStackTrace();
	            }
	        }
			
			if (errorType != NO_ERROR) {
				break;
			}
		}
		
		// Success is reported only when no catch block set errorType during this run.
		if (downM3u8FileListener != null && errorType == NO_ERROR) {
			downM3u8FileListener.OnParseSuccess();
		}

		Log.d(TAG, "DownM3u8File end");
	}

	public Playlist getPlaylist(){
		return playlist;
	}
	/**
	 * True only when the first element is a playlist reference with a positive bandwidth, that is,
	 * a master playlist listing variants; later elements are not checked.
	 */
	public boolean isDoubleM3u8() {
		if(playlist == null) {
			return false;
		}

		List<Element> el = playlist.getElements();
		if(el.size() > 0) {
			if(el.get(0).isPlayList() && (el.get(0).getPlayListInfo()!=null) && (el.get(0).getPlayListInfo().getBandWitdh() > 0)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns an empty list unless a master playlist was parsed. Otherwise it holds one entry per
	 * element, with relative URIs made absolute against the playlist path, sorted from highest to
	 * lowest bandwidth; for example, bands 800000 and 2000000 come back as 2000000 then 800000.
	 */
	public ArrayList<BandData> getBandList() {
		ArrayList<BandData> lst = new ArrayList<BandData>(6);
		if(playlist == null) {
			return lst;
		}

		if(!isDoubleM3u8()) {
			return lst;
		}

		int size = playlist.getElements().size();
		for(int i=0;i<size;i++){
			String url = playlist.getElements().get(i).getURI().toString();
			Element el = playlist.getElements().get(i);
			int band = 0;
			if (el.getPlayListInfo()!=null) {
				band = el.getPlayListInfo().getBandWitdh();
			}

			// URIs without "http:" or "https:" are treated as relative.
			if(!url.contains("http:") && !url.contains("https:")) {
				url = makeAbsoluteUrl(url, strHost, path);
			}
			BandData bandData = new BandData(band, url);
			lst.add(bandData);
		}

		if (lst.size() > 1) {

			Collections.sort(lst, new Comparator<BandData>() {
				@Override
				public int compare(BandData a, BandData b) {
					int key1 = a.band;
					int key2 = b.band;
					return key2 - key1; // Descending order
				}
			});
		}

		return lst;
	}

	/**
	 * Keyed by bandwidth, so when two variants share a bandwidth, only the later URI stays in the
	 * map.
	 */
	private HashMap<Integer, String> getMap() {
		HashMap<Integer, String> map = new HashMap<Integer, String>(6);
		if(playlist == null) {
			return map;
		}

		if(!isDoubleM3u8()) {
			return map;
		}

		int size = playlist.getElements().size();
		for(int i=0;i<size;i++){
			String url = playlist.getElements().get(i).getURI().toString();
			int band = playlist.getElements().get(i).getPlayListInfo().getBandWitdh();
			map.put(band, url);
			Log.d(TAG, "band:"+band);
			Log.d(TAG, "url:"+url);
		}

		if (map.size() > 1) {
			List<Map.Entry<Integer, String>> mapList = new ArrayList<Map.Entry<Integer, String>>(map.entrySet());
			Collections.sort(mapList, new Comparator<Map.Entry<Integer, String>>() {
				@Override
				public int compare(Map.Entry<Integer, String> a, Map.Entry<Integer, String> b) {
					int key1 = a.getKey();
					int key2 = b.getKey();
					return key2 - key1; // Descending order
				}
			});
		}

		return map;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Host-relative lines get the parent's scheme prefix plus the stored host; any other line
	 * replaces the last path segment of the parent.
	 */
	private String makeAbsoluteUrl(String line, String host, String parentUrl) {
		String strReturn = line;

		int index = 0;

		if(line.startsWith("/")) {
			// indexOf(":") + 3 keeps the scheme and the "//": for an http parent the colon is at
			// index 4, so the first 7 characters are kept.
			strReturn = parentUrl.substring(0, parentUrl.indexOf(":") + 3) + host + line;

			index = parentUrl.lastIndexOf("/");
		}
		else {
			// relative entry: resolve against the parent playlist's directory
			index = parentUrl.lastIndexOf("/");

			// A parent ending in /dir/main.m3u8 with line low.m3u8 gives the parent up to /dir/
			// followed by low.m3u8.
			strReturn = parentUrl.substring(0, index + 1) + line;
		}

		return strReturn;
	}

	/**
	 * Returns the authority (host and any port), or an empty string if the path is not a valid
	 * URL.
	 */
	private String getHost(String path) {
		String host = "";
		try {
			URL u = new URL(path); // URL Validator
			host = u.getAuthority();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return host;
	}
}
