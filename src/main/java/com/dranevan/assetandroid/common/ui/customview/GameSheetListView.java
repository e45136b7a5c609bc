/*
 * Pager page showing one sheet's total amount above a RecyclerView of EasySheetBean rows, fed
 * through a SheetGameAdapter built for the same sheet type. Only the constructor taking a sheet
 * type inflates the layout, finds the views and creates the adapter. The other constructors only
 * set up the empty ConstraintLayout and leave those fields null.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.game.EasySheetBean;
import com.dranevan.assetandroid.common.ui.adapter.SheetGameAdapter;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

public class GameSheetListView extends ConstraintLayout {

    private TextView amount;
    private TextView type;
    private TextView name;
    private SheetGameAdapter adapter;
    private int sheetType;

    public GameSheetListView(Context context) {
        this(context,null,0);
    }

    public GameSheetListView(Context context,int sheetType){
        // Delegates first so the superclass is initialised before inflate and findViewById run on
        // this view.
        this(context, null, 0);

        this.sheetType = sheetType;

        inflate(getContext(), R.layout.viewpage_sheet_game, this);

        amount = (TextView) findViewById(R.id.view_sheet_game_tv_amount);

        type = (TextView) findViewById(R.id.view_sheet_game_tv_type);

        name = (TextView) findViewById(R.id.view_sheet_game_tv_name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.view_sheet_game_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new SheetGameAdapter(getContext(),sheetType);

        recyclerView.setAdapter(adapter);

        applySheetType(sheetType);
    }

    public GameSheetListView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public GameSheetListView(Context context,AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    private void applySheetType(int sheetType){

        // Sheet type 6 relabels the type column header and hides the name header; any other type
        // keeps the labels from the layout.
        if(sheetType == 6){
            type.setText("名称");
            name.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the sheet-type constructor, since amount is null otherwise; isdebt is passed straight
     * to the two-argument formatSignedYuan.
     */
    public void setAmount(String amount, boolean isdebt){
        this.amount.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount),isdebt));
    }


    public void setSheets(ArrayList<EasySheetBean> sheetList){
        // The null check makes this a no-op on instances built without a sheet type.
        if (adapter!=null){
            adapter.setSheets(sheetList);
        }
    }

}
