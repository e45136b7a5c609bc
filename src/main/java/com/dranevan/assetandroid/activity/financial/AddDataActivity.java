/*
 * Builds and submits a create-or-edit form whose rows come from the launching intent, choosing the
 * endpoint, the HTTP method and the parameter keys from the TYPE and IS_EDIT extras. onCreate
 * reads the extras, titles the screen with the add or edit prefix followed by the tab title, and
 * hands the row definitions to RowAddDataView. The done button runs submit, which reads the rows
 * back, checks them, turns each filled row into a request parameter, adds type-specific fields and
 * sends the request to the path from buildRequestPath. On success the reply goes back as
 * NEW_DATA_JSON together with TYPE, and the activity finishes with RESULT_OK.
 */
package com.dranevan.assetandroid.activity.financial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.StatementEditViewType;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.RowAddDataView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DateUtil2;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddDataActivity extends ToolbarActivity {

    private TextView titleView;
    private RowAddDataView rowsView;

    private String tabTitle;
    private String name;
    private ArrayList<StatementEditViewType> editViewTypes;
    /**
     * Selects both the parameter mapping in submit and the path in buildRequestPath; only values 1
     * to 4 are handled, and 0 is the default when the extra is absent.
     */
    private int type;
    /**
     * Appended to the request path only when isEdit is true.
     */
    private String xid = null;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_data);
        super.onCreate(savedInstanceState);
        initializeToolbar(R.id.tb_add_data, 0);
        setFullScreenWithToolbar();
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        initComonEventListener();
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tb_tv_title);
        rowsView = (RowAddDataView) findViewById(R.id.add_data_view);

        tabTitle = getIntent().getStringExtra("TAB_TITLE");
        name = getIntent().getStringExtra("NAME");
        type = getIntent().getIntExtra("TYPE", 0);
        // Must be present, because checkTitleExists calls size() on this list without a null
        // check.
        editViewTypes = getIntent().getParcelableArrayListExtra("EDIT_VIEW_TYPE");
        xid = getIntent().getStringExtra("XID");
        isEdit = getIntent().getBooleanExtra("IS_EDIT", false);

        String prefix = (isEdit ? getResources().getString(R.string.edit) :
                getResources().getString(R.string.add));
        titleView.setText(String.format("%s %s", prefix, tabTitle));
        rowsView.setEditTypeRows(editViewTypes);
        checkTitleExists();

    }

    private void checkTitleExists() {
        if (editViewTypes.size() == 0 || TextUtils.isEmpty(name)) {
            return;
        }

        for (int i = 0; i < editViewTypes.size(); i++) {
            if (TextUtils.equals(editViewTypes.get(i).getTitle(), name)) {
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tb_tv_accomplish:
                submit();
                break;
        }
    }

    private void submit() {
        // A null result from getEditRows aborts the submit without any message.
        ArrayList<StatementEditViewType> rowsList = rowsView.getEditRows();
        if (rowsList == null) {
            return;
        }
        for (int i = 0; i < rowsList.size(); i++) {
            // Checking stops at the first failing row, in row order; a required row with no
            // content shows a prompt naming that row's title.
            if (rowsList.get(i).isReq() && (rowsList.get(i).getContent() == null || rowsList.get(i).getContent().length() == 0)) {
                showShortToast(this, "请输入" + rowsList.get(i).getTitle());
                return;
            } else if ((TextUtils.equals(rowsList.get(i).getFieldName(), "annual_percentage_yield") || TextUtils.equals(rowsList.get(i).getFieldName(), "shareholding_ratio")) && rowsList.get(i).getContent().indexOf("%") != rowsList.get(i).getContent().length() - 1) {
                showShortToast(this, "请输入正确的百分比");
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < rowsList.size(); i++) {
            // Rows left empty are left out of the request entirely rather than sent as empty
            // values.
            if (rowsList.get(i).getContent() != null && rowsList.get(i).getContent().length()> 0){
                // With type 4 the amount is prefixed with a minus, so "20" becomes "-20"; when
                // editing it is sent under "expense" instead of "amount".
                if (type == 4 && TextUtils.equals(rowsList.get(i).getFieldName(), "amount")) {
                    if (isEdit) {
                        params.put("expense", "-" + rowsList.get(i).getContent());
                    } else {
                        params.put("amount", "-" + rowsList.get(i).getContent());
                    }
                } else if (type == 3 && TextUtils.equals(rowsList.get(i).getFieldName(), "amount")) {
                    if (isEdit) {
                        params.put("income", rowsList.get(i).getContent());
                    } else {
                        params.put("amount", rowsList.get(i).getContent());
                    }
                } else if (TextUtils.equals(rowsList.get(i).getFieldName(), "share")){
                    // Share is sent as an integer, so its content must parse with Integer.valueOf.
                    params.put("share", Integer.valueOf(rowsList.get(i).getContent()));
                } else if (TextUtils.equals(rowsList.get(i).getFieldName(), "annual_percentage_yield") || TextUtils.equals(rowsList.get(i).getFieldName(), "shareholding_ratio")) {
                    // Percentage text is converted by NumberFormatUtil.parsePercent before it is
                    // sent.
                    params.put(rowsList.get(i).getFieldName(), NumberFormatUtil.parsePercent(rowsList.get(i).getContent()));
                } else {
                    params.put(rowsList.get(i).getFieldName(), rowsList.get(i).getContent());
                }
            }
        }

        // These entries are put after the row loop, so they replace any row that used the same
        // field name; the date is the current date at submit time.
        if (type == 1 || type == 2) {
            params.put("asset_type", tabTitle);
            params.put("asset_date", DateUtil2.getCurrentDate());
        } else if (type == 3 || type == 4) {
            params.put("type_name", tabTitle);
            params.put("date", DateUtil2.getCurrentDate());
        }

        String path = buildRequestPath();
        // Editing updates the existing record with PUT at the id-suffixed path; adding creates one
        // with POST.
        HttpMothod method = isEdit? HttpMothod.PUT:HttpMothod.POST;
        ApiClient.getInstance().request(method, path, params, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int errorCode, int statusCode, Map data) {
                showShortToast(AddDataActivity.this, "请求异常");
            }

            @Override
            public void onSuccess(Map data) {

                // The intent that launched this screen is returned carrying TYPE, so the caller
                // can tell which kind of record changed.
                String json = JSON.toJSONString(data);
                Intent intent = getIntent();
                intent.putExtra("TYPE", type);
                intent.putExtra("NEW_DATA_JSON", json);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * Types 1 and 2 target the assets path and types 3 and 4 the income-statement path, with "/" +
     * xid appended when editing; any other type yields null.
     */
    private String buildRequestPath(){
        String path = null;
        if (type == 1 || type == 2) {
            path = isEdit ? "/statements/assets/" + xid : "/statements/assets";

        } else if (type == 3 || type == 4) {
            path = isEdit ? "/statements/income-statement/" + xid : "/statements/income-statement";
        }
        return path;
    }
}
