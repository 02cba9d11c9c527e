// Stand-in for the Cocos project template's SDKWrapper: holds the game activity's context.
package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();
    private Context context;

    public static SDKWrapper getInstance() {
        return instance;
    }

    /**
     * Only stores the context; the Cocos template's init also initialises its listed SDK classes
     * with it.
     */
    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
