// The start: a small device stand-in. It starts the backend stand-in, then runs the app under
// Robolectric (DeviceSession) and takes commands one a line from standard input or a file.
// Run: mvn -q test-compile exec:exec        (commands from a file: -Dstart.script=FILE)
package com.dranevan.assetandroid.device;

import com.dranevan.assetandroid.backend.Backend;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceMain {
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start(0);
        backend.useForApp();
        System.out.println("backend stand-in: " + backend.baseUrl() + "  websocket: " + backend.wsUrl());
        if (args.length > 0) System.setProperty("start.script", args[0]);
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        backend.shutdown();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
