/*
 * Header row above the moments list. It shows the newest sender's avatar and the unread count, and
 * opens HistoryMsgActivity when tapped. MomentsAdapter calls bind with its header state each time
 * it binds position 0.
 */
package com.dranevan.assetandroid.common.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.summary.HistoryMsgActivity;
import com.squareup.picasso.Picasso;

public class MomentHeaderViewHolder extends MomentViewHolder {

    private LinearLayout headerLayout;
    private ImageView headerImage;
    private TextView headerCount;

    public MomentHeaderViewHolder(View itemView, Context context) {
        super(itemView, context, null);
        headerLayout = view.findViewById(R.id.moments_header_ll);
        headerImage = view.findViewById(R.id.moments_header_iv);
        headerCount = view.findViewById(R.id.moments_header_tv_count);

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
    }

    public void bind(boolean visible, String avatarUrl, int count) {
        if (!visible) {
            // Hiding sets the height to zero instead of using GONE, so the row still occupies
            // position 0. Showing it again restores the height.
            headerLayout.getLayoutParams().height = 0;
            return;
        }

        // avatar

        if (!TextUtils.isEmpty(avatarUrl) && headerImage != null) {

            // An empty url keeps whatever image the view held before.
            Picasso.get().load(avatarUrl).resize(100, 100).centerCrop().into(headerImage);
        }

        // A count of 3 gives "3条新消息".
        headerCount.setText(String.format("%s条新消息", String.valueOf(count)));
        headerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        headerLayout.setVisibility(View.VISIBLE);
    }

    private void openHistory() {
        // Without an Activity context nothing opens.
        if (!isActivityContext()) return;

        Intent i = new Intent(context, HistoryMsgActivity.class);
        context.startActivity(i);
    }
}
