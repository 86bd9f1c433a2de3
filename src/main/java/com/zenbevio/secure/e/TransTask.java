package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.CardSource;

/** A task for the session's user; built with a back flag it runs without a loading message. */
public abstract class TransTask extends BaseTask {
    protected CardSource paySession;
    /**
     * Stays 0 when the message constructor is used.
     */
    protected int backFlag;

    public TransTask(Context context, CardSource session, String mMessage) {
        super(context, mMessage);
        paySession = session;
    }

    /**
     * A null message, so execute shows no progress dialog.
     */
    public TransTask(Context context, CardSource session, int back_flag) {
        super(context, null);
        paySession = session;
        backFlag = back_flag;
    }
}
