package sylelor.provider;

import android.content.ContentResolver;

import sylelor.provider.metadata.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the box platform's store (a content provider of the firmware): the message centre
 * and the global key-value table, kept in this process where the program and a test read them back.
 */
public class SylelorStore {

    public static class Messages {

        private static final List<Msg> MESSAGES = new ArrayList<Msg>();

        public static void putMessage(ContentResolver resolver, Msg msg) {
            synchronized (MESSAGES) {
                MESSAGES.add(msg);
            }
        }

        /** The messages put so far, oldest first. */
        public static List<Msg> getMessages() {
            synchronized (MESSAGES) {
                return new ArrayList<Msg>(MESSAGES);
            }
        }
    }

    public static class Global {

        private static final Map<String, String> VALUES = new HashMap<String, String>();

        public static String getString(ContentResolver resolver, String key) {
            synchronized (VALUES) {
                return VALUES.get(key);
            }
        }

        public static void putString(ContentResolver resolver, String key, String value) {
            synchronized (VALUES) {
                VALUES.put(key, value);
            }
        }
    }
}
