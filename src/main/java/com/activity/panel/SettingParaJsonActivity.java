package com.activity.panel;

/**
 * A single choice from the list in IT_HMDATA (IT_PARA the current index), returned as IT_POSITION:
 * the pick-list mode of the value editor.
 */
public class SettingParaJsonActivity extends SettingEditParaActivity {
}
