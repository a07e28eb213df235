package common.UI.Component;

/**
 * Scroll callback shared by the scrollers and adapters that keep several horizontal scrollers at
 * the same X. l and oldl are the horizontal origins, t and oldt the vertical ones.
 */
public interface IScrollChangedListener {
    public void onScrollChanged(int l, int t, int oldl, int oldt);
}
