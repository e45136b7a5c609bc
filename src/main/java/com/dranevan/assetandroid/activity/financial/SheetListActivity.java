/*
 * Shows one of two financial sheets, chosen by the FINANCIAL_SHEET intent extra. Code 1 builds
 * asset and liability tabs, and code 2 builds income, expense and cash flow tabs; each tab is a
 * SheetListView inside a ViewPager. initView builds the tabs, then initData starts the type,
 * chart-total and row requests for that sheet. Their callbacks refill the shared bean lists and
 * push those lists and the totals into the views by tab index. Taps in a list come back through
 * the SheetActionListener methods, which open an add dialog, an edit dialog or a delete
 * confirmation. Add and edit go through AddDataActivity for a result, and that result, like a
 * successful delete request, reloads the totals and rows of the affected sheet.
 */
package com.dranevan.assetandroid.activity.financial;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.AssetDatas;
import com.dranevan.assetandroid.bean.financial.AssetDebt;
import com.dranevan.assetandroid.bean.financial.AssetStatement;
import com.dranevan.assetandroid.bean.financial.AssetsType;
import com.dranevan.assetandroid.bean.financial.IStatementCode;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.bean.financial.IncomeDatas;
import com.dranevan.assetandroid.bean.financial.IncomeExpense;
import com.dranevan.assetandroid.bean.financial.IncomeStatement;
import com.dranevan.assetandroid.bean.financial.IncomesType;
import com.dranevan.assetandroid.bean.financial.StatementEditViewType;
import com.dranevan.assetandroid.common.ui.adapter.StatementEditAdapter;
import com.dranevan.assetandroid.common.ui.adapter.ViewPagerAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.AddItemDialog;
import com.dranevan.assetandroid.common.ui.customview.RowAddDataView;
import com.dranevan.assetandroid.common.ui.customview.SheetListView;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the listener of every SheetListView it creates. The position argument of the listener
 * methods is compared against list codes 1 asset, 2 liability, 3 income and 4 expense, the same
 * codes passed when the views are built.
 */
public class SheetListActivity extends ToolbarActivity implements SheetListView.SheetActionListener{

    /** the view components*/
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Sheet code read from the intent. It stays 0 when the extra is absent; then no tabs are built
     * and no data is loaded.
     */
    private int sheetType = 0;
    /**
     * Position of the last add-dialog request. It is kept in a field because the add dialog's
     * listener is created only once and reads this value at click time.
     */
    private int editType;
    /**
     * Created on first use and then reused, while the other three dialogs are rebuilt on every
     * show.
     */
    private AddItemDialog sheetTypeDialog;
    private Dialog detailDialog;
    private Dialog deleteDialog;
    private Dialog doubleDeleteDialog;

    /** the title names array for display */
    private final String[] sheetTitles = {"资产负债表","损益表"};
    /**
     * Indices 0 and 1 label the asset sheet tabs, and 2 to 4 label the income sheet tabs.
     */
    private final String[] tabNames = {"资产","负债","月收入","月支出","月现金流"};
    /**
     * Indexed by list position minus one, so it covers positions 1 to 4.
     */
    private final String[] detailTitles = {"资产详情","负债详情","收入详情","支出详情"};

    /** store the types of assets and incomes */
    private ArrayList<AssetsType> assetsTypes = new ArrayList<>();
    /**
     * Filled by the type requests and handed to the add dialog on each show; entries are only
     * appended here, never cleared.
     */
    private ArrayList<IncomesType> incomesTypes = new ArrayList<>();

    /***************** the AssetList and IncomeList ***************************/

    /** the list views shown in the tabs */
    private ArrayList<SheetListView> sheetViews = new ArrayList<>();

    /** the list of assets */
    ArrayList<AssetBean> assetBeans = new ArrayList<>();

    /** the list of liabilities */
    ArrayList<AssetBean> liabilityBeans = new ArrayList<>();

    /** the list of incomes */
    private ArrayList<IncomeBean> incomeBeans = new ArrayList<>();

    /** the list of expenses */
    private ArrayList<IncomeBean> expenseBeans = new ArrayList<>();

