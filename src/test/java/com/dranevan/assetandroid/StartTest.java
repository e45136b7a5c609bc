package com.dranevan.assetandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.dranevan.assetandroid.device.DeviceMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Start-up of a new user (no stored token): the launcher leads to register-or-login and its agreement dialog. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserEndsOnRegisterOrLoginWithAgreementDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        start(SplashActivity.class, launch);
        Intent next = nextStarted();
        assertEquals(RegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
        start(RegisterOrLoginActivity.class, next);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.dlg_agreement_ensure).isShown());
    }

    /** The start (device stand-in) run as a program with a script, in its own JVM as the README runs it. */
    @Test
    public void deviceSessionShowsLoginAndAgreement() throws Exception {
        File script = File.createTempFile("start", ".txt");
        Files.write(script.toPath(), "tap dlg_agreement_ensure\nquit\n".getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dmaven.repo.local=" + System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), DeviceMain.class.getName(), script.getPath())
                .redirectErrorStream(true).start();
        String text = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        assertEquals(text, 0, p.waitFor());
        int login = text.indexOf("== RegisterOrLoginActivity");
        int tap = text.indexOf("> tap dlg_agreement_ensure");
        assertTrue(text, text.contains("-> starts SplashActivity") && login > 0 && tap > login);
        assertTrue(text, text.substring(login, tap).contains("#dlg_agreement_ensure \"同意\""));
        assertTrue(text, !text.substring(tap).contains("  dialog ") && text.substring(tap).contains("#phonenumber"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
