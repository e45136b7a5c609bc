/*
 * Shows a chain of invitation reward tiers. Entries in state 2 use the unlocking layout (view type
 * 2); all other entries use the normal layout (view type 1). When binding an entry, the adapter
 * also reads the next entry's state and turns it into a RewardState that picks the progress
 * connector image for the current tile. The last entry has no successor, so it gets None, which
 * clears the image. setRewards copies data into the adapter's own list, and taps on either layout
 * report the position to the listener.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASInvitationBonusModel;
import com.dranevan.assetandroid.common.ui.customview.CircleNoBorderImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class InviteRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Describes the next entry: None means there is no next entry, while Unlock, UnLocking and
     * NoStart stand for state codes 3, 2 and 1.
     */
    public enum RewardState{
        None, Unlock, UnLocking, NoStart
    }

    //状态 1 邀请未开始 2 邀请进行中 3 邀请已完成
    private ArrayList<ASInvitationBonusModel> rewards;
    private Context context;
    private OnRewardClickListener listener;

    public void setOnItemClickListener(OnRewardClickListener listener){
        this.listener = listener;
    }

    /**
     * A null argument is ignored and the current contents are kept. Otherwise the elements are
     * copied into the adapter's own list, so later changes to the caller's list are not seen.
     */
    public void setRewards(ArrayList<ASInvitationBonusModel> rewards){
        if(rewards == null)
            return;
        this.rewards.clear();
        this.rewards.addAll(rewards);
        notifyDataSetChanged();
    }

    public InviteRewardAdapter(Context context) {
        this.context = context;
        this.rewards = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size fall back to the base class's type.
        if(rewards != null && position < rewards.size()){
            // Only state 2 maps to type 2. States 1 and 3, and any other code, map to type 1.
            if(rewards.get(position).getState() == 2){   //正在解锁的item，与其他的不同
                return 2;
            }else{
                return 1;
            }
        }else{
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder =null;
        if(viewType == 1){
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_reward_normal_layout, parent, false);
            viewHolder = new NormalViewHolder(normalView);
        }else if(viewType == 2){
            View unlockingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_reward_unlocking_layout, parent, false);
            viewHolder = new UnlockingViewHolder(unlockingView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ASInvitationBonusModel position_model = rewards.get(position);
        ASInvitationBonusModel next_model = null;
        // For example, with 4 rewards, positions 0 to 2 have a next entry and position 3 has none,
        // so its state stays None.
        if(position + 1 < rewards.size()){
            next_model = rewards.get(position + 1);
        }
        RewardState next_model_state = RewardState.None;
        if(next_model != null){
            //状态 1 邀请未开始 2 邀请进行中 3 邀请已完成
            switch (next_model.getState()){
                case 1 :
                    next_model_state = RewardState.NoStart;
                    break;
                case 2 :
                    next_model_state = RewardState.UnLocking;
                    break;
                case 3 :
                    next_model_state = RewardState.Unlock;
                    break;
            }
        }

        if(getItemViewType(position) == 1){
            NormalViewHolder normalViewHolder = (NormalViewHolder)holder;

            bindNormalViewHolder(normalViewHolder, position_model, next_model_state);

            // The listener is replaced on each bind so the lambda captures this row's position.
            normalViewHolder.container.setOnClickListener((View v)-> dispatchNormalClick(position, v));

        }else if(getItemViewType(position) == 2){

            UnlockingViewHolder unlockingViewHolder = (UnlockingViewHolder)holder;

            bindUnlockingViewHolder(unlockingViewHolder, position_model, next_model_state);

            unlockingViewHolder.container.setOnClickListener(view -> dispatchUnlockClick(position, view));
        }
    }

    /**
     * Forwards only the position, and only when a listener has been set.
     */
    private void dispatchNormalClick(int position, View v) {
        if(listener != null){
            listener.onItemClick(position);
        }
    }

    /**
     * Same forwarding as for normal tiles; both layouts report through the one onItemClick
     * callback.
     */
    private void dispatchUnlockClick(int position, View view) {
        if(listener != null){
            listener.onItemClick(position);
        }
    }

    /**
     * Styles the title and the state and border icons by the entry's own state, then picks the
     * connector image from the next entry's state.
     */
    private void bindNormalViewHolder(NormalViewHolder holder, ASInvitationBonusModel position_model, RewardState next_model_state){

        //根据当前项的不同状态，设置卡片明细显示
        //状态 1 邀请未开始 2 邀请进行中 3 邀请已完成
        if(position_model.getState() == 1){
            // State 1 shows the level number in plain dark text, with a lock icon and the yellow
            // border.
            holder.titleText.setTextColor(Color.parseColor("#303030"));
            holder.titleText.setTextSize(11);
            holder.titleText.setTypeface(null, Typeface.NORMAL);
            // Locale.US keeps the level number formatted the same whatever the device locale.
            holder.titleText.setText(String.format(Locale.US, context.getResources().getString(R.string.invite_invite_number), position_model.getLevel()));
            holder.stateImage.setImageResource(R.mipmap.ic_invite_reward_lock);
            holder.borderImage.setImageResource(R.mipmap.ic_invite_reward_smallyellow);
        }else if(position_model.getState() == 3){
            // State 3 shows the completed label in bold red, with the unlocked icon and the red
            // border.
            holder.titleText.setTextColor(Color.parseColor("#cf3120"));
            holder.titleText.setTextSize(11);
            holder.titleText.setTypeface(null, Typeface.BOLD);
            holder.titleText.setText("已完成邀请");
            holder.stateImage.setImageResource(R.mipmap.ic_invite_reward_unlock);
            holder.borderImage.setImageResource(R.mipmap.ic_invite_reward_smallred);
        }

        // Picasso throws IllegalArgumentException for an empty path. Such entries keep whatever
        // image the view already shows.
        try{
            Picasso.get().load(position_model.getImage_name()).into(holder.avatar);
        }catch (IllegalArgumentException e){
            //ignore
        }

        // 0 marks "no connector", since Android resource ids are never 0.
        int progressRes = 0;
        switch (next_model_state){
            case None:
                break;
            case Unlock:
                progressRes = R.mipmap.ic_invite_reward_progress_done;
                break;
            case UnLocking:
                progressRes = R.mipmap.ic_invite_reward_progress_doing;
                break;
            case NoStart:
                progressRes = R.mipmap.ic_invite_reward_progress_nostart;
                break;
        }
        if(progressRes != 0){
            holder.progressImage.setImageResource(progressRes);
        }else{
            // The drawable is cleared so a recycled holder does not keep the previous row's
            // connector.
            holder.progressImage.setImageDrawable(null);
        }
    }

    /**
     * Uses the same image loading and connector logic as the normal tile. The text always shows
     * the level number, and there are no state or border icons to set.
     */
    private void bindUnlockingViewHolder(UnlockingViewHolder holder, ASInvitationBonusModel position_model, RewardState next_model_state){
        holder.stateText.setText(String.format(Locale.US, context.getResources().getString(R.string.invite_invite_number), position_model.getLevel()));
        try{
            Picasso.get().load(position_model.getImage_name()).into(holder.avatar);
        }catch (IllegalArgumentException e){
            //ignore
        }

        int progressRes = 0;
        switch (next_model_state){
            case None:
                progressRes = 0;
                break;
            case Unlock:
                progressRes = R.mipmap.ic_invite_reward_progress_done;
                break;
            case UnLocking:
                progressRes = R.mipmap.ic_invite_reward_progress_doing;
                break;
            case NoStart:
                progressRes = R.mipmap.ic_invite_reward_progress_nostart;
                break;
        }
        if(progressRes != 0){
            holder.progressImage.setImageResource(progressRes);
        }else{
            holder.progressImage.setImageDrawable(null);
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder{
        /**
         * Package-private because onBindViewHolder attaches the click listener to it.
         */
        ConstraintLayout container;
        private ImageView progressImage;
        private ImageView borderImage;
        private CircleNoBorderImageView avatar;
        private ImageView stateImage;
        private TextView titleText;

        public NormalViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.conslayout_item_invite_reward_normal);
            this.progressImage = itemView.findViewById(R.id.item_invite_reward_normal_progress_iv);
            this.borderImage = itemView.findViewById(R.id.item_invite_reward_normal_border_iv);
            this.avatar = itemView.findViewById(R.id.item_invite_reward_normal_iv);
            this.stateImage = itemView.findViewById(R.id.item_invite_reward_normal_state_iv);
            this.titleText = itemView.findViewById(R.id.item_invite_reward_normal_tv);
        }
    }

    public class UnlockingViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout container;
        private ImageView progressImage;
        private CircleNoBorderImageView avatar;
        private TextView stateText;

        public UnlockingViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.conslayout_item_invite_reward_unlocking);
            this.progressImage = itemView.findViewById(R.id.item_invite_reward_unlocking_progress_iv);
            this.avatar = itemView.findViewById(R.id.item_invite_reward_unlocking_iv);
            this.stateText = itemView.findViewById(R.id.item_invite_reward_unlocking_state_tv);
        }
    }

    public interface OnRewardClickListener{
        void onItemClick(int position);
    }
}
