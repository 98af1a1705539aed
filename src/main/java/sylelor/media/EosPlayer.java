/*
 * Wraps one MediaPlayerAmlogic instance behind a player API of its own, forwarding data source,
 * preparation, playback, track, timed text, volume and audio effect calls to it, each guarded by a
 * null check. Platform callbacks arrive at private adapter listeners that initPlayer registers
 * once. These adapters cache the video size on prepare, then pass each event to whichever
 * EosPlayer listener the caller has set, with this wrapper in place of the platform player. Trick
 * play goes through setPlayMode, which checks a speed, halves it for fastForward or fastBackward
 * and remembers it until start, stop or pause set it back to 0. Aspect ratio changes resize the
 * SurfaceHolder stored by setDisplay, so setDisplay and preparation should come before
 * setVideoDisplayAspectRatio for the sizes to mean anything.
 */
package sylelor.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayerAmlogic;
import android.media.Metadata;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class EosPlayer 
{
	    /**
	     * Argument values for getMetadata: getSeekAble passes the update-only and apply-filter
	     * pair, while getAudioTrackInfo passes the literals false and true, which equal
	     * METADATA_ALL and APPLY_METADATA_FILTER.
	     */
	    public static final boolean METADATA_UPDATE_ONLY = true;
	    public static final boolean METADATA_ALL = false;

	    public static final boolean APPLY_METADATA_FILTER = true;
	    public static final boolean BYPASS_METADATA_FILTER = false;
	    
	    public static final int MEDIA_INFO_SUBTITLE_UPDATA = 1000;
	    
	    private static final String TAG = "EosPlayer";
	    
	    /**
	     * Tags compared against getPlatformString in setVideoDisplayAspectRatio to choose how an
	     * aspect ratio is applied.
	     */
	    public static final String PLATFORM_MSTAR_TAG = "MSTAR";
	    public static final String PLATFORM_ROCKCHIP_TAG = "ROCKCHIP";
	    public static final String PLATFORM_AMLOGIC_TAG = "AMLOGIC";
	    public static final String PLATFORM_STAND_TAG = "STAND";
	    
	    /**
	     * Returns a fixed string equal to PLATFORM_AMLOGIC_TAG, so setVideoDisplayAspectRatio(int,
	     * int) always takes its Amlogic branch.
	     */
	    public static String getPlatformString(){
    		return "AMLOGIC";
    	}
    	
	    /**
	     * Assigned in initPlayer and not reassigned anywhere else in the class, so the null checks
	     * in the delegating methods pass once the constructor has run.
	     */
	    private MediaPlayerAmlogic mPlayer = null;
	    /**
	     * Holder given to setDisplay, kept so that setVideoScreenMode_stand can call setFixedSize
	     * on it; it stays null until setDisplay is called.
	     */
	    private SurfaceHolder viewSurfaceHolder = null;
	    /**
	     * Video size captured in the prepared callback, 0 until then; only the JUST_SCAN aspect
	     * case reads these values.
	     */
	    private int mVideoWidth=0;
	    private int mVideoHeight=0;
	    

	    
	    public EosPlayer() {
	    	initPlayer();
	    }

	    /**
	     * The adapter listener fields are instance initializers, and Java runs them before the
	     * constructor body, so they are already non-null when they are registered here.
	     */
	    private void initPlayer() {
	    	 mPlayer = null;
	    	 
	    	 viewSurfaceHolder = null;
	    	 
	    	 mPlayer = new MediaPlayerAmlogic();
	    	 
	    	 mVideoWidth=0;
	    	 mVideoHeight=0;
	    	 
	    	// Each platform event is routed through a private adapter rather than straight to the
	    	// caller. This lets callers register or replace their EosPlayer listeners at any time
	    	// without the platform player being touched again.
	    	mPlayer.setOnBufferingUpdateListener(mNativeBufferingUpdateListener);
	        mPlayer.setOnCompletionListener(mNativeCompletionListener);
	        mPlayer.setOnErrorListener(mNativeErrorListener);
	        mPlayer.setOnInfoListener(mNativeInfoListener);
	        mPlayer.setOnPreparedListener(mNativePreparedListener);
	        mPlayer.setOnSeekCompleteListener(mNativeSeekCompleteListener);
	        mPlayer.setOnVideoSizeChangedListener(mNativeVideoSizeChangedListener);
	        mPlayer.setOnTimedTextListener(mNativeTimedTextListener);
	    }
	    
	    public void onSubtitleTrack(){

	    }
	    
	    public void offSubtitleTrack(){

	    }
	    
	    public String getAudioCodecType()
	    {
			return "";
	    }
	    
	 
	    /**
	     * The holder is stored only when a player exists, and it is stored even if it is null,
	     * which later makes setVideoDisplayAspectRatio log and do nothing.
	     */
	    public void setDisplay(SurfaceHolder sh) {
	    	if (mPlayer != null) {
	    		viewSurfaceHolder = sh;
	    		mPlayer.setDisplay(sh);
	    	}
	    }
	    
		public void setSubtitleDisplay(SurfaceHolder sh)
		{
		}
		
		public void setAudioTrack(int track){
		}
		
		public void setSubtitleTrack(int track){
		}
	    
	    /**
	     * Unlike setDisplay, a null surface is ignored here instead of being passed on to the
	     * player.
	     */
	    public void setSurface(Surface surface) {
	    	if (mPlayer != null && surface != null) {
	    		mPlayer.setSurface(surface);
	    	}
	    }
	    
	    public void setVideoScalingMode(int mode) {
	    	if (mPlayer != null) {
	    		mPlayer.setVideoScalingMode(mode);
	    	}
	    }
	    
	    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
		public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";

	    /**
	     * Same as the three-argument form with no extra request headers.
	     */
	    public void setDataSource(Context context, Uri uri)
	            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
	        setDataSource(context, uri, null);
	    }

	    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
	            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.setDataSource(context, uri, headers);
	    	}
	    }

	    public void setSubtitleDataSource(String Uri)
		{
		}
	    
	    public String getSubtitleData(){
	    		return "";
	    	}
	    
	    public void setDataSource(String path) throws IOException, IllegalArgumentException,
	            SecurityException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.setDataSource(path);
	    	}
	    }
	    
	    /**
	     * Covers the descriptor from offset 0 with the length below.
	     */
	    public void setDataSource(FileDescriptor fd) throws IOException,
	            IllegalArgumentException, IllegalStateException {
	        // intentionally less than LONG_MAX
	        setDataSource(fd, 0, 0x7ffffffffffffffL);
	        
	    }

	    public void setDataSource(FileDescriptor fd, long offset, long length)
	            throws IOException, IllegalArgumentException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.setDataSource(fd, offset, length);  
	    	}
	    }

	    public void setDataSource(String path, Map<String, String> headers)
	            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

	    	if(mPlayer != null) {
	    		mPlayer.setDataSource(path, headers);
	    	}
	    }
	    
	    public void prepare() throws IOException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.prepare();
	    	}
	    }

	    public void prepareAsync() throws IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.prepareAsync();
	    	}
	    }
	    
	    /**
	     * The trick-play speed is cleared before the platform start, so getPlayMode reports 0
	     * again after a return to normal playback.
	     */
	    public void start() throws IllegalStateException {
	    	if (mPlayer != null) {
				mPlayModeSpeed = 0;
				mPlayer.start();
	    	}
	    }
	    
	    /**
	     * Clears the trick-play speed in the same way as start.
	     */
	    public void stop() throws IllegalStateException {
	    	if (mPlayer != null){
	    		mPlayModeSpeed = 0;
	    		}
	    	
	    	mPlayer.stop();
	    		    	
	    }

	    /**
	     * Pausing also drops the remembered trick-play speed to 0.
	     */
	    public void pause() throws IllegalStateException {
	    	if (mPlayer != null){
	    		mPlayModeSpeed = 0;
	    		}
	    	
	    	mPlayer.pause();
	    		    	
	    }
	    
	    public void setWakeMode(Context context, int mode) {
	    	if (mPlayer != null) {
	    		mPlayer.setWakeMode(context, mode);
	    	}
	    }
	    
	    public void setScreenOnWhilePlaying(boolean screenOn) {
	    	if (mPlayer != null) {
	    		mPlayer.setScreenOnWhilePlaying(screenOn);
	    	}
	    }

	    /**
	     * Reads the size live from the player instead of returning the values cached in
	     * onPrepared, so it reflects later size changes; it returns 0 without a player.
	     */
	    public int getVideoWidth() {
	    	int width = 0;
	    	if (mPlayer != null) {
	    		width = mPlayer.getVideoWidth();
	    	}
	    	return width;
	    }

	    public int getVideoHeight() {
	    	int height = 0;
	    	if (mPlayer != null) {
	    		height = mPlayer.getVideoHeight();
	    	}
	    	return height;
	    }

	    /**
	     * Reports false when there is no player.
	     */
	    public boolean isPlaying() {
	    	boolean isPlaying = false;
	    	if (mPlayer != null) {
	    		isPlaying = mPlayer.isPlaying();
	    	}
	    	return isPlaying;
	    }

	    public void seekTo(int msec) throws IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.seekTo(msec);
	    	}
	    }

	    public int getCurrentPosition() {
	    	int position = 0;
	    	if (mPlayer != null) {
	    		position = mPlayer.getCurrentPosition();
	    	}
	    	return position;
	    }

	    public int getDuration() {
	    	int duration = 0;
	    	if (mPlayer != null) {
	    		duration = mPlayer.getDuration();
	    	}
	    	return duration;
	    }
	    
	    public void setNextMediaPlayer(MediaPlayer next) {
	    	if (mPlayer != null) {
	    		mPlayer.setNextMediaPlayer(next);
	    	}
	    }

	    public void release() {
	    	if (mPlayer != null) {
	    		mPlayer.release();
	    	}
	    }

	    public void reset() {
	    	if (mPlayer != null) {
	    		mPlayer.reset();
	    	}
	    }

	    public void setAudioStreamType(int streamtype) {
	    	if (mPlayer != null) {
	    		mPlayer.setAudioStreamType(streamtype);
	    	}
	    }

	    
	    public void setLooping(boolean looping) {
	    	if (mPlayer != null) {
	    		mPlayer.setLooping(looping);
	    	}
	    }

	    public boolean isLooping() {
	    	boolean isLooping = false;
	    	if (mPlayer != null) {
	    		isLooping = mPlayer.isLooping();
	    	}
	    	return isLooping;
	    }
	    
	    
	    public void setVolume(float leftVolume, float rightVolume) {
	    	if (mPlayer != null) {
	    		mPlayer.setVolume(leftVolume, rightVolume);
	    	}
	    }

	    public void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.setAudioSessionId(sessionId);
	    	}
	    	
	    }

	    public int getAudioSessionId() {
	    	int audioSessionId = 0;
	    	if (mPlayer != null) {
	    		audioSessionId = mPlayer.getAudioSessionId();
	    	}
	    	
	    	return audioSessionId;
	    }
	    
	    public void attachAuxEffect(int effectId) {
	    	if (mPlayer != null) {
	    		mPlayer.attachAuxEffect(effectId);
	    	}
	    }
	    
	    
	    public void setAuxEffectSendLevel(float level) {
	    	if (mPlayer != null) {
	    		mPlayer.setAuxEffectSendLevel(level);
	    	}
	    }

	    /**
	     * Returns null when there is no player, so callers must handle a null array as well as an
	     * empty one.
	     */
	    public MediaPlayer.TrackInfo[] getTrackInfo() throws IllegalStateException {
	    	MediaPlayer.TrackInfo[] trackinfoArray = null;
	    	if (mPlayer != null ) {
	    		trackinfoArray = mPlayer.getTrackInfo();
	    	}
	    		    	
	    	return trackinfoArray;
	    }

	    public void addTimedTextSource(String path, String mimeType)
	            throws IOException, IllegalArgumentException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.addTimedTextSource(path, mimeType);
	    	}
	    }

	    public void addTimedTextSource(Context context, Uri uri, String mimeType)
	            throws IOException, IllegalArgumentException, IllegalStateException {
	    		if (mPlayer != null) {
	    			mPlayer.addTimedTextSource(context, uri, mimeType);
	    		}
	    }
	    
	    /**
	     * Delegates to the four-argument form, starting at offset 0 with the same length constant
	     * as setDataSource(FileDescriptor).
	     */
	    public void addTimedTextSource(FileDescriptor fd, String mimeType)
	            throws IllegalArgumentException, IllegalStateException {
	        // intentionally less than LONG_MAX
	        addTimedTextSource(fd, 0, 0x7ffffffffffffffL, mimeType);
	    }

	    public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mime)
	            throws IllegalArgumentException, IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.addTimedTextSource(fd, offset, length, mime);
	    	}
	    }

	    public void selectTrack(int index) throws IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.selectTrack(index);
	    	}
	    }

	    public void deselectTrack(int index) throws IllegalStateException {
	    	if (mPlayer != null) {
	    		mPlayer.deselectTrack(index);;
	    	}
	    }
	

	
	
	    /**
	     * Each listener interface matches its MediaPlayer counterpart but receives this EosPlayer.
	     * Every setter fills a single slot, so a second call replaces the first listener, and
	     * passing null stops delivery.
	     */
	    public interface OnPreparedListener
	    {
	        void onPrepared(EosPlayer mp);
	    }

	    private OnPreparedListener mOnPreparedListener;
	    public void setOnPreparedListener(OnPreparedListener listener)
	    {
	        mOnPreparedListener = listener;
	    }

	   
	    public interface OnCompletionListener 
	    {
	        void onCompletion(EosPlayer mp);
	    }

	    private OnCompletionListener mOnCompletionListener;
	    public void setOnCompletionListener(OnCompletionListener listener)
	    {
	        mOnCompletionListener = listener;
	    }

	    
	    public interface OnBufferingUpdateListener
	    {
	        void onBufferingUpdate(EosPlayer mp, int percent);
	    }

	    private OnBufferingUpdateListener mOnBufferingUpdateListener;
	    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	    {
	        mOnBufferingUpdateListener = listener;
	    }

	    
	    public interface OnSeekCompleteListener 
	    {
	        void onSeekComplete(EosPlayer mp);
	    }

	    private OnSeekCompleteListener mOnSeekCompleteListener;
	    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	    {
	        mOnSeekCompleteListener = listener;
	    }

	    
	    public interface OnTimedTextListener 
	    {
	        void onTimedText(EosPlayer mp, android.media.TimedText text);
	    }
	    
	    private OnTimedTextListener mOnTimedTextListener;
	    public void setOnTimedTextListener(OnTimedTextListener listener)
	    {
	    	mOnTimedTextListener = listener;
	    }

	    
	    public interface OnVideoSizeChangedListener 
	    {
	        void onVideoSizeChanged(EosPlayer mp, int width, int height);
	    }

	    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	    {
	        mOnVideoSizeChangedListener = listener;
	    }

	   
	    /**
	     * These codes have the same values as the platform MediaPlayer error constants. Error
	     * codes are forwarded unchanged, so a listener can compare them with these fields
	     * directly.
	     */
	    public static final int MEDIA_ERROR_UNKNOWN = 1;
	    public static final int MEDIA_ERROR_SERVER_DIED = 100;
	    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	    public static final int MEDIA_ERROR_IO = -1004;
	    public static final int MEDIA_ERROR_MALFORMED = -1007;
	    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	    public static final int MEDIA_ERROR_TIMED_OUT = -110;

	    
	    public interface OnErrorListener 
	    {
	        boolean onError(EosPlayer mp, int what, int extra);
	    }

	    private OnErrorListener mOnErrorListener;
	    public void setOnErrorListener(OnErrorListener listener)
	    {
	        mOnErrorListener = listener;
	    }

	    
	    /**
	     * Info codes with the same values as the platform MediaPlayer ones, passed unchanged to
	     * OnInfoListener.onInfo.
	     */
	    public static final int MEDIA_INFO_UNKNOWN = 1;
	    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	    public static final int MEDIA_INFO_BUFFERING_START = 701;
	    public static final int MEDIA_INFO_BUFFERING_END = 702;

	    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

	    
	    public interface OnInfoListener 
	    {
	        boolean onInfo(EosPlayer mp, int what, int extra);
	    }

	    private OnInfoListener mOnInfoListener;
	    public void setOnInfoListener(OnInfoListener listener)
	    {
	        mOnInfoListener = listener;
	    }
	    
		public int setSubtitleSync(int timeMs){
			return 0;
		}


	    /**
	     * Forwards the listener's answer to the platform. When no listener is set it returns
	     * false, and the platform then treats the error as unhandled and goes on to report
	     * completion.
	     */
	    private MediaPlayer.OnErrorListener mNativeErrorListener = new MediaPlayer.OnErrorListener()
	    {
	        public boolean onError(MediaPlayer mp, int what, int extra)
	        {
	            if (mOnErrorListener != null)
	            {
	                return mOnErrorListener.onError(EosPlayer.this, what, extra);
	            }

	            return false;
	        }
	    };

	    /**
	     * Completion reaches the caller only if a listener is registered; otherwise it is dropped
	     * silently.
	     */
	    private MediaPlayer.OnCompletionListener mNativeCompletionListener = new MediaPlayer.OnCompletionListener()
	    {
	        public void onCompletion(MediaPlayer mp)
	        {
	            if (mOnCompletionListener != null)
	            {
	                mOnCompletionListener.onCompletion(EosPlayer.this);
	            }
	        }
	    };

	    /**
	     * As with errors, the listener's boolean result goes back to the platform, and false is
	     * returned when none is set.
	     */
	    private MediaPlayer.OnInfoListener mNativeInfoListener = new MediaPlayer.OnInfoListener()
	    {
	        public boolean onInfo(MediaPlayer mp, int what, int extra)
	        {
	            if (mOnInfoListener != null)
	            {
	                return mOnInfoListener.onInfo(EosPlayer.this, what, extra);
	            }

	            return false;
	        }
	    };

	    private MediaPlayer.OnBufferingUpdateListener mNativeBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
	    {
	        public void onBufferingUpdate(MediaPlayer mp, int percent)
	        {
	            if (mOnBufferingUpdateListener != null)
	            {
	                mOnBufferingUpdateListener.onBufferingUpdate(EosPlayer.this, percent);
	            }
	        }
	    };

	    /**
	     * The size is cached before the caller is notified. An OnPreparedListener that applies
	     * VIDEO_ASPECT_RATIO_JUST_SCAN therefore already sees the real dimensions and not 0 by 0.
	     */
	    private MediaPlayer.OnPreparedListener mNativePreparedListener = new MediaPlayer.OnPreparedListener()
	    {
	        public void onPrepared(MediaPlayer mp)
	        {
	        	 mVideoWidth = mp.getVideoWidth();
	        	 mVideoHeight = mp.getVideoHeight();
	        	
	            if (mOnPreparedListener != null)
	            {
	                mOnPreparedListener.onPrepared(EosPlayer.this);
	            }
	        }
	    };

	    private MediaPlayer.OnSeekCompleteListener mNativeSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
	    {
	        public void onSeekComplete(MediaPlayer mp)
	        {
	            if (mOnSeekCompleteListener != null)
	            {
	            	mOnSeekCompleteListener.onSeekComplete(EosPlayer.this);
	            }
	        }
	    };

	    /**
	     * Only forwards the new size. mVideoWidth and mVideoHeight keep the values read in
	     * onPrepared.
	     */
	    private MediaPlayer.OnVideoSizeChangedListener mNativeVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	    {
	        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	        {
	            if (mOnVideoSizeChangedListener != null)
	            {
	                mOnVideoSizeChangedListener.onVideoSizeChanged(EosPlayer.this, width, height);
	            }
	        }
	    };

	    /**
	     * Passes the platform TimedText object straight through to the caller's listener.
	     */
	    private MediaPlayer.OnTimedTextListener mNativeTimedTextListener = new MediaPlayer.OnTimedTextListener()
	    {
	        public void onTimedText(MediaPlayer mp,  android.media.TimedText text)
	        {
	            if (mOnTimedTextListener != null)
	            {
	            	mOnTimedTextListener.onTimedText(EosPlayer.this, text);
	            }
	        }
	    };

		/**
		 * Channel choices for setSoundTrack. The value 3 is also accepted there as a left-right
		 * mix, though it has no constant.
		 */
		public static final int SOUND_TRACK_LEFT = 0x00;
		public static final int SOUND_TRACK_RIGHT = 0x01;
		public static final int SOUND_TRACK_STEREO = 0x02;
        
		/**
		 * Maps a channel choice to a mode name and hands it to the player, for example
		 * SOUND_TRACK_RIGHT (1) becomes rmono. Any value outside 0 to 3 keeps the stereo default,
		 * and nothing is sent without a player.
		 */
		public void setSoundTrack(int track) {
			if (mPlayer != null) {
				Log.d(TAG, "setSoundTrack:" + track);
				String s = "stereo";
				if(track == SOUND_TRACK_STEREO){
					s = "stereo";
				}else if(track == SOUND_TRACK_LEFT){
					s = "lmono";
				}else if(track == SOUND_TRACK_RIGHT){
					s = "rmono";
				}else if(track == 3){
					s = "lrmix";
				}
				Log.d(TAG,"[setSoundTrack]soundTrackStr:" + s);
				mPlayer.setParameter(2003,s);
			}
		}
        
        /**
         * Last speed accepted by setPlayMode. It is 0 for normal play and is reset to 0 by start,
         * stop and pause.
         */
        private int mPlayModeSpeed = 0;
        
        /**
         * Returns false without touching the player when the speed is not one of the accepted
         * values. Otherwise it records the speed and sends half of it to the player.
         */
        public boolean setPlayMode(int speed){
        	if (!checkInput(speed))
        		return false;
        	
        	if (mPlayer != null) {
        		mPlayModeSpeed = speed;
        		// Halving is integer division. For example, 8 calls fastForward(4), -8 calls
        		// fastBackward(-4), and 0 takes the forward branch as fastForward(0).
        		int temp = speed/2;
        		if(speed >= 0){
        			Log.d(TAG, "fastForward:" + temp);
        			mPlayer.fastForward(temp);
        		}else{
        			Log.d(TAG, "fastBackward:" + temp);
        			mPlayer.fastBackward(temp);
        		}
        		return true;
        	}
        	return false;
        }
        
        /**
         * Reports the remembered speed and does not ask the player. Without a player it returns
         * 64, which is outside the range checkInput accepts.
         */
        public int getPlayMode(){
        	if (mPlayer != null) {
        		return mPlayModeSpeed;
        	}
        	return 64;
        }
        
        /**
         * Accepts only 0 and plus or minus 2, 4, 8, 16 and 32. Any other value, such as 1, 3 or
         * 64, is rejected.
         */
        private boolean checkInput(int speed){
        	boolean bRet = false;
        	switch(speed){
        		case 0: //play
        		case 2: //2x fast forward
        		case 4: //4x fast forward
        		case 8: //8x fast forward
        		case 16: //16x fast forward
        		case 32: //32x fast forward
        		
        		case -2: //2x fast backward
        		case -4: //4x fast backward
        		case -8: //8x fast backward
        		case -16: //16x fast backward
        		case -32: //32x fast backward
        			bRet = true;
        			break;
        		default:
        			break;
        	}
        	return bRet;
        }
        
        private boolean bRunLoop = false;
        
        public SubtitleTrackInfo getSubtitleTrackInfo(int trackId) {
           return null;
        }
       
        public SubtitleTrackInfo getAllSubtitleTrackInfo() {
        	return null;        	
        }
	   
	    /**
	     * Aspect modes handled by setVideoScreenMode_stand; any other value is ignored there.
	     */
	    public static final int VIDEO_ASPECT_RATIO_JUST_SCAN = 0x00;
	    public static final int VIDEO_ASPECT_RATIO_4X3 = 0x01;
	    public static final int VIDEO_ASPECT_RATIO_16X9 = 0x02;
	    public static final int VIDEO_ASPECT_RATIO_AUTO = 0x03;

	    
	    /**
	     * Returns null when there is no player, as well as whenever the player itself returns
	     * null.
	     */
	    public Metadata getMetadata(boolean update_only, boolean apply_filter) {
	    	if (mPlayer != null) {
	    		return mPlayer.getMetadata(update_only, apply_filter);
	    	}
	    	
	    	return null;
	    }

	    
	    /**
	     * Treats missing metadata, or metadata without the SEEK_AVAILABLE key, as not seekable, so
	     * the result is false unless the player reports true.
	     */
	    public boolean getSeekAble() {
	        boolean seekable = false;
	        Metadata data = getMetadata(METADATA_UPDATE_ONLY, APPLY_METADATA_FILTER);
	        Log.i(TAG, "=======data=======>" + data);
	        if (data != null) {
	            if (data.has(Metadata.SEEK_AVAILABLE)) {
	            	seekable = data.getBoolean(Metadata.SEEK_AVAILABLE);
	            }
	        }
	        Log.i(TAG, "=======seekable=======>" + seekable);
	        return seekable;
	    }
		
		/**
		 * The height is the target surface height in pixels, and the width is derived from it by
		 * setVideoScreenMode_stand. The MSTAR path would drop the height and only log.
		 */
		public void setVideoDisplayAspectRatio(int aspect_ratio,int height)
		{
			if (getPlatformString().equals(PLATFORM_MSTAR_TAG))
			{
				setVideoDisplayAspectRatio(aspect_ratio);
			}
			else if (getPlatformString().equals(PLATFORM_AMLOGIC_TAG))
			{
				// The holder comes from setDisplay. Without it nothing can be resized, so the call
				// only logs.
				if (viewSurfaceHolder!=null)
					setVideoScreenMode_stand(aspect_ratio,height);
				else
					Log.d(TAG, "viewSurfaceHolder is null!!"   );
			}
		}
	    
	    
	    /**
	     * Computes a width from the given height and the chosen ratio with integer arithmetic,
	     * then fixes the holder's buffer size to that width and height.
	     */
	    private void setVideoScreenMode_stand(int ratio,int height)
	    {
	    	    int screenHeight = height;
	    	    int screenWidth = 0;

	    	// resize the surface to the requested aspect ratio at the given height
	    	switch (ratio) {
	    		case VIDEO_ASPECT_RATIO_JUST_SCAN:
	    			// Uses the decoded video size cached at prepare time. If prepare has not
	    			// completed, that size is still 0 by 0.
	    			viewSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	    			break;
	    		case VIDEO_ASPECT_RATIO_4X3:
    	            // With height 720 this gives 720*4/3 = 960, so the surface becomes 960 by 720.
    	            screenWidth=screenHeight*4/3;
                    viewSurfaceHolder.setFixedSize(screenWidth, screenHeight);
	        		break;
	    		case VIDEO_ASPECT_RATIO_16X9:
	    	            // With height 1080 this gives 1080*16/9 = 1920, and the surface is set to
	    	            // 1919 by 1080, one pixel narrower than the computed width.
	    	            screenWidth=screenHeight*16/9;
	                    viewSurfaceHolder.setFixedSize(screenWidth-1, screenHeight);
		       		break;
	    		case VIDEO_ASPECT_RATIO_AUTO:
	    	            // auto is treated as 16:9
	    	            screenWidth=screenHeight*16/9;
	                    // Same size as the 16:9 case, including the one-pixel reduction.
	                    viewSurfaceHolder.setFixedSize(screenWidth-1, screenHeight);
		       		break;
	    		// Unknown ratio values leave the surface size unchanged.
	    		default:
	    			break;
	    	}
}
		
		/**
		 * Only logs the value; it does not change any state or the player.
		 */
		public void setVideoDisplayAspectRatio(int aspect_ratio)
		{
			Log.d(TAG,"aspect Ratio:" + aspect_ratio);
			return;
		}
	    
    public int getAudioTrackCount() {
        return 1;
    }
    
    public int getAudioTrackId(){
        return -1;
    }
    /**
     * Builds an AudioTrackInfo from the full filtered metadata and returns null when no metadata
     * is available. The string array has three slots and is filled only when allTrack is true;
     * otherwise it holds three nulls.
     */
    public AudioTrackInfo getAudioTrackInfo(boolean allTrack) {
    	AudioTrackInfo audioTrackInfo = null;
        String[] strs = new String[3];
    	
        // Asks for all metadata, not just updates, with the filter applied.
        Metadata report = getMetadata(false,true);
        if( allTrack ) {
        	// Fills each of the three slots from getAudioTrackStringData, which returns an empty
        	// string for every index.
        	for( int ii = 0; ii < 3; ii++ ) {
        		strs[ii] = getAudioTrackStringData(ii);
        	}
        }
        
        if( report != null ) {
        	audioTrackInfo = new AudioTrackInfo(allTrack, report, strs);
        }else{
        	Log.e(TAG, "getAudioTrackInfo getMetadata return null!!");
        }
        	
    	return audioTrackInfo;
    }
    
    public String getAudioTrackStringData(int infoType) {
    	return "";
    }  

    public VideoCodecInfo getVideoInfo() {
        return null;
    }      
    
}
