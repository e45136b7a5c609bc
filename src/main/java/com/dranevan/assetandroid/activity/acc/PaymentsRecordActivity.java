/*
 * Lists bills from the last six months, grouped under day headers that show each day's income,
 * with today, 7-day and 30-day totals above the list. onCreate sets up the RecyclerView, then
 * requests the totals and the first page of bills. Scrolling to the end asks for the next page,
 * using the id of the last bill as the cursor. parseBills appends each page and inserts a header
 * row whenever the day changes. If new headers appeared, a background thread fetches their day
 * totals one at a time before the list refreshes, and pendingDateLoad blocks paging until that is
 * done.
 */
package com.dranevan.assetandroid.activity.acc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.TradeDetailActivity;
import com.dranevan.assetandroid.bean.AccSummary;
import com.dranevan.assetandroid.bean.AccSummaryLast;
import com.dranevan.assetandroid.bean.Record;
import com.dranevan.assetandroid.bean.ReqParamBills;
import com.dranevan.assetandroid.common.ui.adapter.PaymentsRecordAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.others.LoadMoreScrollListener;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DateUtil;
import com.dranevan.assetandroid.util.AvatarFileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentsRecordActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private PaymentsRecordAdapter adapter;
    private List<Record> records = new ArrayList<>();
    /**
     * Maps each day header's position in records to that day's number from DateUtil.toDayNumber.
     * Positions only grow as pages are appended, so the last entry is always the newest header.
     */
    private SparseArray<Integer> dateKeys = new SparseArray<>();
    /**
     * True from the moment a page adds a header until loadDateAmounts finishes on the UI thread.
     * While it is set, load-more requests are ignored.
     */
    private boolean pendingDateLoad = false;
    /**
     * Position of the first header whose day total is still pending. loadDateAmounts starts there,
     * so headers from earlier pages are not fetched again.
     */
    private int firstDateIndex = -1;
    private AccSummaryLast accSummary;
    /**
     * Set once a page returns fewer than 20 bills, and never cleared.
     */
    private boolean noMoreData = false;
    private int pageIndex = 0;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_record);

        initializeToolbar(R.id.tb_me_payments_record, 0);
        setFullScreenWithToolbar();

        initComonEventListener();

        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_me_payments_record);
        adapter = new PaymentsRecordAdapter(this, records);
        handler = new Handler();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(new PaymentsRecordAdapter.OnTransferClickListener() {
            @Override
            public void onTransferClick(String id) {
                Intent intent = new Intent(PaymentsRecordActivity.this, TradeDetailActivity.class);
                intent.putExtra("TRADE_ID", id);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Day totals are still being fetched in the background; wait for them.
                        if (pendingDateLoad) {
                            return;
                        }
                        // The last record is always a bill, because a header is only ever added
                        // right before a bill, so its id can serve as the paging cursor.
                        String last = records.get(records.size() - 1).getId();
                        loadBills(last);
                    }
                });
            }
        });
    }

    public void loadData() {
        loadLastSummary();
        loadBills((String) null);
    }

    private void loadLastSummary() {
        ApiClient.getInstance().request(HttpMothod.GET, "/wallet/acc/summary/last", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map obj) {
                String json = JSON.toJSONString(obj);
                AccSummaryLast summaryLast = JSON.parseObject(json, AccSummaryLast.class);
                accSummary = summaryLast;
                showSummary();
            }

            // Errors are ignored, so the three totals keep whatever text the layout gives them.
            @Override
            public void onFailure(int code, int backendCode, Map resp) {

            }
        });
    }

    private void showSummary() {
        ((TextView) findViewById(R.id.tv_one_number)).setText(accSummary.getToday());
        ((TextView) findViewById(R.id.tv_seven_number)).setText(accSummary.getSeven());
        ((TextView) findViewById(R.id.tv_thirty_number)).setText(accSummary.getThirty());
    }

    private void loadBills(String last) {

        ReqParamBills paramBills = new ReqParamBills();

        paramBills.setDateLte(AvatarFileUtils.formatDate((Calendar) null));

        Calendar lteCalendar = Calendar.getInstance();

        // The lower bound is six months before now. Calendar.add rolls the year back when needed,
        // so a calendar in March gives September of the previous year.
        lteCalendar.add(Calendar.MONTH, -6);

        String dateLte = AvatarFileUtils.formatDate(lteCalendar);

        paramBills.setDateGte(dateLte);

        // A null last leaves the cursor unset; this is how loadData asks for the first page.
        if (last != null) {
            paramBills.setLast(last);
        }

        requestBills(paramBills);
    }

    private void requestBills(ReqParamBills paramBills) {

        // Mode 1 while the request runs; a failure returns to mode 2 so scrolling can retry.
        adapter.setMode(1);

        final String url = paramBills.jointUrl("/bill/bills");


        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map obj) {
                String json = com.alibaba.fastjson.JSON.toJSONString(obj);
                parseBills(json);

                // A page that added headers hands off to a new thread, because loadDateAmounts
                // makes blocking requests; that thread sets the adapter mode itself when it is
                // done. Otherwise mode 3 marks that no more data will come, and mode 2 allows the
                // next load.
                if (pendingDateLoad) {
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           loadDateAmounts();
                        }
                    }).start();
                } else if (!noMoreData) {
                    adapter.setMode(2);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setMode(3);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, int backendCode, Map resp) {
                adapter.setMode(2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void parseBills(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("bills");
        // Fewer than 20 bills marks the last page. If the final page holds exactly 20 bills, the
        // flag stays false, so one more request is made and its empty result sets it.
        if (jsonArray.size() < 20) {
            noMoreData = true;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject js = jsonArray.getJSONObject(i);
            Record record = JSON.toJavaObject(js,Record.class);
            String timeStr = record.getTime();
            // The formatted day labels the header row. The day number is used to compare days and
            // later to bound that day's summary query.
            String dateSection = DateUtil.formatDay(DateUtil.parseDate(timeStr));
            int dateInt = DateUtil.toDayNumber(timeStr);
            // For example, starting empty with bills on days A, A, B: records becomes header A,
            // bill, bill, header B, bill; dateKeys holds {0: A, 3: B}; and firstDateIndex is 0. If
            // the next page starts with another day-B bill, no new header is added for it.
            if (!isSameDateAsLast(dateInt)) {
                // date header row for a new day
                records.add(new Record(2, dateSection));
                dateKeys.put(records.size() - 1, dateInt);
                // Only the first header added while no day totals are pending sets firstDateIndex.
                if (!pendingDateLoad) {
                    firstDateIndex = records.size() - 1;
                }
                pendingDateLoad = true;
            }
            records.add(record);
        }
    }

    private boolean isSameDateAsLast(int dateInt) {
        if (dateKeys.size() == 0) {
            return false;
        }
        // valueAt on the last slot is the newest header's day, because SparseArray keeps entries
        // in key order and the keys are increasing record positions.
        if (dateInt == dateKeys.valueAt(dateKeys.size() - 1)) {
            return true;
        } else { return false; }
    }

    private void loadDateAmounts() {
        Thread.currentThread().getName();
        // indexOfKey turns the header's position into its slot in dateKeys, so the loop covers
        // that header and every later one.
        for (int i = dateKeys.indexOfKey(firstDateIndex); i < dateKeys.size(); i++) {
            int index = dateKeys.keyAt(i);
            int day = dateKeys.valueAt(i);
            HashMap<String ,String > queryParams = new HashMap<>();
            String end = DateUtil.getDayEnd(day);
            queryParams.put("date_lte",end);
            String start = DateUtil.getDayStart(day);
            queryParams.put("date_gte",start);
            loadDateSummary(index,queryParams);
        }
        // The refresh and the flag reset are queued on the main thread only after every request in
        // the loop has returned, since each request blocks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setMode(noMoreData ? 3 : 2);
                adapter.notifyDataSetChanged();
                // Cleared last, so load-more opens again only after the refresh has been queued.
                pendingDateLoad = false;
            }
        });
    }

    /**
     * Runs on the background thread started from requestBills, because executeSync blocks. A null
     * result leaves that header's amount unset; otherwise the day's income is written into the
     * header at index.
     */
    private void loadDateSummary(final int index,Map<String,String> queryParams) {
        String url = ApiClient.buildQueryUrl("/wallet/acc/summary", queryParams);
        String result = ApiClient.getInstance().executeSync(url);
        if (result != null) {
            AccSummary accSummary = JSON.parseObject(result,AccSummary.class);
            records.get(index).setAmount(accSummary.getIncome());
        }
    }

}
