package me.welretor.reactsdk;

/**
 * Interface to connect to the actionbar in the parent application containing the ReactViews within.
 */

public interface ActionBarCallbacks {

    /**
     * SetTitle to string!
     * @param title
     */
    void onSetTitle(String title);
    /**
     * The animate flag from JS is not passed through here.
     */
    void onSetNavigationBarHidden(boolean hidden);
}
