/*
 * Mutable holder describing one upload: a method code, a local path, a target URL, extra
 * parameters and a completion listener. The constructors chain, so the five-argument form sets
 * every field. The two-argument form leaves the method at 0 and the parameter map and listener
 * null. Setters and getters do no validation and store the passed map reference itself.
 */
package sylelor.um;

import java.util.HashMap;

public class EosUploadTask {
    private int mMethod;
    private String mPath;
    private String mUrl;
    private HashMap<String,String> mParam;
    private EosUploadListener mListener;

    public EosUploadTask (String _path, String _url) {
        mPath = _path;
        mUrl = _url;
    }

    /**
     * Delegates path and URL to the two-argument constructor before storing the method and
     * parameters.
     */
    public EosUploadTask (int _method, String _path, String _url, HashMap<String,String> _param) {
        this(_path, _url);
        mMethod = _method;
        mParam = _param;
    }

    public EosUploadTask (int _method, String _path, String _url, HashMap<String,String>_param,EosUploadListener _listener) {
        this(_method, _path, _url, _param);
        mListener = _listener;
    }

    public final void setMethod (int _method) {
        mMethod = _method;
    }

    public final void setPath (String _path) {
        mPath = _path;
    }

    public final void setUrl (String _url) {
        mUrl = _url;
    }

    public final void setParam (HashMap<String,String> _param) {
        mParam = _param;
    }

    public final void setListener(EosUploadListener listener) {
        mListener = listener;
    }

    public final int getMethod () {
        return mMethod;
    }

    public final String getPath () {
        return mPath;
    }

    public final String getUrl () {
        return mUrl;
    }

    public final HashMap<String,String> getParam () {
        return mParam;
    }

    public final EosUploadListener getListener () {
        return mListener;
    }

}
