/*
 * Shows a pre-game screen with the user's profile, income, expense and cash-flow totals and four
 * sheet lists, then decides how the start button lets the user into a game. onCreate runs
 * initViews, bindListeners and loadData in that order, and loadData fires five GET requests whose
 * callbacks fill the views, the shared lists and the fields wallet, trainingGamePrice and
 * trainingGameCount. The price request chains the count request, and both results together drive
 * updateStartButton. onStartClick reads the same fields to choose among entering directly, a
 * currency-shortage dialog and a pay dialog. A successful purchase plays a loading animation, then
 * dismisses the dialog and hands off through enterGame.
 */
package com.dranevan.assetandroid.activity.financial;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.HttpSuccessMsg;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.AssetDatas;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.bean.financial.IncomeDatas;
import com.dranevan.assetandroid.bean.financial.IncomeExpense;
import com.dranevan.assetandroid.bean.financial.TrainingGameCount;
import com.dranevan.assetandroid.bean.financial.TrainingGamePrice;
import com.dranevan.assetandroid.bean.financial.Wallet;
import com.dranevan.assetandroid.common.ui.adapter.GameSheetAdapter;
import com.dranevan.assetandroid.common.ui.customview.CircleImageView;
import com.dranevan.assetandroid.common.ui.dialog.SingleButtonDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NumberFormatUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

