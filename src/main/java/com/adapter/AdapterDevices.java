/*
 * Binds a list of StructUserId records to a RecyclerView, one item_device card each, showing the
 * record's id, its name and an icon picked by its status. Click and long-click listeners are set
 * on the adapter, and each row holder reads them when a touch happens, so they can be set or
 * replaced after rows are bound. Both listeners report the row's layout position, which the caller
 * can map back into the same list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smartdefense.R;
import com.tech.struct.StructUserId;
import com.tech.util.LogUtil;

import java.util.ArrayList;

public class AdapterDevices extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context m_context;
    private ArrayList<StructUserId> m_listUserId;

    /**
     * Each adapter keeps its own listeners; its rows read them, so they go with the adapter.
     */
    private OnItemClickListener m_onItemClickListener;
    private OnItemLongClickListener m_onItemLongClickListener;

    /**
     * Passing null turns row clicks into no-ops.
     */
    public void setOnItemClickListner(OnItemClickListener onItemClickListener){
        m_onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        m_onItemLongClickListener = onItemLongClickListener;
    }
    //条目点击接口
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    //条目长按点击接口
    public interface OnItemLongClickListener{
        void onItemLongClick(View view,int position);
    }

    //条目点击接口实际调用
    public class ViewHolderNormal extends RecyclerView.ViewHolder{
        public ImageView s_ivImage;
        public TextView s_tvId;
        public TextView s_tvName;
        /**
         * Rows are inner instances, so the handlers set here read the adapter's listener fields at
         * touch time rather than at bind time.
         */
        public ViewHolderNormal(@NonNull View itemView) {
            super(itemView);
            s_ivImage = itemView.findViewById(R.id.iv_image);
            s_tvId = itemView.findViewById(R.id.tv_id);
            s_tvName = itemView.findViewById(R.id.tv_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_onItemClickListener != null){
                        // Reports the row's position in the current layout, not a position fixed
                        // when the row was bound.
                        m_onItemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (m_onItemLongClickListener != null){
                        m_onItemLongClickListener.onItemLongClick(v,getLayoutPosition());
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // ordinary click follows it.
                    return true;
                }
            });
        }
    }
    public AdapterDevices(Context context, ArrayList<StructUserId> listUserId){
        LogUtil.d("AdapterDevices()");
        m_context = context;
        m_listUserId = listUserId;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates against parent without attaching, so the card gets the parent's layout
        // parameters while RecyclerView attaches it itself.
        View view = LayoutInflater.from(m_context).inflate(R.layout.item_device,parent,false);
        return new ViewHolderNormal(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates ViewHolderNormal.
        ViewHolderNormal holderNormal = (ViewHolderNormal)holder;
        holderNormal.s_tvId.setText("ID:"+m_listUserId.get(position).getId());
        holderNormal.s_tvName.setText(m_listUserId.get(position).getName());
        // A status of 1 shows the st_eavs icon; any other value, such as 0 or 2, shows the offline
        // icon.
        if(m_listUserId.get(position).getStatus() == 1){
            holderNormal.s_ivImage.setBackgroundResource(R.drawable.st_eavs);
        }else {
            holderNormal.s_ivImage.setBackgroundResource(R.drawable.new_dev_ic_eavs_offline);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // A null list counts as empty, giving zero rows instead of an exception.
        if(m_listUserId != null){
            itemCount = m_listUserId.size();
            LogUtil.d("m_listUserId.size() = "+itemCount);
        }
        return itemCount;
    }


}
