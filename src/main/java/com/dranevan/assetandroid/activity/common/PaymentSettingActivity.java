/*
 * Lets the user set or clear a price for one of three paid actions, chosen by the int type in the
 * launching intent: 1 uses the friend fee fields and endpoint, 2 the group price, and 3 the
 * comment fee. initData reads the extras, fills the title and input from the cached user info or
 * the passed group fee, then fetches per-level fee limits. Toggling the switch off or pressing the
 * ensure button in edit mode checks the user's level limit and sends a PUT; the callbacks refresh
 * the input and, for friend and comment, the cached user info. The editing flag and feeLimit are
 * shared by these paths, and feeLimit is null until the limit request succeeds.
 */
package com.dranevan.assetandroid.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.CommonFeeLimit;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.SingleButtonDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentSettingActivity extends ToolbarActivity {

    /**
     * Intent extra keys read back in initData; only this one is public.
     */
    public static final String BARGAIN_FEE = "BARGAIN_FEE";
    private static final String TYPE = "TYPE";
    private static final String GROUP_FEE = "GROUP_FEE";
    private static final String GROUP_ID = "GROUP_ID";

    /**
     * Only non-null strings are stored as extras, so getStringExtra later returns null for any
     * omitted one; applyType relies on this for groupFee and bargainFee.
     */
    public static void start(Activity activity, int type, String oldGroupFee, String groupId, String bargainFee, int requestCode) {
        Intent intent = new Intent(activity, PaymentSettingActivity.class);
        intent.putExtra(TYPE, type);
        if (oldGroupFee != null) {
            intent.putExtra(GROUP_FEE, oldGroupFee);
        }
        if (groupId != null) {
            intent.putExtra(GROUP_ID, groupId);
        }
        if (bargainFee != null) {
            intent.putExtra(BARGAIN_FEE, bargainFee);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private TextView titleView;
    private TextView typeView;
    private Switch switchView;
    private TextView hintView;
    private EditText priceEdit;
    private Button ensureButton;
    private TextView bargainFeeView;
    private RelativeLayout settingLayout;
    private ASUserInfo userInfo;
    /**
     * Null until fetchFeeLimit succeeds and left null if it fails; the switch-off and submit paths
     * check it before reading any limit.
     */
    private CommonFeeLimit feeLimit;
    /**
     * 0 is also the value when the extra is missing; no switch in this class has a case for it, so
     * nothing is saved for type 0.
     */
    private int type = 0;
    /**
     * True while the input is unlocked and the ensure button submits; false while a saved price is
     * shown and the button only reopens editing. Set only in showPriceMode.
     */
    private boolean editing = false;
    private String groupFee;
    private String bargainFee;
    private String groupId;
    private SingleButtonDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        titleView = findViewById(R.id.tb_tv_back2);
        typeView = findViewById(R.id.payment_setting_tv_type);
        switchView = findViewById(R.id.payment_setting_switch);
        hintView = findViewById(R.id.payment_setting_tv_hint_esc);
        priceEdit = findViewById(R.id.payment_setting_et_price);
        ensureButton = findViewById(R.id.payment_setting_btn_ensure);
        bargainFeeView = findViewById(R.id.payment_setting_tv_bargainfee);
        settingLayout = findViewById(R.id.payment_setting_rl_setting);
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence pddNameStr, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable pddNameStr) {
                // Any setText also runs this, so filling in a saved price enables the button for
                // "change price", and clearing the input in edit mode disables it until something
                // is typed.
                boolean allow = getEditTextStr(priceEdit).length() > 0;
                ensureButton.setEnabled(allow);
                if (allow) {
                    ensureButton.getBackground().setColorFilter(ContextCompat.getColor(PaymentSettingActivity.this, R.color.colorBlue), PorterDuff.Mode.DARKEN);
                } else {
                    ensureButton.getBackground().setColorFilter(ContextCompat.getColor(PaymentSettingActivity.this, R.color.colorBgBtn), PorterDuff.Mode.DARKEN);
                }

            }
        });
        showSoftInputFromWindow(priceEdit);
        initComonEventListener();
        ensureButton.setOnClickListener(this);
        // Calling setChecked from code fires this listener again when the state actually changes.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    onSwitchToggled(true);
                } else {
                    onSwitchToggled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Must be non-null: applyType reads its fees for types 1 and 3, and the limit lookups read
        // its standard level.
        userInfo = UserSession.getInstance().getUserInfo();
        type = getIntent().getIntExtra(TYPE, 0);
        groupFee = getIntent().getStringExtra(GROUP_FEE);
        groupId = getIntent().getStringExtra(GROUP_ID);
        bargainFee = getIntent().getStringExtra(BARGAIN_FEE);
        applyType(type);
        fetchFeeLimit();
    }

    /**
     * Types 1 and 3 show the cached fee in locked price mode only when its switch is on and the
     * fee parses above zero; otherwise the input opens empty for editing. The fee string must
     * parse as a float, because Float.parseFloat throws on null or non-numeric text.
     */
    private void applyType(int type) {
        switch (type) {
            case 1:
                titleView.setText(getResources().getString(R.string.contact_list));
                typeView.setText(getResources().getString(R.string.add_me_friend));
                if (userInfo.isFriend_fee_switch_on()) {
                    if (Float.parseFloat(userInfo.getFriend_fee()) > 0) {
                        priceEdit.setText(userInfo.getFriend_fee());
                        showPriceMode(true);

                    } else {
                        showPriceMode(false);
                    }
                } else {
                    showPriceMode(false);
                }


                break;

            case 2:
                titleView.setText(getResources().getString(R.string.group_chat_info));
                typeView.setText(getResources().getString(R.string.payment_pay_join_groupchat));
                //Group 内有数据再显示
                if (groupFee != null && Float.parseFloat(groupFee) != 0){
                    priceEdit.setText(groupFee);
                    showPriceMode(true);
                }else{
                    showPriceMode(false);
                }
                break;

            case 3:
                titleView.setText(getResources().getString(R.string.back));
                typeView.setText(getResources().getString(R.string.payment_pay_comment));
                if (userInfo.isComment_fee_switch_on()) {
                    if (Float.parseFloat(userInfo.getComment_fee()) > 0) {
                        priceEdit.setText(userInfo.getComment_fee());
                        showPriceMode(true);
                    } else {
                        showPriceMode(false);
                    }
                } else {
                    showPriceMode(false);
                }
                break;
        }

        // The bargain label is shown with the passed amount appended, or alone when the extra was
        // absent.
        bargainFeeView.setText(String.format("%s%s",getResourceStr(R.string.payment_bargainfee),bargainFee == null ? "" : bargainFee));
    }

    /**
     * Price mode locks the input and relabels the button; edit mode clears the input, unlocks it
     * and raises the keyboard. The clear disables the button through the text watcher.
     */
    private void showPriceMode(boolean priceMode) {

        if (priceMode) {
            ensureButton.setText(getResources().getString(R.string.payment_change_price));
            editing = false;
            priceEdit.setEnabled(false);
        } else {
            ensureButton.setText(getResources().getString(R.string.common_done));
            editing = true;
            priceEdit.setText("");
            priceEdit.setEnabled(true);
            showSoftInputFromWindow(priceEdit);
        }

    }

    /**
     * Turning the switch on only shows the setting area in edit mode and sends nothing. Turning it
     * off sends a zero fee through checkLimit, but only once the limits have loaded.
     */
    private void onSwitchToggled(boolean isChecked) {
        if (isChecked) {
            settingLayout.setVisibility(View.VISIBLE);
            showPriceMode(false);

        } else {
            boolean valid = false;
            if (feeLimit == null) {
                showShortToast(this, getResources().getString(R.string.app_error_operation_failed));
                // Reverting the switch fires the listener with true, so the setting area is shown
                // again and the input is cleared.
                switchView.setChecked(true);
                return;
            }
            // For type 0, valid stays false and the switch is turned back on.
            switch (type) {
                case 1:
                    valid = checkLimit(feeLimit.getFriend().getLimit(userInfo.getStandardLevel()));
                    break;

                case 2:
                    valid = checkLimit(feeLimit.getGroup().getLimit(userInfo.getStandardLevel()));
                    break;
                case 3:
                    valid = checkLimit(feeLimit.getComment().getLimit(userInfo.getStandardLevel()));
                    break;
            }
            // The area hides as soon as the request is sent, before its reply arrives; a failed
            // request only shows a toast and clears the input.
            if (valid) {
                settingLayout.setVisibility(View.GONE);
                hideKeyboard();
            } else {
                //重新打开
                switchView.setChecked(true);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the ensure button is handled here. In edit mode it submits against the limit for
        // the user's level for the current type; otherwise it reopens editing.
        switch (v.getId()) {

            case R.id.payment_setting_btn_ensure:
                if (editing) {
                    if (feeLimit == null) {
                        showShortToast(this, getResources().getString(R.string.app_error_operation_failed));
                        return;
                    }
                    switch (type) {
                        case 1:
                            submitPrice(feeLimit.getFriend().getLimit(userInfo.getStandardLevel()));
                            break;
                        case 2:
                            submitPrice(feeLimit.getGroup().getLimit(userInfo.getStandardLevel()));
                            break;

                        case 3:
                            submitPrice(feeLimit.getComment().getLimit(userInfo.getStandardLevel()));
                            break;
                    }

                } else {
                    showPriceMode(false);
                }
                break;
        }
    }

    /**
     * A limit of 0 or -1 means the feature is unavailable at this level, so nothing is sent. Any
     * other limit sends the switch-off request: friend and comment fees go out with switch_on
     * false and fee "0", and the group price is set to "0". True means the request was sent, not
     * that it succeeded.
     */
    private boolean checkLimit(float limit) {

        if (limit == 0 || limit == -1) {
            showShortToast(this, getResources().getString(R.string.payment_unable_payment_function));
            return false;
        } else {
            switch (type) {
                case 1:
                    saveFriendFee(false, "0");
                    break;
                case 2:
                    saveGroupPrice("0", groupId);
                    break;
                case 3:
                    saveCommentFee(false, "0");
                    break;
            }
            return true;
        }
    }

    /**
     * Checks run in order: a 0 or -1 limit shows the unavailable toast; a value above the limit
     * shows the limit dialog; a value equal to zero asks for new input; anything else is saved.
     * With a limit of 50, "60" opens the dialog, "0.00" gets the re-enter toast and "12.5" is
     * sent.
     */
    private void submitPrice(float limit) {
        String value = priceEdit.getText().toString();
        if (limit == 0 || limit == -1) {
            showShortToast(this, getResources().getString(R.string.payment_unable_payment_function));
        } else {
            if (Float.parseFloat((value)) > limit) {
                showConfirmDialog(buildLimitText(), getResources().getString(R.string.i_know));
                return;
            }
            if (Float.parseFloat(value) == 0) {
                showShortToast(this, getResources().getString(R.string.tips_please_reenter));
                return;
            }
            switch (type) {
                case 1:
                    saveFriendFee(true, value);
                    break;
                case 2:
                    saveGroupPrice(value, groupId);
                    break;
                case 3:
                    saveCommentFee(true, value);
                    break;
            }
        }
    }

    private void saveFriendFee(final boolean switchOn, String fee) {
        // PUT body: the switch state plus the fee string as typed, or "0" when switching off.
        Map map = new HashMap();
        map.put("switch_on", switchOn);
        map.put("fee", fee);
        ApiClient.getInstance().request(HttpMothod.PUT, "/user/commodity/friend-fee", map, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statuCode, int errCode, Map respMap) {
                String msg;
                if (respMap != null && respMap.get("msg") != null) {
                    msg = (String) respMap.get("msg");
                } else {
                    msg = getResources().getString(R.string.app_error_operation_failed);
                }
                showShortToast(PaymentSettingActivity.this,msg);
                // Only the input is cleared, which disables the button; the mode and switch keep
                // their state.
                priceEdit.setText("");
            }

            @Override
            public void onSuccess(Map resMap) {
                showLongToast(PaymentSettingActivity.this, getResources().getString(R.string.app_error_operation_success));
                if (resMap != null) {
                    // Unboxing requires switch_on in the reply; a missing key throws a
                    // NullPointerException.
                    boolean responseSwitchOn = (Boolean) resMap.get("switch_on");
                    String freeFee = String.valueOf(resMap.get("fee"));
                    // The reply's fee is normalized by NumberFormatUtil before it is displayed and
                    // cached.
                    freeFee = NumberFormatUtil.formatThreeDecimals(freeFee);
                    // only refresh the input when the request turned the fee on
                    if (switchOn) {
                        showPriceMode(responseSwitchOn);
                        priceEdit.setText(freeFee);
                    }

                    // Cache and saved session are updated on every success, including switching
                    // off, so the next applyType sees the new state.
                    userInfo.setFriend_fee(freeFee);
                    userInfo.setFriend_fee_switch_on(responseSwitchOn);
                    UserSession.getInstance().saveUserInfo(userInfo);
                }
            }
        });
    }

    private void saveGroupPrice(String price, String groupId) {
        Map map = new HashMap();
        map.put("price", price);
        // The group id goes into the query string through %s; without one the query carries the
        // text "null".
        ApiClient.getInstance().request(HttpMothod.PUT, String.format("/im/group?group_id=%s", groupId), map, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statuCode, int errCode, Map respMap) {
                String msg;
                if (respMap != null && respMap.get("msg") != null) {
                    msg = (String) respMap.get("msg");
                } else {
                    msg = getResources().getString(R.string.app_error_operation_failed);
                }
                showShortToast(PaymentSettingActivity.this,msg);
                priceEdit.setText("");
            }

            @Override
            public void onSuccess(Map resMap) {
                showLongToast(PaymentSettingActivity.this,getResources().getString(R.string.app_error_operation_success));
                if (resMap != null) {
                    // Only the local groupFee changes; nothing is written to the user session.
                    groupFee = NumberFormatUtil.formatThreeDecimals(String.valueOf(resMap.get("price")));
                    // Unlike the friend and comment paths, price mode is entered after every
                    // success, including the zero price sent when the switch is turned off.
                    showPriceMode(true);
                    priceEdit.setText(groupFee);
                }
            }

        });
    }

    private void saveCommentFee(final boolean switchOn, String fee) {
        Map map = new HashMap();
        map.put("switch_on", switchOn);
        map.put("fee", fee);
        ApiClient.getInstance().request(HttpMothod.PUT, "/user/commodity/comment-fee", map, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statuCode, int errCode, Map respMap) {
                String msg;
                if (respMap != null && respMap.get("msg") != null) {
                    msg = (String) respMap.get("msg");
                } else {
                    msg = getResources().getString(R.string.app_error_operation_failed);
                }
                showShortToast(PaymentSettingActivity.this,msg);
                priceEdit.setText("");
            }

            @Override
            public void onSuccess(Map resMap) {
                showLongToast(PaymentSettingActivity.this,getResources().getString(R.string.app_error_operation_success));
                if (resMap != null) {
                    boolean responseSwitchOn = (Boolean) resMap.get("switch_on");
                    // Read with a cast rather than String.valueOf, so the reply's fee must be a
                    // string or null; it is shown and cached without three-decimal formatting.
                    String responseFee = (String) resMap.get("fee");
                    // only refresh the input when the request turned the fee on
                    if (switchOn) {
                        showPriceMode(responseSwitchOn);
                        priceEdit.setText(responseFee);
                    }

                    userInfo.setComment_fee(responseFee);
                    userInfo.setComment_fee_switch_on(responseSwitchOn);
                    UserSession.getInstance().saveUserInfo(userInfo);
                }

            }
        });
    }

    /**
     * Failure is only logged, so feeLimit stays null and the hint keeps its layout text.
     */
    protected void fetchFeeLimit() {

        ApiClient.getInstance().request(HttpMothod.GET, "/common/commodity/fee-limit", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statuCode, int errCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statuCode + "], errorCode = [" + errCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map resMap) {
                // fastjson converts the reply map back to JSON and binds it to CommonFeeLimit by
                // field name.
                String json = JSON.toJSONString(resMap);
                feeLimit = JSON.parseObject(json, CommonFeeLimit.class);
                // buildLimitText reads feeLimit, so the hint can only be built after this
                // assignment.
                updateHint();
            }
        });
    }

    private void updateHint() {
        hintView.setText(buildLimitText());
    }

    /**
     * Picks the type label and the limit for the user's standard level, then formats a message: -1
     * uses the "any" template, 0 the "no" template, and any other value the amount template. For
     * type 0, limit stays 0 and typeTxt stays empty, so the "no" template is used.
     */
    private String buildLimitText() {
        float limit = 0;
        String typeTxt = "";
        switch (type) {
            case 1:
                typeTxt = getResources().getString(R.string.payment_add_friend);
                limit = feeLimit.getFriend().getLimit(userInfo.getStandardLevel());
                break;
            case 2:
                typeTxt = getResources().getString(R.string.payment_pay_join_groupchat);
                limit = feeLimit.getGroup().getLimit(userInfo.getStandardLevel());
                break;
            case 3:
                typeTxt = getResources().getString(R.string.payment_pay_comment);
                limit = feeLimit.getComment().getLimit(userInfo.getStandardLevel());
                break;
        }
        if (limit == -1) {
            return String.format(getResources().getString(R.string.payment_limit_level_any), userInfo.getStandardLevel(), typeTxt);
        } else if (limit == 0) {
            return String.format(getResources().getString(R.string.payment_limit_level_no_some), userInfo.getStandardLevel(), typeTxt);
        } else {
            // Locale.US keeps the decimal point as a dot for a float such as 20.5, whatever the
            // device locale.
            return String.format(Locale.US, getResources().getString(R.string.payment_limit_level_amount), userInfo.getStandardLevel(), typeTxt, limit);
        }
    }

    /**
     * The dialog is built on the first call and reused by later calls; its button only dismisses
     * it.
     */
    protected void showConfirmDialog(String content, String okBtnContent) {
        if (confirmDialog == null) {
            confirmDialog = new SingleButtonDialog(this, content, okBtnContent, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });

        }
        confirmDialog.show();
    }
}
