package com.zalnera;

import android.app.Application;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.preference.BaseManager;
import com.zalnera.ui.control.ITWebView;

public class App extends Application {

    /**
     * The web view shared by the order, courses and basket screens; MainActivity creates it.
     */
    public static ITWebView gWebview;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseManager.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Moves the shared web view out of its current parent into the given container.
     */
    public static void dockingWebView(ViewGroup container) {
        ViewGroup parent = (ViewGroup) gWebview.getParent();
        // Already docked here: nothing to do, and adding it again while it still has a parent
        // would throw.
        if (parent == container) return;

        // A view has at most one parent, so it must leave the old container before addView.
        if (parent != null) parent.removeView(gWebview);
        container.addView(gWebview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
