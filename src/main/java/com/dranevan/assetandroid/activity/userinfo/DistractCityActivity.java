/*
 * Shows the cities of one province and returns the code of the tapped city. The province comes
 * from the PROVINCE_CODE extra, and DistrictData supplies parallel name and code arrays for it.
 * The adapter lists the names, and a row tap only records its index. The ensure button turns that
 * index into a code through cityCodes and returns it as DISTRACTCODE with RESULT_OK.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.CityAdapter;
import com.dranevan.assetandroid.util.DistrictData;

public class DistractCityActivity extends ToolbarActivity {

    /**
     * Indexed in step with cityCodes: row i shows cityNames[i] and returns cityCodes[i].
     */
    private String[] cityNames;
    private int[] cityCodes;
    private RecyclerView cityList;
    private CityAdapter cityAdapter;
    /**
     * False until a row is tapped; later taps overwrite selectedIndex, so the last tapped row
     * wins.
     */
    private boolean hasSelection;
    private int selectedIndex;
    private TextView ensureText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distract);
        initializeToolbar(R.id.tb_distract, 0);
        initComonEventListener();

        ensureText = findViewById(R.id.tb_tv_ensure);
        ensureText.setVisibility(View.VISIBLE);
        ensureText.setOnClickListener(this);

        // 140000 is used when the launcher sends no PROVINCE_CODE extra.
        int provinceCode = getIntent().getIntExtra("PROVINCE_CODE", 140000);
        cityNames = DistrictData.getCityNames(provinceCode);
        cityCodes = DistrictData.getCityCodes(provinceCode);
        cityList = findViewById(R.id.rv_distract);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        cityList.setLayoutManager(llm);
        cityAdapter = new CityAdapter(cityNames);
        cityList.setAdapter(cityAdapter);
        cityAdapter.setOnCityClickListener(new CityAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(View root, CityAdapter.CityViewHolder holder, int index) {
                selectedIndex = index;
                hasSelection = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tb_tv_ensure){
            // With nothing selected, the tap falls through to the ToolbarActivity handler and no
            // result is set.
            if(hasSelection){
                finishWithDistrictCode(selectedIndex);
            }else {
                super.onClick(v);
            }
        }else{
            super.onClick(v);
        }
    }

    private void finishWithDistrictCode(int index){
        Intent intent = getIntent();
        intent.putExtra("DISTRACTCODE", cityCodes[index]);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
