/*
 * Tests the two value editors on their own, each opened straight from an intent. A parameter
 * string of the form head|value goes in as IT_PARA, and each test checks the result intent the
 * editor sets. SettingEditParaActivity handles typed values and pick lists, and
 * SettingEditParaMaxAreaNewActivity handles area masks.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.MaApplication;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEditParaMaxAreaNewActivity;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The value editors' rules: a typed value goes in and comes back with the same type. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Points the intent at cls and runs the activity through setup, so its views exist before the
     * test touches them.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(MaApplication.getContext(), cls)).setup().get();
    }

    /**
     * Types strText into an editor opened on strPara and returns the IT_PARA string it hands back,
     * after checking that the result code is RESULT_OK.
     */
    private static String edited(String strPara, String strText) {
        SettingEditParaActivity editor = open(SettingEditParaActivity.class, new Intent().putExtra("IT_PARA", strPara));
        AlarmPanelTestBase.edit(editor, strText);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getStringExtra("IT_PARA");
    }

    @Test
    public void textValuesKeepTheirTypeAndLength() {
        // The STR,16 head caps the length: a 20-digit entry comes back cut to its first 16 digits,
        // and the head is unchanged.
        assertEquals("STR,16|1234567890123456", edited("STR,16|138", "12345678901234567890"));
        // Under S32,0,255 the value 7 is in range and replaces 5.
        assertEquals("S32,0,255|7", edited("S32,0,255|5", "7"));
        // The DTA,4 head does not cut: the ten characters of Front door come back whole.
        assertEquals("DTA,4|Front door", edited("DTA,4|Door", "Front door"));
    }

    @Test
    public void pickListReturnsTheChosenIndex() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("Burglar", "Fire", "Gas"));
        // An IT_PARA that is just an index, given together with an IT_HMDATA list, makes the
        // editor a pick list with that index checked.
        SettingEditParaActivity editor = open(SettingEditParaActivity.class, new Intent().putExtra("IT_PARA", "1").putExtra("IT_HMDATA", list));
        ListView lv = editor.findViewById(R.id.lv_para);
        assertTrue(lv.isItemChecked(1));
        // A tap on an item returns its position and closes the editor at once, with no confirm
        // button.
        lv.performItemClick(null, 2, 2);
        assertEquals(2, shadowOf(editor).getResultIntent().getIntExtra("IT_POSITION", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void areaPickerKeepsTheMaskLength() {
        // BIT,4 gives four rows, one per mask character.
        SettingEditParaMaxAreaNewActivity picker = open(SettingEditParaMaxAreaNewActivity.class, new Intent().putExtra("IT_PARA", "BIT,4|0101"));
        ListView lv = picker.findViewById(R.id.lv_para);
        assertEquals(4, lv.getCount());
        // Starting from 0101, checking row 0 and clearing row 3 gives 1100. The BIT,4 head is
        // kept, and the result comes under the AREA key.
        lv.setItemChecked(0, true);
        lv.setItemChecked(3, false);
        picker.findViewById(R.id.btn_right).performClick();
        assertEquals("BIT,4|1100", shadowOf(picker).getResultIntent().getStringExtra("AREA"));
    }
}
