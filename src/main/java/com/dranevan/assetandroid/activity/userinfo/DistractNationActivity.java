/*
 * Shows a one-row country list and chains to the province picker. A tap on the row starts
 * DistractProvinceActivity for a result, and when that returns OK its intent is forwarded as this
 * screen's own result before it finishes. Callers read the chosen district by starting this screen
 * for a result.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.DistrictAdapter;

/**
 * Entry of the district picker: the country list. Choosing a country opens its province list, and
 * the province screen's result ("DISTRACTCODE") is passed back unchanged to this screen's caller.
 */
public class DistractNationActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distract);
        initializeToolbar(R.id.tb_distract, 0);
        initComonEventListener();

        RecyclerView nationList = findViewById(R.id.rv_distract);
        nationList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a single country name, so the list has exactly one row.
        DistrictAdapter nationAdapter = new DistrictAdapter(new String[]{getResources().getString(R.string.distract_china)});
        nationList.setAdapter(nationAdapter);
        nationAdapter.setOnDistrictClickListener(new DistrictAdapter.OnDistrictClickListener() {
            @Override
            public void onDistrictClick(int index) {
                // The clicked index is ignored: with one row, every tap opens the same province
                // list.
                startActivityForResult(new Intent(DistractNationActivity.this, DistractProvinceActivity.class), 498);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen; a cancel from the province list leaves the country
        // list open so the user can pick again.
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
