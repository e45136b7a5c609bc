// Stand-in for the Cocos2d-x JavaScript bridge (native engine): prints each script it is given
// ("JS: " and the script, one line), keeps the last ones for tests to read, and hands each to the
// game side set in `engine` (the game server's stand-in sets it), if any.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final int KEPT = 50;
    private static final LinkedList<String> scripts = new LinkedList<>();

    public static volatile java.util.function.Consumer<String> engine;

    public static int evalString(String value) {
        System.out.println("JS: " + String.valueOf(value).replace('\n', ' '));
        java.util.function.Consumer<String> game = engine;
        if (game != null) game.accept(value);
        synchronized (scripts) {
            scripts.add(value);
            if (scripts.size() > KEPT) {
                scripts.removeFirst();
            }
        }
        return 1;
    }

    // the last scripts given, oldest first
    public static List<String> getScripts() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }
}
