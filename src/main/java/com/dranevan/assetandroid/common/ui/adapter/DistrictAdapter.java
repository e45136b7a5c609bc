/*
 * Lists district names and reports the tapped row's index to OnDistrictClickListener, with no
 * selection state of its own. Rows come from the array given at construction, and its length is
 * the item count.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

public class DistrictAdapter extends RecyclerView.Adapter {

    private String[] districts;
    private OnDistrictClickListener listener;

    public DistrictAdapter(String[] districts) {
        this.districts = districts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDistrictViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindDistrictViewHolder((DistrictViewHolder) viewHolder, position);
    }

    public DistrictViewHolder createDistrictViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_district, parent, false);
        return new DistrictViewHolder(view);
    }

    public void bindDistrictViewHolder(final DistrictViewHolder viewHolder, final int position) {
        // districts must be non-null, and position indexes it directly.
        viewHolder.nameView.setText(districts[position]);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    // Reports the position bound in this pass rather than getAdapterPosition.
                    listener.onDistrictClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return districts.length;
    }

    public class DistrictViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public DistrictViewHolder(View itemView) {
            super(itemView);

            // Uses the same text view id as the city rows, inside the item_district layout.
            nameView = itemView.findViewById(R.id.item_distract_tv);
        }
    }

    public void setOnDistrictClickListener(OnDistrictClickListener listener) {
        this.listener = listener;
    }

    public interface OnDistrictClickListener {
        void onDistrictClick(int position);
    }
}
