/*
 * Collects a name and an amount for one cash-flow entry, posts it, and hands the server's reply
 * back to the screen that launched it. The toolbar's done button runs submit, which checks the
 * inputs, applies the sign chosen by isIncome and calls postCashData. Tapping the title or the
 * arrow opens a bottom dialog whose buttons route back through the same onClick and change
 * isIncome via switchType. On a successful post the reply map is serialized to JSON under the
 * CASH_DATA extra, and the activity finishes with RESULT_OK, which CashActivity reads for request
 * code 602.
 */
package com.dranevan.assetandroid.activity.financial;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.others.AmountInputFilter;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DateUtil2;

import java.util.HashMap;
import java.util.Map;

public class AddCashDataActivity extends ToolbarActivity {

    private TextView titleView;
    private TextView nameLabel;
    private TextView amountLabel;
    private EditText nameInput;
    private EditText amountInput;
    private ImageView dropIcon;
    /**
     * Starts as income; switchType changes it, and submit reads it to decide whether the amount is
     * sent negative.
     */
    private boolean isIncome = true;

    /**
     * A new Dialog replaces this on each showTypeDialog call; the cancel and choice buttons
     * dismiss whichever instance is stored here.
     */
    private Dialog typeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleView and dropIcon are used below
        // without being assigned in this method, so initView must already have run by that point.
        setContentView(R.layout.activity_add_cash_data);
        super.onCreate(savedInstanceState);
        initializeToolbar(R.id.tb_add_cash_data, 0);
        setFullScreenWithToolbar();
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        initComonEventListener();
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        titleView.setOnClickListener(this);
        dropIcon.setOnClickListener(this);

    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) findViewById(R.id.tb_add_cash_title);
        dropIcon = (ImageView) findViewById(R.id.tb_add_cash_drop);
        nameLabel = (TextView) findViewById(R.id.add_cash_tv_name);
        amountLabel = (TextView) findViewById(R.id.add_cash_tv_amount);
        nameInput = (EditText) findViewById(R.id.add_cash_et_name);
        amountInput = (EditText) findViewById(R.id.add_cash_et_amount);
        // Input is limited both by AmountInputFilter and by the key listener, which accepts only
        // digits, the decimal point and the ￥ sign.
        amountInput.setFilters(new InputFilter[]{new AmountInputFilter()});
        amountInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.￥"));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tb_tv_accomplish:
                submit();
                break;
            case R.id.tb_add_cash_title:
            case R.id.tb_add_cash_drop:
                showTypeDialog();
                break;
            case R.id.dialog_choose_common_one:
                switchType(true);
                break;
            case R.id.dialog_choose_common_two:
                switchType(false);
                break;
            case R.id.dialog_choose_common_cancel:
                dismissDialog(typeDialog);
                break;
        }
    }

    private void submit(){
        String name = nameInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        // If the text contains ￥, its first character is dropped, so "￥12.5" becomes "12.5"; this
        // runs before the empty checks, so a lone "￥" becomes empty and is rejected below.
        if (amount != null && amount.length() > 0 && amount.contains("￥")){
            amount = amount.substring(1);
        }

        if (name.length() == 0){
            showShortToast(this, "请填写名称");
            return;
        }

        if (amount.length() == 0){
            showShortToast(this, "请填写金额");
            return;
        }

        // Expense entries are sent with a leading minus, so an expense of "30" is posted as "-30".
        if (!isIncome){
            amount = "-" + amount;
        }

        postCashData(name, amount);
    }

        /*
    * 新增流水数据
    *
    * @param name   名称
    * @param amount 金额
    */
    private void postCashData(String name, String amount) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("amount", amount);
        params.put("date", DateUtil2.getCurrentDate());
        // The entry is dated with DateUtil2.getCurrentDate() at submit time; on failure only a
        // toast is shown, and the screen stays open with its inputs kept.
        ApiClient.getInstance().request(HttpMothod.POST, "/statements/cash-flow", params, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int errorCode, int statusCode, Map data) {
                showShortToast(AddCashDataActivity.this, "请求异常");
            }

            @Override
            public void onSuccess(Map data) {
                showShortToast(AddCashDataActivity.this, "添加成功");

                // The reply is passed back as a JSON string in the same intent that started this
                // activity; CashActivity parses it into a CashData and adds it to its list.
                String newCash = JSON.toJSONString(data);
                Intent intent = getIntent();
                intent.putExtra("CASH_DATA", newCash);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    private void showTypeDialog() {
        typeDialog = new Dialog(this, R.style.BottomDialog);
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_choose_common, null);
        typeDialog.setContentView(form);
        form.findViewById(R.id.dialog_choose_common_one).setOnClickListener(this);
        form.findViewById(R.id.dialog_choose_common_two).setOnClickListener(this);
        form.findViewById(R.id.dialog_choose_common_cancel).setOnClickListener(this);
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.getWindow().setGravity(Gravity.BOTTOM);
        typeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(typeDialog);
        typeDialog.show();
    }

    /**
     * Acts only when the choice differs from the current mode: it relabels the title and the name
     * label, updates isIncome and clears both inputs so typed values aren't carried across.
     * Picking the current mode just closes the dialog.
     */
    private void switchType(boolean isIn) {
        dismissDialog(typeDialog);
        if (isIncome) {
            if (!isIn) {
                titleView.setText(R.string.pay);
                nameLabel.setText(R.string.pay_spec);
                isIncome = false;
                nameInput.setText("");
                amountInput.setText("");
            }
        } else {
            if (isIn) {
                titleView.setText(R.string.income);
                nameLabel.setText(R.string.income_spec);
                isIncome = true;
                nameInput.setText("");
                amountInput.setText("");
            }
        }
    }
}
