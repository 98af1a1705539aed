package sylelor.provider.metadata;

/**
 * Stand-in for the platform's message-centre row.
 */
public class Msg {
    public String mTitle;
    public String mUserId;
    public int mSource;
    public int mCategory;
    public String mExtra;
    public String mData;
    public long mTime;
}