public class StartGameActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private CircleImageView avatar;
    private TextView nickname;
    private TextView profession;
    private TextView income, expense, cashFlow;
    private RecyclerView assetRecycler, debtRecycler, incomeRecycler, expenseRecycler;
    private LinearLayout startGameLayout;
    private ImageView accIcon;
    private TextView startGameText;

    private GameSheetAdapter assetAdapter, debtAdapter, incomeAdapter, expenseAdapter;

    /**
     * These three stay null until their requests succeed, and every reader checks for null before
     * using them.
     */
    private Wallet wallet;
    private TrainingGamePrice trainingGamePrice;
    private TrainingGameCount trainingGameCount;

    /**
     * Both dialogs are built on first use and then reused for later shows.
     */
    private Dialog accShortDialog;
    private Dialog payDialog;
    /**
     * Pay-dialog views are assigned only when showPayDialog first builds the dialog; the purchase
     * callbacks reach them only after the pay button was pressed, so they are set by then.
     */
    private RelativeLayout beforePayLayout, afterPayLayout;
    private ImageView payCloseIcon, payLoadingIcon;
    private Button payButton;
    private AnimationDrawable loadingAnimation;

    /**
     * Each list is handed to its adapter at construction, then appended to in the load callbacks
     * and passed to setData again.
     */
    private ArrayList<AssetBean> assetList = new ArrayList<>();
    private ArrayList<AssetBean> liabilityList = new ArrayList<>();
    private ArrayList<IncomeBean> incomeList = new ArrayList<>();
    private ArrayList<IncomeBean> expenseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);
        // initViews must run before loadData because the load callbacks write into the views and
        // adapters it creates.
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        backButton = findViewById(R.id.start_game_iv_back);
        avatar = findViewById(R.id.start_game_civ_avatar);
        nickname = findViewById(R.id.start_game_tv_nickname);
        profession = findViewById(R.id.start_game_tv_profession);
        income = findViewById(R.id.start_game_tv_income);
        expense = findViewById(R.id.start_game_tv_expense);
        cashFlow = findViewById(R.id.start_game_tv_cash_flow);
        assetRecycler = findViewById(R.id.start_game_rv_asset);
        debtRecycler = findViewById(R.id.start_game_rv_debt);
        incomeRecycler = findViewById(R.id.start_game_rv_income);
        expenseRecycler = findViewById(R.id.start_game_rv_expense);
        startGameLayout = findViewById(R.id.start_game_ll_start_game);
        startGameLayout.setClickable(false);
        accIcon = findViewById(R.id.start_game_iv_acc);
        startGameText = findViewById(R.id.start_game_tv_start_game);

        // draw the layout under a transparent status bar
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // set back button margin below the status bar
        if (Build.VERSION.SDK_INT > 18) {
            // Top margin is the status bar height plus the result of dpToPx for 30; with a 72 px
            // status bar and a 90 px result it becomes 162 px.
            int height = DisplayUtil.getStatusBarHeight(this);
            // The cast requires the back button's parent to supply margin layout params, otherwise
            // it throws ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            layoutParams.setMargins(0, height + DisplayUtil.dpToPx(this, 30), 0, 0);
            backButton.setLayoutParams(layoutParams);
        }
        // load user info
        ASUserInfo userInfo = UserSession.getInstance().getUserInfo();
        // With no session user info the header views keep whatever the layout defines.
        if (userInfo != null) {
            if (avatar != null) {
                // Load avatar head image
                String url = userInfo.getAvatar();
                // A null or empty URL skips loading; otherwise the placeholder shows until the
                // image arrives, resized to 80 by 80 and center-cropped.
                if (url != null && url.length() > 0) {
                    Picasso.get().load(url).resize(80,80).centerCrop().placeholder(R.drawable.ic_default_avatar).into(avatar);
                }
            }
            // Load nickname
            if (nickname != null) {
                // A null or empty nickname falls back to the fixed not-set label, and profession
                // below follows the same rule.
                boolean nicknameSet = userInfo.getNickname() != null && userInfo.getNickname().length() > 0;
                if (nicknameSet) {
                    nickname.setText(userInfo.getNickname());
                } else {
                    nickname.setText("未设置");
                }
            }
            // load profession
            if (profession != null) {
                boolean professionSet = userInfo.getProfession() != null && userInfo.getProfession().length() > 0;
                if (professionSet) {
                    profession.setText(userInfo.getProfession());
                } else {
                    profession.setText("未设置");
                }
            }
        }

        // init RecyclerView
        assetRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The first argument gives each adapter its own mode; asset and debt adapters take their
        // list in the second slot with null in the third, income and expense adapters the reverse,
        // and setData calls keep that slot pattern.
        assetAdapter = new GameSheetAdapter(1, assetList, null);
        assetRecycler.setAdapter(assetAdapter);

        debtRecycler.setLayoutManager(new LinearLayoutManager(this));
        debtAdapter = new GameSheetAdapter(2, liabilityList, null);
        debtRecycler.setAdapter(debtAdapter);

        incomeRecycler.setLayoutManager(new LinearLayoutManager(this));
        incomeAdapter = new GameSheetAdapter(3, null, incomeList);
        incomeRecycler.setAdapter(incomeAdapter);

        expenseRecycler.setLayoutManager(new LinearLayoutManager(this));
        expenseAdapter = new GameSheetAdapter(4, null, expenseList);
        expenseRecycler.setAdapter(expenseAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        startGameLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the start layout are handled; any other id falls through.
        switch (v.getId()) {
            case R.id.start_game_iv_back:
                finish();
                break;
            case R.id.start_game_ll_start_game:
                onStartClick();
                break;
        }
    }

    /**
     * The five requests start together without waiting on each other, so their responses can
     * arrive in any order.
     */
    private void loadData() {
        loadCashFlowSummary();
        loadAssets();
        loadIncomeStatements();
        loadWallet();
        loadTrainingGamePrice();
    }

    private void loadCashFlowSummary() {
        // Each callback re-serializes the response map to JSON and parses it into a typed bean.
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/income-statement/chart", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                IncomeExpense incomeExpense = JSON.parseObject(JSON.toJSONString(respMap), IncomeExpense.class);
                // set income expense cash flow
                income.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(incomeExpense.getIncome().getTotal_amount())));
                expense.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(incomeExpense.getExpense().getTotal_amount())));
                cashFlow.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(incomeExpense.getCash_flow().getTotal_amount())));
            }
        });
    }

    private void loadAssets() {
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/assets", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                // asset & liability
                AssetDatas assetDatas = JSON.parseObject(JSON.toJSONString(respMap), AssetDatas.class);
                // set assets
                if (assetDatas !=null && assetDatas.getAsset() != null && assetDatas.getAsset().size() > 0) {
                    for (int i = 0; i < assetDatas.getAsset().size(); i++) {
                        assetList.addAll(assetDatas.getAsset().get(i).getRows());
                    }
                    // setData runs only when at least one group arrived, otherwise the adapter
                    // keeps the list it was built with.
                    assetAdapter.setData(assetList, null);
                }
                // set liabilities
                if (assetDatas != null && assetDatas.getLiability() != null && assetDatas.getLiability().size() > 0) {
                    // Liability groups are flattened the same way into the debt list.
                    for (int i = 0; i < assetDatas.getLiability().size(); i++) {
                        liabilityList.addAll(assetDatas.getLiability().get(i).getRows());
                    }
                    debtAdapter.setData(liabilityList, null);
                }
            }
        });
    }

    private void loadIncomeStatements() {
        ApiClient.getInstance().request(HttpMothod.GET, "/statements/income-statement", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                // income & expense
                IncomeDatas IncomeDatas = JSON.parseObject(JSON.toJSONString(respMap), IncomeDatas.class);
                // set incomes
                if (IncomeDatas != null && IncomeDatas.getIncome() != null && IncomeDatas.getIncome().size() > 0) {
                    // Income and expense groups are flattened the same way, feeding the third-slot
                    // lists of their adapters.
                    for (int i = 0; i < IncomeDatas.getIncome().size(); i++) {
                        incomeList.addAll(IncomeDatas.getIncome().get(i).getRows());
                    }
                    incomeAdapter.setData(null, incomeList);
                }
                // set expenses
                if (IncomeDatas != null && IncomeDatas.getExpense() != null && IncomeDatas.getExpense().size() > 0) {
                    for (int i = 0; i < IncomeDatas.getExpense().size(); i++) {
                        expenseList.addAll(IncomeDatas.getExpense().get(i).getRows());
                    }
                    expenseAdapter.setData(null, expenseList);
                }
            }
        });
    }

    private void loadWallet() {
        ApiClient.getInstance().request(HttpMothod.GET, "/wallet", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                String json = JSON.toJSONString(respMap);
                // The wallet is only stored here; onStartClick reads its balance when the start
                // layout is tapped.
                wallet = JSON.parseObject(json, Wallet.class);
            }
        });
    }

    private void loadTrainingGamePrice() {
        ApiClient.getInstance().request(HttpMothod.GET, "/store/training-game", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                String json = JSON.toJSONString(respMap);
                trainingGamePrice = JSON.parseObject(json, TrainingGamePrice.class);
                // The count request starts only after the price arrives, so updateStartButton sees
                // both; if the price request fails, the count is never requested and the button is
                // never updated.
                loadTrainingGameCount();
            }
        });
    }

    private void loadTrainingGameCount() {
        ApiClient.getInstance().request(HttpMothod.GET, "/purchased/training-game", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, Map respMap) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + bizCode + "], respMap = [" + respMap + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                String json = JSON.toJSONString(respMap);
                trainingGameCount = JSON.parseObject(json, TrainingGameCount.class);

                updateStartButton();
            }
        });
    }

    private void updateStartButton() {
        // Nothing changes until both count and price are known.
        if (trainingGameCount == null || trainingGamePrice == null) {
            return;
        }
        // Remaining plays are total minus consumed: total 5 and consumed 4 leave 1, so the
        // free-start label is shown; total 3 and consumed 3 leave 0 and fall to the price branch.
        if (trainingGameCount.getTotal() - trainingGameCount.getConsumed() >= 1) {
            // At least one purchased game left
            accIcon.setVisibility(View.GONE);
            startGameLayout.setClickable(true);
            startGameText.setText("开始游戏");
        } else {
            // A price id of 0 is treated as no price on offer, which leaves the layout not
            // clickable.
            if (trainingGamePrice.getId() != 0) {
                // Has price info
                accIcon.setVisibility(View.VISIBLE);
                startGameLayout.setClickable(true);
                // The label is prefixed with the price with its decimals stripped, next to the now
                // visible currency icon.
                startGameText.setText(String.format("%s 开始游戏", NumberFormatUtil.stripDecimals(trainingGamePrice.getAcc())));
            } else {
                // not has price info
                accIcon.setVisibility(View.GONE);
                startGameLayout.setClickable(false);
                startGameText.setText("开始游戏");
            }
        }
    }

    private void onStartClick() {
        // Same guard as updateStartButton, so a tap before both requests finish does nothing.
        if (trainingGameCount == null || trainingGamePrice == null) {
            return;
        }
        if (trainingGameCount.getTotal() - trainingGameCount.getConsumed() >= 1) {
            // Enter game
            enterGame();
        } else {
            // With a price id of 0 and no plays left, the tap does nothing.
            if (trainingGamePrice.getId() != 0) {
                // A missing wallet or price counts as too little balance; parseDouble throws on a
                // non-numeric price string. With a balance of 2.5 and price "3.000" the shortage
                // dialog shows, while a balance of 3.0 against "3" opens the pay dialog because it
                // is not less.
                if (wallet == null || trainingGamePrice.getAcc() == null || wallet.getAcc() < Double.parseDouble(trainingGamePrice.getAcc())) {
                    // show acc short dialog
                    showAccShortDialog();
                } else {
                    // show buy game dialog
                    showPayDialog();
                }
            }
        }
    }

    private void showAccShortDialog() {
        if (accShortDialog == null) {
            // The button listener only dismisses, and only when the dialog is showing.
            accShortDialog = new SingleButtonDialog(this, "ACC数量不足", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accShortDialog != null && accShortDialog.isShowing()) {
                        accShortDialog.dismiss();
                    }
                }
            });
        }
        accShortDialog.show();
    }

    private void showPayDialog() {
        if (payDialog == null) {
            payDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_acc_pay, null);
            payDialog.setContentView(contentView);
            // load view
            TextView payAmountView = contentView.findViewById(R.id.dialog_acc_pay_tv_amount);
            // The amount is read from trainingGamePrice once, when the dialog is first built.
            payAmountView.setText(trainingGamePrice == null ? "0.000" : NumberFormatUtil.formatThreeDecimals(trainingGamePrice.getAcc()));
            beforePayLayout = contentView.findViewById(R.id.dialog_acc_pay_rl_before_pay);
            afterPayLayout = contentView.findViewById(R.id.dialog_acc_pay_rl_after_pay);
            payButton = contentView.findViewById(R.id.dialog_acc_pay_btn);
            payCloseIcon = contentView.findViewById(R.id.dialog_acc_pay_iv);
            payLoadingIcon = contentView.findViewById(R.id.dialog_acc_pay_iv_loading);
            // The cast requires the loading icon's background to be an AnimationDrawable.
            loadingAnimation = (AnimationDrawable) payLoadingIcon.getBackground();
            // bind listeners
            payCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                    }
                }
            });
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button and hiding the close icon blocks a second purchase and
                    // closing while the request runs; every failure branch restores both.
                    payButton.setClickable(false);
                    payCloseIcon.setVisibility(View.GONE);
                    buyTrainingGame();
                }
            });
            // Touching outside the dialog dismisses it, and the dialog is placed at the screen
            // center.
            payDialog.setCanceledOnTouchOutside(true);
            payDialog.getWindow().setGravity(Gravity.CENTER);
        }

        // Each show resets to the pre-pay view, so a dialog reopened after an earlier attempt
        // starts from its initial state.
        beforePayLayout.setVisibility(View.VISIBLE);
        afterPayLayout.setVisibility(View.INVISIBLE);
        payCloseIcon.setVisibility(View.VISIBLE);
        payButton.setClickable(true);

        payDialog.show();
    }

    private void buyTrainingGame() {
        HashMap<String, Object> reqBody = new HashMap<>();
        // The numeric codes for goods type and currency are sent as the request expects; the goods
        // id comes from the loaded price.
        reqBody.put("goods_type", 2);
        reqBody.put("goods_id", trainingGamePrice.getId());
        reqBody.put("currency", 3);
        // The lambda receives the request builder, so each purchase call gets its own token
        // header.
        ApiClient.getInstance().enqueue(2, "/store/buy", reqBody, builder -> addIdempotencyHeader(builder),
                new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, int bizCode, String respBody) {
                // A null or empty body becomes an empty map, so msg is null and the generic
                // failure toast appears.
                Map respMap = !TextUtils.isEmpty(respBody)
                        ? JSON.parseObject(respBody, Map.class)
                        : new HashMap();
                payButton.setClickable(true);
                payCloseIcon.setVisibility(View.VISIBLE);
                String msg = (String) respMap.get("msg");
                if (msg != null) {
                    Toast.makeText(StartGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartGameActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String respBody) {
                // An empty body yields a default HttpSuccessMsg rather than a null reference.
                HttpSuccessMsg httpSuccessMsg = !TextUtils.isEmpty(respBody) ? JSON.parseObject(respBody, HttpSuccessMsg.class) : new HttpSuccessMsg();
                if (httpSuccessMsg.isSuccess()) {
                    beforePayLayout.setVisibility(View.INVISIBLE);
                    afterPayLayout.setVisibility(View.VISIBLE);
                    if (loadingAnimation != null) {
                        loadingAnimation.start();
                    }
                    // The 1250 ms delay lets the loading animation play before the dialog closes
                    // and the game starts; the delay runs through the loading icon's handler.
                    payLoadingIcon.postDelayed(() -> dismissAndEnter(), 1250);
                } else if (httpSuccessMsg.getCode() == 2001) {
                    payButton.setClickable(true);
                    payCloseIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(StartGameActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    payButton.setClickable(true);
                    payCloseIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(StartGameActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                }
            }
            // Dismissing first keeps the dialog from staying attached when control moves to the
            // game.
            private void dismissAndEnter() {
                payDialog.dismiss();
                enterGame();
            }
        });
    }
    private static void addIdempotencyHeader(Request.Builder headersBuilder) {
        // The token is a fresh random int written in decimal and may be negative, for example
        // "-123".
        String val = String.valueOf((new Random()).nextInt());
        headersBuilder.header("X-IDEMPOTENCY-TOKEN", val);
    }

    private void enterGame() {
        // The context returned by AppActivity.getContext() is cast to AppActivity, so it must be
        // that type. This activity is not finished here; the handoff passes only the event key and
        // no data.
        AppActivity appActivity = (AppActivity) AppActivity.getContext();
        appActivity.finishOtherTaskAndSwitchCocosTask("EventKey_startSelfDataGame", null);
    }
}
