/*
 * Shows the user's acc balance, fetched with a GET to /wallet. Two buttons open
 * PaymentsRecordActivity and AboutAccActivity. The request starts at the end of onCreate, after
 * the balance view is bound, because the success callback writes straight into that view. A failed
 * request leaves the view as the layout set it and may show the server's message as a toast.
 */
package com.dranevan.assetandroid.activity.acc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.Locale;
import java.util.Map;

public class MyACCWalletActivity extends ToolbarActivity {

    private TextView numTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accwallet);

        numTipView = findViewById(R.id.tv_accWallet_numTip);

        initializeToolbar(R.id.tb_accWallet, 0);
        setFullScreenWithToolbar();

        findViewById(R.id.btn_accWallet_income).setOnClickListener(this);
        findViewById(R.id.btn_accWallet_about).setOnClickListener(this);
        initComonEventListener();

        loadWallet();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_accWallet_income:
                startActivity(new Intent(this, PaymentsRecordActivity.class));
                break;
            case R.id.btn_accWallet_about:
                startActivity(new Intent(this, AboutAccActivity.class));
                break;
        }
    }

    private void loadWallet() {
        ApiClient.getInstance().request(HttpMothod.GET, "/wallet", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map obj) {
                // Assumes the response carries a numeric acc value; without it, acc is null and
                // floatValue throws.
                Number acc = (Number) obj.get("acc");
                // Locale.US keeps a dot as the decimal separator whatever the device locale, and
                // %.3f rounds to three places, so 12.5 becomes "12.500". The value is converted to
                // float first, so long fractions can lose precision before formatting.
                String accStr = String.format(Locale.US, "%.3f", acc.floatValue());
                numTipView.setText(accStr);
            }

            @Override
            public void onFailure(int code, int backendCode, Map resp) {
                // A failure without a response body or without msg in it shows nothing.
                if (resp == null || resp.get("msg") == null) {
                    return;
                }
                String msg = resp.get("msg").toString();
                Toast.makeText(MyACCWalletActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
