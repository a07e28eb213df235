package common.UI.Menu;

/**
 * Content page that is told before the frame replaces it with another page.
 */
public interface IContentPageEventListener
{
    public void preContentPageOut();
}
