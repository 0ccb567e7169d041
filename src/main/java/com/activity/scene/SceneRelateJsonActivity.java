/*
 * Lets the user build or edit a scene's list of device relations and save it to a device through
 * JSON commands sent with the NetManage singleton. onCreate registers m_handler and asks for the
 * device list (Cmd 1201). That reply fills the name and id lists and m_listDev, and in edit mode
 * it then asks for the scene's relation list (Cmd 1311), whose reply fills the rows and replaces
 * m_reqLocalSceneItemInfo. Two picker dialogs choose the ids kept in m_strRelateId and
 * m_strActionId, and the finish button turns them, with the delay, into an item in the request's L
 * list. The save button sends the request as Cmd 1321 to add or 1331 to edit; a reply with Ack 0
 * stores the chosen background and closes the screen, while changeState shows the wait dialog
 * before the 1311 and save requests and hides it when a reply is handled.
 */
package com.activity.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSelectSceneBgActivity;
import com.adapter.AdapterSceneRelateNew;
import com.bean.SceneInfo;
import com.ndk.manage.NetManage;
import com.smartdefense.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.util.SharedPreferencesUtil;
import com.view.ElevenFiveLinearLayout;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry IT_DEV_ID, IT_DEV_TYPE and IT_CTRL, plus IT_ID in edit
 * mode and optionally IT_DATA_KEY for the starting background.
 */
public class SceneRelateJsonActivity extends MaBaseActivity
{
    private Context           m_context;
    private AdapterSceneRelate   m_adapterSceneRelate;
    private AdapterSceneRelateNew   m_adapterSceneRelateNew;
    /**
     * Rows shown in m_lvList, built from the items of the 1311 reply in reply order; a row
     * position is also used to index m_event, m_bypass and the reply's L list.
     */
    private List<SceneInfo>          m_listSensorNew;
    private LoadingDialog     m_dialogWait;             // 等待
    private String            m_strDevId;               // 设备ID
    private long              m_s64DevType;             // 设备类型
    /**
     * When true, finish and delete act on the item at m_s32ModifyPositionAction instead of
     * appending a new one; the finish, delete and back-key paths reset it to false.
     */
    private boolean           m_bIsModifyAction = false;
    private int               m_s32ModifyPositionAction;
    /**
     * Together with m_bIsModifyAction, decides whether the back key closes the screen or only
     * leaves the add panel.
     */
    private boolean           m_bIsCtrlAction = false;
    /**
     * m_layoutScene and m_layoutAdd are shown one at a time: cancel, delete, finish and back
     * (while a mode flag is set) show the scene panel and hide the add panel.
     */
    private LinearLayout      m_layoutScene;
    private LinearLayout      m_layoutAdd;
    private View              m_viewDelete;            // 删除按钮
    private EditText          m_etName;                // 名字
    private TextView          m_tvNum;                 // 延时
    private TextView          m_tvSensor;              // 联动设备
    private TextView          m_tvSwitch;             // 触发设备
    private int               m_s32DevSelect;          // 选择的设备
    private String            m_strDevName;            // 设备名称

    private boolean           m_bIsEdit;               // 是否编辑
    /**
     * Scene number sent as B in the 1311 request; read from IT_ID only in edit mode, so it stays 0
     * when adding.
     */
    private int               m_s32Num;                // 情景模式的编号

    /**
     * Starts from IT_DATA_KEY and is replaced by the background picker's result; it is stored
     * under the scene's key only after a save reply with Ack 0.
     */
    private int               m_s32SelectBgNum;        // 选择的情景模式背景编号
    private ElevenFiveLinearLayout m_llBg;
    
    private SwitchView    m_svStatus;
    private ListView      m_lvList;
    
