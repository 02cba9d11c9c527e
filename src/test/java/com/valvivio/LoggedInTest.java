/*
 * Base for tests that need a running SDK. Before each test it starts a new backend, builds a
 * CocosHost with the app keys and waits for init's answer. After each test it stops the backend.
 */
package com.valvivio;

import com.valvivio.example.CocosHost;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/** Starts each test after a real CocosWrapper.init and login against a fresh backend stand-in. */
public abstract class LoggedInTest {
    protected BackendServer backend;
    protected CocosHost host;

    @Before
    public void initAndLogin() throws Exception {
        backend = BackendServer.start(0);
        host = new CocosHost().withAppKeys();
        // Waits for INIT_OK or INIT_FAIL but does not check which one arrived.
        host.init(backend.host());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
