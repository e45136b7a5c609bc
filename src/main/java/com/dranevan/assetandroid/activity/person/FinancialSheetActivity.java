/*
 * Personal financial statement screen. It shows the session user's avatar, nickname and
 * profession, and on every resume reloads from the server: the asset and income type lists, the
 * wealth-freedom ratio, and three chart totals. Each summary view either opens a list screen or an
 * add dialog built from the loaded type lists. The menu button starts the game only after three
 * checks on loaded state: a profession is set, the freedom ratio is loaded and below 1, and the
 * expense total is positive. Results from the profession chooser (603) refresh the career label,
 * and results from the add-data screen (604) reload the freedom ratio and charts.
 */
package com.dranevan.assetandroid.activity.person;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.financial.AddCashDataActivity;
import com.dranevan.assetandroid.activity.financial.AddDataActivity;
import com.dranevan.assetandroid.activity.financial.CashActivity;
import com.dranevan.assetandroid.activity.financial.ChooseProfessionActivity;
import com.dranevan.assetandroid.activity.financial.SheetListActivity;
import com.dranevan.assetandroid.activity.financial.StartGameActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.financial.AssetDebt;
import com.dranevan.assetandroid.bean.financial.AssetsType;
import com.dranevan.assetandroid.bean.financial.Freedom;
import com.dranevan.assetandroid.bean.financial.IncomeExpense;
import com.dranevan.assetandroid.bean.financial.IncomesType;
import com.dranevan.assetandroid.bean.financial.StatementEditViewType;
import com.dranevan.assetandroid.bean.financial.TotalAmount;
import com.dranevan.assetandroid.common.ui.adapter.StatementEditAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.AddItemDialog;
import com.dranevan.assetandroid.common.ui.dialog.SingleButtonDialog;
import com.dranevan.assetandroid.common.ui.customview.CircleImageView;
import com.dranevan.assetandroid.common.ui.customview.FinancialSummaryView;
import com.dranevan.assetandroid.common.ui.customview.PercentLemon2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * 个人中心->财务表
 */

public class FinancialSheetActivity extends ToolbarActivity
{

    private CircleImageView avatarView;
    private TextView tvNickname;
    private TextView tvCareer;
    private ImageView ivAddCareer;
    private TextView tvDegree;
    private PercentLemon2 degreeLemon;
    private FinancialSummaryView balanceSummary;
    private FinancialSummaryView amountSummary;
    private FinancialSummaryView cashSummary;
    private AddItemDialog statementDialog;
    /**
     * Filled by `loadAssetsTypes` on each resume and handed to the add dialog for type 1.
     */
    private ArrayList<AssetsType> assetsTypes = new ArrayList<>();
    /**
     * Filled by `loadIncomesTypes` and handed to the add dialog for type 3.
     */
    private ArrayList<IncomesType> incomesTypes = new ArrayList<>();
    private Dialog expenseDialog;
    /**
     * The session user as read in `initViews` and again after a 603 result; `onMenuClick` reads
     * its profession.
     */
    private ASUserInfo userInfo;
    private Dialog professionDialog;
    /**
     * Null until `loadFreedom` succeeds. While null, `onMenuClick` shows the freedom dialog
     * instead of starting the game.
     */
    private Freedom freedom;
    private Dialog freedomDialog;
    /**
     * Expense total from the income chart response. It stays null until that call succeeds, and
     * `onMenuClick` treats null or empty like zero.
     */
    private String expenseTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView( R.layout.activity_financial_sheet2 );

        super.onCreate( savedInstanceState );
        initializeToolbar( R.id.financial_sheet_tb, 0 );
        setFullScreenWithToolbar();

