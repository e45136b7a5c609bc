/*
 * Shows the cash-flow entries and their total, and lets the user add or delete entries. loadItems
 * fills the items list the adapter was built with, and loadTotal refreshes the total label from a
 * separate chart endpoint. Adding goes through AddCashDataActivity with request code 602, and the
 * returned entry is appended through the adapter; deleting goes from the adapter's delete listener
 * to deleteItem. After each add or delete, the total is fetched again from the server rather than
 * computed from the list.
 */
package com.dranevan.assetandroid.activity.financial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.CashData;
import com.dranevan.assetandroid.bean.financial.TotalAmount;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.CashFlowAdapter;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

public class CashActivity extends ToolbarActivity {

    private TextView totalView;
    private RecyclerView listView;
    private CashFlowAdapter adapter;
    /**
     * Created once and passed to CashFlowAdapter. loadItems appends to it and then notifies the
     * adapter, and deleteItem finds its captured entry in it with indexOf.
     */
    private ArrayList<CashData> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash);
        super.onCreate(savedInstanceState);
        initializeToolbar(R.id.tb_cash, 0);
        setFullScreenWithToolbar();
        getWindow().setStatusBarColor(Color.TRANSPARENT);


        totalView = (TextView) findViewById(R.id.cash_tv_cash_amount);
        listView = (RecyclerView) findViewById(R.id.cash_recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CashFlowAdapter(items, this);
        // The adapter reports the row's index and id; the id goes into the request path, and the
        // index picks the entry to look for once the request succeeds.
        adapter.setOnDeleteListener(new CashFlowAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int index, String id) {
                deleteItem(index, id);
            }
        });
        listView.setAdapter(adapter);
        initComonEventListener();
        findViewById(R.id.cash_iv_add_data).setOnClickListener(this);
        findViewById(R.id.cash_tv_add_data).setOnClickListener(this);

    }

    @Override
    public void initData() {
        super.initData();
        loadItems();
        loadTotal();
    }

    private void deleteItem(final int index, final String id) {
        // On failure a message is shown, and the row stays in the list.
        final CashData target = items.get(index);
        ApiClient.getInstance().enqueue(4, "/statements/cash-flow/" + id, null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, int statusCode, String response) {
                showShortToast(CashActivity.this, "删除失败");
            }

            @Override
            public void onSuccess(String response) {
                // The row's current position is looked up from the entry captured when delete was
                // clicked. After removal, the total is fetched again rather than adjusted locally.
                int position = items.indexOf(target);
                // If the entry is no longer in the list, indexOf gives -1 and nothing is removed,
                // but the total is still reloaded.
                if (position >= 0) {
                    adapter.removeItem(position);
                }
                loadTotal();
            }
        });
    }

    /**
     * 加载全部流水数据
     */
    private void loadItems(){
        ApiClient.getInstance().enqueue(1, "/statements/cash-flow", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int errorCode, int statusCode, String response) {
                showShortToast(CashActivity.this, "加载数据失败");
            }

            @Override
            public void onSuccess(String response) {
            // Entries are appended to items without clearing it first; an empty array returns
            // before the adapter is notified, leaving the list as it was.
            JSONArray jsonArray = JSONArray.parseArray(response);
            if(jsonArray.size() == 0){
                return;
            }
            for (int i = 0; i < jsonArray.size(); i++){
                CashData data = JSON.toJavaObject(jsonArray.getJSONObject(i), CashData.class);
                items.add(data);
            }
            adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 加载总金额
     */
    private void loadTotal(){
        ApiClient.getInstance().enqueue(1, "/statements/cash-flow/chart", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The total_amount string goes through stripDecimals and then formatSignedYuan
                // before it is shown.
                TotalAmount totalAmount = JSON.parseObject(response, TotalAmount.class);

                String total = totalAmount.getTotal_amount();
                total = NumberFormatUtil.stripDecimals(total);

                total = NumberFormatUtil.formatSignedYuan(total);
                totalView.setText(total);
            }

            // Failures are ignored, so the label keeps whatever it showed before.
            @Override
            public void onFailure(int errorCode, int statusCode, String response) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cash_iv_add_data:
            case R.id.cash_tv_add_data:
                openAddCash();
                break;
        }
    }

    private void openAddCash() {
        // 602 is the request code that onActivityResult matches to recognize this screen's result.
        startActivityForResult(new Intent(this, AddCashDataActivity.class), 602);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add, or any other request code, leaves the list untouched; on success the
        // CASH_DATA JSON is parsed into a CashData, appended through the adapter, and the total is
        // reloaded.
        if(requestCode == 602 && resultCode == RESULT_OK && data != null){
            String cashData = data.getStringExtra("CASH_DATA");
            CashData newData = JSON.parseObject(cashData, CashData.class);
            adapter.addItem(newData);
            loadTotal();
        }
    }
}
