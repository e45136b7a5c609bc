/*
 * Shows the detail lists behind one card of the game financial report, as swipeable
 * `GameSheetListView` pages with one tab per page. The sheet type (1 balance sheet, 2 profit and
 * loss, 3 cash) and the report JSON come from the intent that `FinancialSheetGameActivity` builds.
 * `initView` picks the title and tab labels and creates the pages through `createData`. `initData`
 * then parses the report and `fillData` sets each page's amount and rows. `fillData` relies on
 * `sheetType` and `pages` already set by `createData`, so the `initView` hook has to run before
 * `initData`.
 */
package com.dranevan.assetandroid.activity.gamereport;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.game.Detail;
import com.dranevan.assetandroid.bean.game.EasySheetBean;
import com.dranevan.assetandroid.bean.game.FinancialReport;
import com.dranevan.assetandroid.bean.game.SheetBean;
import com.dranevan.assetandroid.common.ui.adapter.ViewPagerAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.GameSheetListView;

import java.util.ArrayList;

public class SheetListGameActivity extends ToolbarActivity {

    /**
     * Titles are indexed by sheet type minus one; tab names are laid out in page order (indexes
     * 0–1 balance, 2–4 profit and loss, 5 cash) and must line up with the pages `createPages`
     * adds.
     */
    private final String[] titleNames = {"资产负债表", "损益表", "现金流量表"};
    private final String[] tabNames = {"资产", "负债", "月收入", "月支出", "月现金流", "我的现金"};

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tbTitle;
    private TextView tvCash;

