package com.activity.defense;

import android.os.Bundle;

/**
 * Only the base-class setup runs, as in the other password screens of the menu.
 */
public class SettingMainUserPasswordJsonActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
