// Stand-in for the Cocos project template's AppActivity, the game's activity. The engine's GL
// thread, where the script engine runs, is one thread of its own here; order is kept.
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
    }

    /**
     * Cocos2dxActivity queues this on its GL view's render thread; here an executor runs it.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
