/*
 * Shows a list of objects as single-choice radio rows, keyed by their toString labels.
 * selectedPosition holds the checked row. A click moves it, rebinds every row so only one radio
 * stays checked, and hands the label to the listener. getSelectedPosition maps a label back to its
 * index.
 */
package com.app.applocker.applock.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.utils.Constant;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

  public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private final AppCompatActivity activity;

    private  Bitmap bitmap;
    /**
     * Starts at 0, so the first row is checked until the user clicks.
     */
    int selectedPosition = 0;
    public String strSort = "";



    public interface OnItemClickListener {
        void onItemClick(String folderName);
    }
    private final ArrayList<Object> list;
    static int ITEMS_PER_PAGE = 6;

    public FolderListAdapter(AppCompatActivity activity,
                             ArrayList<Object> list,
                             OnItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 by parity, but onCreateViewHolder ignores viewType, so both kinds
        // inflate the same layout.
        return position % 2 == 0 ? 0 : 1;
    }

    /**
     * Case-insensitive and first match wins; with list ["Music","Photos"], "photos" gives 1, and
     * no match gives 0, the same as the first item.
     */
    public int getSelectedPosition(String value){
        int pos = 0;
        String label="";
        for (int i = 0; i <list.size(); i++){
            label =list.get(i).toString();
            if (label.equalsIgnoreCase(value)){
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_storage, parent, false);
           return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       try {
                final MyViewHolder folderHolder = (MyViewHolder) holder;
                folderHolder.tvName.setText(list.get(position).toString());
                // Set on every bind because recycled holders keep the previous row's checked
                // state.
                folderHolder.rbSelect.setChecked(position == selectedPosition);
                Log.d("TAG", Constant.strStoragePath);
                folderHolder.itemView.setClickable(true);
                folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is the one captured when this row was bound.
                        selectedPosition = position;
                        // Rebinding all rows is what unchecks the previously selected radio.
                        notifyItemRangeChanged(0, list.size());
                        Log.d("Folder",list.get(position).toString());
                            listener.onItemClick(list.get(position).toString());

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

      // view holder for normal items
    public class MyViewHolder extends RecyclerView.ViewHolder implements Observer {
        private TextView tvName;
        private ImageView iv_icon,iv_mark;
        private Intent i;
        private RadioButton rbSelect;

        /**
         * Looks up the label and radio from adapter_storage, the same layout StorageListAdapter
         * uses.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                tvName = (TextView) itemView.findViewById(R.id.tv_value);
                rbSelect = (RadioButton) itemView.findViewById(R.id.rb_value);
             } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void update(Observable observable, Object o) {

        }
    }



}
