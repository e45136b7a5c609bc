/*
 * Header for a financial category picker: a title area above a three-column grid of statement
 * types for one of four types, numbered 1 to 4. When singleTitle is true, two tabs pair type 1
 * with 2 and type 3 with 4, and tapping the inactive tab switches the type; otherwise one title
 * shows the add label. setData supplies the source lists. refresh redraws the titles, refills the
 * statements list shared with the adapter and reports the first entry to the listener, so the
 * listener must be set before setData or any tab tap.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetsType;
import com.dranevan.assetandroid.bean.financial.IncomesType;
import com.dranevan.assetandroid.bean.financial.StatementsType;
import com.dranevan.assetandroid.common.ui.adapter.StatementTypeAdapter;

import java.util.ArrayList;

public class ColumnHeaderView extends ConstraintLayout {

    private boolean singleTitle;
    /**
     * Holds 1 to 4; other values set no label text and leave the grid empty.
     */
    private int financialType;
    /**
     * Starts true and records which tab is highlighted; a tab click acts only when it changes
     * this.
     */
    private boolean leftSelected;

    private ArrayList<AssetsType> assetsList;
    private ArrayList<IncomesType> incomesList;

    /**
     * Both arrays are indexed by financialType - 1, so type 3 reads entry 2.
     */
    public static final String[] TYPE_LABELS = {"资产类型", "负债类型", "收入类型", "支出类型"};
    public static final String[] ADD_ACTION_LABELS = {"添加资产", "添加负债", "添加收入", "添加支出"};

    /**
     * onAddClick comes from the adapter's add item; onStatementSelected comes from adapter taps
     * and from each refresh.
     */
    public static interface ColumnHeaderListener{
        public void onAddClick(int financialType);
        public void onStatementSelected(int financialType, String statementName, String statementCode);
    }

    /**
     * The same list instance is handed to the adapter, so filterStatements refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<StatementsType> statements;

    //UI
    private TextView singleTitleView;
    private RecyclerView recyclerView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView typeTextView;
    private StatementTypeAdapter adapter;
    private ColumnHeaderListener viewListener;

    public void setViewOnClickListener(ColumnHeaderListener listener) {
        viewListener = listener;
    }

    public int getFinancialType() {
        return this.financialType;
    }

    public boolean isSingleTitle() {
        return this.singleTitle;
    }

    public ColumnHeaderView(Context context) {
        this(context, null);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        statements = new ArrayList<StatementsType>();
        leftSelected = true;

        //获取xml文件中设置的数据
        readAttributes(attrs);

        // Attributes are read before inflating so that financialType and singleTitle are set when
        // updateTitles runs at the end of the constructor.
        inflate(getContext(), R.layout.view_column_header, this);

        singleTitleView = (TextView) findViewById(R.id.view_column_header_tv_name_single);
        leftTextView = (TextView) findViewById(R.id.view_column_header_tv_name1);
        rightTextView = (TextView) findViewById(R.id.view_column_header_tv_name2);
        typeTextView = (TextView) findViewById(R.id.view_column_header_tv_type);

        recyclerView = (RecyclerView) findViewById(R.id.view_column_header_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // Leaves a 25 px gap to the left of and below each cell.
        recyclerView.addItemDecoration(new SpacingItemDecoration(25));

        adapter = new StatementTypeAdapter(context, statements);
        adapter.setOnTypeSelectedListener(new StatementTypeAdapter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(String statementName, String statementCode) {
                // financialType is read when the tap happens, so a tap reports the type that is
                // current after any tab switch.
                viewListener.onStatementSelected(financialType, statementName, statementCode);
            }

            @Override
            public void onAddClick() {
                viewListener.onAddClick(financialType);
            }
        });
        recyclerView.setAdapter(adapter);

        //点击左侧标签
        leftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the right tab is active: type 2 becomes 1 and hides the add
                // button, while type 4 becomes 3 and leaves the add button as it is.
                if (!leftSelected) {
                    if (financialType == 2) {
                        financialType = 1;
                        adapter.setShowAddButton(false);
                    } else if (financialType == 4) {
                        financialType = 3;
                    }
                    leftSelected = true;
                    refresh();
                }
            }
        });

        //点击右侧标签
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left tab: type 1 becomes 2 and shows the add button, and type 3
                // becomes 4.
                if (leftSelected) {
                    if (financialType == 1) {
                        financialType = 2;
                        adapter.setShowAddButton(true);
                    } else if (financialType == 3) {
                        financialType = 4;
                    }
                    leftSelected = false;
                    refresh();
                }
            }
        });


        // The grid stays empty until setData, since the constructor never calls filterStatements.
        updateTitles(financialType, singleTitle);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ColumnHeaderView);

            // Missing attributes default to type 1 and singleTitle false.
            if (typedArray != null) {
                //参照attrs文件中声明自定义属性时的顺序
                financialType = typedArray.getInt(0, 1);
                singleTitle = typedArray.getBoolean(1, false);
                typedArray.recycle();
            }
        }
    }

    private void updateTitles(int financialType, boolean singleTitle) {
        // In tab mode, label text is set only for types 1 and 3; for types 2 and 4 the tabs keep
        // their current text, which after a tab switch is the pair set for type 1 or 3.
        if (singleTitle) {
            singleTitleView.setVisibility(GONE);
            leftTextView.setVisibility(VISIBLE);
            rightTextView.setVisibility(VISIBLE);

            if (financialType == 1) {
                leftTextView.setText("资产");
                rightTextView.setText("负债");
                typeTextView.setText(TYPE_LABELS[financialType - 1]);
            } else if (financialType == 3) {
                leftTextView.setText("月收入");
                rightTextView.setText("月支出");
                typeTextView.setText(TYPE_LABELS[financialType - 1]);
            }

            // The active tab gets white text and the _blue background drawable; the other tab gets
            // colorBlue text and the plain border drawable.
            if (leftSelected) {
                leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                leftTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_left_blue));

                rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
                rightTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_right));

            } else {
                leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
                leftTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_left));

                rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rightTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_right_blue));
            }

        } else {

            // Out-of-range types change nothing here, leaving the previous title visible.
            if (1 <= financialType && financialType <= 4) {

                singleTitleView.setText(ADD_ACTION_LABELS[financialType - 1]);
                singleTitleView.setVisibility(VISIBLE);
                leftTextView.setVisibility(GONE);
                rightTextView.setVisibility(GONE);
                typeTextView.setText(TYPE_LABELS[financialType - 1]);
            }


        }
    }

    private void filterStatements(int financialType) {

        // Cleared in place to keep the adapter's reference valid.
        if (statements.size() > 0) {
            statements.clear();
        }

        // Types 1 and 2 draw from assetsList, split by isAssets and isLiability; types 3 and 4
        // draw from incomesList, split by isIncome and isExpense. An item flagged both ways
        // appears under both tabs.
        if (financialType == 1) {
            if (assetsList != null && assetsList.size() > 0) {
                for (int i = 0; i < assetsList.size(); i++) {
                    if (assetsList.get(i).isAssets()) {
                        statements.add(assetsList.get(i));
                    }
                }
            }
        } else if (financialType == 2) {
            if (assetsList != null && assetsList.size() > 0) {
                for (int i = 0; i < assetsList.size(); i++) {
                    if (assetsList.get(i).isLiability()) {
                        statements.add(assetsList.get(i));
                    }
                }
            }
        } else if (financialType == 3) {
            if (incomesList != null && incomesList.size() > 0) {
                for (int i = 0; i < incomesList.size(); i++) {
                    if (incomesList.get(i).isIncome()) {
                        statements.add(incomesList.get(i));
                    }
                }
            }
        } else if (financialType == 4) {
            if (incomesList != null && incomesList.size() > 0) {
                for (int i = 0; i < incomesList.size(); i++) {
                    if (incomesList.get(i).isExpense()) {
                        statements.add(incomesList.get(i));
                    }
                }
            }
        }


        // A null, empty or fully filtered-out source falls back to a fixed list, so types 1 to 4
        // never end with an empty grid; other types stay empty.
        if (statements.size() == 0) {
            fillDefaultStatements(financialType);
        }
    }

    private void fillDefaultStatements(int financialType) {

        // Each default pairs a display name with the code that onStatementSelected passes on;
        // types 1 to 4 get 5, 5, 5 and 12 entries.
        if (financialType == 1) {

            statements.add(new StatementsType("房地产", "CODE:HOUSE"));
            statements.add(new StatementsType("理财产品", "CODE:DEPOSIT"));
            statements.add(new StatementsType("股票", "CODE:STOCK"));
            statements.add(new StatementsType("企业投资", "CODE:CORP"));
            statements.add(new StatementsType("股权投资", "CODE:EQUITY"));

        } else if (financialType == 2) {

            statements.add(new StatementsType("房地产", "CODE:HOUSE"));
            statements.add(new StatementsType("企业投资", "CODE:CORP"));
            statements.add(new StatementsType("银行贷款", "CODE:BANK_LOAN"));
            statements.add(new StatementsType("信用卡", "CODE:CREDIT_CARD"));
            statements.add(new StatementsType("借款", "CODE:BORROW"));

        } else if (financialType == 3) {

            statements.add(new StatementsType("工资", "CODE:SALARY"));
            statements.add(new StatementsType("房地产", "CODE:HOUSE"));
            statements.add(new StatementsType("理财产品", "CODE:DEPOSIT"));
            statements.add(new StatementsType("企业投资", "CODE:CORP"));
            statements.add(new StatementsType("股权投资", "CODE:EQUITY"));

        } else if (financialType == 4) {

            statements.add(new StatementsType("房地产", "CODE:HOUSE"));
            statements.add(new StatementsType("理财产品", "CODE:DEPOSIT"));
            statements.add(new StatementsType("企业投资", "CODE:CORP"));
            statements.add(new StatementsType("五险一金", "CODE:INSURANCE_AND_HOUSING_FUND"));
            statements.add(new StatementsType("房租", "CODE:HOUSE_RENT"));
            statements.add(new StatementsType("车贷月供", "CODE:CAR_MONTH_PAYMENT"));
            statements.add(new StatementsType("信用卡支出", "CODE:CREDIT_CARD"));
            statements.add(new StatementsType("孩子", "CODE:BABY"));
            statements.add(new StatementsType("生活开销", "CODE:LIVING_EXPENSE"));
            statements.add(new StatementsType("股票", "CODE:STOCK"));
            statements.add(new StatementsType("银行贷款", "CODE:BANK_LOAN"));
            statements.add(new StatementsType("借款", "CODE:BORROW"));

        }
    }

    /**
     * The lists are kept by reference, so later changes to them show at the next refresh. When
     * defaultSelectLeft is false, the current tab state is kept rather than forced to the right
     * tab.
     */
    public void setData(boolean defaultSelectLeft, int financialType, boolean singleTitle, ArrayList<AssetsType> assetsList, ArrayList<IncomesType> incomesList) {
        this.financialType = financialType;
        this.singleTitle = singleTitle;
        this.assetsList = assetsList;
        this.incomesList = incomesList;

        if (defaultSelectLeft) {
            this.leftSelected = true;
        }
        // The add button shows for every type except 1.
        adapter.setShowAddButton(financialType != 1);

        refresh();
    }

    private void refresh() {
        // Titles update first, then the list is refilled; the listener hears about the first entry
        // only after the adapter has been notified.
        updateTitles(financialType, singleTitle);
        filterStatements(financialType);

        adapter.resetSelection();
        adapter.notifyDataSetChanged();

        if (statements.size() > 0) {
            // For types 1 to 4 the list is never empty at this point, so every such refresh
            // reports an entry; type 4 with no expenses, for example, reports the first default,
            // with code CODE:HOUSE.
            viewListener.onStatementSelected(financialType, statements.get(0).getName(), statements.get(0).getCode());
        }
    }

    /**
     * Adds a fixed pixel gap to the left of and below each grid cell, and none above or to the
     * right.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Set bottom and left spacing for each item
            outRect.bottom = spacing;
            outRect.left = spacing;
        }
    }

}
