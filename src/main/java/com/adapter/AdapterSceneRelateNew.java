/*
 * Shows scene entries from a SceneInfo list as item_scene_relate_new rows, each with the related
 * arm text, the touched device, a time value and three switch images. The switches are drawn from
 * the entry's status number, whose low three bits each turn one switch on. convertView is reused
 * when given, and every field of the row is set again on each call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.scene.ReqLocalDevInfo;
import com.bean.SceneInfo;
import com.smartdefense.R;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneRelateNew extends BaseAdapter {
    private final Context m_Context;
    private List<SceneInfo> m_listItem;
    private LayoutInflater m_inflater;
    private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;
    public AdapterSceneRelateNew(Context context, List<SceneInfo> listItem){
        m_listItem = listItem;
        m_Context = context;
        m_inflater = LayoutInflater.from(m_Context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        int count = 0;
        if (m_listItem != null){
            count = m_listItem.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView tvRelateArm;
        TextView tvTouchDevice;
        TextView tvNum;
        ImageView ivSwitch1;
        ImageView ivSwitch2;
        ImageView ivSwitch3;
        // Inflates only when no recycled view is passed in; attaching is left to the list, so
        // parent only supplies layout parameters.
        if (view == null){
            view = m_inflater.inflate(R.layout.item_scene_relate_new,parent,false);
        }
        // Views are looked up on every call, since no holder is stored on the row.
        tvRelateArm = view.findViewById(R.id.tv_relate_arm);
        tvTouchDevice = view.findViewById(R.id.tv_touch_device);
        tvNum = view.findViewById(R.id.tv_num);
        ivSwitch1 = view.findViewById(R.id.iv_switch_1);
        ivSwitch2 = view.findViewById(R.id.iv_switch_2);
        ivSwitch3 = view.findViewById(R.id.iv_switch_3);

        // position must be below the list size; the list is read directly, so changes to it show
        // on the next redraw.
        SceneInfo info = m_listItem.get(position);
        tvRelateArm.setText(info.getTvRelateArm());
        tvTouchDevice.setText(info.getTvDevice());
        // The time value goes into the view named tv_num.
        tvNum.setText(info.getTvTime());
        // Status is a bit mask: bit 0 = switch 1, bit 1 = switch 2, bit 2 = switch 3
        switch (info.getStatus()){
            // Worked case: status 5 is binary 101, so bits 0 and 2 are set, switches 1 and 3 show
            // switch_on and switch 2 shows switch_off. Status 6, binary 110, turns on switches 2
            // and 3.
            case 0:
                ivSwitch1.setBackgroundResource(R.drawable.switch_off);
                ivSwitch2.setBackgroundResource(R.drawable.switch_off);
                ivSwitch3.setBackgroundResource(R.drawable.switch_off);
                break;
            case 1:
                ivSwitch1.setBackgroundResource(R.drawable.switch_on);
                ivSwitch2.setBackgroundResource(R.drawable.switch_off);
                ivSwitch3.setBackgroundResource(R.drawable.switch_off);
                break;
            case 2:
                ivSwitch1.setBackgroundResource(R.drawable.switch_off);
                ivSwitch2.setBackgroundResource(R.drawable.switch_on);
                ivSwitch3.setBackgroundResource(R.drawable.switch_off);
                break;
            case 3:
                ivSwitch1.setBackgroundResource(R.drawable.switch_on);
                ivSwitch2.setBackgroundResource(R.drawable.switch_on);
                ivSwitch3.setBackgroundResource(R.drawable.switch_off);
                break;
            case 4:
                ivSwitch1.setBackgroundResource(R.drawable.switch_off);
                ivSwitch2.setBackgroundResource(R.drawable.switch_off);
                ivSwitch3.setBackgroundResource(R.drawable.switch_on);
                break;
            case 5:
                ivSwitch1.setBackgroundResource(R.drawable.switch_on);
                ivSwitch2.setBackgroundResource(R.drawable.switch_off);
                ivSwitch3.setBackgroundResource(R.drawable.switch_on);
                break;
            case 6:
                ivSwitch1.setBackgroundResource(R.drawable.switch_off);
                ivSwitch2.setBackgroundResource(R.drawable.switch_on);
                ivSwitch3.setBackgroundResource(R.drawable.switch_on);
                break;
            case 7:
                ivSwitch1.setBackgroundResource(R.drawable.switch_on);
                ivSwitch2.setBackgroundResource(R.drawable.switch_on);
                ivSwitch3.setBackgroundResource(R.drawable.switch_on);
                break;
            // Statuses outside 0 to 7, negative ones included, set no background on any of the
            // three images.
            default:
                break;
        }

        return view;
    }

}
