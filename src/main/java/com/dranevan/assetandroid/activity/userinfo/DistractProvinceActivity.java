/*
 * Lists provinces and chains into DistractCityActivity to pick a city, then passes the city
 * screen's result back to its own caller. The tapped row index selects a code from provinceCodes,
 * which is sent as PROVINCE_CODE with request code 499. When the city screen finishes with
 * RESULT_OK, its data intent, carrying DISTRACTCODE, becomes this activity's result and both
 * screens close.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASRegion;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.DistrictAdapter;
import com.dranevan.assetandroid.util.DistrictData;

import java.util.List;

public class DistractProvinceActivity extends ToolbarActivity {
    private String[] provinceNames;
    /**
     * Looked up by list position, so its order and length must match the names returned by
     * DistrictData.getProvinceNames.
     */
    private int[] provinceCodes = {110000, 120000, 130000, 140000, 150000, 210000, 220000, 230000, 310000, 320000, 330000, 340000, 350000, 360000, 370000, 410000, 420000, 430000, 440000, 450000, 460000, 500000, 510000, 520000, 530000, 540000, 610000, 620000, 630000, 640000, 650000, 710000, 810000, 820000};
    private RecyclerView provinceList;
    private DistrictAdapter provinceAdapter;
    public List<ASRegion> regions = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distract);
        initializeToolbar(R.id.tb_distract, 0);
        initComonEventListener();

        provinceNames = DistrictData.getProvinceNames(this);

        provinceList = findViewById(R.id.rv_distract);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        provinceList.setLayoutManager(llm);
        provinceAdapter = new DistrictAdapter(provinceNames);
        provinceList.setAdapter(provinceAdapter);
        provinceAdapter.setOnDistrictClickListener(new DistrictAdapter.OnDistrictClickListener() {
            @Override
            public void onDistrictClick(int index) {
                openDistractCity(index);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not requestCode; if the city screen is left without a
        // result, this list stays open for another choice.
        switch (resultCode){
            case Activity.RESULT_OK:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void openDistractCity(int index){
        Intent intent = new Intent(this, DistractCityActivity.class);
        intent.putExtra("PROVINCE_CODE", provinceCodes[index]);
        startActivityForResult(intent, 499);
    }
}
