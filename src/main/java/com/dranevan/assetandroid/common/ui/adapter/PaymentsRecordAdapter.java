/*
 * Lists payment records mixed with month summary rows and ends the list with a footer that reports
 * paging progress. getItemViewType maps each position to a record, month or footer type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, with bindRecord
 * handling record rows. The footer sits at index records.size(), one past the data, and its look
 * follows the mode set through setMode. Tapping a record row passes its transfer id to the
 * listener set by setListener.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.Record;
import com.dranevan.assetandroid.util.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentsRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns only these three, so the null return at the end of
     * onCreateViewHolder is not reached through it.
     */
    public final int recordType = 1;
    public final int monthType = 2;
    public final int footType = 3;

    /**
     * Must not be null: getItemCount, getItemViewType and onBindViewHolder call size() on it
     * without a check.
     */
    private List<Record> records;
    private Context context;
    // state and hint mode: 1 loading, 2 idle(no hint), 3 loaded
    private int mode = 2;

    private OnTransferClickListener listener;


    public PaymentsRecordAdapter(Context context, List<Record> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position is checked first because records.get(records.size()) would throw;
        // with 5 records, position 5 is the footer and positions 0 to 4 read getItemType.
        if (position == records.size()) {
            return footType;
        } else if (records.get(position).getItemType() == 2) {
            return monthType;
        } else {
            return recordType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == recordType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payments_record, parent, false);
            RecyclerView.ViewHolder holder = new RecordHolder(view);
            return holder;
        } else if (viewType == monthType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payments_record_month, parent, false);
            RecyclerView.ViewHolder holder = new MonthHolder(view);
            return holder;
        } else if (viewType == footType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payments_record_foot, parent, false);
            RecyclerView.ViewHolder holder = new FooterHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int holderPosition) {
        if (holderPosition == records.size()) {
            FooterHolder footerHolder = (FooterHolder) holder;
            switch (mode) {
                case 1://loading
                    footerHolder.loadingBar.setVisibility(View.VISIBLE);
                    footerHolder.loadedText.setVisibility(View.GONE);
                    break;
                case 2://idle
                    footerHolder.loadingBar.setVisibility(View.GONE);
                    footerHolder.loadedText.setVisibility(View.GONE);
                    break;
                case 3://loaded
                    footerHolder.loadingBar.setVisibility(View.GONE);
                    footerHolder.loadedText.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        } else {
            // Only reached for data positions, so get(holderPosition) stays within the list;
            // record is final so the click listener below can capture it.
            final Record record = records.get(holderPosition);
            if (getItemViewType(holderPosition) == recordType) {
                RecordHolder recordHolder = (RecordHolder) holder;
                bindRecord(recordHolder, record);
                // A new listener is set on each bind so a recycled holder reports the record now
                // shown, and listener is read at click time, so setListener may be called after
                // binding.
                recordHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTransferClick(record.getTransfer_id());
                        }
                    }
                });
            } else if (getItemViewType(holderPosition) == monthType) {
                MonthHolder monthHolder = (MonthHolder) holder;
                // Month rows reuse the record's time and amount fields as the month label and its
                // total, shown as given without DateUtil formatting.
                monthHolder.monthText.setText(record.getTime());
                monthHolder.totalText.setText(record.getAmount());
            }
        }
    }

    private void bindRecord(RecordHolder holder, Record record) {
        // Starts from the generic avatar; system records swap in an incoming or outgoing icon by
        // direction, and this choice serves as both the Picasso placeholder and the fallback
        // image.
        int defImg = R.drawable.ic_default_avatar;
        holder.titleText.setText(record.getTitle());
        String time = DateUtil.formatTime(record.getTime());
        holder.timeText.setText(time);
        // typ 1 is shown as incoming with a plus sign in yellow, typ 2 as outgoing with a minus
        // sign in the separator color; the amount string is inserted as is, so "12.00" with typ 2
        // shows as "-12.00".
        if (record.getTyp() == 1) {
            holder.amountText.setText(String.format("+%s", record.getAmount()));
            holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
            defImg = record.getIsSys() ? R.drawable.accgeticon : defImg;
        } else if (record.getTyp() == 2) {
            holder.amountText.setText(String.format("-%s", record.getAmount()));
            holder.amountText.setTextColor(ContextCompat.getColor(context, R.color.colorSeparator));
            defImg = record.getIsSys() ? R.drawable.tradeout : defImg;
        }

        // A non-empty avatar URL is fetched, scaled to 100 by 100 pixels and center-cropped, with
        // defImg shown until it arrives.
        if (record.getAvatar() != null && record.getAvatar().length() > 0) {
            Picasso.get()
                    .load(record.getAvatar())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(defImg)
                    .into(holder.iconView);
        } else {
            // Cancelling first stops a request started for an earlier row of this recycled view
            // from finishing later and overwriting the default image.
            Picasso.get().cancelRequest(holder.iconView);
            holder.iconView.setImageResource(defImg);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows it.
        return records.size() + 1;
    }

    /**
     * Calls notifyDataSetChanged, which rebinds every row rather than just the footer at
     * records.size().
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }


    public class RecordHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleText;
        private TextView timeText;
        private TextView amountText;
        private RelativeLayout layout;

        public RecordHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_bill_icon);
            titleText = itemView.findViewById(R.id.item_bill_title);
            timeText = itemView.findViewById(R.id.item_bill_time);
            amountText = itemView.findViewById(R.id.item_bill_amount);
            layout = itemView.findViewById(R.id.item_bill_layout);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        private ContentLoadingProgressBar loadingBar;
        private TextView loadedText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingBar = itemView.findViewById(R.id.item_bill_pb_loading);
            loadedText = itemView.findViewById(R.id.item_bill_tv_loaded);
        }
    }

    public class MonthHolder extends RecyclerView.ViewHolder {
        private TextView monthText;
        private TextView totalText;

        public MonthHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.item_bill_month);
            totalText = itemView.findViewById(R.id.item_bill_total_v);
        }
    }


    public void setListener(OnTransferClickListener listener) {
        this.listener = listener;
    }


    public interface OnTransferClickListener {
        void onTransferClick(String id);
    }


}
