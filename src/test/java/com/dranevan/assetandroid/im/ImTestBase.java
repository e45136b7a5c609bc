package com.dranevan.assetandroid.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.activity.im.ChatActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.ImApi;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM screens' tests: a user signed in on the home screen (which logs in to IM), and others.
 */
public abstract class ImTestBase extends AppTestBase {

    protected static ImApi im() { return ImApi.of(backend); }

    /** A signed-in user on the home screen, with a database of their own. */
    protected Account.User home() {
        Account.User u = signIn();
        DatabaseManager.getInstance().closeDatabase();
        start(AppActivity.class);
        runServices();
        return u;
    }

    protected static Account.User other(String nickname) {
        Account.User u = backend.account.newUser(newPhone());
        u.profile.put("nickname", nickname);
        return u;
    }

    /** Lets the app's delayed work run (the chat list's updates come 100 ms later), then settles. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /** Waits out the half second in which a second tap on the same view is dropped. */
    protected static void pause() {
        try { Thread.sleep(510); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    protected static String imId(Account.User u) { return u.profile.getString("im_id"); }

    /** Runs the services the app started, as the system would. */
    protected static void runServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    /** The chat screen's intent as the app makes it for a conversation. */
    protected static Intent chatIntent(String id, TIMConversationType type) {
        ASChatInfo info = new ASChatInfo();
        info.setId(id);
        info.setType(type);
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CHAT_INFO", info);
    }

    protected static ChatActivity chat(String id, TIMConversationType type) {
        return start(ChatActivity.class, chatIntent(id, type));
    }

    /** from sends to (a user's IM id, or a group) a text, or a custom message when cardExt is given. */
    protected static void send(Account.User from, TIMConversationType type, String to, String text, byte[] cardExt) {
        String self = TIMManager.getInstance().getLoginUser();
        imAs(from);
        TIMMessage m = new TIMMessage();
        if (cardExt == null) {
            TIMTextElem e = new TIMTextElem();
            e.setText(text);
            m.addElement(e);
        } else {
            TIMCustomElem e = new TIMCustomElem();
            e.setDesc(text);
            e.setExt(cardExt);
            m.addElement(e);
        }
        TIMManager.getInstance().getConversation(type, to).sendMessage(m, new com.tencent.imsdk.TIMValueCallBack<TIMMessage>() {
            @Override public void onError(int code, String desc) { throw new AssertionError(desc); }
            @Override public void onSuccess(TIMMessage msg) { }
        });
        settle();
        login(self);
    }

    /** Texts of the conversation's messages (text, custom desc, else [elem class]), oldest first, as seen by the login user. */
    protected static List<String> stored(TIMConversationType type, String peer) {
        List<String> out = new ArrayList<>();
        TIMConversation c = TIMManager.getInstance().getConversation(type, peer);
        c.getMessage(1000, null, new com.tencent.imsdk.TIMValueCallBack<List<TIMMessage>>() {
            @Override public void onError(int code, String desc) { }
            @Override public void onSuccess(List<TIMMessage> page) {
                for (TIMMessage m : page) {
                    Object e = m.getElement(0);
                    out.add(0, e instanceof TIMTextElem ? ((TIMTextElem) e).getText()
                            : e instanceof TIMCustomElem ? ((TIMCustomElem) e).getDesc() : "[" + e.getClass().getSimpleName() + "]");
                }
            }
        });
        settle();
        return out;
    }

    /** The conversation's newest message, as seen by the login user. */
    protected static TIMMessage last(TIMConversationType type, String peer) {
        List<TIMMessage> out = new ArrayList<>();
        TIMManager.getInstance().getConversation(type, peer).getMessage(1, null, new com.tencent.imsdk.TIMValueCallBack<List<TIMMessage>>() {
            @Override public void onError(int code, String desc) { }
            @Override public void onSuccess(List<TIMMessage> page) { out.addAll(page); }
        });
        settle();
        return out.get(0);
    }

    /** Switches the IM login to another user, as their device would be. */
    protected static void imAs(Account.User u) { login(imId(u)); }

    private static void login(String imId) {
        TIMManager.getInstance().login(imId, "", new com.tencent.imsdk.TIMCallBack() {
            @Override public void onError(int code, String desc) { }
            @Override public void onSuccess() { }
        });
        settle();
    }

    /** Every shown text of the screen. */
    protected static List<String> texts(Activity a) { return texts(a.getWindow().getDecorView()); }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** In the list row that shows text, the view with this id. */
    protected static View inRow(Activity a, String text, int id) {
        View v = withText(a, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** The shown view with this text. */
    protected static View withText(Activity a, String text) {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" on " + texts(a));
        return found.get(0);
    }

    private static void find(View v, String text, List<View> found) {
        if (!v.isShown()) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }
}