    /** the list of cash flows */
    private ArrayList<IncomeBean> cashFlowBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sheet);
        super.onCreate(savedInstanceState);
        initializeToolbar(R.id.tb_sheet,0);
        setFullScreenWithToolbar();
        SheetListActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void initView() {
        super.initView();
        tabLayout = findViewById(R.id.sheet_tab_layout);
        viewPager = findViewById(R.id.sheet_view_pager);
        titleView = findViewById(R.id.tb_sheet_title);
        // Tabs are set up last because setupTabs writes to titleView and needs the pager and tab
        // layout found above.
        initComonEventListener();
        setupTabs();
    }

    private void setupTabs() {
        sheetType = getIntent().getIntExtra("FINANCIAL_SHEET",0);
        // With no sheet code the pager gets no adapter and sheetViews stays empty; the later
        // callbacks check its size before touching any view.
        if(sheetType == 0){
            return;
        }
        ArrayList<String> displayTabs = new ArrayList<>();
        int position = sheetType;
        switch (position){
            case 1:
                titleView.setText(sheetTitles[0]);
                displayTabs.add(tabNames[0]);
                displayTabs.add(tabNames[1]);
                buildSheetViews(sheetViews,sheetType);
                break;
            case 2:
                titleView.setText(sheetTitles[1]);
                displayTabs.add(tabNames[2]);
                displayTabs.add(tabNames[3]);
                displayTabs.add(tabNames[4]);
                buildSheetViews(sheetViews,sheetType);
                break;
        }
        // Tab titles and views are paired by index, so displayTabs and sheetViews must be filled
        // in the same order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(displayTabs, sheetViews);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Each view receives one of the activity's own bean lists, the same instances that the group
     * methods later refill and pass back through updateData. Asset-side views get a null income
     * list and income-side views a null asset list. The second constructor argument is the list
     * code 1 to 5.
     */
    private void buildSheetViews(ArrayList<SheetListView> listViews, int type){
        if(type == 1){
            // asset bean
            SheetListView assetList = new SheetListView(this, 1,assetBeans,null);
            assetList.setViewOnClickListener(this);

            // liability bean
            SheetListView liabilityList = new SheetListView(this, 2,liabilityBeans,null);
            liabilityList.setViewOnClickListener(this);

            // add to list
            listViews.add(assetList);
            listViews.add(liabilityList);
        }else if(type == 2){

            // income bean
            SheetListView incomeList = new SheetListView(this, 3,null,incomeBeans);
            incomeList.setViewOnClickListener(this);

            // the expense bean
            SheetListView expenseList = new SheetListView(this, 4,null,expenseBeans);
            expenseList.setViewOnClickListener(this);

            // the cash flow bean
            SheetListView cashFlowList = new SheetListView(this, 5,null,cashFlowBeans);
            cashFlowList.setViewOnClickListener(this);

            // add to list
            listViews.add(incomeList);
            listViews.add(expenseList);
            listViews.add(cashFlowList);
        }
    }

    @Override
    public void initData() {
        super.initData();
        loadSheetData();
    }

    /**
     * Nothing here orders the three requests of a sheet. Each callback updates only its own list
     * or views, so they do not depend on each other's results.
     */
    private void loadSheetData() {
        if(sheetType == 1){

            // load assets types data for add dialog
            loadAssetTypes();

            // get asset sum / liability sum
            loadAssetChart();

            //get all assets/liability data
            loadAssets();

        }else if(sheetType == 2){

            // load incomes types data for add dialog
            loadIncomeTypes();

            // get income sum / expense sum / cashFlow  sum
            loadIncomeChart();

            //get all income data
            loadIncomes();

        }
    }

    private void loadAssets() {
        // Fetches all asset and liability statements. On failure only a debug line is logged, and
        // the lists keep their previous rows.
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/assets", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {
               Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {

                // The response map is serialized back to JSON and parsed as AssetDatas, so field
                // mapping follows fastjson's rules for that class.
                AssetDatas asset = JSON.parseObject(JSON.toJSONString(respMap),AssetDatas.class);

                groupAssets(asset.getAsset());
                groupLiabilities(asset.getLiability());
                // Indices 0 and 1 are the asset and liability views built for sheet code 1; the
                // size check skips the update when those views do not exist.
                if(sheetViews != null && sheetViews.size() >=2){
                    sheetViews.get(0).updateData(assetBeans, null);
                    sheetViews.get(1).updateData(liabilityBeans, null);
                }
            }
        });
    }

    /**
     * Flattens the statements into assetBeans, ordered by type. The seven preset names come first
     * in their listed order, then any other types in the order they first appear. For statements
     * typed [Z, P4, Z], with P4 a preset name and Z not, the type list becomes the seven presets
     * plus Z. The rows then come out as P4's rows followed by both Z statements' rows in response
     * order.
     */
    private void groupAssets(ArrayList<AssetStatement> assets) {
        ArrayList<String> assetTypes = new ArrayList<>(Arrays.asList("工资","理财产品","货币","股票","房地产","股权投资","企业投资"));
        // Clearing first makes each reload replace the rows rather than add to them; a null or
        // empty input leaves the list empty.
        if(assetBeans.size() > 0) assetBeans.clear();

        if(assets != null && assets.size() > 0){

            collectAssetTypes(assetTypes, assets);

            // group items by  their types
            for(int i = 0;i< assetTypes.size();i++){
                collectAssetRows(assets, assetTypes.get(i));
            }
        }
    }

    /**
     * Appends each type not yet listed, so no name appears twice and the preset names keep their
     * leading places.
     */
    private void collectAssetTypes(ArrayList<String> assetTypes, ArrayList<AssetStatement> assets) {
        // collect asset types
        for(int i = 0 ;i< assets.size();i++){
            if(!containsType(assets.get(i).getAsset_type(), assetTypes)){
                assetTypes.add(assets.get(i).getAsset_type());
            }
        }
    }

    /**
     * Linear scan using TextUtils.equals, which treats two nulls as equal. A null type is
     * therefore listed once, and its rows are still collected.
     */
    private boolean containsType(String type, ArrayList<String> assetTypes) {
        boolean exist = false;
        // check whether the type is already listed
        for(int j = 0;j< assetTypes.size();j++){
            if(TextUtils.equals(assetTypes.get(j), type)){
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Appends the rows of every statement with the given type; several statements sharing a type
     * contribute their rows in response order.
     */
    private void collectAssetRows(ArrayList<AssetStatement> assets, String s) {
        for(int k = 0;k < assets.size();k++){
            if(TextUtils.equals(assets.get(k).getAsset_type(),s)){
                assetBeans.addAll(assets.get(k).getRows());
            }
        }
    }

    /**
     * Same ordering as groupAssets, with a six-name preset list and liabilityBeans as the target.
     */
    private void groupLiabilities(ArrayList<AssetStatement> liabilities) {
        ArrayList<String> liabilityTypes = new ArrayList<>(Arrays.asList("理财产品","货币","股票","房地产","股权投资","企业投资"));
        if(liabilityBeans.size() > 0) liabilityBeans.clear();

        if(liabilities != null && liabilities.size() > 0){

            collectAssetTypes(liabilityTypes, liabilities);

            // group items by  their types
            for(int i = 0;i< liabilityTypes.size();i++){
                collectLiabilityRows(liabilities, liabilityTypes.get(i));
            }
        }
    }

    /**
     * Same row collection as collectAssetRows, writing into liabilityBeans.
     */
    private void collectLiabilityRows(ArrayList<AssetStatement> liabilities, String s) {
        for(int k = 0;k < liabilities.size();k++){
            if(TextUtils.equals(liabilities.get(k).getAsset_type(),s)){
                liabilityBeans.addAll(liabilities.get(k).getRows());
            }
        }
    }

    /**
     * Same flow as loadAssets for the income statement: the income, expense and cash flow groups
     * are rebuilt, then views 0 to 2 receive those three lists.
     */
    private void loadIncomes() {
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/income-statement", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                // Parsed through a JSON round trip of the map, as in loadAssets.
                IncomeDatas income = JSON.parseObject(JSON.toJSONString(respMap),IncomeDatas.class);

                groupIncomes(income.getIncome());
                groupExpenses(income.getExpense());
                groupCashFlows(income.getCash_flow());
                if(sheetViews != null && sheetViews.size() >=2){
                    sheetViews.get(0).updateData(null,incomeBeans);
                    sheetViews.get(1).updateData(null,expenseBeans);
                    sheetViews.get(2).updateData(null,cashFlowBeans);
                }
            }
        });
    }

    /**
     * Same de-duplication as collectAssetTypes, keyed on each statement's type name instead of its
     * asset type.
     */
    private void collectIncomeTypes(ArrayList<String> incomeTypes, ArrayList<IncomeStatement> incomes) {
        // collect income types
        for(int i = 0 ;i< incomes.size();i++){
            if(!containsType(incomes.get(i).getType_name(), incomeTypes)){
               incomeTypes.add(incomes.get(i).getType_name());
            }
        }
    }

    /**
     * Groups income rows with the seven preset names first, in their fixed order, followed by new
     * types in order of first appearance.
     */
    private void groupIncomes(ArrayList<IncomeStatement> income) {
        ArrayList<String> incomeTypes = new ArrayList<>(Arrays.asList("工资","理财产品","货币","股票","房地产","股权投资","企业投资"));
        if(incomeBeans.size() > 0) incomeBeans.clear();

        if(income != null && income.size() > 0){

            collectIncomeTypes(incomeTypes, income);

            // group items by  their types
            for(int i = 0;i< incomeTypes.size();i++){
                collectIncomeRows(income, incomeTypes.get(i));
            }
        }
    }

    /**
     * Appends the rows of every income statement whose type name matches.
     */
    private void collectIncomeRows(ArrayList<IncomeStatement> income, String s) {
        for(int k = 0;k < income.size();k++){
            if(TextUtils.equals(income.get(k).getType_name(), s)){
                incomeBeans.addAll(income.get(k).getRows());
            }
        }
    }

    /**
     * The expense preset list holds fourteen names, so those known expense types always come
     * first, in this fixed order, ahead of any others.
     */
    private void groupExpenses(ArrayList<IncomeStatement> expense) {
        ArrayList<String> expenseTypes = new ArrayList<>(Arrays.asList("五险一金","自住房月供","房租","车贷月供","信用卡支出","孩子","借款利息","生活开销","理财产品","货币","股票","房地产","股权投资","企业投资"));
        if(expenseBeans.size() > 0) expenseBeans.clear();

        if(expense != null && expense.size() > 0){

            collectIncomeTypes(expenseTypes, expense);

            // group items by  their types
            for(int i = 0;i< expenseTypes.size();i++){
                collectExpenseRows(expense, expenseTypes.get(i));
            }
        }
    }

    /**
     * Appends the rows of every expense statement whose type name matches.
     */
    private void collectExpenseRows(ArrayList<IncomeStatement> expense, String s) {
        for(int k = 0;k < expense.size();k++){
            if(TextUtils.equals(expense.get(k).getType_name(), s)){
                expenseBeans.addAll(expense.get(k).getRows());
            }
        }
    }

    /**
     * Cash flow rows use the same seven-name preset order as incomes.
     */
    private void groupCashFlows(ArrayList<IncomeStatement> cashFlow) {
        ArrayList<String> cashFlowTypes = new ArrayList<>(Arrays.asList("工资","理财产品","货币","股票","房地产","股权投资","企业投资"));
        if(cashFlowBeans.size() > 0) cashFlowBeans.clear();

        if(cashFlow != null && cashFlow.size() > 0){

            collectIncomeTypes(cashFlowTypes, cashFlow);

            // group items by  their types
            for(int i = 0;i< cashFlowTypes.size();i++){
                collectCashFlowRows(cashFlow, cashFlowTypes.get(i));
            }
        }
    }

    /**
     * Appends the rows of every cash flow statement whose type name matches.
     */
    private void collectCashFlowRows(ArrayList<IncomeStatement> cashFlow, String s) {
        for(int k = 0;k < cashFlow.size();k++){
            if(TextUtils.equals(cashFlow.get(k).getType_name(), s)){
                cashFlowBeans.addAll(cashFlow.get(k).getRows());
            }
        }
    }

    /**
     * Loads the asset types offered by the add dialog, using the raw-string callback. Failures are
     * ignored, leaving the list as it was.
     */
    private void loadAssetTypes() {
        ApiClient.getInstance().enqueue(1, "/statements/assets-type", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String resp) {

            }

            @Override
            public void onSuccess(String respStr) {

                // The response is parsed as a JSON array, and each element is converted to one
                // AssetsType and appended.
                JSONArray arr  = JSONArray.parseArray(respStr);
                for(int i = 0 ; i < arr.size();i++){
                    AssetsType assetsType = JSON.toJavaObject(arr.getJSONObject(i), AssetsType.class);
                    assetsTypes.add(assetsType);
                }
            }
        });
    }

    /**
     * Loads the income types offered by the add dialog; each array element becomes one
     * IncomesType, and failures are ignored.
     */
    private void loadIncomeTypes() {
        ApiClient.getInstance().enqueue(1, "/statements/income-statement-type", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String resp) {

            }

            @Override
            public void onSuccess(String respStr) {
                JSONArray arr  = JSONArray.parseArray(respStr);
                for(int i = 0 ; i < arr.size();i++){
                    IncomesType incomesType = JSON.toJavaObject(arr.getJSONObject(i), IncomesType.class);
                    incomesTypes.add(incomesType);
                }
            }
        });
    }

    /**
     * Reads the asset and liability totals and shows them on the first two tabs. The amounts are
     * passed on as strings, without numeric conversion.
     */
    private void loadAssetChart(){
        ApiClient.getInstance().enqueue(1, "/statements/assets/chart", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(String respStr) {
                // Parsed from the raw response string through JsonUtils, unlike the map-based
                // callbacks.
                AssetDebt data = JsonUtils.parseObject(respStr,AssetDebt.class);
                String assetSum = data.getAssets().getTotal_amount();
                String liabilitySum = data.getLiability().getTotal_amount();
                // update assets
                if(sheetViews != null && sheetViews.size() >= 2){
                    sheetViews.get(0).setAmount(assetSum,false);
                    sheetViews.get(1).setAmount(liabilitySum,false);
                }
            }
        });
    }

    /**
     * Reads the income, expense and cash flow totals. It requires three views, which matches what
     * sheet code 2 builds.
     */
    private void loadIncomeChart() {
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/income-statement/chart", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                IncomeExpense data = JSON.parseObject(JSON.toJSONString(respMap),IncomeExpense.class);
                String incomeSum = data.getIncome().getTotal_amount();
                String expenseSum = data.getExpense().getTotal_amount();
                String cashflowSum = data.getCash_flow().getTotal_amount();
                if(sheetViews != null && sheetViews.size() >= 3){
                    sheetViews.get(0).setAmount(incomeSum,false);
                    sheetViews.get(1).setAmount(expenseSum,false);
                    // Only the cash flow total gets true as setAmount's second argument.
                    sheetViews.get(2).setAmount(cashflowSum,true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.dialog_financial_header:
                startActivity(new Intent(this, AddDataActivity.class));
                break;
        }
    }

    /**
     * Reuses one AddItemDialog. Its listener is built once, so it reads editType and the dialog's
     * selected name at click time rather than keeping the first call's values.
     */
    private void showSheetDialog(int position, boolean isEdit){
        editType = position;
        if(sheetTypeDialog == null){
            sheetTypeDialog = new AddItemDialog(this, new StatementEditAdapter.OnStatementClickListener() {
                @Override
                public void onStatementClick(String name, ArrayList<StatementEditViewType> datas) {
                    Intent intent = new Intent(SheetListActivity.this, AddDataActivity.class);
                    intent.putExtra("TAB_TITLE",sheetTypeDialog.getSelectedName());
                    intent.putExtra("TYPE",editType);
                    intent.putExtra("NAME",name);
                    intent.putExtra("EDIT_VIEW_TYPE",datas);
                    // Request code 604 marks an add. onActivityResult reloads data according to
                    // the TYPE extra returned with the result.
                    startActivityForResult(intent,604);
                }
            });
        }
        // Refreshed on every show so the dialog reflects the current position, the edit flag and
        // whatever types have loaded so far.
        sheetTypeDialog.updateData(position, isEdit, assetsTypes, incomesTypes);
        setDialogWidthMathParent(sheetTypeDialog);
        sheetTypeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 604){
            // add asset or incomes
            if(resultCode == RESULT_OK){
                int code = data.getIntExtra("TYPE",0);
                data.getStringExtra("NEW_DATA_JSON");
                // reload data
                if(code == 1 || code == 2){
                    // reload assets chart and data
                    loadAssetChart();
                    loadAssets();
                }else if(code == 3 || code == 4){
                    // reload incomes chart and data
                    loadIncomeChart();
                    loadIncomes();
                }
                // Closes the add dialog once an add has succeeded.
                dismissDialog(sheetTypeDialog);
            }
        }else if(requestCode == 605){
            if(resultCode == RESULT_OK){
                int code = data.getIntExtra("TYPE",0);
                data.getStringExtra("NEW_DATA_JSON");
                // reload data
                if(code == 1 || code == 2){
                    // reload assets chart and data
                    loadAssetChart();
                    loadAssets();
                }else if(code == 3 || code == 4){
                    // reload incomes chart and data
                    loadIncomeChart();
                    loadIncomes();
                }
                // Closes the detail dialog once an edit has succeeded.
                dismissDialog(detailDialog);
            }
        }
    }

    @Override
    public void onAddClick(int position) {
        // Opens the add dialog for the tapped list, not in edit mode.
        showSheetDialog(position, false);
    }

    @Override
    public void onItemValueChanged(int position,int itemPosition, String id, String value) {
        // Opens the edit dialog for the tapped row.
        showDetailDialog(position,itemPosition, id, value);
    }

    @Override
    public void onItemNameChanged(int position,int itemPosition, String id) {
        // Starts delete confirmation for the row.
        confirmDelete(position, itemPosition ,id);
    }

    /**
     * Builds a fresh bottom dialog on every call. itemPosition indexes the bean list chosen by
     * position, so it must be within that list's current size.
     */
    private void showDetailDialog(int position,int itemPosition, String id, String value) {
        detailDialog = null;
        detailDialog = new Dialog(this, R.style.BottomDialogSoftInput);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_financial_detail, null);
        detailDialog.setContentView(view);

        TextView title = view.findViewById(R.id.dialog_detail_tv);
        // Positions below 1 keep whatever title the layout already holds.
        if(position-1 >=0){
            title.setText(detailTitles[position-1]);
        }
        RowAddDataView detailEditView = view.findViewById(R.id.dialog_detail_rowView);
        // The TAB_TITLE sent on edit defaults to value, but becomes the row's type name for
        // positions 1 to 4.
        String type = value;
        if(position == 1){
            detailEditView.bindData(position, IStatementCode.nameToCode(assetBeans.get(itemPosition).getAsset_type()), assetBeans.get(itemPosition),null);
            type = assetBeans.get(itemPosition).getAsset_type();
        }else if(position == 2){
            detailEditView.bindData(position, IStatementCode.nameToCode(liabilityBeans.get(itemPosition).getAsset_type()),liabilityBeans.get(itemPosition),null);
            type = liabilityBeans.get(itemPosition).getAsset_type();
        }else if(position == 3){
            detailEditView.bindData(position, IStatementCode.nameToCode(incomeBeans.get(itemPosition).getType_name()), null,incomeBeans.get(itemPosition));
            type = incomeBeans.get(itemPosition).getType_name();
        }else if(position == 4){
            detailEditView.bindData(position, IStatementCode.nameToCode(expenseBeans.get(itemPosition).getType_name()), null,expenseBeans.get(itemPosition));
            type = expenseBeans.get(itemPosition).getType_name();
        }
        // Copied into an effectively final local so the anonymous listener can capture it.
        String finalType = type;
        detailEditView.setViewOnClickListener(new StatementEditAdapter.OnStatementClickListener() {
            @Override
            public void onStatementClick(String name, ArrayList<StatementEditViewType> datas) {
                Intent intent = new Intent(SheetListActivity.this, AddDataActivity.class);
                intent.putExtra("TAB_TITLE", finalType);
                intent.putExtra("TYPE",position);
                intent.putExtra("NAME",name);
                intent.putExtra("EDIT_VIEW_TYPE",datas);
                intent.putExtra("XID",id);
                intent.putExtra("IS_EDIT",true);
                // Request code 605 marks an edit; the XID and IS_EDIT extras identify the row
                // being changed.
                startActivityForResult(intent,605);
            }
        });
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.getWindow().setGravity(Gravity.BOTTOM);
        setDialogWidthMathParent(detailDialog);
        detailDialog.show();
    }

    /**
     * Chooses between a one-button and a two-choice delete dialog. Assets always get the single
     * dialog. A liability whose total amount is above zero, for example "1200.5" parsed to 1200.5,
     * gets two choices, while a null or "0" amount gets the single dialog. Incomes and expenses
     * get two choices only when their refer id is non-null and non-empty.
     */
    private void confirmDelete(int position, int itemPosition, String id){
        String title = null;
        String subTitle = null;
        String singleDelete = null;
        String doubleDelete = null;
        String message = null;
        boolean singleDialog =  true;
        if(position == 1){
            message = "删除\""+ assetBeans.get(itemPosition).getName() +"\"将删除此资产相关的所有数据";
        }else if(position == 2){
            AssetBean liabilityBean = liabilityBeans.get(itemPosition);
            double amount = 0;
            if(liabilityBean.getTotal_amount() != null){
                amount = Double.parseDouble(liabilityBean.getTotal_amount());
            }
            if(amount > 0){ // refer asset liability
                singleDialog = false;
                title = "与资产相关的负债";
                subTitle = "此项负债是资产带来的，此资产可能同时含有“月收入”“月支出”等相关数据";
                singleDelete = "删除负债";
                doubleDelete = "删除负债及资产相关数据";
            }else{  // normal liability
                message = "删除\""+ liabilityBeans.get(itemPosition).getName() +"\"将删除此负债相关的所有数据";
            }
        }else if(position == 3){
            if(incomeBeans.get(itemPosition).getRefer_id() != null && incomeBeans.get(itemPosition).getRefer_id().length()>0){
                // asset refer
                singleDialog = false;
                title = "与资产相关的收入";
                subTitle = "此项收入是资产带来的";
                singleDelete = "删除收入";
                doubleDelete = "删除收入及资产相关数据";
            }else{
                message = "删除\""+ incomeBeans.get(itemPosition).getName() +"\"将删除此收入相关的所有数据";
            }
        }else if(position == 4){

            if(expenseBeans.get(itemPosition).getRefer_id() != null && expenseBeans.get(itemPosition).getRefer_id().length()>0){
                // asset refer
                singleDialog = false;
                title = "与资产相关的支出";
                subTitle = "此项支出是资产带来的";
                singleDelete = "删除支出";
                doubleDelete = "删除支出及资产相关数据";
            }else{
                message = "删除\""+ expenseBeans.get(itemPosition).getName() +"\"将删除此支出相关的所有数据";
            }
        }
        // Only one set of texts is filled: message for the single dialog, or the four labels for
        // the two-choice dialog.
        if(singleDialog){
            showDeleteDialog(position,message,itemPosition,id);
        }else{
            showDoubleDeleteDialog(position, title,subTitle,singleDelete,doubleDelete,itemPosition,id);
        }
    }

    /**
     * Reuses the logout layout and relabels its confirm button. Confirming deletes with
     * deleteAsset false and then dismisses the dialog.
     */
    private void showDeleteDialog(int position,String message,int itemPosition, String id) {
        deleteDialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        deleteDialog.setContentView(view);

        TextView hint = view.findViewById(R.id.dlg_logout_hint);
        hint.setText(message);
        TextView confirm = view.findViewById(R.id.dlg_logout_ensure);
        confirm.setText("删除");

        view.findViewById(R.id.dlg_logout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        view.findViewById(R.id.dlg_logout_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStatement(position, itemPosition, id, false);
                deleteDialog.dismiss();
            }
        });

        deleteDialog.setCanceledOnTouchOutside(false);
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        deleteDialog.show();
    }

    /**
     * The single button deletes only the item. The double button passes deleteAsset true, so the
     * request also asks for the associated data to be removed.
     */
    private void showDoubleDeleteDialog(int position, String title, String subTitle, String singleDelete, String doubleDelete, int itemPosition, String id) {
        doubleDeleteDialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_double_delete, null);
        doubleDeleteDialog.setContentView(view);

        TextView tv_title = view.findViewById(R.id.dlg_double_delete_title);
        tv_title.setText(title);
        TextView tv_Subtitle = view.findViewById(R.id.dlg_double_delete_sub_title);
        tv_Subtitle.setText(subTitle);
        TextView tv_single = view.findViewById(R.id.dlg_double_delete_single);
        tv_single.setText(singleDelete);
        TextView tv_double = view.findViewById(R.id.dlg_double_delete_double);
        tv_double.setText(doubleDelete);
        view.findViewById(R.id.dlg_double_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleDeleteDialog.dismiss();
            }
        });
        view.findViewById(R.id.dlg_double_delete_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStatement(position, itemPosition, id, false);
                doubleDeleteDialog.dismiss();
            }
        });
        view.findViewById(R.id.dlg_double_delete_double).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStatement(position, itemPosition, id, true);
                doubleDeleteDialog.dismiss();
            }
        });

        doubleDeleteDialog.setCanceledOnTouchOutside(false);
        Window window = doubleDeleteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        doubleDeleteDialog.show();
    }

    /**
     * Routes by list position. For assets the deleteAsset flag is not used, and positions other
     * than 1 to 4 send no request.
     */
    private void deleteStatement(int position, int itemPosition, String id,boolean deleteAsset) {
        if(position == 1){
            // delete asset
            deleteAsset(position, itemPosition, id);
        }else if(position == 2){
            // delete liability
            deleteLiability(position, itemPosition,id, deleteAsset);
        }else if(position == 3 || position == 4){
            // delete income or expense
            deleteIncomeStatement(position, itemPosition, id, deleteAsset);
        }
    }

    /**
     * On success both rows and totals are refetched; on failure nothing changes on screen.
     */
    private void deleteAsset(int position, int itemPosition, String id) {
        ApiClient.getInstance().request(HttpMothod.DELETE, "/statements/assets/"+id, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map respMap) {
                // reload asset data
                loadAssets();
                // reload asset chart
                loadAssetChart();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {

            }
        });
    }

    /**
     * The flag travels as clear_liability in the map sent with the DELETE request; success
     * refetches the asset sheet.
     */
    private void deleteLiability(int position, int itemPosition, String id,boolean deleteAsset) {
        Map<String,Object> map = new HashMap<>();
        map.put("clear_liability",deleteAsset);
        ApiClient.getInstance().request(HttpMothod.DELETE, "/statements/liabilities/"+id, map, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map respMap) {
                // reload asset data
                loadAssets();
                // reload asset chart
                loadAssetChart();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {

            }
        });
    }

    /**
     * Only positions 3 and 4 reach here, and any position other than 3 is sent as "expense". For
     * example, a two-choice delete from the expense list sends delete_association true and
     * from_view "expense". Success reloads the income sheet's chart and rows.
     */
    private void deleteIncomeStatement(int position, int itemPosition, String id, boolean deleteAsset) {
        Map<String,Object> m  = new HashMap<>();
        m.put("delete_association",deleteAsset);
        m.put("from_view",position == 3 ? "income" : "expense");
        ApiClient.getInstance().request(HttpMothod.DELETE, "/statements/income-statement/"+id, m, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map respMap) {

                // reload income statement
                loadIncomeChart();

                //get all income data
                loadIncomes();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {

            }
        });

    }
}
