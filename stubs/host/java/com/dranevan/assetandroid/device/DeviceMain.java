// The start: a small device stand-in. It runs the app under Robolectric (DeviceSession), which
// starts the backend stand-in first, and takes commands one a line from standard input or a file.
// Run: mvn -q test-compile exec:exec        (commands from a file: -Dstart.script=FILE)
package com.dranevan.assetandroid.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceMain {
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("start.script", args[0]);
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
