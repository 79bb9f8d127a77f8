/*
 * Lists recorded hack attempts read from MediaDB; each row shows a front photo, a back photo, the
 * app's label and the capture time. init sets up the shared ImageLoader and display options, wires
 * the delete button and then calls setAdapter. setAdapter reloads the rows and switches between
 * the list with its delete button and the empty-state text. Deleting removes the hidden image
 * folder on external storage and the database rows, then reloads the list.
 */
package com.app.applocker.applock.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.utils.Hack;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HackAttemptFragment extends Fragment {
	ListView listview;
	TextView textview;
	ImageButton delete1;
	ImageView ivCancel;
	RelativeLayout lay_header;
	ImageLoader imageLoader;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.activity_hack, container, false);
		init(view);
		return view;
	}
	
	public void init(View view){
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// options must be set before setAdapter runs, because getView reads it for every row.
		// Placeholder and empty-URI images both use the launcher icon.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
		
		listview = (ListView) view.findViewById(R.id.list);
		textview = (TextView) view.findViewById(R.id.textview);
		delete1 = (ImageButton) view.findViewById(R.id.delete1);
		ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
		lay_header = (RelativeLayout) view.findViewById(R.id.lay_header);
		lay_header.setVisibility(View.GONE);
		delete1.setVisibility(View.VISIBLE);
		delete1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Photos live under a hidden folder on external storage, so the files are deleted
				// separately from their database rows.
				String path = Environment.getExternalStorageDirectory() + "/.PixnArt12/.hackImages/";
				deleteRecursive(new File(path));
				MediaDB dbh = new MediaDB(getActivity());
				dbh.open();
				dbh.deleteHack();
				dbh.close();
				// Reloading after the deletion empties the list and shows the empty-state text
				// instead.
				setAdapter();
			}
		});
		
		AdView adView = (AdView)view.findViewById(R.id.adView);
		Utility.loadAd(getActivity(), adView);
		setAdapter();
		
	}
	public void setAdapter() {
		
		MediaDB dbh = new MediaDB(getActivity());
		dbh.open();
		List<Hack> list = dbh.getHacks();
		dbh.close();

		// With no rows, the delete button is hidden as well, since there is nothing to clear.
		if (list.size() > 0) {
			listview.setVisibility(View.VISIBLE);
			delete1.setVisibility(View.VISIBLE);
			textview.setVisibility(View.GONE);

		} else {
			listview.setVisibility(View.GONE);
			delete1.setVisibility(View.GONE);
			textview.setVisibility(View.VISIBLE);

		}
		// An adapter is set even for an empty list, which replaces any rows shown before a
		// deletion.
		HackAdapter adapter = new HackAdapter(getActivity(), list);
		listview.setAdapter(adapter);

	}

	public class HackAdapter extends ArrayAdapter<Hack>{

		List<Hack> mList;
		LayoutInflater mInflater;
		Context mContext;
		
		public HackAdapter(Context context, List<Hack> list) {
			// No list is passed to the superclass; getCount is overridden so the row count comes
			// from mList rather than the ArrayAdapter's own storage.
			super(context, R.layout.list_hack);
		   
			  mContext = context;
			  mInflater = LayoutInflater.from(mContext);
			  mList = list;
			  
		}
		 @Override
		 public int getCount() 
		 {
		    return mList.size();
		 }
		 
		 @Override
		  public long getItemId(int position) 
		  {
		    return position;
		  }
		 
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		     
		    // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
		    // findViewById lookups.
		    if (convertView == null)
		    {
		         convertView = mInflater.inflate(R.layout.list_hack, null);
		         holder = new ViewHolder();
		         holder.front = (ImageView) convertView.findViewById(R.id.front);
		         holder.back = (ImageView) convertView.findViewById(R.id.back);
		         holder.app = (TextView) convertView.findViewById(R.id.app);
		         holder.time = (TextView) convertView.findViewById(R.id.time);
		         convertView.setTag(holder);
		    }
		    else 
		    	holder = (ViewHolder) convertView.getTag();
		     Hack hack = mList.get(position);
		     String photoPath = hack.getPath();
		     String packageName = hack.getApp();
		     // The back photo path is derived from the front one by replacing every "frontPic"
		     // with "backPic". For example, a/frontPic_7.jpg becomes a/backPic_7.jpg.
		     String backPhotoPath = photoPath.replace("frontPic", "backPic");
		     imageLoader.displayImage("file://" + photoPath, holder.front,options);
		     imageLoader.displayImage("file://" + backPhotoPath, holder.back,options);
		     Calendar cal = Calendar.getInstance();  
		     // The timestamp is stored as a string of epoch milliseconds; a non-numeric value
		     // makes parseLong throw NumberFormatException.
		     cal.setTimeInMillis(Long.parseLong(hack.getTimestamp()));
		     // The pattern gives day/month/two-digit year and a 12-hour time with an AM/PM marker,
		     // in US locale.
		     SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm aa", Locale.US);
		     final String dateString = sdf.format(cal.getTime()); 
		     holder.time.setText(dateString);
		     try {
		    	final PackageManager pm = getActivity().getPackageManager();

		    	ApplicationInfo ai;
					ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					final String appName = (String) pm.getApplicationLabel(ai);
					holder.app.setText(appName);
				
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					holder.app.setText("");
				}
		     
		     
		    return convertView;
		 }
		
		  }
	/**
	 * Caches the four views of one row, stored as the row view's tag.
	 */
	private class ViewHolder 
	{ 
	  ImageView front, back;
	  TextView app,time;
	} 
	
	private DisplayImageOptions options;
	/**
	 * Works depth-first: the children are removed before their directory, because a directory can
	 * only be deleted once it is empty.
	 */
	void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the items that the activity or other fragments added, so this screen shows no
		// options menu items.
		menu.clear();

	}
}