    private int sheetType;
    private ArrayList<GameSheetListView> pages = new ArrayList<>();
    private FinancialReport financialReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sheet_list_game);
        super.onCreate(savedInstanceState);
        // The layout is set before `super.onCreate` and the status bar colour after it.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBg7));
    }

    @Override
    public void initView() {
        super.initView();

        tabLayout = findViewById(R.id.sheet_list_game_layout);
        tvCash = findViewById(R.id.sheet_list_game_layout_tv_cash);
        viewPager = findViewById(R.id.sheet_list_game_view_pager);
        tbTitle = findViewById(R.id.tb_sheet_list_game_title);

        initComonEventListener();
        createData();
    }

    private void createData() {
        sheetType = getIntent().getIntExtra("TYPE", 0);
        // A missing TYPE extra reads as 0 and leaves the pager without an adapter; any other
        // unmatched value still installs an adapter, but with no tabs or pages.
        if (sheetType == 0) {
            return;
        }

        ArrayList<String> tabs = new ArrayList<>();
        if (sheetType == 1) {
            //资产/负债表
            tbTitle.setText(titleNames[0]);
            tabs.add(tabNames[0]);
            tabs.add(tabNames[1]);
            createPages(pages, sheetType);
            tvCash.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        } else if (sheetType == 2) {
            //损益表
            tbTitle.setText(titleNames[1]);
            tabs.add(tabNames[2]);
            tabs.add(tabNames[3]);
            tabs.add(tabNames[4]);
            createPages(pages, sheetType);
            tvCash.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        } else if (sheetType == 3) {
            //现金流量表
            tbTitle.setText(titleNames[2]);
            tabs.add(tabNames[5]);
            createPages(pages, sheetType);
            // The cash sheet has a single page, so the tab strip is hidden and the separate cash
            // label is shown instead.
            tvCash.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        }

        ViewPagerAdapter vpa = new ViewPagerAdapter(tabs, pages);
        viewPager.setAdapter(vpa);
        // Tab titles come from the adapter's `tabs` list, so the tab count and the page count must
        // match one for one.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void createPages(ArrayList<GameSheetListView> pages, int sheetType) {
        // Each page kind number (1–6) selects what a `GameSheetListView` shows; pages are appended
        // in the order that `fillData` later addresses by index 0, 1, 2.
        if (sheetType == 1) {
            //资产/负债表
            GameSheetListView assetLayout = new GameSheetListView(this, 1);
            GameSheetListView liabilitiesLayout = new GameSheetListView(this, 2);
            pages.add(assetLayout);
            pages.add(liabilitiesLayout);
        } else if (sheetType == 2) {
            //损益表
            GameSheetListView incomeLayout = new GameSheetListView(this, 3);
            GameSheetListView expenseLayout = new GameSheetListView(this, 4);
            GameSheetListView cashflowLayout = new GameSheetListView(this, 5);
            pages.add(incomeLayout);
            pages.add(expenseLayout);
            pages.add(cashflowLayout);
        } else if (sheetType == 3) {
            //现金流量表
            GameSheetListView cashFlowLayout = new GameSheetListView(this, 6);
            pages.add(cashFlowLayout);
        }
    }

    @Override
    public void initData() {
        super.initData();
        String reportJson = getIntent().getStringExtra("FINANCIAL_SHEET");
        financialReport = JSON.parseObject(reportJson, FinancialReport.class);
        fillData();
    }

    private void fillData() {
        // With no report, for example when the JSON extra was absent, the pages stay empty.
        if (financialReport == null || pages == null) {
            return;
        }

        if (sheetType == 1) {
            //资产/负债表
            if (pages.size() >= 2) {
                pages.get(0).setAmount(financialReport.getAssetLiability().getAssetTotal(), false);
                pages.get(1).setAmount(financialReport.getAssetLiability().getDebtsTotal(), false);

                pages.get(0).setSheets(toEasySheets(financialReport.getAssetLiability().getAssets()));
                pages.get(1).setSheets(toEasySheets(financialReport.getAssetLiability().getDebts()));
            }
        } else if (sheetType == 2) {
            //损益表
            if (pages.size() >= 3) {
                pages.get(0).setAmount(financialReport.getMonthProfitLoss().getIncome(), false);
                pages.get(1).setAmount(financialReport.getMonthProfitLoss().getExpense(), false);
                pages.get(2).setAmount(financialReport.getMonthProfitLoss().getCashflow(), false);

                pages.get(0).setSheets(toEasySheets(financialReport.getMonthProfitLoss().getIncomeTops()));
                pages.get(1).setSheets(toEasySheets(financialReport.getMonthProfitLoss().getExpenseTops()));
                pages.get(2).setSheets(toEasySheets(financialReport.getMonthProfitLoss().getCashflowTops()));
            }
        } else if (sheetType == 3) {
            //现金流量表
            if (pages.size() >= 1) {
                pages.get(0).setAmount(financialReport.getCashFlow().getTotal(), false);
                pages.get(0).setSheets(toEasyDetails(financialReport.getCashFlow().getDetails()));
            }
        }
    }

    /**
     * Flattens categories into one row per detail, with each row tagged by its category. For
     * example, categories A holding 2 details and B holding 1 give 3 rows: A, A, B. A category
     * whose details are null adds nothing, and a null input gives an empty list.
     */
    private ArrayList<EasySheetBean> toEasySheets(ArrayList<SheetBean> sheetBeans) {
        ArrayList<EasySheetBean> easySheets = new ArrayList<>();
        if (sheetBeans != null) {
            for (int i = 0; i < sheetBeans.size(); i++) {
                if (sheetBeans.get(i).getDetails() != null) {
                    for (int j = 0; j < sheetBeans.get(i).getDetails().size(); j++) {
                        EasySheetBean easySheetBean = new EasySheetBean(sheetBeans.get(i).getCategory(), sheetBeans.get(i).getDetails().get(j).getName(), sheetBeans.get(i).getDetails().get(j).getValue());
                        easySheets.add(easySheetBean);
                    }
                }
            }
        }
        return easySheets;
    }

    /**
     * Cash details have no category, so each row is built with a null category and keeps the input
     * order.
     */
    private ArrayList<EasySheetBean> toEasyDetails(ArrayList<Detail> details) {
        ArrayList<EasySheetBean> easySheets = new ArrayList<>();
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                EasySheetBean easySheetBean = new EasySheetBean(null, details.get(i).getName(), details.get(i).getValue());
                easySheets.add(easySheetBean);
            }
        }
        return easySheets;
    }
}
