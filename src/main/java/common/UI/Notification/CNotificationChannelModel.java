/*
 * Holds a notification channel's ID, display name and importance as mutable fields. The
 * constructor sets all three together, and each can then be read or replaced on its own through
 * the getters and setters.
 */
package common.UI.Notification;

public class CNotificationChannelModel
{
    private String mChannelId;
    private String mChannelName;
    /**
     * Stored as passed in, with no range check, so any int is kept.
     */
    private int mImportante;

    public CNotificationChannelModel(String channelId, String channelName, int importance)
    {
        mChannelId = channelId;
        mChannelName = channelName;
        mImportante = importance;
    }

    public String getmChannelId()
    {
        return mChannelId;
    }

    public String getmChannelName()
    {
        return mChannelName;
    }

    public int getmImportante()
    {
        return mImportante;
    }

    public void setmChannelId(String channelId)
    {
        this.mChannelId = channelId;
    }

    public void setmChannelName(String channelName)
    {
        this.mChannelName = channelName;
    }

    public void setmImportante(int importante)
    {
        this.mImportante = importante;
    }
}