        initComonEventListener();
        initViews();
        initListeners();
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading in `onResume` rather than `onCreate` refreshes all figures after returning from
        // any child screen. This includes the list, cash and add-cash screens, which are started
        // without a result.
        loadStatements();
        loadFreedom();
        loadCharts();
    }

    private void initViews()
    {
        avatarView = (CircleImageView) findViewById( R.id.financial_sheet_civ_avatar );
        tvNickname = (TextView) findViewById( R.id.financial_sheet_tv_nickname );
        tvCareer = (TextView) findViewById( R.id.financial_sheet_tv_career );
        ivAddCareer = (ImageView) findViewById( R.id.financial_sheet_iv_add_career );
        tvDegree = (TextView) findViewById( R.id.financial_sheet_tv_degree );
        degreeLemon = (PercentLemon2) findViewById( R.id.financial_sheet_lemon_degree );

        balanceSummary = (FinancialSummaryView) findViewById( R.id.financial_sheet_fs_balance );
        amountSummary = (FinancialSummaryView) findViewById( R.id.financial_sheet_fs_amount );
        cashSummary = (FinancialSummaryView) findViewById( R.id.financial_sheet_fs_cash );

        userInfo = UserSession.getInstance().getUserInfo();
        // A separate copy made by serializing the session user to JSON and parsing it back; it
        // shadows the field inside this method. The null check covers the case where the parse
        // yields null.
        ASUserInfo userInfo  = JSON.parseObject(JSON.toJSONString( this.userInfo), ASUserInfo.class);
        if (userInfo != null)
        {

            if (avatarView != null)
            {
                // With no avatar URL the view keeps whatever image the layout gives it; otherwise
                // Picasso loads an 80×80 centre crop.
                if (userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0)
                {
                    Picasso.get()
                            .load(userInfo.getAvatar())
                            .resize(80, 80)
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_avatar)
                            .into(avatarView);
                }
            }

            if (tvNickname != null)
            {
                boolean bool = userInfo.getNickname() != null && userInfo.getNickname().length() > 0;
                if (bool) { tvNickname.setText(userInfo.getNickname()); }
                else { tvNickname.setText("昵称未设置"); }
            }

            if (tvCareer != null)
            {
                boolean bool = userInfo.getProfession() != null && userInfo.getProfession().length() > 0;
                if (bool)
                {
                    tvCareer.setText(userInfo.getProfession());
                    ivAddCareer.setVisibility(View.GONE);
                }
                else
                {
                    tvCareer.setText("职业");
                    ivAddCareer.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                tvCareer.setText("职业");
                ivAddCareer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners()
    {
        findViewById( R.id.financial_sheet_iv_menu ).setOnClickListener( this );
        tvCareer.setOnClickListener( this );
        ivAddCareer.setOnClickListener( this );

        // The balance summary opens list type 1 and the add dialog with type 1 (asset types).
        balanceSummary.setViewOnClickListener(new FinancialSummaryView.SummaryClickListener()
        {
            @Override
            public void onSummaryClick()
            {
                openSheetList(1);
            }

            @Override
            public void onAddClick()
            {
                showStatementDialog( 1, true );
            }
        });

        // The amount summary opens list type 2 but the add dialog with type 3 (income types), so
        // the list and dialog numbers differ here.
        amountSummary.setViewOnClickListener(new FinancialSummaryView.SummaryClickListener()
        {
            @Override
            public void onSummaryClick()
            {
                openSheetList(2);
            }

            @Override
            public void onAddClick()
            {
                showStatementDialog( 3, true );
            }
        });

        cashSummary.setViewOnClickListener(new FinancialSummaryView.SummaryClickListener()
        {
            @Override
            public void onSummaryClick()
            {
                openCash();
            }

            @Override
            public void onAddClick()
            {
                openAddCash();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        super.onClick( view );
        int id = view.getId();
        if( id == R.id.financial_sheet_iv_menu )
        {
            onMenuClick();
        }
        else if( id == R.id.financial_sheet_tv_career || id == R.id.financial_sheet_iv_add_career )
        {
            chooseProfession();
        }
    }

    private void onMenuClick()
    {
        // The checks run in a fixed order: profession, then freedom, then expense. Only the first
        // unmet one shows its dialog.
        if(this.userInfo == null) return;
        boolean profession = TextUtils.isEmpty(this.userInfo.getProfession());
        if (profession)
        {
            showProfessionDialog();
            return;
        }

        // The freedom value is a string parsed as a float. For example, "0.35" lets the check
        // pass, while "1" or "1.2" shows the freedom dialog.
        if (this.freedom == null || Float.parseFloat(this.freedom.getFreedom()) >= 1)
        {
            showFreedomDialog();
            return;
        }

        // For example, an expense total of "0" or "" shows the expense dialog, while "3000.00"
        // continues to the game.
        if (TextUtils.isEmpty(expenseTotal) || Double.parseDouble(expenseTotal) <= 0 )
        {
            showExpenseDialog();
            return;
        }

        Intent intent = new Intent(FinancialSheetActivity.this, StartGameActivity.class);
        // No case in `onActivityResult` handles 606, so returning from the game only triggers the
        // `onResume` reloads.
        startActivityForResult( intent, 606 );
    }

    private void showExpenseDialog() {
        // Each single-button dialog is created once on first use and reused afterwards.
        if (expenseDialog == null)
        {
            expenseDialog = new SingleButtonDialog( this, "请填写月支出", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dismissDialog(expenseDialog);
                }
            });
        }
        expenseDialog.show();
    }

    private void showProfessionDialog()
    {
        if (professionDialog == null)
        {
            professionDialog = new SingleButtonDialog( this, "请填写职业", "填写职业", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Dismisses the dialog first, then opens the profession chooser for result
                    // 603.
                    dismissDialog(professionDialog);
                    chooseProfession();
                }
            } );
        }
        professionDialog.show();
    }

    private void showFreedomDialog()
    {
        if (freedomDialog == null)
        {
            freedomDialog = new SingleButtonDialog( this, "财富自由度≥100%，无法开始游戏", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dismissDialog(freedomDialog);
                }
            });
        }
        freedomDialog.show();
    }

    private void chooseProfession()
    {
        Intent intent = new Intent(FinancialSheetActivity.this, ChooseProfessionActivity.class);
        startActivityForResult( intent, 603 );
    }

    private void openSheetList(int type)
    {
        Intent intent = new Intent(FinancialSheetActivity.this, SheetListActivity.class);
        intent.putExtra("FINANCIAL_SHEET", type);
        startActivity( intent );
    }

    private void openCash()
    {
        startActivity(new Intent(this, CashActivity.class));
    }

    private void showStatementDialog( int type, boolean isAdd )
    {
        if ( statementDialog == null )
        {
            // The click listener is created only with the first dialog. It reads the selected name
            // and financial type from the dialog at click time, so it follows whatever the latest
            // `updateData` set.
            statementDialog = new AddItemDialog( this, new StatementEditAdapter.OnStatementClickListener()
            {
                @Override
                public void onStatementClick( String name, ArrayList<StatementEditViewType> viewTypes )
                {
                    Intent intent = new Intent( FinancialSheetActivity.this, AddDataActivity.class );
                    intent.putExtra( "TAB_TITLE", statementDialog.getSelectedName() );
                    intent.putExtra( "TYPE", statementDialog.getFinancialType() );
                    intent.putExtra( "NAME", name );
                    intent.putExtra( "EDIT_VIEW_TYPE", viewTypes);
                    startActivityForResult( intent, 604 );
                }
            } );
        }

        // Only types 1 and 3 refresh the dialog's data; any other type would show it with its
        // previous contents.
        if(type == 1)
        {
            statementDialog.updateData( type, isAdd, assetsTypes, null );
        }
        else if( type == 3)
        {
            statementDialog.updateData( type, isAdd, null, incomesTypes );
        }

        setDialogWidthMathParent( statementDialog );
        statementDialog.show();
    }

    private void openAddCash()
    {
        Intent i_addcash = new Intent(FinancialSheetActivity.this, AddCashDataActivity.class);
        startActivity(i_addcash);
    }

    private void loadStatements()
    {
        loadAssetsTypes();
        loadIncomesTypes();
    }

    private void loadAssetsTypes()
    {
        // The response body is a JSON array. Each element is converted to `AssetsType`, and the
        // list is cleared first so repeated resumes do not pile up duplicates. On failure the
        // previous list is kept.
        ApiClient.getInstance().enqueue( 1, "/statements/assets-type", null, null, new ApiClient.ResponseCallback()
        {
            @Override
            public void onSuccess( String result )
            {
                JSONArray array = JSONArray.parseArray( result );

                if( assetsTypes.size() > 0 )
                {
                    assetsTypes.clear();
                }

                for ( int i = 0; i < array.size(); i++ )
                {
                    AssetsType type = JSON.toJavaObject( array.getJSONObject( i ), AssetsType.class );
                    assetsTypes.add( type );
                }

            }

            @Override
            public void onFailure( int statusCode, int code, String result )
            {

            }
        } );
    }

    private void loadIncomesTypes()
    {
        ApiClient.getInstance().enqueue( 1, "/statements/income-statement-type", null, null, new ApiClient.ResponseCallback()
        {
            @Override
            public void onSuccess( String result )
            {
                // Same pattern as `loadAssetsTypes`, for the income statement types.
                JSONArray array = JSONArray.parseArray( result );

                if( incomesTypes.size() > 0 )
                {
                    incomesTypes.clear();
                }

                for ( int i = 0; i < array.size(); i++ )
                {
                    IncomesType type = JSON.toJavaObject( array.getJSONObject( i ), IncomesType.class );
                    incomesTypes.add( type );
                }

            }

            @Override
            public void onFailure( int statusCode, int code, String result )
            {

            }
        } );
    }

    private void loadFreedom()
    {
        ApiClient.getInstance().request( HttpMothod.GET, "/statements/wealth-freedom", null, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                // The response map goes through JSON so it can be bound to the `Freedom` bean.
                String json = JSON.toJSONString( map );
                freedom = JSON.parseObject( json, Freedom.class );

                // Percent format with up to 2 fraction digits in the default locale. For example,
                // "0.1234" becomes "12.34%" and "0.5" becomes "50%".
                NumberFormat numberFormat = NumberFormat. getPercentInstance();
                numberFormat. setMaximumFractionDigits( 2 );

                // This local string shadows the field, so the bean is reached through
                // `FinancialSheetActivity.this`.
                String freedom = numberFormat. format( Double.parseDouble(FinancialSheetActivity.this.freedom.getFreedom()));
                // A zero ratio formats as "0%" and is shown as "0.00%"; this needs an exact string
                // match.
                if (TextUtils.equals( "0%", freedom )) freedom = "0.00%";
                tvDegree.setText(freedom);

                // The lemon view takes a 0–100 scale, so "0.35" becomes 35.0.
                degreeLemon.setPercent(Float.parseFloat(FinancialSheetActivity.this.freedom.getFreedom()) * 100);
            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {
                Logger.getInstance().logDebug( "onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + code + "], respMap = [" + map + "]" );

            }
        } );
    }

    private void loadCharts()
    {
        // Three independent requests that may complete in any order; each one updates only its own
        // summary view.
        ApiClient.getInstance().request( HttpMothod.GET, "/statements/assets/chart", null, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                String json = JSON.toJSONString( map );
                AssetDebt assetDebt = JSON.parseObject( json, AssetDebt.class );
                String assets = assetDebt.getAssets().getTotal_amount();
                String liability = assetDebt.getLiability().getTotal_amount();

                // The balance summary gets assets and liability totals and no third value.
                balanceSummary.setAmounts(assets, liability, null);

            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {
                Logger.getInstance().logDebug( "onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + code + "], respMap = [" + map + "]" );

            }
        } );

        ApiClient.getInstance().request( HttpMothod.GET, "/statements/income-statement/chart", null, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                String json = JSON.toJSONString( map );
                IncomeExpense incomeExpense = JSON.parseObject( json, IncomeExpense.class );
                String income = incomeExpense.getIncome().getTotal_amount();
                // Kept in the field as well as displayed, because `onMenuClick` uses it as the
                // expense check.
                expenseTotal = incomeExpense.getExpense().getTotal_amount();
                String cash = incomeExpense.getCash_flow().getTotal_amount();

                amountSummary.setAmounts(income, expenseTotal, cash);

            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {
                Logger.getInstance().logDebug( "onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + code + "], respMap = [" + map + "]" );

            }
        } );


        ApiClient.getInstance().request( HttpMothod.GET, "/statements/cash-flow/chart", null, new ApiClient.JsonCallback()
        {
            @Override
            public void onSuccess(Map map)
            {
                String json = JSON.toJSONString( map );
                TotalAmount totalAmount = JSON.parseObject( json, TotalAmount.class );
                String cash = totalAmount.getTotal_amount();
                // The cash summary gets only the single cash-flow total.
                cashSummary.setAmounts(cash, null, null);

            }

            @Override
            public void onFailure(int statusCode, int code, Map map)
            {
                Logger.getInstance().logDebug( "onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + code + "], respMap = [" + map + "]" );

            }
        } );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 603:
                if (resultCode == RESULT_OK)
                {
                    // Re-reads the session user and rebuilds the copy before updating the label.
                    // The fallback text here is "未设置", not "职业" as in `initViews`.
                    this.userInfo = UserSession.getInstance().getUserInfo();
                    ASUserInfo userInfo  = JSON.parseObject(JSON.toJSONString( this.userInfo), ASUserInfo.class);
                    if (tvCareer != null)
                    {
                        boolean bool = userInfo.getProfession() != null && userInfo.getProfession().length() > 0;
                        if (bool) { tvCareer.setText(userInfo.getProfession()); ivAddCareer.setVisibility(View.GONE); }
                        else { tvCareer.setText("未设置"); ivAddCareer.setVisibility(View.VISIBLE); }
                    }
                }

                break;

            case 604:
                if (resultCode == RESULT_OK)
                {
                    // `onResume` runs right after this callback and reloads these figures too,
                    // along with the type lists.
                    loadFreedom();
                    loadCharts();
                    // Passes the add dialog to `dismissDialog` once data has been added
                    // successfully.
                    dismissDialog(statementDialog);
                }
                break;
        }
    }
}