    /**
     * Request body sent on save. Finish and delete edit its L list in place, so the rows added on
     * this screen go out with the next save.
     */
    private ReqLocalSceneItemInfo   m_reqLocalSceneItemInfo;
    /**
     * m_DevName and m_DevId are parallel lists filled from the 1201 reply: index k holds one
     * device's N and I, and the 1311 handler searches m_DevId to find a name.
     */
    private List<String>           m_DevName;                // 设备名字
    private List<String>           m_DevId;                  // 获取全部设备ID
    /**
     * m_event and m_bypass get one entry per 1311 item, the D and R fields, appended in reply
     * order and later read by row position.
     */
    private List<Integer>           m_event;                 // 联动状态
    private List<Integer>           m_bypass;                // 是否旁路
    /**
     * The A values of every item's area list, gathered into one flat list with no record of which
     * item each came from.
     */
    private List<Integer>           m_A;                     // 联动区域ID
    /**
     * Device labels in the form N(I) from the 1201 reply, in the same order as m_DevId; passed as
     * IT_DEV_Name to the edit screen.
     */
    private List<String>            m_arrayDevName;
    /**
     * Ids chosen in dialogLinkDev and dialogTouchDev; finish refuses to build an item while either
     * is empty. Starting as empty strings lets the picker adapters call equals on them without a
     * null check.
     */
    private String                  m_strRelateId = "";
    private String                  m_strActionId = "";
    private List<ReqLocalDevInfo.Dev> m_listDev;           // devices of the 1201 reply
		private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;	

    
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each case maps a view id wired in onCreate to its action; ids not listed do nothing.
            switch (v.getId())
            {
                case R.id.tv_switch:
                    dialogTouchDev();
                    break;
                case R.id.sv_status:
                    dialogSwitch();
                    break;
                case R.id.tv_num:
                    dialogDelay();
                    break;
                case R.id.tv_sensor:
                    dialogLinkDev();
                    break;
                case R.id.btn_add:
                    dialogselectType();
                    break;
                case R.id.btn_cancel:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    break;
                case R.id.btn_delete:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    // Removes the item chosen for editing, and only in modify mode, where
                    // m_s32ModifyPositionAction is a valid index into getL().
                    if (m_bIsModifyAction)
                    {
                        m_reqLocalSceneItemInfo.getL()
                            .remove(m_s32ModifyPositionAction);
                    }
                    m_adapterSceneRelateNew.notifyDataSetChanged();
                    m_bIsModifyAction = false;
                    m_bIsCtrlAction = false;
                    break;
                case R.id.btn_finish:
                    if(TextUtils.isEmpty(m_strRelateId))
                    {
                        ToastUtil.showTips(R.string.scene_select_touch_dev);
                        return;
                    }
                    if(TextUtils.isEmpty(m_strActionId))
                    {
                        ToastUtil.showTips(R.string.scene_select_link_dev);
                        return;
                    }

                    ReqLocalSceneItemInfo.Item s_itemAction;

                    if (m_bIsModifyAction)
                    {
                        s_itemAction = m_reqLocalSceneItemInfo.getL()
                            .get(m_s32ModifyPositionAction);
                    }
                    else
                    {
                        // Item is an inner class of ReqLocalSceneItemInfo, so a new one is created
                        // through the current request object.
                        s_itemAction = m_reqLocalSceneItemInfo.new Item();
                    }
                    // An empty delay is 0. dialogDelay takes at most 9 digits, so the number fits
                    // an int.
                    s_itemAction.setY(m_tvNum.length() == 0 ? 0 : Integer.parseInt(m_tvNum.getText().toString()));
                    s_itemAction.setO(m_strRelateId);
                    s_itemAction.setI(m_strActionId);

                    // Only new items are appended; in modify mode the item taken from the list was
                    // already changed in place.
                    if (!m_bIsModifyAction)
                    {
                        m_reqLocalSceneItemInfo.getL().add(s_itemAction);
                    }
                    
                    m_adapterSceneRelateNew.notifyDataSetChanged();
                    // Returns to the scene panel and clears both mode flags, so the next add
                    // starts in append mode.
                    m_layoutAdd.setVisibility(View.GONE);
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_bIsModifyAction = false;
                    m_bIsCtrlAction = false;
                    break;

                case R.id.ll_bg:
                    // Opens the background picker; request code 100 is matched in
                    // onActivityResult.
                    Intent s_intendBg = new Intent(SceneRelateJsonActivity.this, MaSelectSceneBgActivity.class);
                    startActivityForResult(s_intendBg, 100);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives device replies from NetManage. Each reply is JSON whose Cmd names the request it
     * answers and whose Ack gives the result, 0 meaning success. The handler is created while the
     * activity is constructed on the main thread, so its callback runs there and may touch views
     * directly.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 收到的 JSON 数据
                case NetManage.WHAT_JSON:
                case NetManage.WHAT_JSON_NEW:
                {
                    // Both message kinds carry the reply text as a String in msg.obj.
                    String s_strRecv = (String) msg.obj;
                    LogUtil.d("CMD_JSON=" + s_strRecv);
                    try
                    {
                        JSONObject s_jsonObject;
                        s_jsonObject = new JSONObject(s_strRecv);
                        // getInt throws when Cmd or Ack is missing; the catch below then only
                        // hides the wait dialog.
                        int s_s32Cmd = s_jsonObject.getInt("Cmd");
                        int s_s32Ack = s_jsonObject.getInt("Ack");
                        switch (s_s32Cmd)
                        {
                            // 保存结果
                            case 1321:
                            // Save reply, for both add (1321) and edit (1331).
                            case 1331:
                                changeState(2);
                                if (s_s32Ack == 0)
                                {
                                    // The background number is stored under a key built from the
                                    // request's N and B values, so it belongs to this scene rather
                                    // than to the screen.
                                    SharedPreferencesUtil.saveStSceneBg(m_reqLocalSceneItemInfo.getN()
                                                                            + m_reqLocalSceneItemInfo.getB(),
                                                                        m_s32SelectBgNum);
                                    ToastUtil.showTips(R.string.all_save_success);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                else
                                {
                                    // On failure the screen and request stay as they are, so save
                                    // can be pressed again; the tip text comes from DeviceUtil for
                                    // this Ack code.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s_s32Ack));
                                }
                                break;
                                
                            // 情景联动列表
                            case 1311:
                                changeState(2);
                                if(s_s32Ack == 0)
                                {
                                    // The rows are rebuilt from scratch, and the request object is
                                    // replaced by a parse of the same reply, so a later save sends
                                    // this scene's data back with only the name, Cmd and Def
                                    // overwritten.
                                    m_listSensorNew.clear();
                                    m_reqLocalSceneItemInfo = JsonUtil.stringToClass(s_strRecv, ReqLocalSceneItemInfo.class);
                                    JSONArray arry = s_jsonObject.getJSONArray("L");
                                     // Puts the scene name from the reply into the editable field;
                                     // the save button reads it back from there.
                                     m_etName.setText(s_jsonObject.getString("N"));
            
                                    for (int i = 0; i < arry.length(); i++)
                                    {
                                    	SceneInfo sceneInfo = new SceneInfo();
                                    	
                                      JSONObject item = arry.getJSONObject(i);
                                      int event = item.getInt("D");
                                      int bypass = item.getInt("R");
            
                                      m_event.add(event);
                                      m_bypass.add(bypass);
                                      
                                      // Each item carries its own area list L, of which only the A
                                      // values are kept.
                                      for (int j = 0; j < item.getJSONArray("L").length(); j++)
                                      {
                                          JSONObject area = item.getJSONArray("L").getJSONObject(j);
                                          int A = area.getInt("A");
            
                                          m_A.add(A);
                                      }
                                      
                                      for(int k = 0 ; k < m_DevId.size() ; k++)
										{
                                      	if(m_DevId.get(k).equals(item.getString("I")))
                                              {
                                      		sceneInfo.setTvDevice(m_DevName.get(k) + "(" + item.getString("I") + ")");
                                      	}
                                      }
            
                                  	// E picks the arm-state label: 0 gives alarm_wrong, 1 disarm,
                                  	// 2 stay, 3 arm, and 0xC3 an empty label. Any other value
                                  	// leaves the label unset.
                                  	int arm = item.getInt("E");
                                    if (arm == 0xC3)
                                    {
                                        sceneInfo.setTvRelateArm("");
                                    }
                                    if (arm == 0)
                                    {
                                        sceneInfo.setTvRelateArm(getString(R.string.alarm_wrong));
                                    }
                                    if (arm == 1)
                                    {
                                        sceneInfo.setTvRelateArm(getString(R.string.all_system_disarm));
                                    }
                                    if (arm == 2)
                                    {
                                        sceneInfo.setTvRelateArm(getString(R.string.all_system_stay));
                                    }
                                    if (arm == 3)
                                    {
                                        sceneInfo.setTvRelateArm(getString(R.string.all_system_arm));
                                    }
                                    // The delay Y is shown as decimal text, so Y = 30 gives the
                                    // row text 30.
                                    sceneInfo.setTvTime("" + item.getInt("Y"));
                                    sceneInfo.setStatus(m_event.get(i));                              
                                    m_listSensorNew.add(sceneInfo);
									}
                                    m_adapterSceneRelateNew.notifyDataSetChanged();
                                }
                                else
                                {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s_s32Ack));
                                }
                                break;
                                
                            // 设备列表
                            case 1201:
                                changeState(2);
                                if(s_s32Ack == 0)
                                {
                                	// The relation list (Cmd 1311) is requested only when editing,
                                	// after the device list reply has Ack 0. Its reply arrives as a
                                	// later handler message, so the loop below has already filled
                                	// m_DevId and m_DevName, which the 1311 handler uses to name
                                	// each item.
                                	if (m_bIsEdit)
                                	{
                                		reqSceneRelateList();
                                	}
                                	// m_listDev keeps typed device objects for the two picker
                                	// dialogs, while the loop below keeps plain name and id
                                	// strings. Both come from the same L array in the same order.
                                	m_listDev = JsonUtil.stringToClass(s_strRecv, ReqLocalDevInfo.class).getL();
                                    JSONArray arry = s_jsonObject.getJSONArray("L");
                                    for(int i = 0 ; i < arry.length() ; i++)
                                    {
                						JSONObject item = arry.getJSONObject(i);
                						m_DevName.add(item.getString("N"));
                                		// For example, a device named Door with id 12 gives the
                                		// label Door(12).
                                		m_arrayDevName.add(item.getString("N") + "(" + item.getString("I") + ")");							
                						m_DevId.add(item.getString("I"));
                					}
                                }
                                else
                                {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s_s32Ack));
                                }
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any parse or runtime failure in the branches above lands here. Hiding
                        // the wait dialog keeps the screen usable, and entries added to the lists
                        // before the failure stay in them.
                        e.printStackTrace();
                        changeState(2);
                    }
                    break;
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle s_savedInstanceState)
    {
        // The lists and the adapter are created before the handler is registered and the first
        // request is sent, because the replies write into them.
        super.onCreate(s_savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_scene_relate);

        setTitle(R.string.scene_relate);
        setBackButton();
        
        // setViewListener attaches the shared listener and returns the view, which is kept where
        // it is needed later.
        ViewUtil.setViewListener(this, R.id.btn_add, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_cancel, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_finish, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_switch, m_onClickListener);
        m_svStatus = (SwitchView) ViewUtil.setViewListener(this, R.id.sv_status, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_num, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_sensor, m_onClickListener);

        m_viewDelete = ViewUtil.setViewListener(this, R.id.btn_delete, m_onClickListener);
        m_layoutScene = (LinearLayout) findViewById(R.id.layout_scene);
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        
        m_etName = (EditText) findViewById(R.id.et_name);
        m_tvNum = (TextView) findViewById(R.id.tv_num);
        m_tvSensor = (TextView) findViewById(R.id.tv_sensor);
        m_tvSwitch = (TextView) findViewById(R.id.tv_switch);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        
        m_DevName = new ArrayList<String>();
        m_DevId = new ArrayList<String>();       
        m_event = new ArrayList<Integer>();
        m_bypass = new ArrayList<Integer>();
        m_A = new ArrayList<Integer>();
        m_arrayDevName = new ArrayList<String>();

        m_listSensorNew = new ArrayList<SceneInfo>();
        m_adapterSceneRelateNew = new AdapterSceneRelateNew(m_context, m_listSensorNew);
        m_lvList.setAdapter(m_adapterSceneRelateNew);

        // Opens the detail editor for one row with CLICK_TYPE 0. The values are read by the same
        // position from m_listSensorNew, m_event, m_bypass and the 1311 items, so those lists have
        // to stay aligned.
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
                    String [] s_arrayName = new String[m_arrayDevName.size()];

                    for (int i = 0; i < m_arrayDevName.size(); i++)
                    {
                        s_arrayName[i] = m_arrayDevName.get(i);
                    }
                    
                    Intent s_intentJson = new Intent();
                    s_intentJson.putExtra("DETAIL", m_listSensorNew.get(position).getTvTime());
                    s_intentJson.putExtra("ARM_TYPE", m_listSensorNew.get(position).getTvRelateArm());
                    s_intentJson.putExtra("RELATE_DEV_ID", m_listSensorNew.get(position).getTvDevice());
                    s_intentJson.putExtra("RELATE_EVENT", m_event.get(position));
                    s_intentJson.putExtra("RELATE_BYPASS", m_bypass.get(position));
                    // The first area of the tapped row's own item in the 1311 reply, whose items
                    // line up with the rows. It throws if that item holds no areas.
                    s_intentJson.putExtra("RELATE_AREA_ID", m_reqLocalSceneItemInfo.getL().get(position).getL().get(0).getA());
                    s_intentJson.putExtra("IT_DEV_TYPE", m_s64DevType);
                    s_intentJson.putExtra("IT_DEV_ID", m_strDevId);
                    s_intentJson.putExtra("IT_DEV_Name", s_arrayName);
                    s_intentJson.putExtra("CLICK_TYPE", 0);
                    s_intentJson.setClass(SceneRelateJsonActivity.this, SceneJsonEditActivity.class);
                    
                    startActivity(s_intentJson);
              }
        });

        m_dialogWait = new LoadingDialog(m_context);
        // IT_DEV_ID and IT_DEV_TYPE identify the device. The id is set on NetManage before any
        // request is made and is also put in each request body.
        m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
        m_s64DevType = this.getIntent().getLongExtra("IT_DEV_TYPE", 0);
        
        NetManage.getSingleton().setDeviceId(m_strDevId);
        // Registered before reqAllAreaDevList sends Cmd 1201, so its reply can reach this screen.
        NetManage.getSingleton().registerHandler(m_handler);
        reqAllAreaDevList();
        
        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setText(R.string.all_save);
        btnRight.setVisibility(View.VISIBLE);
        // Shows the wait dialog, then sends the whole request object as JSON: Cmd 1331 with
        // JSON_SCENE_ITEM_EDIT_RELATE when editing, and 1321 with JSON_SCENE_ITEM_ADD_RELATE when
        // adding. The 1321/1331 case in the handler hides the dialog again.
        btnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeState(1);
                // The name is read from the text field when sending, so edits to it need no
                // separate step.
                m_reqLocalSceneItemInfo.setN(m_etName.getText().toString());
                m_reqLocalSceneItemInfo.setCmd(m_bIsEdit ? 1331 : 1321);
                m_reqLocalSceneItemInfo.setDef(m_bIsEdit ? "JSON_SCENE_ITEM_EDIT_RELATE" : "JSON_SCENE_ITEM_ADD_RELATE");
                NetManage.getSingleton().reqDeviceJson(JsonUtil.objectToString(m_reqLocalSceneItemInfo).getBytes());
            }
        });

        Intent s_intent = getIntent();
        String s_strCtrlType = s_intent.getStringExtra("IT_CTRL");
        // Both modes start with an empty request, so the delete, finish and save paths always
        // have one to read; in edit mode the 1311 reply replaces it.
        m_reqLocalSceneItemInfo = new ReqLocalSceneItemInfo();
        m_reqLocalSceneItemInfo.setId(m_strDevId);
        m_reqLocalSceneItemInfo.setUser(MaApplication.getAccount());
        m_reqLocalSceneItemInfo.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
        m_reqLocalSceneItemInfo.setK(1);
        // 设置信息
        if (s_strCtrlType.equals("IT_EDIT"))
        {
            this.m_bIsEdit = true;
            this.m_s32Num = s_intent.getIntExtra("IT_ID", 0);
        }
        // 添加情景模式
        else
        {
            this.m_bIsEdit = false;
            m_etName.setText(R.string.scene_relate);
        }

        // Background tile: tapping it opens the background picker, and setSceneBg draws the
        // background for the current number.
        m_llBg = (ElevenFiveLinearLayout) ViewUtil.setViewListener(this, R.id.ll_bg, m_onClickListener);
        
        m_s32SelectBgNum = s_intent.getIntExtra("IT_DATA_KEY", 0);
        DeviceUtil.setSceneBg(m_llBg, m_s32SelectBgNum);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers the handler again each time the screen returns to the front, for example after
        // the edit or background screens close, on top of the registration in onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
    }
    
	/**
	 * Asks for the relation list of scene m_s32Num, sent as B, with Cmd 1311 and shows the wait
	 * dialog, which the 1311 case hides. It is called only from the 1201 case, and only in edit
	 * mode.
	 */
	private void reqSceneRelateList()
	{
		changeState(1);
		ReqLocalCmdScene s_reqCmdScene = new ReqLocalCmdScene();
		s_reqCmdScene.setId(m_strDevId);
		s_reqCmdScene.setUser(MaApplication.getAccount());
		s_reqCmdScene.setDef("JSON_SCENE_ITEM_LIST_RELATE");
		s_reqCmdScene
				.setCmd(1311);
		s_reqCmdScene.setB(m_s32Num);
		
		String s_strSend = JsonUtil.objectToString(s_reqCmdScene);
		
		NetManage.getSingleton().reqDeviceJson(s_strSend.getBytes());
		
	}
	
	/**
	 * Requests the device list with Cmd 1201, count 0 and Offset 0, built as a plain JSONObject,
	 * and shows no wait dialog. If building the JSON throws, nothing is sent and no reply comes,
	 * so both pickers stay empty.
	 */
	private void reqAllAreaDevList()
	{
		try
		{
					
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("Cmd", 1201);
			jsonObj.put("Id", m_strDevId);
			jsonObj.put("User", MaApplication.getAccount());
			jsonObj.put("Def", "JSON_DEV_LIST");
			jsonObj.put("count", 0);
			jsonObj.put("Offset", 0);
			
			NetManage.getSingleton().reqDeviceJson(jsonObj.toString().getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK updates the background, so backing out of the
        // picker keeps the current choice. A missing IT_RESULT_DATA_KEY gives 0.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            m_s32SelectBgNum = data.getIntExtra("IT_RESULT_DATA_KEY", 0);
            DeviceUtil.setSceneBg(m_llBg, m_s32SelectBgNum);
        }
    }

    /**
     * Edits a copy: the dialog's switch starts from m_svStatus's count and bit status, and OK
     * copies the result back, so Cancel leaves m_svStatus unchanged.
     */
    private void dialogSwitch()
    {
        AlertDialog.Builder s_builder = new AlertDialog.Builder(m_context);
        s_builder.setTitle(R.string.scene_set_switch_status);
        final View s_view = LayoutInflater.from(m_context).inflate(R.layout.dialog_switch, null);

        final SwitchView svSwitch = (SwitchView) s_view.findViewById(R.id.sv_switch);

        svSwitch.setData(m_svStatus.getCount(), m_svStatus.getStatus());
        svSwitch.setCtrlEnable(true);
        svSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener()
        {
            @Override
            public void onSwitch(int s32Selectid)
            {
                // 获取当前状态
                int s32Data = svSwitch.getStatus();

                // Toggles bit s32Selectid of the status word. Status 5 (binary 101) with id 1 sets
                // bit 1 and gives 7; with id 0 it clears bit 0 and gives 4.
                if (((s32Data >> s32Selectid) & 0x01) == 1)
                {
                    s32Data &= ~(1 << s32Selectid);
                }
                else
                {
                    s32Data |= (1 << s32Selectid);
                }

                svSwitch.setData(svSwitch.getCount(), s32Data);
            }
        });

        s_builder.setView(s_view);

        s_builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                m_svStatus.setData(svSwitch.getCount(), svSwitch.getStatus());
            }
        });

        s_builder.setNegativeButton(R.string.all_cancel, null);

        s_builder.create().show();
    }

    /**
     * Number-only input capped at 9 characters by the LengthFilter. OK copies the text as typed,
     * empty included, into m_tvNum, where finish parses it.
     */
    private void dialogDelay()
    {
        final EditText editText = new EditText(this);
        editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(9) });
        new AlertDialog.Builder(this).setView(editText)
            .setNegativeButton(R.string.all_cancel, null)
            .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    m_tvNum.setText(editText.getText().toString());
                }
            })
            .create()
            .show();
    }

    /**
     * Offers two kinds of new relation. The chosen index plus one goes out as CLICK_TYPE, so the
     * first entry sends 1 and the second 2, while a row tap sends 0. The edit screen is started
     * without asking for a result, so nothing comes back to this screen from it.
     */
    private void dialogselectType()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[] { getString(R.string.all_devices_link),getString(R.string.add_deployment_linkage) }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent s_intent = new Intent();
                
                String [] s_arrayName = new String[m_arrayDevName.size()];
                for (int i = 0; i < m_arrayDevName.size(); i++)
                {
                    s_arrayName[i] = m_arrayDevName.get(i);
                }
                
                // RELATE_DEV_ID carries the first row's device label, or an empty string while
                // there are no rows.
                if (m_listSensorNew.size() > 0)
                {
                    s_intent.putExtra("RELATE_DEV_ID", m_listSensorNew.get(0).getTvDevice());
                }
                else
                {
                    s_intent.putExtra("RELATE_DEV_ID", "");
                }
                s_intent.putExtra("IT_DEV_Name", s_arrayName);
                s_intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                s_intent.putExtra("IT_DEV_ID", m_strDevId);
                s_intent.putExtra("CLICK_TYPE", which + 1);
                s_intent.setClass(SceneRelateJsonActivity.this, SceneJsonEditActivity.class);
          
                startActivity(s_intent);
            }
         
        });
        builder.create().show();
    }

    /**
     * Picks the device for m_strRelateId from m_listDev. A tap stores the id at once and redraws
     * the list so the mark moves; OK only copies the id into m_tvSensor, and Cancel keeps the id
     * last tapped. Until a 1201 reply with Ack 0 arrives, m_listDev is null and the list is empty.
     */
    private void dialogLinkDev()
    {
        AlertDialog.Builder          s_builder = new AlertDialog.Builder(this);
        
        View                         s_view    = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        ListView                     s_lvList  = (ListView) s_view.findViewById(R.id.listview);
        final AdapterSensorSelect    s_adapter = new AdapterSensorSelect(m_context, m_listDev);
        s_lvList.setAdapter(s_adapter);

        s_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_strRelateId = m_listDev.get(position).getI();
                s_adapter.notifyDataSetChanged();
            }
        });
        
        s_builder.setView(s_view);
        s_builder.setNegativeButton(R.string.all_cancel, null);
        s_builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                m_tvSensor.setText(m_strRelateId);
            }
        });

        s_builder.create().show();
    }

    /**
     * Same flow as dialogLinkDev, but a tap stores m_strActionId and the row position, and OK
     * shows the id in m_tvSwitch.
     */
    private void dialogTouchDev()
    {
        AlertDialog.Builder          s_builder = new AlertDialog.Builder(this);
        
        View                         s_view    = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        ListView                     s_lvList  = (ListView) s_view.findViewById(R.id.listview);
        final AdapterSwitchSelect    s_adapter = new AdapterSwitchSelect(m_context, m_listDev);
        s_lvList.setAdapter(s_adapter);

        s_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                   m_s32DevSelect = position;
                   m_strActionId = m_listDev.get(position).getI();
                   s_adapter.notifyDataSetChanged();
            }
        });

        s_builder.setView(s_view);
        s_builder.setNegativeButton(R.string.all_cancel, null);
        s_builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                m_tvSwitch.setText(m_strActionId);
            }
        });

        s_builder.create().show();
    }
    public class AdapterSwitchSelect extends BaseAdapter
    {
        private int                  s_s32Size    = 0;
        private LayoutInflater       s_inflater;
        private List<ReqLocalDevInfo.Dev> s_listDev;
        private int[]                s_arrayIconIds;

        AdapterSwitchSelect(Context context, List<ReqLocalDevInfo.Dev> listDev)
        {
            s_inflater = LayoutInflater.from(context);

            s_listDev = listDev;
            if (listDev != null) s_s32Size += listDev.size();
            // Icon ids come from the DeviceIcon array resource, and a device's type picks one of
            // them by index.
            s_arrayIconIds = ResourcesUtil.getArrayResources(m_context, R.array.DeviceIcon);
        }

        public void update()
        {
            s_s32Size = 1;
            if (s_listDev != null) s_s32Size += s_listDev.size();
        }

        @Override
        public int getCount()
        {
            return s_s32Size;
        }

        @Override
        public Object getItem(int s32Pos)
        {
            return s32Pos;
        }

        @Override
        public long getItemId(int s32Pos)
        {
            return s32Pos;
        }

        @Override
        public View getView(int s32Pos, View view, ViewGroup viewParent)
        {
            // A new row is inflated on each call; the view passed in for reuse is ignored.
            view = s_inflater.inflate(R.layout.item_single_select, null);

            ReqLocalDevInfo.Dev dev = s_listDev.get(s32Pos);
            TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
            tvOption.setText(dev.getN() + "(" + dev.getI() + ")");

            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            // Only the low six bits of T index the icon array, so T = 0x45 gives index 5. An index
            // past the array's end leaves the layout's own image.
            int       type     = (dev.getT() & 0x3F);
            if (type < s_arrayIconIds.length)
            {
                ivImage.setImageResource(s_arrayIconIds[type]);
            }

            // m_strActionId starts empty, so no row is marked until a device is tapped, unless a
            // device's id is itself empty.
            if (m_strActionId.equals(dev.getI()))
            {
                ivSelect.setImageResource(R.drawable.image_selected);
            }
            else
            {
                ivSelect.setImageResource(R.drawable.image_no_selected);
            }

            return view;
        }
    }
    
    /**
     * Same as AdapterSwitchSelect, except that the mark follows m_strRelateId, for the
     * linked-device picker.
     */
    public class AdapterSensorSelect extends BaseAdapter
    {
        private int                  s_s32Size    = 0;
        private LayoutInflater       s_inflater;
        private List<ReqLocalDevInfo.Dev> s_listDev;
        private int[]                s_arrayIconIds;

        AdapterSensorSelect(Context context, List<ReqLocalDevInfo.Dev> listDev)
        {
            s_inflater = LayoutInflater.from(context);

            s_listDev = listDev;
            if (listDev != null) s_s32Size += listDev.size();
            s_arrayIconIds = ResourcesUtil.getArrayResources(m_context, R.array.DeviceIcon);
        }

        public void update()
        {
            s_s32Size = 1;
            if (s_listDev != null) s_s32Size += s_listDev.size();
        }

        @Override
        public int getCount()
        {
            return s_s32Size;
        }

        @Override
        public Object getItem(int s32Pos)
        {
            return s32Pos;
        }

        @Override
        public long getItemId(int s32Pos)
        {
            return s32Pos;
        }

        @Override
        public View getView(int s32Pos, View view, ViewGroup viewParent)
        {
            view = s_inflater.inflate(R.layout.item_single_select, null);

            ReqLocalDevInfo.Dev dev = s_listDev.get(s32Pos);
            TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
            tvOption.setText(dev.getN() + "(" + dev.getI() + ")");

            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            int       type     = (dev.getT() & 0x3F);
            if (type < s_arrayIconIds.length)
            {
                ivImage.setImageResource(s_arrayIconIds[type]);
            }

            // Compared on each redraw, so the notifyDataSetChanged after a tap moves the mark to
            // the tapped row.
            if (m_strRelateId.equals(dev.getI()))
            {
                ivSelect.setImageResource(R.drawable.image_selected);
            }
            else
            {
                ivSelect.setImageResource(R.drawable.image_no_selected);
            }

            return view;
        }
    }
	
    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event)
    {

        // The repeats of a held key are ignored. With neither mode flag set the screen closes;
        // otherwise Back only leaves the add panel and clears both flags. The method returns false
        // for every key, Back included.
        if (KeyEvent.KEYCODE_BACK == s32KeyCode)
        {
            if (event.getRepeatCount() == 0)
            {
                // 防止快速点击
                if (!m_bIsModifyAction && !m_bIsCtrlAction)
                {
                    finish();
                }
                else
                {
                    m_bIsModifyAction = false;
                    m_bIsCtrlAction = false;
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    private void changeState(int s32AckState)
    {
        // 1 shows the wait dialog and 2 hides it; any other value does nothing. Requests pass 1,
        // and each reply case in the handler, as well as its catch, passes 2.
        switch (s32AckState)
        {
            case 1:
                m_dialogWait.show();
                break;

            case 2:
                m_dialogWait.dismiss();
                break;
        }
    }
}
