/*
 * Shows a list of friend invitations with three kinds of row: invitation rows, spacer rows for
 * entries flagged as headers, and one footer after the last entry that shows load progress.
 * getItemViewType picks the kind for each position, onCreateViewHolder builds the matching holder,
 * and onBindViewHolder fills it. Invitation rows are filled by bindInviteViewHolder, which
 * compares the sender's uid with the session uid to work out whether the other party sent the
 * invite. The adapter keeps the caller's list reference and reads it directly, so the caller must
 * notify the adapter after changing that list. Accept and refuse taps are passed to the listener
 * by row position.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.im.InviteBean;
import com.dranevan.assetandroid.bean.im.User;
import com.dranevan.assetandroid.common.ui.customview.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<InviteBean> invites;
    /**
     * View type codes returned by getItemViewType. The footer takes the slot at index
     * invites.size(), one past the last invite.
     */
    public final int TYPE_ITEM = 1, TYPE_SPACE = 2, TYPE_FOOTER = 3;
    /**
     * Read only when the footer row is bound. It is changed through setFooterState, and a value
     * outside 1 to 3 leaves the footer views as they were last bound.
     */
    private int footerState = 2; //1:loading 2:normal 3:loaded

    public InviteAdapter(Context context, List<InviteBean> invites) {
        this.context = context;
        this.invites = invites;
    }

    @Override
    public int getItemViewType(int position) {
        // This position is the extra slot added by getItemCount. For example, with 4 invites,
        // positions 0 to 3 are data rows and position 4 is the footer.
        if(position == invites.size()){
            return TYPE_FOOTER;
        }
          else{
            // Entries flagged as headers become blank spacer rows rather than invitation rows.
            if(invites.get(position).isHeader())
                return TYPE_SPACE;
            else
                return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields the three handled codes, so one of the branches below always
        // assigns a holder.
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invites_friends, parent, false);
            viewHolder = new InviteViewHolder(view);
        }
        else if(viewType == TYPE_SPACE){
            LinearLayout spaceLayout = new LinearLayout(context);
            // The spacer is built in code rather than inflated: full width and 15 pixels tall,
            // since LayoutParams sizes are in pixels.
            spaceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,15));
            viewHolder = new SpaceViewHolder(spaceLayout);
        }else if(viewType == TYPE_FOOTER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invites_friends_foot, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == TYPE_FOOTER){
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            // Code 1 shows only the progress bar, code 2 hides both views, and code 3 shows only
            // the end-of-list text.
            switch (footerState){
                case 1:
                    footerViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadedText.setVisibility(View.GONE);
                    break;
                case 2:
                    footerViewHolder.loadingBar.setVisibility(View.GONE);
                    footerViewHolder.loadedText.setVisibility(View.GONE);
                    break;
                case 3:
                    footerViewHolder.loadingBar.setVisibility(View.GONE);
                    footerViewHolder.loadedText.setVisibility(View.VISIBLE);
                    break;
            }
        }else {
            // The footer case is handled above, so position is below invites.size() here and get
            // stays in range.
            final InviteBean invite = invites.get(position);
            if (getItemViewType(position) == TYPE_ITEM) {
                InviteViewHolder inviteHolder = (InviteViewHolder) holder;
                // Spacer rows carry no data, so they need no binding.
                bindInviteViewHolder(inviteHolder, invite, position);
            } else if (getItemViewType(position) == TYPE_SPACE) {

            }
        }

    }

    /**
     * position is captured at bind time and passed unchanged to the accept and refuse callbacks.
     */
    private void bindInviteViewHolder(InviteViewHolder holder, final InviteBean invite, final int position){
        User showUser;
        int role = 0;   //0:对方发起 1:自己发起
        // showUser is always the other party. If the sender is someone else, role is 0 and the
        // sender is shown; otherwise role is 1 and the receiver is shown.
        if(invite.getSender().getUid() != UserSession.getInstance().getUid()){
            role = 0;
            showUser = invite.getSender();
        }else{
            role = 1;
            showUser = invite.getReceiver();
        }

        //设置滑动菜单
        holder.swipeLayout.setIos(false);
        holder.swipeLayout.setLeftSwipe(true);
        //设置是否可滑动
        //1. 若已经审核完毕, 不可滑动
        //2. 若由自己发起, 不可滑动
        if(invite.getApproving() == 0){
            // Swiping is enabled only for invites still pending that the other party sent. Every
            // branch sets the flag explicitly, because a recycled holder may carry the previous
            // row's setting.
            if(role == 0){
                holder.swipeLayout.setSwipeEnable(true);
            }else{
                holder.swipeLayout.setSwipeEnable(false);
            }
        }else{
            holder.swipeLayout.setSwipeEnable(false);
        }

        //设置昵称
        holder.nicknameText.setText(showUser.getNickname());

        //设置费用状态显示
        String fee = invite.getFee();
        // The fee wording depends on who is viewing. For example, with fee_state 1, role 0 and fee
        // "5", the text is "已向你支付5ACC". A fee_state outside 0 to 2 leaves the text the recycled
        // holder already had.
        switch (invite.getFee_state()){
            case 0:
                holder.feeText.setText("");
                break;
            case 1:
                String feePayText;
                if(role == 0){
                    feePayText = "已向你支付" + fee + "ACC";
                }else{
                    feePayText = "已支付" + fee + "ACC";
                }
                holder.feeText.setText(feePayText);
                break;
            case 2:
                String feeBackText;
                if(role == 0){
                    feeBackText = "已退还" + fee + "ACC";
                }else{
                    feeBackText = "已向你退还" + fee + "ACC";
                }
                holder.feeText.setText(feeBackText);
                break;
            default:
                break;
        }

        //设置显示元素
        //审核中，对方发起：同意按钮可见；自己发起：等待验证可见
        //审核通过，未付款：已通过可见
        //审核通过，已付款：已通过可见，费用可见
        //审核拒绝，未付款：已拒绝可见
        //审核拒绝，已付款：已拒绝可见，费用可见
        switch (invite.getApproving()){
            // Every branch sets the visibility of all four views, because holders are reused and
            // would otherwise keep the previous row's state.
            case 0: //审核中
                if(role == 0){ //对方发起
                    holder.passButton.setVisibility(View.VISIBLE);
                    holder.status1Text.setVisibility(View.GONE);
                    holder.status2Text.setVisibility(View.GONE);
                    holder.feeText.setVisibility(View.GONE);
                }
                else{   //自己发起
                    holder.passButton.setVisibility(View.GONE);
                    holder.status1Text.setText("等待验证");
                    holder.status1Text.setVisibility(View.VISIBLE);
                    holder.status2Text.setVisibility(View.GONE);
                    holder.feeText.setVisibility(View.GONE);
                }
                break;
            case 1: //审核通过

                // With no fee, the status goes in status1Text and the fee is hidden. With a fee,
                // status2Text is used and the fee text set above is shown.
                if(invite.getFee_state() == 0){
                    holder.passButton.setVisibility(View.GONE);
                    holder.status1Text.setText("已通过");
                    holder.status1Text.setVisibility(View.VISIBLE);
                    holder.status2Text.setVisibility(View.GONE);
                    holder.feeText.setVisibility(View.GONE);
                }else{
                    holder.passButton.setVisibility(View.GONE);
                    holder.status1Text.setVisibility(View.GONE);
                    holder.status2Text.setText("已通过");
                    holder.status2Text.setVisibility(View.VISIBLE);
                    holder.feeText.setVisibility(View.VISIBLE);
                }
                break;
            case 2: //审核失败
                if(invite.getFee_state() == 0){
                    holder.passButton.setVisibility(View.GONE);
                    holder.status1Text.setText("已拒绝");
                    holder.status1Text.setVisibility(View.VISIBLE);
                    holder.status2Text.setVisibility(View.GONE);
                    holder.feeText.setVisibility(View.GONE);
                }else{
                    holder.passButton.setVisibility(View.GONE);
                    holder.status1Text.setVisibility(View.GONE);
                    holder.status2Text.setText("已拒绝");
                    holder.status2Text.setVisibility(View.VISIBLE);
                    holder.feeText.setVisibility(View.VISIBLE);
                }
                break;
        }

        //设置头像
        if(showUser.getAvatar() != null && showUser.getAvatar().length()>0){
            // The avatar is loaded at 100×100 and centre-cropped to fill the image view.
            Picasso.get().load(showUser.getAvatar()).resize(100,100).centerCrop().into(holder.avatarImage);
        }
        else{
            if (holder.avatarImage != null) {
                // Any pending Picasso load for this recycled view is cancelled, so an earlier
                // row's avatar cannot arrive later and replace the default image.
                Picasso.get().cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageDrawable(context.getDrawable(R.drawable.ic_default_avatar));
            }
        }

        // Listeners are replaced on every bind so that they report this row's position.
        // actionListener is called without a null check, so it must be set before any row is
        // tapped.
        holder.passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAccept(position);
            }
        });
        holder.refuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRefuse(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields one row.
        return invites.size() + 1;
    }

    public void setFooterState(int footerState){
        this.footerState = footerState;
        // Rebinds every row even though only the footer depends on this value.
        notifyDataSetChanged();
    }

    private InviteActionListener actionListener;
    public void setActionListener(InviteActionListener actionListener){
        this.actionListener = actionListener;
    }

    /**
     * Positions are adapter positions, which count spacer rows and index directly into the invite
     * list.
     */
    public interface InviteActionListener{
        void onAccept(int position);
        void onRefuse(int position);
    }

    /**
     * View references are looked up once per inflated invitation row and reused on every bind.
     */
    public class InviteViewHolder extends RecyclerView.ViewHolder{

        private ImageView avatarImage;
        private TextView nicknameText,status1Text, status2Text, feeText;
        private Button passButton;
        private SwipeMenuLayout swipeLayout;
        private LinearLayout refuseLayout;

        public InviteViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.item_invites_iv_avatar);
            nicknameText = itemView.findViewById(R.id.item_invites_tv_nickname);
            status1Text = itemView.findViewById(R.id.item_invites_tv_status1);
            status2Text = itemView.findViewById(R.id.item_invites_tv_status2);
            feeText = itemView.findViewById(R.id.item_invites_tv_fee);
            passButton = itemView.findViewById(R.id.item_invites_btn_pass);
            swipeLayout = itemView.findViewById(R.id.item_invites_layout_all);
            refuseLayout = itemView.findViewById(R.id.item_invites_ll_refuse);
        }
    }

    public class SpaceViewHolder extends RecyclerView.ViewHolder{
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        private ContentLoadingProgressBar loadingBar;
        private TextView loadedText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingBar = itemView.findViewById(R.id.item_bill_pb_loading);
            loadedText = itemView.findViewById(R.id.item_bill_tv_loaded);
        }
    }
}
