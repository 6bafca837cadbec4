package com.briroza.augmentedrealityviewer.app.utils;

import android.content.Context;

/**
 * Process-wide holder of the current activity context, for the data classes that have no context
 * of their own (toasts, preferences, clipboard, resources). The activity registers itself in
 * onCreate.
 */
public class ActivityContext {

    private static ActivityContext mInstance;

    private Context mContext;

    private ActivityContext() {
    }

    /**
     * Lazy creation without synchronization, like the other holders.
     */
    public static ActivityContext getInstance() {
        if (mInstance == null)
            mInstance = new ActivityContext();
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
