package com.activity.defense;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.smartdefense.R;

/**
 * Base of the screens: the title bar's back view closes the screen and setTitle writes into
 * tv_title. A screen without a layout has neither, and both calls then do nothing.
 */
public class MaBaseActivity extends Activity {

    protected void setBackButton() {
        View back = findViewById(R.id.ib_left);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
