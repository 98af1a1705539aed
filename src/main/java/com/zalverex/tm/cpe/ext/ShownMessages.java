/*
 * Remembers, for each message id, the time it was last shown, so that a message is shown again
 * only after its interval has passed. Times are stored as decimal strings, and the map is
 * serialized along with the object.
 */
package com.zalverex.tm.cpe.ext;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShownMessages implements Serializable {
    private static final String TAG = "ShownMessages";
    private static final long serialVersionUID = 1L;
    private Map<String, String> messages = new HashMap<String, String>();

    /**
     * Overwrites any earlier time stored for the id.
     */
    public void putNewMessage(String id, long currentTime) {
        messages.put(id, String.valueOf(currentTime));
    }

    /**
     * Returns true when the id has no stored time, because parseLong(null) throws and the catch
     * keeps true. It also returns true when more than interval has elapsed, and then removes the
     * entry. For example, with a stored 1000 and interval 600, a time of 1500 returns false and a
     * time of 1700 returns true.
     */
    public boolean isNeedShown(String id, long interval, long currentTime) {
        boolean show = true;
        try {
            long lastShowTime = Long.parseLong(messages.get(id));
            Log.i(TAG, "======" + "上次记录时间：" + lastShowTime + "本次记录时间：" + currentTime + "           " + "时间间隔:"
                    + (currentTime - lastShowTime) + "      " + "周期:" + interval);
            if ((currentTime - lastShowTime) <= interval) {
                show = false;
            } else {
                messages.remove(id);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
        return show;

    }

    /**
     * Keeps only the entries whose ids are in the list.
     */
    public void clearMap(List<String> ids) {
        Map<String, String> newMessages = new HashMap<String, String>();
        for (int i = 0; i < ids.size(); i++) {
            if (this.messages.get(ids.get(i)) != null) {
                newMessages.put(ids.get(i), this.messages.get(ids.get(i)));
            }
        }
        this.messages = newMessages;
    }

    public void printCache() {
        Set<?> set = messages.entrySet();
        Iterator<?> it = set.iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            System.out.println("缓存的GOHome消息：" + entry.getKey() + ":" + entry.getValue());
        }
    }
}
