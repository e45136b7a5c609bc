/*
 * Shows a bottom-anchored dialog where a ColumnHeaderView lists asset and income/expense statement
 * types above a RowAddDataView. Tapping the header's add entry swaps the row for a text input, and
 * the confirm button posts the typed name to the server. On success the returned type is parsed,
 * appended to the held asset or income list, and the header is redrawn from those lists.
 * updateData replaces the held lists with the caller's own list objects, so later additions land
 * in them. Dismissing always restores the row view, and keyboard changes run after a short delay
 * on the activity's UI thread.
 */
package com.dranevan.assetandroid.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetsType;
import com.dranevan.assetandroid.bean.financial.IncomesType;
import com.dranevan.assetandroid.common.ui.adapter.StatementEditAdapter;
import com.dranevan.assetandroid.common.ui.customview.ColumnHeaderView;
import com.dranevan.assetandroid.common.ui.customview.RowAddDataView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddItemDialog extends Dialog {
    private View rootView;
    private LinearLayout inputContainer;
    private EditText inputField;
    private TextView confirmButton;
    private Context context;
    /**
     * Type passed to onAddClick, kept until confirm hands it to submitNewItem, which maps 2 to an
     * asset-type request and 3 or 4 to an income-statement request.
     */
    private int pendingType;
    /**
     * Set only when a statement is picked in the header, so it is null until the first pick.
     */
    private String selectedName;

    private ColumnHeaderView columnHeader;
    private RowAddDataView rowView;

    private int financialType;
    private boolean isAssetType;
    private ArrayList<AssetsType> assetsList = new ArrayList<>();
    private ArrayList<IncomesType> incomesList = new ArrayList<>();
    private StatementEditAdapter.OnStatementClickListener clickListener;

    public AddItemDialog(Context context, final StatementEditAdapter.OnStatementClickListener clickListener) {
        super(context, R.style.BottomDialogSoftInput);
        this.context = context;
        this.clickListener = clickListener;
        initView();
    }

    /**
     * Reads the header's current value rather than the cached financialType field, so it reflects
     * the latest header state.
     */
    public int getFinancialType() {
        return columnHeader.getFinancialType();
    }

    public String getSelectedName() {
        return selectedName;
    }

    private void initView() {
        rootView = LayoutInflater.from(this.context)
                .inflate(R.layout.dialog_financial_add, null);
        setContentView(rootView);

        inputContainer = rootView.findViewById(R.id.dialog_financial_ll_add);
        inputField = rootView.findViewById(R.id.dialog_financial_et_add);
        confirmButton = rootView.findViewById(R.id.dialog_financial_tv_add_ensure);
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Empty input is ignored, but whitespace-only text is not empty and is still
                // submitted.
                if (!TextUtils.isEmpty(inputField.getText().toString())) {
                    submitNewItem(pendingType, inputField.getText().toString());
                }
            }
        });

        // Resets to the row view so a dialog dismissed mid-entry reopens without the input panel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                inputContainer.setVisibility(View.GONE);
                rowView.setVisibility(View.VISIBLE);
            }
        });

        columnHeader = rootView.findViewById(R.id.dialog_financial_header);
        rowView = rootView.findViewById(R.id.dialog_financial_rowView);

        // Initial values taken from the header at construction; updateData overwrites both.
        financialType = columnHeader.getFinancialType();
        isAssetType = columnHeader.isSingleTitle();
        // Row clicks go straight to the caller's listener; this dialog does not intercept them.
        rowView.setViewOnClickListener(clickListener);

        columnHeader.setViewOnClickListener(new ColumnHeaderView.ColumnHeaderListener() {
            @Override
            public void onStatementSelected(int financialType, String statementName, String type) {
                inputContainer.setVisibility(View.GONE);
                rowView.setVisibility(View.VISIBLE);
                // The input panel has just been hidden, so the keyboard is closed with it.
                toggleKeyboard(false);
                selectedName = statementName;
                rowView.setRowType(financialType, type);
            }

            @Override
            public void onAddClick(int type) {
                inputContainer.setVisibility(View.VISIBLE);
                rowView.setVisibility(View.GONE);
                // The field must be focusable and focused for the soft keyboard shown below to
                // target it.
                inputField.setFocusable(true);
                inputField.setFocusableInTouchMode(true);
                inputField.requestFocus();
                pendingType = type;
                toggleKeyboard(true);
            }
        });

        // 设置点击外部可消失
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Sleeps 100 ms on a background thread, then posts to the UI thread, so the keyboard call runs
     * after the visibility and focus changes made just before it. context must be an Activity,
     * otherwise the cast throws.
     */
    private void toggleKeyboard(final boolean show) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(100);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (show) {
                            // toggleSoftInput flips the keyboard's current state rather than
                            // forcing it open.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Type 2 posts to the asset-type path with assets false and liability true; 3 and 4 post to
     * the income-statement path. Any other type leaves path null and params empty.
     */
    private void submitNewItem(final int type, String newName) {
        HttpMothod method = HttpMothod.POST;
        String path = null;
        final Map params = new HashMap();
        if (type == 2) {
            path = "/statements/assets-type";
            params.put("name", newName);
            params.put("assets", false);
            params.put("liability", true);
        } else if (type == 3 || type == 4) {
            path = "/statements/income-statement-type";
            params.put("name", newName);
            // Type 3 sends income=true, expense=false; type 4 sends the reverse.
            params.put("income", type == 3);
            params.put("expense", type == 4);
        }

        ApiClient.getInstance().request(method, path, params, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int code, int errMsgRes, Map error) {
            }

            @Override
            public void onSuccess(Map data) {
                inputField.setText("");
                inputContainer.setVisibility(View.GONE);
                rowView.setVisibility(View.VISIBLE);
                toggleKeyboard(false);
                // The response map is serialised back to JSON and parsed into the matching bean
                // with fastjson.
                String jsonStr = JSON.toJSONString(data);
                // Types 1 and 2 are parsed as AssetsType; 3 and 4 as IncomesType.
                if (type == 1 || type == 2) {
                    AssetsType newType = JSON.parseObject(jsonStr, AssetsType.class);
                    assetsList.add(newType);
                } else if (type == 3 || type == 4) {
                    IncomesType newType = JSON.parseObject(jsonStr, IncomesType.class);
                    incomesList.add(newType);
                }
                // Redraws the header with the list now holding the new entry; the leading false
                // differs from the true that updateData passes.
                columnHeader.setData(false, type, isAssetType, assetsList, incomesList);
            }
        });
    }

    /**
     * Stores the given list references without copying, so submitNewItem later appends into the
     * caller's lists.
     */
    public void updateData(int financialType, boolean isAssetType,
                           ArrayList<AssetsType> assetsList, ArrayList<IncomesType> incomesList) {
        this.financialType = financialType;
        this.isAssetType = isAssetType;
        this.assetsList = assetsList;
        this.incomesList = incomesList;

        columnHeader.setData(true, financialType, isAssetType, assetsList, incomesList);
    }
}
