/*
 * Shows one transfer's details. onCreate binds the views, then loadTradeDetail fetches the record
 * by the id passed in the launching intent, converts the JSON map into a TradeDetail and hands it
 * to showDetail. showDetail picks the counterparty and the amount sign from the transfer
 * direction, loads the avatar with Picasso and fills the text views, using getStateLabel to turn
 * the state code into a label. The view fields must be bound before the request returns, because
 * showDetail writes to them directly.
 */
package com.dranevan.assetandroid.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.TradeDetail;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DateUtil2;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * 交易详情页
 */
public class TradeDetailActivity extends ToolbarActivity {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView amountView;
    private TextView statusView;
    private TextView descView;
    private TextView payTimeView;
    private TextView payeeTimeView;
    private TextView tradeIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trade_detail);
        super.onCreate(savedInstanceState);
        initComonEventListener();

        avatarView = (ImageView) findViewById(R.id.trade_detail_civ_avatar);
        nicknameView = (TextView) findViewById(R.id.trade_detail_tv_nickname);
        amountView = (TextView) findViewById(R.id.trade_detail_tv_acc_amount);
        statusView = (TextView) findViewById(R.id.trade_detail_tv_status_value);
        descView = (TextView) findViewById(R.id.trade_detail_tv_desc_value);
        payTimeView = (TextView) findViewById(R.id.trade_detail_tv_pay_time_value);
        payeeTimeView = (TextView) findViewById(R.id.trade_detail_tv_payee_time_value);
        tradeIdView = (TextView) findViewById(R.id.trade_detail_tv_trade_id_value);

        // Runs last so that every view field is already assigned when the response callback
        // reaches showDetail.
        loadTradeDetail();
    }

    private void loadTradeDetail() {
        Intent linkedIntent = getIntent();
        // If the intent carries no TRADE_ID extra, tradeId is null and String.format puts the text
        // "null" into the path, giving /bill/transfers/null.
        String tradeId = linkedIntent.getStringExtra("TRADE_ID");
        ApiClient.getInstance().request(HttpMothod.GET,
                String.format("/bill/transfers/%s", tradeId),
                null,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        // The callback hands over a raw Map, so it is serialized back to a JSON
                        // string and parsed again to let fastjson bind the fields onto TradeDetail
                        // by name.
                        TradeDetail tradeDetail = JSON.parseObject(JSON.toJSONString(result), TradeDetail.class);
                        showDetail(tradeDetail);
                    }

                    @Override
                    public void onFailure(int reqCode, int responseCode, Map result) {

                    }
                });
    }

    private void showDetail(TradeDetail tradeDetail) {
        if (tradeDetail == null) return;
        String avatarUrl = null;
        String nickname = null;
        // These defaults stay in place for any typ other than 1 or 2: no counterparty avatar or
        // nickname, the unsigned amount, the default color and the generic avatar placeholder.
        String amountDesc = tradeDetail.getAmount();
        int amountColor = ContextCompat.getColor(ASApplication.getAppContext(),
                R.color.colorDefault);
        int placeHolderRes = R.drawable.ic_default_avatar;
        // For an incoming transfer the other side is the payer, and the amount gets a plus sign
        // and the yellow color, so an amount of "12.50" shows as "+12.50".
        if (tradeDetail.getTyp() == 1) { //收款
            avatarUrl = tradeDetail.getPayer().getAvatar();
            nickname = tradeDetail.getPayer().getNickname();
            // System accounts get their own placeholder image, which shows while the avatar loads
            // or stands in when there is no avatar URL.
            if (tradeDetail.getPayer().isIs_sys()){
                placeHolderRes = R.drawable.accgeticon;
            }
            amountDesc = String.format("+%s", tradeDetail.getAmount());
            amountColor = ContextCompat.getColor(ASApplication.getAppContext(),
                    R.color.colorYellow);
        } else if (tradeDetail.getTyp() == 2){ //付款
            // For an outgoing transfer the other side is the payee, and the amount gets a minus
            // sign but keeps the default color, so "12.50" shows as "-12.50".
            avatarUrl = tradeDetail.getPayee().getAvatar();
            nickname = tradeDetail.getPayee().getNickname();
            if (tradeDetail.getPayee().isIs_sys()){
                placeHolderRes = R.drawable.tradeout;
            }
            amountDesc = String.format("-%s", tradeDetail.getAmount());
        }

        // With an avatar URL, the placeholder shows until the download finishes. Without one, the
        // placeholder resource itself is loaded. Both paths produce a 100x100 center-cropped
        // image.
        if (!TextUtils.isEmpty(avatarUrl) && avatarView != null){
            Picasso.get().load(avatarUrl).placeholder(placeHolderRes).resize(100, 100).centerCrop().into(avatarView);
        } else {
            Picasso.get().load(placeHolderRes).resize(100, 100).centerCrop().into(avatarView);
        }

        nicknameView.setText(nickname);
        amountView.setText(amountDesc);
        amountView.setTextColor(amountColor);
        statusView.setText(getStateLabel(tradeDetail.getState()));
        descView.setText(tradeDetail.getTitle());
        // paid_at fills the payment-time row and time fills the payee-time row, both formatted by
        // DateUtil2.formatTime.
        payTimeView.setText(DateUtil2.formatTime(tradeDetail.getPaid_at()));
        payeeTimeView.setText(DateUtil2.formatTime(tradeDetail.getTime()));
        tradeIdView.setText(tradeDetail.getId());
    }

    /**
     * Maps the server's state code to a fixed display label. Any code not listed, such as
     * "pending", falls through to the unknown-state label.
     */
    private String getStateLabel(String state){
        String label;
        switch (state){
            case "wait_pay":
                label = "等待支付";
                break;
            case "paid":
                label = "支付成功";
                break;
            case "confirmed":
                label = "交易成功";
                break;
            case "refunded":
                label = "退款成功";
                break;
            case "closed":
                label = "交易关闭";
                break;
            default:
                label = "未知状态";
        }
        return label;
    }

}
