// Stand-in for the Cocos engine's script bridge: the engine would run the script in the game's
// JavaScript; here it is printed on standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        System.out.println(script);
    }
}
