/*
 * Edits the camera ID bound to one zone and channel of a panel. Save sends the field's text, as
 * typed, in a SetRelateIpc request. The handler, registered in onCreate and again on each resume,
 * waits for the reply labelled SetRelateIpc. On success it returns the field's text and closes the
 * screen. On failure it shows a tip and keeps the screen open for another try.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Binds a camera (IT_DEV_DID, channel IT_DEV_CH) to zone BIND_DEV_ZONE of panel IT_DEV_ID through the
 * platform (SetRelateIpc); an empty id unbinds it. Returns the bound id as IT_DEV_DID.
 */
public class MaBindDevActivity extends MaBaseActivity {
    private EditText m_etDid;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only SetRelateIpc replies are acted on; the callback returns false in every case.
            if (msg.what == NetManage.WHAT_TAP) {
                StructDocument doc = (StructDocument) msg.obj;
                String[] arrayLabels = doc.getArrayLabels();
                if ("SetRelateIpc".equals(arrayLabels[arrayLabels.length - 1])) {
                    if (XmlDevice.parseReqIsSuccess(doc.getDocument(), arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // The field is read when the reply arrives, so an edit made after Save but
                        // before the reply is what gets returned.
                        setResult(RESULT_OK, new Intent().putExtra("IT_DEV_DID", m_etDid.getText().toString()));
                        finish();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_para);
        setBackButton();
        setTitle(R.string.setting_bind_ipc);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.ib_left)).setText(intent.getStringExtra("IT_NEXT_BACK"));
        String strDid = intent.getStringExtra("IT_DEV_DID");
        m_etDid = (EditText) findViewById(R.id.et_para);
        m_etDid.setVisibility(View.VISIBLE);
        // The caller's "unbound" label, passed as the ID, becomes an empty field. Saving it
        // unchanged then sends an empty ID.
        m_etDid.setText(getString(R.string.setting_unbounded).equals(strDid) ? "" : strDid);
        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hmData = new HashMap<String, String>();
                // The token is always the fixed string "APP".
                hmData.put("Token", XmlDevice.setStrValue("APP"));
                hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
                hmData.put("DevId", XmlDevice.setStrValue(intent.getStringExtra("IT_DEV_ID")));
                // Zone and channel default to 0 when the caller passes no extra.
                hmData.put("Zone", XmlDevice.setS32Value(intent.getIntExtra("BIND_DEV_ZONE", 0)));
                hmData.put("Channel", XmlDevice.setS32Value(intent.getIntExtra("IT_DEV_CH", 0)));
                // The text is sent untrimmed; there is no local check before the request.
                hmData.put("IpcId", XmlDevice.setStrValue(m_etDid.getText().toString()));
                NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "SetRelateIpc", hmData), 2562);
            }
        });
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        // Registered again on every return, before the base onResume runs.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
}
