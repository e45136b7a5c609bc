/*
 * Lists city names with single-choice selection: a tap reports the row to OnCityClickListener and
 * moves a check icon to the tapped row. The selection is stored both as selectedPosition and as
 * per-row flags in checkedStates, and bind reads the flags to show or hide the icon. The selection
 * moves only while a listener is set, and tapping the row that is already checked changes nothing.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

public class CityAdapter extends RecyclerView.Adapter {

    private String[] cities;
    private OnCityClickListener listener;

    /**
     * -1 means nothing has been chosen yet. Otherwise it holds the single index whose flag is
     * true.
     */
    private int selectedPosition = -1; // 当前选中的位置
    private boolean[] checkedStates; //所有盒子的选中状态

    public CityAdapter(String[] cities) {
        this.cities = cities;
        // One flag per city, all false at first and sized once. cities must be non-null, and its
        // length is fixed for the adapter's life.
        checkedStates =  new boolean[cities.length];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindCityViewHolder((CityViewHolder) viewHolder, position);
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_district_city, parent, false);
        return new CityViewHolder(view);
    }

    public void bindCityViewHolder(final CityViewHolder viewHolder, final int position) {
        viewHolder.nameView.setText(cities[position]);

        if (checkedStates[position]) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still reserves the icon's space, so the row layout stays the same whether
            // it is checked or not.
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives getAdapterPosition, the holder's current position. The
                    // selection state below uses the position bound in this pass.
                    listener.onCityClick(v, viewHolder, viewHolder.getAdapterPosition()); // 单击回调事件

                    // Example: with row 2 checked, tapping row 5 clears flag 2 and redraws row 2,
                    // then sets selectedPosition to 5 and checks and redraws row 5. Tapping row 5
                    // again matches neither branch.
                    if (selectedPosition != position && selectedPosition != -1) {  // 若当前位置与选中位置不同,且之前已有选中项
                        checkedStates[selectedPosition] = false;  // 将之前选中项的选中状态置为false
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        checkedStates[position] = true;
                        notifyItemChanged(position);
                    }else if(selectedPosition == -1){
                        // The first selection has no earlier row to clear.
                        selectedPosition = position;
                        checkedStates[position] = true;
                        notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.length;
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkIcon;

        public CityViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.item_distract_tv);
            checkIcon = itemView.findViewById(R.id.item_distract_iv);
        }
    }

    public interface OnCityClickListener {
        void onCityClick(View view, CityViewHolder viewHolder, int position);
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }
}
