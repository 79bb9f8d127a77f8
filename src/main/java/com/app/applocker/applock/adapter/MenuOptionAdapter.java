/*
 * Backs a menu list in which each OptionMenu supplies a title and an icon resource. Callers fill
 * it through addAll, and getView recycles rows through ViewHolder.
 */
package com.app.applocker.applock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.object.OptionMenu;
import com.app.applocker.utils.PreferenceUtils;

import java.util.ArrayList;

public class MenuOptionAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter; addAll copies the caller's elements in, so later changes to the
	 * caller's list show only after another addAll.
	 */
	ArrayList<OptionMenu> data = new ArrayList<OptionMenu>();
	int item_id = 0;
	LayoutInflater inflater;
	private PreferenceUtils prefs;
	Context ctx;

	/**
	 * The inflater is taken from the given context once and reused for every row.
	 */
	public MenuOptionAdapter(Context c) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctx=c;
	}

	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public OptionMenu getItem(int position) 
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}


	/**
	 * Replaces the whole contents. If options is null, addAll throws after the clear, and the
	 * adapter still notifies with an empty list.
	 */
	public void addAll(ArrayList<OptionMenu> options)
	{
		try {
			data.clear();
			data.addAll(options);
		} catch (Exception e) {		
			e.printStackTrace();
		}
        notifyDataSetChanged();
	}

	public class ViewHolder
	{
		TextView txtTitle;
		ImageView imgicon;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			prefs = new PreferenceUtils(ctx);
			convertView = inflater.inflate(R.layout.list_item_menu, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.tvOption);
			holder.imgicon = (ImageView) convertView.findViewById(R.id.ivIcon);


			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Title and icon are both overwritten on every bind, so a recycled row shows nothing from
		// its earlier position.
		try
		{	
			Log.e("title", ""+data.get(position).title);
			holder.txtTitle.setText(data.get(position).title);
			holder.imgicon.setImageResource((data.get(position).resource));

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
}
