// Stand-in for the Xiaomi game centre's exit listener (the name is the library's).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
