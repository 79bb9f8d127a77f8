/*
 * Lists storage locations as radio rows, showing each name with its path beneath. The checked row
 * is recomputed on each bind from the stored default-storage name. A click saves both name and
 * path to preferences and to static Constant fields, with the video path used when hosted by
 * VideoMainActivity. list and listPath are parallel: index i of each describes the same location.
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
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.videolock.activity.VideoMainActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class StorageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppCompatActivity activity;
    private final ArrayList<String> list;
    /**
     * Must be at least as long as list; a shorter one throws while binding, which the catch
     * absorbs, leaving that row without text or click handling.
     */
    private final ArrayList<String> listPath;
    /**
     * Created in onCreateViewHolder, which RecyclerView always calls before any bind that uses it.
     */
    private PreferenceUtils prefs;

    private  Bitmap bitmap;
    int selectedPosition = 0;
    public String strSort = "";

    static int ITEMS_PER_PAGE = 6;

    public StorageListAdapter(AppCompatActivity activity,
                                     ArrayList<String> list, ArrayList<String> listPath) {
        this.activity = activity;
        this.list = list;
        this.listPath = listPath;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? 0 : 1;
    }

    /**
     * First case-insensitive name match; an unknown or unset stored name falls back to 0.
     */
    public int getSelectedPosition(String value){
        int pos = 0;
        String name="";
        for (int i = 0; i <list.size(); i++){
            name =list.get(i).toString();
            if (name.equalsIgnoreCase(value)){
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_storage, parent, false);
            prefs=new PreferenceUtils(activity);
            return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       try {

                final MyViewHolder storageHolder = (MyViewHolder) holder;


                // The click stores the new name before the deferred rebind from
                // notifyItemRangeChanged runs, so the rebind checks the clicked row.
                selectedPosition=getSelectedPosition(prefs.getString(R.string.pref_def_storage));
                storageHolder.rbSelect.setChecked(position == selectedPosition);

               // Used only for the log line; an empty result makes get(0) throw, and the catch
               // then skips the rest of this bind.
               ArrayList<String> files=PreferenceUtils.getSdCardPaths(activity, true);
               String name =files.get(0);
               Log.d("TAG", "storage"+name);

                // Both branches render the name, a newline, then the path, so "Phone" with
                // "/mnt/a" shows as two lines.
                if(activity instanceof VideoMainActivity)
                    storageHolder.tvName.setText(list.get(position).toString()+"\n"+listPath.get(position));
                else
                    storageHolder.tvName.setText(list.get(position).toString()+"\n"+listPath.get(position));

                storageHolder.itemView.setClickable(true);
                storageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedPosition = position;
                        notifyItemRangeChanged(0, list.size());

                         // Static fields let other screens read the choice without going to
                         // preferences.
                         Constant.strStorage = list.get(position).toString();
                        prefs.put(R.string.pref_def_storage, list.get(position).toString());
                        prefs.put(R.string.pref_def_storage_path, listPath.get(position).toString());
                        // Both puts are applied together.
                        prefs.apply();
                        if(activity instanceof VideoMainActivity)
                            Constant.strVideoStoragePath=listPath.get(position).toString();
                        else
                            Constant.strStoragePath=listPath.get(position).toString();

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
