// Part of the start (see DeviceMain): the device stand-in itself. It starts the manifest's
// launcher activity under Robolectric, follows every activity started, runs every service
// started, and reads commands:
//   tap <id-name or text>   type <id-name> <text>   back   wait <ms>   screen
//   shot <file.png>         js <AppActivity static method> [args]      quit
//   longtap <id|text>       scroll <id> top|end     link <uri>         network off|on
//   close  launch           (the app swiped away from the recent apps; its launcher icon tapped)
//   allow  deny  pick <file>...  photo <file>  cancel  contact <name> <number>
//   wechat-login <code>  page-link <url>  page-file   (the phone's part: Phone)
// After each command it prints the current screen: activity, each shown text with its id name,
// dialogs, popups and toasts.
package com.dranevan.assetandroid.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Intent> fromSystem = new ArrayList<>(); // started by the system (a link), not by a screen
    private Application app;
    private Phone phone;
    private int toasts;

    @Test
    public void run() throws Exception {
        // the backend runs in the app's sandbox, where its IM notices reach the app's IM stand-in
        com.dranevan.assetandroid.backend.Backend backend = new com.dranevan.assetandroid.backend.Backend().start(0);
        backend.useForApp();
        System.out.println("backend stand-in: " + backend.baseUrl() + "  websocket: " + backend.wsUrl());
        try {
            session();
        } finally {
            backend.shutdown();
        }
    }

    private void session() throws Exception {
        RuntimeEnvironment.setQualifiers("zh-rCN-w360dp-h640dp-xhdpi");
        app = RuntimeEnvironment.getApplication();
        phone = new Phone(app);
        launch();
        settle();
        screen();
        String script = System.getProperty("start.script", "");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                script.isEmpty() ? System.in : new FileInputStream(script), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (Exception | AssertionError e) {
                System.out.println("  error: " + e);
            }
            settle();
            screen();
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(line.substring(4).trim()); break;
            case "type": {
                View v = find(w[1]);
                if (datePicker(v) != null) { date(datePicker(v), w[2]); break; }
                if (!(v instanceof EditText)) throw new AssertionError("no text field " + w[1]);
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "back": { // a focusable popup takes the key (it closes), else the dialog, else the screen
                Dialog d = topDialog();
                android.widget.PopupWindow p = popupWindow();
                backKey(p != null && p.isFocusable() ? p.getContentView().getRootView()
                        : d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView());
                break;
            }
            case "wait": // app time passes in steps, each also in real time: background threads (Picasso's) work meanwhile
                for (long left = Long.parseLong(w[1]); left > 0; left -= 20) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
                    Thread.sleep(Math.min(20, left));
                }
                break;
            case "screen": break;
            case "shot": shot(w[1]); break;
            case "js": js(words(line.substring(2).trim())); break;
            case "longtap": longTap(line.substring(7).trim()); break;
            case "scroll": scroll(find(w[1]), w[2].equals("end")); break;
            case "link": link(line.substring(4).trim()); break;
            case "network": network(w); break;
            case "close": close(); break;
            case "launch": launch(); break;
            case "allow": phone.answerPermissions(true); break;
            case "deny": phone.answerPermissions(false); break;
            case "pick": phone.pick(line.substring(4).trim().split("\\s+")); break;
            case "photo": phone.photo(line.substring(5).trim()); break;
            case "cancel": phone.cancel(); break;
            case "contact": phone.contact(w[1], w[2]); break;
            case "wechat-login": phone.wechatLogin(w[1]); break;
            case "page-link": phone.pageLink(top(), w[1]); break;
            case "page-file": phone.pageFile(top()); break;
            case "room": case "expire": case "level": com.dranevan.assetandroid.backend.Backend.command(w); break;
            default: throw new AssertionError("unknown command " + w[0]);
        }
    }

    // -- activities ------------------------------------------------------------------------
    private Activity top() { return stack.get(stack.size() - 1).get(); }

    private void open(Intent intent) throws Exception {
        if (phone.takes(intent, stack.isEmpty() ? null : top())) return;
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) { System.out.println("  (no activity here handles " + intent + ")"); return; }
            name = info.activityInfo.name;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // the app's screens share one task: it is cleared and the new screen becomes its root
            for (boolean shown = true; !stack.isEmpty(); shown = false) {
                ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
                startIntents.remove(startIntents.size() - 1);
                if (shown) old.pause().stop(); // the others are stopped already
                old.destroy();
                System.out.println("  <- " + old.get().getClass().getSimpleName() + " cleared");
            }
        }
        if (app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            // a singleTask activity already running: the screens above it close, it gets the intent
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().getClass().getName().equals(name)) continue;
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    startIntents.remove(startIntents.size() - 1);
                    above.pause().stop().destroy();
                    System.out.println("  <- " + above.get().getClass().getSimpleName() + " cleared");
                }
                stack.get(i).newIntent(intent).restart().resume();
                System.out.println("  -> back to " + stack.get(i).get().getClass().getSimpleName());
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
        stack.add(started);
        taskRoots();
        started.setup();
        startIntents.add(intent);
        System.out.println("  -> starts " + cls.getSimpleName());
    }

    /** Runs a started service as the system would: created, then given the start command. */
    private void runService(Intent intent) throws Exception {
        Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        System.out.println("  -> runs service " + cls.getSimpleName());
    }

    /** Lets the app run: main looper, background calls of the network, started and finished screens. */
    private void settle() throws Exception {
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            // Robolectric hands the started activities back newest first: they open in start order
            List<Intent> opened = new ArrayList<>();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) opened.add(0, next);
            for (Intent intent : opened) {
                open(intent);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                runService(next);
                changed = true;
            }
            while (stack.size() > 0 && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent startedBy = startIntents.remove(startIntents.size() - 1);
                Activity child = done.get();
                taskRoots();
                done.pause().stop().destroy();
                System.out.println("  <- " + child.getClass().getSimpleName() + " finished");
                if (!stack.isEmpty()) {
                    if (!fromSystem.remove(startedBy)) shadowOf(top()).receiveResult(startedBy, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
            if (stack.isEmpty()) { System.out.println("  (app closed)"); return; }
            if (!changed) Thread.sleep(round < 5 ? 60 : 20);
        }
    }

    // -- reading the screen ------------------------------------------------------------------
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing() && onTop(shown.get(i).getContext())) return shown.get(i);
        return null;
    }

    private void screen() {
        if (stack.isEmpty()) return;
        System.out.println("== " + top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView(), "  ");
        phone.print(top());
        List<Dialog> printed = new ArrayList<>(); // a dialog shown again is listed again
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || !onTop(d.getContext()) || printed.contains(d)) continue;
            printed.add(d);
            System.out.println("  dialog " + d.getClass().getSimpleName() + ":");
            texts(d.getWindow().getDecorView(), "    ");
        }
        if (popup() != null) {
            System.out.println("  popup:");
            texts(popup(), "    ");
        }
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toasts; i < shown.size(); i++) {
            System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        toasts = shown.size();
    }

    private void texts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() == 0 && tv.getHint() != null) text = "[hint] " + tv.getHint();
            if (text.length() > 0) System.out.println(indent + "#" + idName(view) + " \"" + text + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return "-";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(view.getId());
        }
    }

    // -- acting on it ------------------------------------------------------------------------
    /** The shown popup window (a drop-down menu, a hint) of the top screen, or null. */
    private android.widget.PopupWindow popupWindow() {
        android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && onTop(p.getContentView().getContext()) ? p : null;
    }

    /** The content of that popup, or null. */
    private View popup() {
        android.widget.PopupWindow p = popupWindow();
        return p == null ? null : p.getContentView();
    }

    /** The shown view whose id name is `key`, else the one whose text is `key`; dialogs first. */
    private View find(String key) {
        if (key.matches(".+#\\d+")) return nth(key);
        Dialog d = topDialog();
        View v = popup() == null ? null : find(popup(), key);
        if (v == null && d != null) v = find(d.getWindow().getDecorView(), key);
        if (v == null) v = find(top().getWindow().getDecorView(), key);
        if (v == null) throw new AssertionError("nothing shown named " + key);
        return v;
    }

    private View find(View root, String key) {
        View byText = null;
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (key.equals(idName(v))) return v;
            if (byText == null && v instanceof TextView && (key.equals(((TextView) v).getText().toString())
                    || ((TextView) v).length() == 0 && key.equals(String.valueOf(((TextView) v).getHint())))) byText = v; // an empty field by its hint
            if (byText == null && key.equals(String.valueOf(v.getContentDescription()))) byText = v;
        }
        return byText;
    }

    private void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private void tap(String key) {
        if (tapSpan(key)) return;
        View v = find(key);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    private void js(String[] w) throws Exception {
        Class<?> host = Class.forName("com.dranevan.assetandroid.AppActivity");
        for (Method m : host.getMethods()) {
            if (!m.getName().equals(w[0]) || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            if (types.length != w.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) args[i] = convert(types[i], w[i + 1]);
            // called from a script thread, as the game's JS calls it, while the main thread runs
            Object[] r = new Object[2];
            Thread script = new Thread(() -> {
                try { r[0] = m.invoke(null, args); } catch (Throwable e) { r[1] = e; }
            }, "js");
            script.start();
            while (script.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                script.join(10);
            }
            if (r[1] != null) throw new Exception(String.valueOf(((Throwable) r[1]).getCause() != null ? ((Throwable) r[1]).getCause() : r[1]));
            if (m.getReturnType() != void.class) System.out.println("  returns " + r[0]);
            return;
        }
        throw new AssertionError("AppActivity has no static " + w[0] + " with " + (w.length - 1) + " arguments");
    }

    private static Object convert(Class<?> t, String s) {
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == float.class) return Float.parseFloat(s);
        if (t == double.class) return Double.parseDouble(s);
        return s;
    }

    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Dialog d = topDialog();
        if (d != null) d.getWindow().getDecorView().draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    // -- the task, gestures, links and the network --------------------------------------------
    /** Only the lowest screen of the task still running is its root; the task shows while any runs. */
    private void taskRoots() {
        boolean below = false;
        for (ActivityController<? extends Activity> c : stack) {
            shadowOf(c.get()).setIsTaskRoot(!below && !c.get().isFinishing());
            below |= !c.get().isFinishing();
        }
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setAppTasks(stack.isEmpty() ? new ArrayList<>()
                : java.util.Collections.singletonList(org.robolectric.shadows.ShadowAppTask.newInstance()));
    }

    /** A dialog (or popup) belongs to the activity it was made in; it is seen only while that one is on top. */
    private boolean onTop(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c == top();
    }

    /** `name#N`: the N-th shown view with that id name (popup, dialog, then the screen). */
    private View nth(String key) {
        String name = key.substring(0, key.lastIndexOf('#'));
        int n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
        List<View> all = new ArrayList<>();
        if (popup() != null) collect(popup(), all);
        if (topDialog() != null) collect(topDialog().getWindow().getDecorView(), all);
        collect(top().getWindow().getDecorView(), all);
        for (View v : all) if (name.equals(idName(v)) && --n == 0) return v;
        throw new AssertionError("no " + key + " shown");
    }

    /** A link inside a shown text (a ClickableSpan) whose words are `key`: tapped as a finger would. */
    private boolean tapSpan(String key) {
        List<View> all = new ArrayList<>();
        if (topDialog() != null) collect(topDialog().getWindow().getDecorView(), all);
        collect(top().getWindow().getDecorView(), all);
        for (View v : all) {
            if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof android.text.Spanned)) continue;
            android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                if (!key.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) continue;
                span.onClick(v);
                return true;
            }
        }
        return false;
    }

    private void longTap(String key) {
        for (View c = find(key); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) { c.performLongClick(); return; }
        }
        throw new AssertionError("nothing under " + key + " takes a long tap");
    }

    /** Finger drags over the view until it can go no further that way (top: drags down). */
    private void scroll(View v, boolean end) {
        for (int i = 0; i < 60; i++) {
            drag(v, end ? -v.getHeight() / 2 : v.getHeight() / 2);
            if (!v.canScrollVertically(end ? 1 : -1) && !v.canScrollHorizontally(end ? 1 : -1)) return;
        }
    }

    private void drag(View v, int dy) {
        long t0 = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 20 * step, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // the finger rests before it lifts: no fling
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        long t1 = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t1, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t1, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.widget.DatePicker datePicker(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c instanceof android.widget.DatePicker) return (android.widget.DatePicker) c;
        }
        return null;
    }

    /** `yyyy-mm-dd` set on a date picker as its wheels would: held within the picker's min and max. */
    private static void date(android.widget.DatePicker p, String ymd) {
        String[] d = ymd.split("-");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        c.setTimeInMillis(Math.max(p.getMinDate(), Math.min(p.getMaxDate(), c.getTimeInMillis())));
        p.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The back key pressed and released on a window, so onKeyDown / onKeyUp run. */
    private static void backKey(View decor) {
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Words of a command line; "quoted words" are one, "" is an empty one. */
    private static String[] words(String line) {
        List<String> out = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) out.add(m.group(1) != null ? m.group(1) : m.group(2));
        return out.toArray(new String[0]);
    }

    /** A link opened as the system opens it: a VIEW intent resolved through the manifest's filters. */
    private void link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fromSystem.add(view);
        open(view);
    }

    /** The launcher icon tapped: the manifest's launcher activity started as the system starts it. */
    private void launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        fromSystem.add(launch);
        open(launch);
    }

    /** The app swiped away from the recent apps: every screen of its task is destroyed, top first. */
    private void close() {
        for (boolean shown = true; !stack.isEmpty(); shown = false) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            fromSystem.remove(startIntents.remove(startIntents.size() - 1));
            if (shown) c.pause().stop(); // the others are stopped already
            c.destroy();
            System.out.println("  <- " + c.get().getClass().getSimpleName() + " closed");
        }
        taskRoots();
    }

    /** The connection taken down or brought back (the backend cuts or serves the phone), told as the system tells it. */
    private void network(String[] w) throws Exception {
        boolean on = w[1].equals("on");
        if (on) com.dranevan.assetandroid.backend.Backend.command(w);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, on);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        Intent changed = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info);
        if (!on) changed.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        app.sendBroadcast(changed);
        if (!on) com.dranevan.assetandroid.backend.Backend.command(w);
        System.out.println("  network " + (on ? "up" : "down"));
    }
}
