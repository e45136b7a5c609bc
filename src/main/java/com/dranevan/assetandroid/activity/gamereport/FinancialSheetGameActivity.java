/*
 * Loads one game's financial report from the server and shows its summary: a percentage figure
 * drawn on a dot bar and three report cards for the balance sheet, the monthly profit and loss,
 * and the cash. `start` puts the game and user ids into the intent, and `initData` reads them to
 * build the request path. A successful response is kept twice: as a `FinancialReport` for
 * rendering here, and as raw JSON that is handed to `SheetListGameActivity` when a card is tapped.
 * Views must be bound in `initView` before `initData` runs, because the network callback writes
 * straight into them.
 */
package com.dranevan.assetandroid.activity.gamereport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.game.FinancialReport;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.common.ui.customview.CircleDotPercentBar;
import com.dranevan.assetandroid.common.ui.customview.GameReportView;
import com.dranevan.assetandroid.common.ui.dialog.SingleButtonDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.Map;

public class FinancialSheetGameActivity extends BaseActivity implements View.OnClickListener {

    private CircleDotPercentBar percentBar;
    private TextView tvPercent;
    private GameReportView assetReportView;
    private GameReportView incomeReportView;
    private GameReportView cashReportView;

    private Dialog dialog;
    private FinancialReport financialReport;
    private String financialReportJson;

    /**
     * The extra keys set here must match the ones `initData` reads; a null or empty user id makes
     * `initData` request the game-only report path.
     */
    public static void start(Activity activity,long gameID,String userID){
        Intent intent = new Intent(activity, FinancialSheetGameActivity.class);
        intent.putExtra("GAME_ID", gameID);
        intent.putExtra("USER_ID", userID);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBg7));
        setContentView(R.layout.activity_financial_sheet_game);
        // The layout is set before `super.onCreate`, and `initView` runs before `initData` so the
        // fields that `renderData` touches are bound by the time the response arrives.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        percentBar = findViewById(R.id.financial_sheet_game_percent_degree);
        tvPercent = findViewById(R.id.financial_sheet_game_tv_degree);

        assetReportView = findViewById(R.id.financial_sheet_game_asset);
        incomeReportView = findViewById(R.id.financial_sheet_game_income);
        cashReportView = findViewById(R.id.financial_sheet_game_cash);

        assetReportView.setOnClickListener(this);
        incomeReportView.setOnClickListener(this);
        cashReportView.setOnClickListener(this);

        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        findViewById(R.id.tb_tv_back2).setOnClickListener(this);
        findViewById(R.id.financial_sheet_game_iv_hint).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The sheet types 1, 2 and 3 passed below match the balance, profit-and-loss and cash
        // branches of `SheetListGameActivity.createData`; changing one side without the other
        // shows the wrong screen.
        if (v.getId() == R.id.financial_sheet_game_iv_hint) {
            showInfoDialog();
        } else if (v.getId() == R.id.financial_sheet_game_asset) {
            startSheetListActivity(1);
        } else if (v.getId() == R.id.financial_sheet_game_income) {
            startSheetListActivity(2);
        } else if (v.getId() == R.id.financial_sheet_game_cash) {
            startSheetListActivity(3);
        } else if (v.getId() == R.id.tb_tv_back1 || v.getId() == R.id.tb_tv_back2) {
            finish();
        }
    }

    private void showInfoDialog() {
        // The dialog is built on first use and reused afterwards; its single button dismisses it,
        // and tapping outside does not close it.
        if (dialog == null) {
            dialog = new SingleButtonDialog(this, "财富自由度=月非工资收入/月总支出", "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    private void startSheetListActivity(int sheetType) {
        Intent intent = new Intent(this, SheetListGameActivity.class);
        intent.putExtra("TYPE", sheetType);
        // The report is passed as the JSON string captured on load, not as an object, and the list
        // screen parses it again; before the request succeeds this field is null, so an early tap
        // passes no report.
        intent.putExtra("FINANCIAL_SHEET", financialReportJson);
        startActivity(intent);
    }

    private void initData() {
        // A missing extra falls back to the fixed default id, so the zero check below only skips
        // loading when 0 was passed explicitly.
        long gameId = getIntent().getLongExtra("GAME_ID", 1013213);
        String userId = getIntent().getStringExtra("USER_ID");
        if (gameId != 0) {
            if (TextUtils.isEmpty(userId)) {
                loadFinancialSheet(String.format("/financial_report/%s", gameId));
            } else {
                loadFinancialSheet(String.format("/financial_report/%s/%s", gameId, userId));
            }
        }
    }

    private void loadFinancialSheet(String uri) {
        ApiClient.getInstance().request(HttpMothod.GET, uri, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                // The response map is serialized back to JSON and then bound to the bean, so the
                // same string can be forwarded to the list screen.
                financialReportJson = JSON.toJSONString(map);
                financialReport = JSON.parseObject(financialReportJson, FinancialReport.class);
                renderData();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map map) {
                // On failure the response is only logged; the views keep their layout defaults and
                // `financialReportJson` stays null.
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], respMap = [" + map + "]");
            }
        });
    }

    private void renderData() {
        if (financialReport != null) {
            // The degree arrives as a numeric string on a 0–100 scale: for "45", the label is
            // formatted from 0.45 while the bar receives 45 unscaled.
            float degree = Float.parseFloat(financialReport.getDegree());
            tvPercent.setText(NumberFormatUtil.formatPercent(degree / 100));
            percentBar.setPercentData(degree);

            // The asset card shows asset and debt totals with no third value, the income card
            // shows income, expense and cash flow, and the cash card shows only the total.
            assetReportView.setValues(financialReport.getAssetLiability().getAssetTotal(), financialReport.getAssetLiability().getDebtsTotal(), null);
            incomeReportView.setValues(financialReport.getMonthProfitLoss().getIncome(), financialReport.getMonthProfitLoss().getExpense(), financialReport.getMonthProfitLoss().getCashflow());
            cashReportView.setValues(financialReport.getCashFlow().getTotal(), null, null);
        }
    }
}
