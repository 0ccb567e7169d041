/*
 * Sends the typed ID to the platform as an AddNewDev request and waits for the matching reply. The
 * send shows a wait dialog. The handler, registered on each resume, takes only replies labelled
 * AddNewDev and closes the dialog. On success it raises MaApplication's area-list flag, so the
 * start screen reloads its devices when it comes back, and closes this screen. On any other code
 * it stays open and shows the error text.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.MaApplication;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

/**
 * Adds a device to the account by its typed ID, as the scanner does with a scanned one.
 */
public class MaAddDeviceActivity extends MaBaseActivity {
    private EditText m_etDevId;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_add_device);
        setTitle(R.string.title_add_device);
        setBackButton();
        m_etDevId = findViewById(R.id.et_dev_id);
        m_dialogWait = new LoadingDialog(this);
        Button btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqAddNewDev();
            }
        });
        btnCommit.setVisibility(View.VISIBLE);
        btnCommit.setText(R.string.all_commit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so replies reach this screen again after another screen has
        // been in front.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private void reqAddNewDev() {
        String strDevId = m_etDevId.getText().toString().trim();
        // Blank or spaces-only input stops here: no request is sent and no dialog is shown.
        if (TextUtils.isEmpty(strDevId)) {
            ToastUtil.showTips(R.string.add_device_code_error);
            return;
        }
        HashMap<String, String> hashMapPara = new HashMap<String, String>();
        // The signed-in account is both the requester and the owner of the new device.
        hashMapPara.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMapPara.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMapPara.put("DevId", XmlDevice.setStrValue(strDevId));
        // The typed ID also fills the password and the alias fields.
        hashMapPara.put("Psw", XmlDevice.setStrValue(strDevId));
        hashMapPara.put("Alias", XmlDevice.setStrValue(strDevId));
        hashMapPara.put("IdentityId", XmlDevice.setStrValue(AppUtil.getDeviceUuid()));
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "AddNewDev", hashMapPara, R.array.AddNewDev), 242);
        m_dialogWait.show();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies to other requests are left unhandled and the dialog stays open.
            if (msg.what != NetManage.WHAT_TAP) {
                return false;
            }
            String[] arrayLabels = ((StructDocument) msg.obj).getArrayLabels();
            if (!"AddNewDev".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            // Dismissed before the result is checked, so the dialog closes on both success and
            // failure.
            m_dialogWait.dismiss();
            String strErr = XmlDevice.getStrValue(XmlDevice.parseThird(((StructDocument) msg.obj).getDocument()).get("Err"));
            // "00" is success: the flag is raised and the screen finishes. Any other code, for
            // example "05", keeps the screen open and shows the text DeviceUtil.getCmdResultString
            // gives for it.
            if ("00".equals(strErr)) {
                MaApplication.setIsUpdateAreaDevList(true);
                finish();
            } else {
                ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
            }
            return true;
        }
    });
}
