/*
 * Drives sign-up or sign-in with a phone number and an SMS code, and offers password-login and
 * WeChat-login entry points; every one of these paths waits until the user accepts the service and
 * privacy agreements. Requesting a code always asks for scope register first, and requestSmsCode
 * retries with sign_in when the server answers 20001. The scope the server took is kept in
 * smsScope. submitLogin reads smsScope to pick the register endpoint, which leads on to
 * SetPasswordActivity, or the sign-in endpoint, which saves the session and opens AppActivity. A
 * WeChat authorization code comes back through a local broadcast and goes to loginWithWechatCode,
 * and each move of the agreement box to checked starts analytics setup.
 */
package com.dranevan.assetandroid.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.common.ui.dialog.WaitingLoginDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.LocalBroadcastReceiver;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 首次向手机发送验证码，如果已经注册了，直接就用于登录。客户端判断不出来，服务器返回错误后，根据给的错误类型，再继续操作。
 *
 * 手机号+发验证码，登录过程都需要用户同意用户协议
 */

public class RegisterOrLoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView verifyCodeButton;
    private Button passwordLoginButton;
    private Button registerLoginButton;
    private ImageView wechatLoginButton;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    /**
     * Sixty-second resend throttle built in onCreate. It is started only after requestSmsCode
     * returns true, and it is cancelled in resetVerifyCodeButton and onDestroy.
     */
    private CountDownTimer countDownTimer;

    // 验证码倒计时的秒数
    private int countdownSeconds = 60;

    // 根据接口返回，记录请求短信的类型（register 或 sign_in）
    private String smsScope = null;

    /**
     * Created lazily by submitLogin, so registerWithSmsCode and signInWithSmsCode may only run
     * after submitLogin has made sure it exists.
     */
    private WaitingLoginDialog loadingDialog;
    /**
     * Built once by showAgreementDialog and reused after that; its cancel and ensure buttons
     * report back through this activity's onClick.
     */
    private Dialog agreementDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; each broadcast it receives starts one
     * WeChat sign-in request.
     */
    private LocalBroadcastReceiver wechatAuthReceiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 状态栏为白色 文字为黑色
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        phoneEdit = (EditText) findViewById(R.id.phonenumber);
        verifyCodeEdit = (EditText) findViewById(R.id.verifycode);
        verifyCodeButton = (TextView) findViewById(R.id.btn_getverifycode);
        passwordLoginButton = (Button) findViewById(R.id.passwordbutton);
        registerLoginButton = (Button) findViewById(R.id.registerorloginwithcode);
        wechatLoginButton = (ImageView) findViewById(R.id.loginWechatButton);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkAgreementBox);
        agreementText = (TextView) findViewById(R.id.checkAgreement_tv);
        verifyCodeButton.setOnClickListener(this);
        passwordLoginButton.setOnClickListener(this);
        registerLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // Links the agreement titles first, then starts unchecked, so the check just below always
        // opens the agreement dialog when the screen is created.
        setAgreementText();
        setAgreementChecked(false);

        // 未同意协议时弹出协议对话框
        checkAgreementAccepted();

        // Sets the starting state before any typing: with both fields empty the submit button
        // starts disabled at half opacity.
        updateLoginButtonState();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks on every edit so the submit button follows whether both fields are
                // non-empty.
                updateLoginButtonState();
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same re-check for the code field; either field changing can flip the button.
                updateLoginButtonState();
            }
        });

        // Runs 60000 ms with a 1000 ms tick. Each tick shows countdownSeconds and then lowers it,
        // never below 0, so the label goes 60, 59 and so on until onFinish restores the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                verifyCodeButton.setEnabled(false);
                verifyCodeButton.setText(String.format(Locale.US, getResources().getString(R.string.login_resent_sms_state), countdownSeconds));
                verifyCodeButton.setTextColor(ContextCompat.getColor(RegisterOrLoginActivity.this, R.color.colorText4));
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label and counter for the next request.
                resetVerifyCodeButton();
            }
        };

        // 注册微信授权回调的广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        wechatAuthReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The authorization code arrives in the extra keyed SendAuth.Resp.code and is
                // passed straight on to the sign-in request.
                String wxCode = intent.getStringExtra("SendAuth.Resp.code");
                loginWithWechatCode(wxCode);
            }
        });
        // Only intents carrying this exact action reach the receiver, so the sender of the
        // authorization code must use the same action string.
        localBroadcastManager.registerReceiver(wechatAuthReceiver, new IntentFilter("com.dranevan.assetandroid_WXCHAT_AUTH_CODE"));
    }
    /**
     * Called both when the timer finishes and when an SMS request fails. It cancels the timer
     * first because a countdown still running would keep overwriting the restored label.
     */
    private void resetVerifyCodeButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Puts the counter back to 60 so the next countdown starts from the top again.
        countdownSeconds = 60;
        verifyCodeButton.setEnabled(true);
        verifyCodeButton.setText(getResources().getString(R.string.action_get_verify_code));
        verifyCodeButton.setTextColor(ContextCompat.getColor(this, R.color.colorText3));
    }

    /**
     * Formats the agreement sentence with both article titles and makes each title a clickable
     * span. The positions come from indexOf on the formatted text, so a title that does not appear
     * in it gets no link. For example, a title starting at index 5 with 6 characters is spanned
     * over [5, 11).
     */
    private void setAgreementText() {
        String firstServiceArticle = getResources().getString(R.string.article_service_agreement);
        String secondPrivacyArticle = getResources().getString(R.string.article_privacy_policy);
        String hint = String.format(getResources().getString(R.string.person_iam_agree), firstServiceArticle, secondPrivacyArticle);
        int firstIndex = hint.indexOf(firstServiceArticle);
        int secondIndex = hint.indexOf(secondPrivacyArticle);
        int lastFirstIndex = firstIndex + firstServiceArticle.length();
        int lastSecondIndex = secondIndex + secondPrivacyArticle.length();
        SpannableString spannableString = new SpannableString(hint);
        if (firstIndex != -1) {
            spannableString.setSpan(new AgreementSpan(0), firstIndex, lastFirstIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (secondIndex != -1) {
            spannableString.setSpan(new AgreementSpan(1), secondIndex, lastSecondIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreementText.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // spans would be drawn but never receive clicks.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clickable link inside the agreement text: linkIndex 0 opens the service agreement, 1 opens
     * the privacy policy, and any other value does nothing.
     */
    class AgreementSpan extends ClickableSpan {

        private int linkIndex;

        public AgreementSpan(int linkindex) {
            this.linkIndex = linkindex;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the blue colour resource with no underline, replacing
            // ClickableSpan's default link styling.
            ds.setColor(ContextCompat.getColor(RegisterOrLoginActivity.this, R.color.colorBlue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (this.linkIndex == 0) {
                openServiceAgreement();
            } else if (this.linkIndex == 1) {
                openPrivacyPolicy();
            }
        }
    }

    /**
     * Cancels the timer so no further ticks touch the views, and removes the receiver that
     * onCreate registered.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        localBroadcastManager.unregisterReceiver(wechatAuthReceiver);
        super.onDestroy();
    }

    /**
     * One click handler for the screen's views and for both agreement dialog buttons. Each login
     * path first calls checkAgreementAccepted and stops when the box is unchecked, and ids that
     * match nothing here go on to BaseActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.passwordbutton) {
            if (!checkAgreementAccepted()) return;
            Intent intent = new Intent(this, PasswordLoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_getverifycode) {
            // 验证是否已同意用户协议
            if (!checkAgreementAccepted()) return;
            String phoneStr = getEditTextStr(phoneEdit);
            // Always asks for scope register; requestSmsCode switches to sign_in by itself when
            // the server answers 20001.
            boolean ret = requestSmsCode(phoneStr, "register");
            // True only means the number passed the 11-character check and the request was sent,
            // so the countdown starts before any server reply.
            if (ret) {
                countDownTimer.start();
            } else {
                showShortToast(this, getResources().getString(R.string.tips_login_error_sms_request));
            }
        } else if (id == R.id.registerorloginwithcode) {
            if (!checkAgreementAccepted()) return;
            submitLogin();
        } else if (id == R.id.loginWechatButton) {
            if (!checkAgreementAccepted()) return;
            // 微信登录流程：
            //   a. 移动端先唤起微信授权，拿到code
            //   b. 使用code请求登录
            WxShareHelper.sendWechatLogin(getApplicationContext());
        } else if (id == R.id.checkAgreementBox) {
            // The tap has already toggled the box, so isChecked shows the new state; only a change
            // to checked runs the setup that needs agreement.
            if (agreementCheckBox.isChecked()) {
                this.initAfterAgreement();
            }
        } else if (id == R.id.checkAgreement_tv) {
            // Tapping the label toggles the box, and setAgreementChecked runs the setup when the
            // new state is checked.
            setAgreementChecked(!agreementCheckBox.isChecked());
        } else if (id == R.id.dlg_agreement_cancel) {
            // Cancel closes the dialog and leaves the agreement unaccepted, so the login action
            // that opened it stays blocked.
            if (agreementDialog != null) {
                agreementDialog.dismiss();
            }
            setAgreementChecked(false);
        } else if (id == R.id.dlg_agreement_ensure) {
            // Ensure closes the dialog and accepts; the user must tap the login action again,
            // because the first tap has already returned.
            if (agreementDialog != null) {
                agreementDialog.dismiss();
            }
            setAgreementChecked(true);
        } else {
            super.onClick(v);
        }
    }

    /**
     * setChecked does not call the click listener, so this method has to run the setup itself for
     * the checked case.
     */
    private void setAgreementChecked(Boolean ret) {
        agreementCheckBox.setChecked(ret);
        if (ret) {
            this.initAfterAgreement();
        }
    }

    /**
     * Starts the application's Umeng setup only after consent. It can run more than once, because
     * every change to checked calls it.
     */
    private void initAfterAgreement() {
        Logger.getInstance().logDebug("同意协议后初始化");
        ASApplication appContext = (ASApplication) ASApplication.getAppContext();
        appContext.initUmeng();
    }

    /**
     * Checks the input locally, posts the phone number and scope to /auth/sms, and returns true as
     * soon as the request is sent. On success smsScope takes the requested scope. Code 20001
     * triggers one more request with sign_in, and 200003 also records the scope. Any other failure
     * toasts the server msg and resets the countdown button, while a failure with no body is
     * ignored and the countdown keeps running.
     */
    public boolean requestSmsCode(final String phoneStr, final String scope) {
        int phoneLen = phoneStr.length();
        // Only an 11-character number passes. A 10-digit entry returns false, and onClick then
        // shows the request-error toast without starting the countdown.
        if (phoneLen <= 0 || phoneLen != 11) {
            Logger.getInstance().logDebug("请求输入正确手机号");
            return false;
        }
        // Rejects an empty scope string before anything is sent.
        if (scope != null && scope.length() <= 0) {
            Logger.getInstance().logDebug("获取验证码类型不支持");
            return false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone_number", phoneStr);
        map.put("scope", scope);
        ApiClient.getInstance().request(HttpMothod.POST, "/auth/sms", map,new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map jsonObject) {
                // smsScope is set only from server callbacks, so submitLogin refuses to go on
                // until a code request has been answered this way.
                smsScope = scope;
                showShortToast(RegisterOrLoginActivity.this, getResources().getString(R.string.tips_login_sms_sent));
            }

            @Override
            public void onFailure (int statusCode,int errCode,Map jsonObject){
                if(jsonObject == null)
                    return;
                Number code = (Number) jsonObject.get("code");
                String msg = jsonObject.get("msg") == null ? "" : jsonObject.get("msg").toString();

                if (code != null && code.intValue() == 20001) {
                    Logger.getInstance().logDebug("已经注册过了,直接请求登录验证码");
                    // Retries with sign_in, and that retry's callback sets smsScope. The countdown
                    // already running is not restarted.
                    requestSmsCode(phoneStr, "sign_in");
                } else if (code != null && code.intValue() == 200003) {
                    smsScope = scope;
                } else {
                    showShortToast(RegisterOrLoginActivity.this, msg);
                    resetVerifyCodeButton();
                }
            }
        });
        return true;
    }

    /**
     * Enabled only when both fields are non-empty; it does not check format, which submitLogin
     * does instead.
     */
    public void updateLoginButtonState() {
        // 手机号和验证码都有输入时才可点击登录
        boolean ret = (getEditTextStr(phoneEdit).length() > 0 && getEditTextStr(verifyCodeEdit).length() > 0);
        registerLoginButton.setEnabled(ret);
        registerLoginButton.setAlpha(ret ? 1.0f : 0.5f);
    }

    /**
     * Checks, in order, for an 11-character number, a non-empty code and a stored smsScope, and
     * toasts a specific message for the first check that fails. The stored scope, not any choice
     * made by the user, decides between register and sign-in. Once a request is sent the submit
     * button stays disabled until a failure callback re-enables it.
     */
    public void submitLogin() {
        String phoneStr = getEditTextStr(phoneEdit);
        String codeStr = getEditTextStr(verifyCodeEdit);
        if (phoneStr.length() != 11) {
            showShortToast(this, getResources().getString(R.string.tips_login_check_phone_input));
            return;
        }
        if (codeStr.length() <= 0) {
            showShortToast(this, getResources().getString(R.string.tips_login_check_sms_input));
            return;
        }
        // Null until a code request has been answered, so submitting before requesting a code
        // stops here.
        if (smsScope == null) {
            showShortToast(this, getResources().getString(R.string.tips_login_sms_first));
            return;
        }

        // Created before either request method runs, because both call setMessage and startLoading
        // on it.
        if (loadingDialog == null) {
            loadingDialog = new WaitingLoginDialog(this, null);
        }
        boolean actionRet = false;
        if (smsScope.equals("register")) {
            actionRet = registerWithSmsCode(phoneStr, codeStr);
        } else if (smsScope.equals("sign_in")) {
            actionRet = signInWithSmsCode(phoneStr, codeStr);
        } else {
            showShortToast(this, getResources().getString(R.string.tips_login_sms_first));
            return;
        }

        if (actionRet) {
            // 请求发出后，暂时禁用点击，防止重复请求
            registerLoginButton.setEnabled(false);
        }

    }

    /**
     * 注册
     */
    public boolean registerWithSmsCode(final String phoneStr, String codeStr) {
        // Posts the phone number and SMS code to /auth/register while the waiting dialog shows. On
        // success it makes the login buttons unclickable, toasts, and after 700 ms opens
        // SetPasswordActivity in a cleared task. On failure it hides the dialog, shows the server
        // msg or a default text, and re-enables submit.
        int phoneLen = phoneStr.length();
        int codeLen = codeStr.length();
        // 使用手机号和验证码注册
        if (phoneLen <= 0 || (phoneLen <= 0 || codeLen <= 0)) {
            Logger.getInstance().logDebug("startLoginWithPasswordOrVerifyCode: 登录手机号码或验证码不能为空");
            return false;
        }
        // Relies on loadingDialog already existing, which submitLogin guarantees before calling
        // here.
        loadingDialog.setMessage(getResources().getString(R.string.tips_login_registering));
        loadingDialog.startLoading();
        Map<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("phone_number", phoneStr);
        paramsDict.put("sms_code", codeStr);
        ApiClient.getInstance().request(HttpMothod.POST, "/auth/register", paramsDict, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map jsonObject) {
                disableLoginButtons();
                showShortToast(RegisterOrLoginActivity.this, getResources().getString(R.string.tips_login_register_success));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 700 ms after the success toast, so the toast shows before the
                        // screen changes.
                        openSetPassword();
                    }
                }, 700);
            }

            @Override
            public void onFailure(int statusCode,int errCode,Map jsonObject) {
                dismissWaitingLoginDialog();
                String errMsg = null;
                if (jsonObject != null && jsonObject.get("msg") != null) {
                    errMsg = (String) jsonObject.get("msg");
                }
                if (errMsg == null) {
                    errMsg = getResources().getString(R.string.tips_login_register_fail);
                }
                showShortToast(RegisterOrLoginActivity.this, errMsg);
                registerLoginButton.setEnabled(true);
            }
        });
        return true;
    }

    /**
     * 登录
     */
    private boolean signInWithSmsCode(String phoneStr, String codeStr) {
        // Sends the phone number and code to /auth/sign_in through enqueue, whose callbacks
        // receive the raw response text. On success the text is parsed into ASUserInfo, stored in
        // UserSession, reported to analytics, the buttons are locked and AppActivity opens.
        int phoneLen = phoneStr.length();
        int codeLen = codeStr.length();
        // 使用手机号和验证码登录
        if (phoneLen == 0 || (phoneLen == 0 || codeLen == 0)) {
            Logger.getInstance().logDebug("startLoginWithPasswordOrVerifyCode: 登录手机号码或密码或验证码不能为空");
            return false;
        }
        loadingDialog.setMessage(getResources().getString(R.string.tips_login_loggingin));
        loadingDialog.startLoading();
        HashMap<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("phone_number", phoneStr);
        paramsDict.put("sms_code", codeStr);
        ApiClient.getInstance().enqueue(2, "/auth/sign_in", paramsDict, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                ASUserInfo obj = JSON.parseObject(data, ASUserInfo.class);
                // The session is saved before navigation so the user is already stored by the time
                // AppActivity starts.
                UserSession.getInstance().saveUserInfo(obj);
                reportSignIn(obj);

                // 登录成功后，禁用点击，防止重复请求登录
                disableLoginButtons();

                // 登录成功后，直接进入App首页
                openApp();
            }

            @Override
            public void onFailure(int statusCode, int errCode, String data) {
                dismissWaitingLoginDialog();
                JSONObject jsonObject = JSONObject.parseObject(data);
                String msg = jsonObject.getString("msg");
                // getIntValue returns 0 when code is missing, so a body without code gets the same
                // local message as an explicit 0. Codes 10000 and 10001 are also replaced with
                // local texts, and any other code keeps the server msg.
                int code = jsonObject.getIntValue("code");
                if (code == 10000) {
                    msg = getResources().getString(R.string.tips_login_error_phone_pwd);
                } else if (code == 10001) {
                    msg = getResources().getString(R.string.tips_login_error_sms);
                } else if (code == 0) {
                    msg = getResources().getString(R.string.tips_login_error_phone_not_exist);
                }
                showShortToast(RegisterOrLoginActivity.this, msg);
                // Re-enables submit because submitLogin disabled it when the request went out.
                registerLoginButton.setEnabled(true);
            }
        });
        return true;
    }

    /**
     * Exchanges the WeChat authorization code at /auth/sign_in_with_wx_code. Success follows the
     * same save, report and open-app order as SMS sign-in, but it does not lock the buttons and no
     * waiting dialog is involved.
     */
    private boolean loginWithWechatCode(String wechatCode) {
        if (wechatCode.length() == 0) {
            Logger.getInstance().logDebug("startLoginWithWeChatCode: code不能为空");
            return false;
        }
        HashMap<String, Object> paramsDict = new HashMap<>();
        paramsDict.put("wx_code", wechatCode);
        ApiClient.getInstance().enqueue(2, "/auth/sign_in_with_wx_code", paramsDict, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                ASUserInfo obj = JSON.parseObject(data, ASUserInfo.class);
                UserSession.getInstance().saveUserInfo(obj);
                reportSignIn(obj);
                // 登录成功后，直接进入App首页
                openApp();
            }

            @Override
            public void onFailure(int statusCode, int errCode, String data) {
                JSONObject jsonObject = JSONObject.parseObject(data);
                String msg = jsonObject.getString("msg");
                int code = jsonObject.getIntValue("code");
                // Falls back to the generic request-error text when the server gives no msg.
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.tips_error_request);
                }
                showShortToast(RegisterOrLoginActivity.this, msg);
            }
        });
        return true;
    }

    /**
     * Reports the signed-in uid to Umeng analytics as the profile id; a null parse result skips
     * reporting.
     */
    private void reportSignIn(ASUserInfo obj) {
        if (obj == null) return;
        MobclickAgent.onProfileSignIn(String.valueOf(obj.getUid()));
    }

    private void openApp() {
        Intent intent = new Intent(RegisterOrLoginActivity.this, AppActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screens from the back stack, so Back from the
        // home screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openSetPassword() {
        Intent intent = new Intent(RegisterOrLoginActivity.this, SetPasswordActivity.class);
        // Clearing the task means the newly registered user cannot go back to the code form from
        // the password screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 跳转服务协议
     */
    private void openServiceAgreement() {
        // Passes the page address and the service agreement title to SampleWebActivity as the url
        // and title extras.
        Intent intent = new Intent(RegisterOrLoginActivity.this, SampleWebActivity.class);
        intent.putExtra("url", "https://agreements.example/user-agreement.html");
        intent.putExtra("title", getResources().getString(R.string.article_service_agreement));
        startActivity(intent);
    }

    /**
     * 跳转隐私政策
     */
    private void openPrivacyPolicy() {
        // Same as the service agreement, but with the privacy policy page and its title.
        Intent intent = new Intent(RegisterOrLoginActivity.this, SampleWebActivity.class);
        intent.putExtra("url", "https://agreements.example/user_privacy_agreement.html");
        intent.putExtra("title", getResources().getString(R.string.article_privacy_policy));
        startActivity(intent);
    }

    // 登录/注册成功后，禁用各按钮的点击，防止重复操作
    private void disableLoginButtons() {

        // setClickable(false) makes the buttons ignore taps without changing their enabled state.
        // The method ends by hiding the waiting dialog, which is why success callbacks need no
        // separate dismiss.
        if (verifyCodeButton != null) {
            verifyCodeButton.setClickable(false);
        }
        if (passwordLoginButton != null) {
            passwordLoginButton.setClickable(false);
        }
        if (registerLoginButton != null) {
            registerLoginButton.setClickable(false);
        }
        if (wechatLoginButton != null) {
            wechatLoginButton.setClickable(false);
        }
        dismissWaitingLoginDialog();
    }


    /**
     * Stops the dialog only when it exists and is showing, so failure callbacks can call this
     * whatever state the dialog is in.
     */
    private void dismissWaitingLoginDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopLoading();
        }
    }

    /**
     * Returns the current checkbox state and, when it is unchecked, also opens the agreement
     * dialog. The dialog does not block, so callers simply return and the user's choice applies to
     * their next tap.
     */
    private boolean checkAgreementAccepted() {
        if (!agreementCheckBox.isChecked()) {
            showAgreementDialog();
        }
        return agreementCheckBox.isChecked();
    }

    /**
     * Builds the dialog once and reuses it; the text spans, button listeners and sizing are set up
     * only on this first build.
     */
    private void showAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.show();
            return;
        }

        agreementDialog = new Dialog(this, R.style.BottomDialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null);

        // 根据协议和协议中关键字的索引位置响应相应的点击操作
        TextView textview = (TextView) dialogView.findViewById(R.id.dlg_agreement_content);
        String firstServiceArticle = getResources().getString(R.string.article_service_agreement);
        String secondPrivacyArticle = getResources().getString(R.string.article_privacy_policy);
        String hint = String.format(getResources().getString(R.string.show_agreement_hint), firstServiceArticle, secondPrivacyArticle);
        int firstIndex = hint.indexOf(firstServiceArticle);
        int secondIndex = hint.indexOf(secondPrivacyArticle);
        int lastFirstIndex = firstIndex + firstServiceArticle.length();
        int lastSecondIndex = secondIndex + secondPrivacyArticle.length();
        SpannableString spannableString = new SpannableString(hint);

        if (firstIndex != -1) {
            spannableString.setSpan(new AgreementSpan(0), firstIndex, lastFirstIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (secondIndex != -1) {
            spannableString.setSpan(new AgreementSpan(1), secondIndex, lastSecondIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textview.setText(spannableString);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        // Both buttons use this activity as their listener, so the dialog's ids are handled in
        // onClick.
        dialogView.findViewById(R.id.dlg_agreement_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.dlg_agreement_ensure).setOnClickListener(this);
        agreementDialog.setContentView(dialogView);
        // Backing out of the dialog leaves the box unchecked, just like cancel, but without
        // calling setAgreementChecked.
        agreementDialog.setCancelable(true);
        Window dialogWindow = agreementDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        agreementDialog.show();

        // Only on devices reporting a navigation bar, the window is resized once after the first
        // layout to the view's measured width and its height plus 120 px. The listener then
        // removes itself so later layouts keep that size.
        if (DeviceInfo.hasNavigationBar(this)) {
            // 布局完成后按内容尺寸调整对话框大小
            dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WindowManager.LayoutParams lp = agreementDialog.getWindow().getAttributes();
                    lp.width = dialogView.getMeasuredWidth();
                    lp.height = (dialogView.getMeasuredHeight() + 120);
                    agreementDialog.getWindow().setAttributes(lp);
                    dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

}
