/*
 * Runs a game's first calls end to end: it starts the backend and waits for init through
 * CocosHost. Then it calls getServeTime, reportEvent and showRewardVideo in turn, waiting after
 * each until one of its callbacks appears in the log.
 */
package com.valvivio.example;

import com.valvivio.sdk.CocosWrapper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The example: a Cocos game's first calls into the SDK, run with Robolectric as the phone and the
 * backend stand-in as the game's server. Every script sent to the game's JavaScript is printed. It
 * asserts nothing; run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosHostExample {

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0);
        CocosHost host = new CocosHost().withAppKeys();
        JSONArray init = host.init(backend.host());
        // init returns [callback id, argument]; id 1 is INIT_OK and 2 is INIT_FAIL.
        System.out.println("init answered callback " + init.getInt(0));

        CocosWrapper.getServeTime(10, 11);
        // Either id of the pair ends the wait, so a success and a failure both let the example go
        // on.
        CocosHost.await(() -> CocosHost.callbacks(10).size() + CocosHost.callbacks(11).size() > 0, "server time");

        // The event time is in seconds, the current milliseconds divided by 1000.
        CocosWrapper.reportEvent("{\"action\":\"level_up\",\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"ext\":{\"level\":3}}", 20, 21);
        CocosHost.await(() -> CocosHost.callbacks(20).size() + CocosHost.callbacks(21).size() > 0, "event report");

        CocosWrapper.showRewardVideo("reward", 30, 31, 32);
        // Only ids 31 and 32 are awaited; an answer under 30 alone does not end this wait.
        CocosHost.await(() -> CocosHost.callbacks(31).size() + CocosHost.callbacks(32).size() > 0, "reward video");
        backend.stop();
    }
}
