/*
 * Builds one tappable row for each entry of the SceneBg array resource. Each row is drawn with its
 * background by DeviceUtil.setSceneBg and labelled with its 1-based number. A tap returns the
 * row's 0-based index as the result and closes the screen; leaving by Back sets no result.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.scene.ResourcesUtil;
import com.smartdefense.R;
import com.util.DeviceUtil;
import com.view.ElevenFiveLinearLayout;

/**
 * Picks a scene background: returns RESULT_OK with its number in IT_RESULT_DATA_KEY.
 */
public class MaSelectSceneBgActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_scene_bg);
        setTitle(R.string.scene_select_bg);
        setBackButton();
        LinearLayout llList = (LinearLayout) findViewById(R.id.ll_list);
        // The row count comes from the array's length, so an added entry adds a row.
        int s32Count = ResourcesUtil.getArrayResources(this, R.array.SceneBg).length;
        for (int i = 0; i < s32Count; i++) {
            // A final copy of i, so each listener keeps its own row's index.
            final int s32BgNum = i;
            ElevenFiveLinearLayout llBg = new ElevenFiveLinearLayout(this, null);
            DeviceUtil.setSceneBg(llBg, i);
            TextView tvName = new TextView(this);
            // The label is 1-based while the result is 0-based: the first row reads as number 1
            // and returns 0.
            tvName.setText(getString(R.string.scene_bg_name, i + 1));
            tvName.setPadding(16, 16, 16, 16);
            llBg.addView(tvName);
            llBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("IT_RESULT_DATA_KEY", s32BgNum));
                    finish();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows get no bottom margin; the top margin of the next row spaces them.
            params.setMargins(16, 16, 16, 0);
            llList.addView(llBg, params);
        }
    }
}
