package com.dranevan.assetandroid.financial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.FinancialApi;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the financial tests share: a signed-in user's book on the server, and a user's eyes and finger. */
abstract class FinancialScreens extends AppTestBase {

    protected Account.User user;
    protected FinancialApi.Book book;

    protected void signInWithBook() {
        user = signIn();
        book = FinancialApi.of(backend).book(user);
    }

    /** Sends one request as the app does (to fill the statements before a screen opens). */
    static void send(HttpMothod method, String path, Object... kv) {
        ApiClient.getInstance().request(method, path, Backend.obj(kv), new ApiClient.JsonCallback() {
            @Override public void onSuccess(Map map) {}
            @Override public void onFailure(int status, int code, Map map) {}
        });
        settle();
    }

    /** Every shown text under the view, in order (empty ones left out). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static View shown(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the text: the click goes to the nearest view that listens for it. */
    static void tap(View root, String text) {
        View v = shown(root, text);
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** The list item that shows the text. */
    static View item(View root, String text) {
        View v = shown(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Types into the field of the form row with that label. */
    static void fill(View root, String label, String value) {
        View row = item(root, label);
        EditText field = null;
        for (int i = 0; field == null; i++) if (((ViewGroup) row).getChildAt(i) instanceof EditText) field = (EditText) ((ViewGroup) row).getChildAt(i);
        field.setText(value);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The screen the app has just started, shown. */
    static <T extends Activity> T opened(Class<T> cls) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Hands the result the child screen finished with back to the screen that asked for it. */
    static void returnTo(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
