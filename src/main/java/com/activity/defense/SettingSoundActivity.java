/*
 * Lets the user pick an alarm sound type and an alarm popup type, stored as integers through
 * SharedPreferencesUtil. Each type has a picker panel; opening one panel hides the other, and each
 * option updates its label, saves, and closes its panel. Saving the sound type depends on the
 * popup type: while the popup type is 1, sound choices change only the label, and choosing popup
 * type 1 forces sound type 1. Choosing popup type 0 or 2 saves the sound type again, based on the
 * current sound label text.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smartdefense.R;
import com.util.SharedPreferencesUtil;

public class SettingSoundActivity extends MaBaseActivity {

    /**
     * The label text also serves as state, read back to work out which sound code to save when the
     * popup type changes.
     */
    private TextView m_soundType;
    private TextView m_popupType;
    private RelativeLayout m_rlSoundType;
    private RelativeLayout m_rlPopupType;
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.tv_sound_type:
                    // Only one picker panel is visible at a time.
                    if(m_rlPopupType.getVisibility()==View.VISIBLE){
                        m_rlPopupType.setVisibility(View.GONE);
                    }
                    m_rlSoundType.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_popup_type:
                    if(m_rlSoundType.getVisibility()==View.VISIBLE){
                        m_rlSoundType.setVisibility(View.GONE);
                    }
                    m_rlPopupType.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_sound_arm_tip:
                    m_soundType.setText(R.string.setting_alarm_sound_arm);
                    // With popup type 1 the choice is only shown; it is saved later, from the
                    // label, when popup type 0 or 2 is picked.
                    if(SharedPreferencesUtil.getPopupType()!=1){
                        SharedPreferencesUtil.saveSoundType(0);
                    }
                    m_rlSoundType.setVisibility(View.GONE);
                    break;
                case R.id.tv_no_sound:
                    m_soundType.setText(R.string.setting_alarm_sound_no);
                    if(SharedPreferencesUtil.getPopupType()!=1){
                        SharedPreferencesUtil.saveSoundType(1);
                    }
                    m_rlSoundType.setVisibility(View.GONE);
                    break;
                case R.id.tv_sound_tip:
                    m_soundType.setText(R.string.setting_alarm_sound_tip);
                    if(SharedPreferencesUtil.getPopupType()!=1){
                        SharedPreferencesUtil.saveSoundType(2);
                    }
                    m_rlSoundType.setVisibility(View.GONE);
                    break;
                case R.id.tv_cancel:
                    m_rlSoundType.setVisibility(View.GONE);
                    break;
                case R.id.tv_popup_arm_tip:
                    m_popupType.setText(R.string.setting_alarm_popup_arm);
                    SharedPreferencesUtil.savePopupType(0);
                    // Label text maps to a code: sound-tip text gives 2, no-sound text gives 1,
                    // anything else gives 0, the reverse of the mapping in onCreate. For example,
                    // a label showing the no-sound text saves 1.
                    if(m_soundType.getText().toString().equals(getString(R.string.setting_alarm_sound_tip))){
                        SharedPreferencesUtil.saveSoundType(2);
                    }else if(m_soundType.getText().toString().equals(getString(R.string.setting_alarm_sound_no))){
                        SharedPreferencesUtil.saveSoundType(1);
                    }else{
                        SharedPreferencesUtil.saveSoundType(0);
                    }
                    m_rlPopupType.setVisibility(View.GONE);
                    break;
                case R.id.tv_no_popup:
                    m_popupType.setText(R.string.setting_alarm_popup_no);
                    SharedPreferencesUtil.savePopupType(1);
                    m_rlPopupType.setVisibility(View.GONE);
                    // Sound type is forced to 1 without changing the sound label, so the label may
                    // differ from the stored value until another popup type is chosen.
                    SharedPreferencesUtil.saveSoundType(1);
                    break;
                case R.id.tv_popup_tip:
                    m_popupType.setText(R.string.setting_alarm_popup_tip);
                    SharedPreferencesUtil.savePopupType(2);
                    if(m_soundType.getText().toString().equals(getString(R.string.setting_alarm_sound_tip))){
                        SharedPreferencesUtil.saveSoundType(2);
                    }else if(m_soundType.getText().toString().equals(getString(R.string.setting_alarm_sound_no))){
                        SharedPreferencesUtil.saveSoundType(1);
                    }else{
                        SharedPreferencesUtil.saveSoundType(0);
                    }
                    m_rlPopupType.setVisibility(View.GONE);
                    break;
                case R.id.tv_cancel_popup:
                    m_rlPopupType.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_sound);
        setBackButton();
        setTitle(R.string.setting_alarm_popup_sound);

        m_soundType = (TextView) findViewById(R.id.tv_sound_type);
        m_soundType.setOnClickListener(m_onClickListener);
        m_popupType = (TextView) findViewById(R.id.tv_popup_type);
        m_popupType.setOnClickListener(m_onClickListener);
        // Any stored value other than 0 or 1 is shown as the sound-tip text; the popup label below
        // uses the same rule.
        if(SharedPreferencesUtil.getSoundType()==0){
            m_soundType.setText(R.string.setting_alarm_sound_arm);
        }else if(SharedPreferencesUtil.getSoundType()==1){
            m_soundType.setText(R.string.setting_alarm_sound_no);
        }else{
            m_soundType.setText(R.string.setting_alarm_sound_tip);
        }
        if(SharedPreferencesUtil.getPopupType()==0){
            m_popupType.setText(R.string.setting_alarm_popup_arm);
        }else if(SharedPreferencesUtil.getPopupType()==1){
            m_popupType.setText(R.string.setting_alarm_popup_no);
        }else{
            m_popupType.setText(R.string.setting_alarm_popup_tip);
        }
        m_rlSoundType = (RelativeLayout) findViewById(R.id.ry_sound_type);
        m_rlPopupType = (RelativeLayout) findViewById(R.id.ry_popup_type);
        // Options of the sound panel; each one closes the panel after saving.
        findViewById(R.id.tv_sound_arm_tip).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_no_sound).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_sound_tip).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(m_onClickListener);

        // Options of the popup panel; the first three also save a sound type.
        findViewById(R.id.tv_popup_arm_tip).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_no_popup).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_popup_tip).setOnClickListener(m_onClickListener);
        findViewById(R.id.tv_cancel_popup).setOnClickListener(m_onClickListener);
    }
}
