/*
 * Lists profession data at one of four levels, chosen by the type passed to the constructor: 1 is
 * industry, 2 is sub-industry, 3 is profession and 4 is search result. The type fixes both the
 * layout and the field shown for every row, so all rows in one adapter share a single holder kind.
 * Only type 2 tracks a selected row: it is marked by a background colour and moves on tap by
 * refreshing the old and new rows. Search rows highlight the keyword inside the profession name
 * and show the industry path below it. Each tap reports the position and the shown text to the
 * listener, if one is set.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.Profession;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class ProfessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<Profession> professions;
    private OnProfessionClickListener clickListener;
    // 1-一级行业 2-二级行业 3-具体职业 4-搜索结果
    private int type;
    /**
     * Starts at 0, so in type 2 the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private boolean singleSelect = false;

    /**
     * setKeyword does not notify the adapter, so a new keyword shows only after rows are rebound,
     * for example by setProfessions.
     */
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ProfessionAdapter(Context context, ArrayList<Profession> professions, int type) {
        this.context = context;
        this.professions = professions;
        this.type = type;
        // Single selection is on only for the sub-industry level.
        singleSelect = type == 2;
    }

    @Nonnull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(type == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession_sub, parent, false);
            viewHolder = new ProfessionViewHolder(view);
        }else if(type == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession, parent, false);
            viewHolder = new ProfessionViewHolder(view);
        }else if(type == 4){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession_search, parent, false);
            viewHolder = new SearchViewHolder(view);
        }else{
            // Type 1, and any code other than 2 to 4, uses the industry layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession_industry, parent, false);
            viewHolder = new ProfessionViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(type == 4){
            SearchViewHolder searchViewHolder = (SearchViewHolder)holder;
            bindSearchViewHolder(searchViewHolder, position);
        }else{
            final String text;
            // Type 2 shows the sub-industry, type 3 the profession, and every other non-search
            // type the industry name.
            if(type == 2)
                text = professions.get(position).getSub_industry();
            else if(type == 3)
                text = professions.get(position).getProfession();
            else
                text = professions.get(position).getIndustry();
            ProfessionViewHolder professionViewHolder = (ProfessionViewHolder)holder;
            bindProfessionViewHolder(professionViewHolder, position, text);
        }
    }

    private void bindProfessionViewHolder(ProfessionViewHolder holder, final int position, final String text){

        holder.nameText.setText(text);
        // Only type 2 sets the background here; other types keep the layout's own background.
        if(type == 2){
            if(selectedPosition == position){
                holder.container.setBackground(ContextCompat.getDrawable(context, R.color.bg_color1));
            }else{
                holder.container.setBackground(ContextCompat.getDrawable(context, R.color.white));
            }
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(singleSelect){
                    // For example, with row 0 selected and row 3 tapped: selectedPosition becomes
                    // 3, then rows 0 and 3 are rebound, so row 0 turns white and row 3 gets
                    // bg_color1.
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    //使用notifyItemChanged通知界面上指定Item刷新
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(position);
                }
                if(clickListener != null){
                    // text is the string captured when the row was bound.
                    clickListener.onProfessionClick(position, text);
                }
            }
        });
    }

    private void bindSearchViewHolder(SearchViewHolder holder, final int position){

        // A null or empty keyword shows the plain name with no markup.
        if(TextUtils.isEmpty(keyword)){
            holder.nameText.setText(professions.get(position).getProfession());
        }else{
            // On API 24 and above, fromHtml takes a mode flag; older versions use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // replace is literal and case-sensitive and wraps every match. For example, name
                // "Engineer" with keyword "gin" becomes "En<font color=…>gin</font>eer", which
                // fromHtml renders in colour.
                holder.nameText.setText(Html.fromHtml(professions.get(position).getProfession()
                                .replace(keyword, "<font color=\"#6A7CE7\">"+keyword+"</font>")
                        , Html.FROM_HTML_MODE_LEGACY));
            }else{
                holder.nameText.setText(Html.fromHtml(professions.get(position).getProfession()
                        .replace(keyword, "<font color=\"#6A7CE7\">"+keyword+"</font>")));
            }
        }

        String first_industry = professions.get(position).getIndustry();
        String second_industry = professions.get(position).getSub_industry();
        // The second line reads "industry - sub-industry", taken from the same entry.
        holder.searchText.setText(String.format("%s - %s", first_industry, second_industry));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onProfessionClick(position, professions.get(position).getProfession());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and yields zero rows.
        if(professions == null)
            return 0;
        else
            return professions.size();
    }

    public void setProfessions(ArrayList<Profession> professions){
        // Stores the reference and leaves selectedPosition as it is, so in type 2 the same index
        // stays highlighted in the new list.
        this.professions = professions;
        notifyDataSetChanged();
    }

    public void setClickListener(OnProfessionClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnProfessionClickListener{
        void onProfessionClick(int position, String text);
    }

    public class ProfessionViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText;
        private RelativeLayout container;

        /**
         * Both holder kinds use the same name and container ids; the search holder adds the path
         * text view.
         */
        public ProfessionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_profession_tv_name);
            container = itemView.findViewById(R.id.item_profession_rl);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText, searchText;
        private RelativeLayout container;

        public SearchViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_profession_tv_name);
            searchText = itemView.findViewById(R.id.item_profession_tv_search);
            container = itemView.findViewById(R.id.item_profession_rl);
        }
    }
}
