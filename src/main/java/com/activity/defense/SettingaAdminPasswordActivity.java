/*
 * Runs only the base activity setup and sets no layout or listeners.
 */
package com.activity.defense;

import android.os.Bundle;

public class SettingaAdminPasswordActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
