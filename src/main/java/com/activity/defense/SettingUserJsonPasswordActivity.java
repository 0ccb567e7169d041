/*
 * Shows the device's password groups as a numbered list and opens the group editor on a tap. It
 * sends JSON command 7079 through the NetManage singleton, and the reply arrives on m_handler,
 * which appends every element of the "L" array to m_list and refreshes the adapter. The handler is
 * registered before the request and again on each resume, so replies reach this screen while it is
 * in front.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingUserJsonPasswordActivity extends MaBaseActivity {
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * Holds the raw JSON elements of the reply. Rows only read its size, not its content.
	 */
	private List m_list;
	private AdapterList m_adapter;

	private TextView tv_title;
	private String tv_title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_setting_dev);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.setting_sys_password);
		tv_title_text = tv_title.getText().toString();

		Intent intent = this.getIntent();
		setBackButton();
		ListView lv = (ListView) findViewById(R.id.lv_setting);
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_list = new ArrayList();
		m_adapter = new AdapterList(this);
		lv.setAdapter(m_adapter);
		lv.setOnItemClickListener(m_onItemClickListener);
		NetManage.getSingleton().registerHandler(m_handler);
		// The device id is set on NetManage before the request, so the command goes to this
		// device.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		reqGetData();
	}

	@Override
	protected void onResume() {
		// Registering again on return from the group editor points NetManage replies back to this
		// screen's handler.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every row opens the same editor with the device id and type; this screen's title is
			// passed as the back label.
			Intent it = new Intent(SettingUserJsonPasswordActivity.this, SettingPasswordGroupJsonActivity.class);
			it.putExtra("IT_DEV_ID", m_strDevId);
			it.putExtra("IT_DEV_TYPE", m_s64DevType);
			it.putExtra("IT_NEXT_BACK",tv_title_text);
			SettingUserJsonPasswordActivity.this.startActivity(it);
		}
	};

	// 用于接收服务器返回的数据
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages other than the two JSON kinds are ignored.
			if (msg.what != NetManage.WHAT_JSON && msg.what != NetManage.WHAT_JSON_NEW)
				return false;
			LogUtil.d("CMD_JSON = " + msg.obj);
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				int cmd = json.getInt("Cmd");
				int ack = json.getInt("Ack");
				/** 密码组数据 **/
				if (cmd == 7079 && ack == 0) {
					JSONArray jsonGroups = json.getJSONArray("L");
					// Elements are appended without clearing, so each successful 7079 reply adds
					// rows after the existing ones.
					for (int i = 0; i < jsonGroups.length(); i++) {
						m_list.add(jsonGroups.get(i));
					}
					m_adapter.notifyDataSetChanged();
				} else if (cmd == 7079) {
					// A failed 7079 reply shows the text DeviceUtil gives for its Ack code. Other
					// commands are ignored.
					ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	private void reqGetData() {
		try {
			/** 请求密码组数据 */
			JSONObject dev = new JSONObject();
			dev.put("Cmd", 7079);
			dev.put("Id", m_strDevId);
			dev.put("User", MaApplication.getAccount());
			dev.put("Def", "JSON_CMD_GET_PWD_GROUP");
			// Asks from offset 0 with a total of 0, with type 3.
			dev.put("Type", 0x03);
			dev.put("Total", 0);
			dev.put("Offset", 0);
			byte smartByte[] = dev.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(smartByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class AdapterList extends BaseAdapter {
		private Context m_context;
		private LayoutInflater m_inflater;

		public AdapterList(Context context) {
			this.m_context = context;
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call. The label is the group text plus the row index, so
			// row 0 reads as group 0.
			View view = m_inflater.inflate(R.layout.item_list, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_list);
			tv.setText(getString(R.string.setting_password_group) + position);
			return view;
		}
	}
}
