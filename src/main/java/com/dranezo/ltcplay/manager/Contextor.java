package com.dranezo.ltcplay.manager;

import android.content.Context;

/**
 * Holds the application context, set once by MainApplication, for code that has no context of its
 * own.
 */
public class Contextor {

    public static final Contextor instance = new Contextor();

    private Context mContext;

    private Contextor() {
    }

    public static Contextor getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
