/*
 * Shows the recording and video status of one device in a list backed by two parallel lists shared
 * with AdapterVideoStaus. The title and back-button text come from intent extras. Command 7125 is
 * sent through the NetManage singleton with the handler registered first. Its reply refills both
 * lists, while a 7026 reply only shows a success or result toast.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterVideoStaus;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingVideoStatusJsonActivity extends MaBaseActivity {

	private ListView m_lvStatus;

	/**
	 * Filled from the reply's "Video" array, paired by index with m_listReplay.
	 */
	private List m_listStatus;

	/**
	 * Filled from the reply's "Record" array, in the same order as m_listStatus.
	 */
	private List m_listReplay;

	private String m_strDevId;

	private Long m_s64DevType;

	private AdapterVideoStaus m_adapterVideoStaus;
	private Context m_context;
	private TextView textView;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_video_status_json);
		tv_title = (TextView) findViewById(R.id.tv_title);
		Intent intent = this.getIntent();
		tv_title.setText(intent.getStringExtra("IT_TITLE"));

		textView = (TextView) findViewById(R.id.ib_left);
		textView.setText(intent.getStringExtra("IT_NEXT_BACK"));

		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		setBackButton();
		m_context = this;
		m_lvStatus = (ListView) findViewById(R.id.lv_video_status_info);
		m_listStatus = new ArrayList();
		m_listReplay = new ArrayList();
		// The adapter keeps these two list objects, so they are cleared and refilled in place
		// rather than replaced.
		m_adapterVideoStaus = new AdapterVideoStaus(m_context, m_listStatus, m_listReplay);
		m_lvStatus.setAdapter(m_adapterVideoStaus);
		NetManage.getSingleton().setDeviceId(m_strDevId);
		// The handler is registered before the request so the 7125 reply is delivered to it.
		NetManage.getSingleton().registerHandler(m_handler);
		reqgetStatus();
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	public void reqgetStatus() {
		try {
			JSONObject smartJson = new JSONObject();
			smartJson.put("Cmd", 7125);
			smartJson.put("Id", m_strDevId);
			// The request sends User as 0, unlike requests that carry the account.
			smartJson.put("User", 0);
			smartJson.put("Def", "JSON_CMD_GET_VIDEO_STATUS");
			byte smartByte[] = smartJson.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(smartByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 private Handler m_handler = new Handler(new Handler.Callback() {
         @Override
         public boolean handleMessage(Message msg) {
             if (msg.what != NetManage.WHAT_JSON && msg.what != NetManage.WHAT_JSON_NEW)
                 return false;
             LogUtil.d("CMD_JSON="+msg.obj);
             try {
                 JSONObject json = new JSONObject((String) msg.obj);
                 int cmd = json.getInt("Cmd");
                 int ack = json.getInt("Ack");
                 switch (cmd) {
                     // 获取录像状态
                     case 7125:
                     	if(ack == 0){
                    		// Both lists are cleared first, so a repeated reply replaces the rows
                    		// instead of adding to them.
                    		m_listStatus.clear();
                    		m_listReplay.clear();
                    		JSONArray jsonArrayStatus = json.getJSONArray("Record");
                    		JSONArray jsonArrayList = json.getJSONArray("Video");
                    		// The loop runs over the "Record" length. If "Video" is shorter, get
                    		// throws, the catch below logs it, and the lists stay partly filled
                    		// without a refresh.
                    		for(int i = 0 ;i < jsonArrayStatus.length();i++){
                    			m_listStatus.add(jsonArrayList.get(i));
                    			m_listReplay.add(jsonArrayStatus.get(i));
                    		}
                    		m_adapterVideoStaus.notifyDataSetChanged();
                         }
                         break;
                     case 7026:
                         if (ack == 0) {
                             ToastUtil.showTips( R.string.all_ctrl_success);
                         } else {
                             // A non-zero Ack shows the text DeviceUtil gives for that code.
                             ToastUtil.showTips( DeviceUtil.getCmdResultJson(ack));
                         }
                         break;

                     default:
                         break;
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
             return false;
         }
     });
}
