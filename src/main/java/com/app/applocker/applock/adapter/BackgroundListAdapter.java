/*
 * Feeds a grid of background choices, where each BackgroundData url is normally an index into
 * Imageid, except at position 1 when a gallery image is saved, where it holds a Base64 image.
 * getView recycles rows through ViewHolder and shows a clock and date overlay except inside
 * ChangeBackgroundFragment or at position 0. It also marks the item whose type matches the stored
 * selection. While no gallery image is saved, first-run guides are wired up: showGuideTheme
 * configures the position-1 guide, and showGuide shows the position-0 guide, whose dismissal then
 * shows the other.
 */
package com.app.applocker.applock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.fragment.ChangeBackgroundFragment;
import com.app.applocker.applock.imageloader.ImageLoader;
import com.app.applocker.applock.object.BackgroundData;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class BackgroundListAdapter extends BaseAdapter
{
	/**
	 * Must be an AppCompatActivity, because getView casts it to look up the fragment in
	 * R.id.container.
	 */
	Context mContext;

	/**
	 * Each item's getType is compared with the stored selection, and its getUrl is parsed as an
	 * Imageid index or decoded as Base64 in the gallery slot.
	 */
	ArrayList<BackgroundData> urls;
	private ImageLoader mLoader;
	private Fragment currentFragment;
	/**
	 * Each flag is cleared once its guide has been set up, so repeated getView calls for positions
	 * 0 and 1 on this adapter never set it up twice.
	 */
	boolean canShowImageGuide = true,canShowGalleryGuide = true;
	/**
	 * Created in getView when a row is inflated, which always happens before either guide method
	 * can be reached.
	 */
	PreferenceUtils preferenceUtils;
    GuideView.Builder galleryGuide;
    GuideView.Builder imageGuide;

	public BackgroundListAdapter(Context context,ArrayList<BackgroundData> urls) {
		this.mContext = context;
		this.urls = urls;
		mLoader = new ImageLoader(mContext);

		galleryGuide = new GuideView.Builder(mContext);
		imageGuide = new GuideView.Builder(mContext);
	}

	/**
	 * Index 0 is the plus tile for the gallery slot; a url of "3" loads Imageid[3], which is
	 * background3.
	 */
	int[] Imageid = {
			R.drawable.img_plus,
			R.drawable.background1,
			R.drawable.background2,
			R.drawable.background3,
			R.drawable.background4,
			R.drawable.background5,
			R.drawable.background6,
			R.drawable.background7,
			R.drawable.background8,
			R.drawable.background9,
			R.drawable.background10,
			R.drawable.background11,
			R.drawable.background12,
			R.drawable.background13,
			R.drawable.background14,
			R.drawable.background15
	};
	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder
	{
		ImageView ivbackground;
		RelativeLayout lay_ivdone;
		TextView tv_time,tv_date,shimmer_tv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_changeback, null);
			holder = new ViewHolder();
			preferenceUtils = new PreferenceUtils(mContext);
			holder.ivbackground = (ImageView) convertView.findViewById(R.id.ivbackground);
			holder.lay_ivdone = (RelativeLayout) convertView.findViewById(R.id.lay_ivdone);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.shimmer_tv = (TextView) convertView.findViewById(R.id.shimmer_tv);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every bind, so the overlay follows whichever fragment currently fills the
		// container.
		currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.container);
		
		if(currentFragment instanceof ChangeBackgroundFragment)
		{
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_date.setVisibility(View.GONE);
			holder.shimmer_tv.setVisibility(View.GONE);
		}
		else if ( position==0 )
		{
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_date.setVisibility(View.GONE);
			holder.shimmer_tv.setVisibility(View.GONE);
		} 
		else
		{	
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.shimmer_tv.setVisibility(View.VISIBLE);	
			holder.tv_time.setText(Utility.getTime());
			holder.tv_date.setText(Utility.getDate());
		}
		
		// mark the currently selected background
		if(Utils.getFromUserDefaults(mContext, Constant.PARAM_VALID_IVDONE).equals(urls.get(position).getType()))
		{
			holder.lay_ivdone.setVisibility(View.VISIBLE);
		}
		else 
		{
			holder.lay_ivdone.setVisibility(View.GONE);
		}
		
		// When the gallery-image preference is empty, every position loads from Imageid and only
		// this branch can start the guides.
		if(Utils.getFromUserDefaults(mContext, Constant.GALLARY_IMAGE).equals(""))
		{
			// A url that is not an integer makes parseInt throw, which nothing in getView catches.
			Glide.with(mContext).load(Imageid[Integer.parseInt(urls.get(position).getUrl())]).diskCacheStrategy(
					DiskCacheStrategy.SOURCE).into(holder.ivbackground);

			if(position == 0)
			{
				// The guide keeps being offered until its onDismiss stores true under this key.
				if(!preferenceUtils.getBoolean(R.string.pref_key_guide_background, false)) {

					if (canShowGalleryGuide)
					{
						showGuide(holder.ivbackground);
					}
				}
			}
			else if(position == 1)
			{
				if(!preferenceUtils.getBoolean(R.string.pref_key_guide_theme, false)) {

					if (canShowImageGuide)
					{
						showGuideTheme(holder.ivbackground);
					}
				}
			}
		}
		else
		{
			// With a gallery image saved, only position 1 holds Base64; every other position is
			// still an index.
			if(position == 0)
			{
				Glide.with(mContext).load(Imageid[Integer.parseInt(urls.get(position).getUrl())]).diskCacheStrategy(
						DiskCacheStrategy.SOURCE).into(holder.ivbackground);
				
			}
			else if(position == 1)
			{
				// the gallery image is stored as a Base64 string
				holder.ivbackground.setImageBitmap(stringToBitmap(urls.get(position).getUrl()));
			}
			else
			{
				Glide.with(mContext).load(Imageid[Integer.parseInt(urls.get(position).getUrl())]).diskCacheStrategy(
						DiskCacheStrategy.SOURCE).into(holder.ivbackground);
			}
		}
		
		return convertView;
	}

	protected void showGuide(ImageView ivbackground)
	{
		galleryGuide
				.setContentText("Import an image from gallery and Click the image to set as theme")
				.setTargetView(ivbackground)
				.setContentTextSize(12)
				.setTitleTextSize(14)
				.setDismissType(GuideView.DismissType.outside)
				.setGuideListener(new GuideView.GuideListener()
				{
					@Override
					public void onDismiss(View view) {
						preferenceUtils.put(R.string.pref_key_guide_background, true).apply();

						// Chains the theme guide to follow the gallery guide. imageGuide has to be
						// configured by showGuideTheme before the builder is built here.
						imageGuide.build().show();
					}
				}).build().show();

		// Cleared right away, so a rebind of position 0 before the guide is dismissed does not
		// build a second guide.
		canShowGalleryGuide = false;
	}

	protected void showGuideTheme(ImageView ivbackground)
	{
		// only configured here; shown after the gallery guide is dismissed
		imageGuide
				.setContentText("Click an image to set as theme")
				.setTargetView(ivbackground)
				.setContentTextSize(12)
				.setTitleTextSize(14)
				.setDismissType(GuideView.DismissType.outside)
				.setGuideListener(new GuideView.GuideListener()
				{
					@Override
					public void onDismiss(View view) {
						preferenceUtils.put(R.string.pref_key_guide_theme, true).apply();
					}
				});

		// Clearing the flag stops a later bind of position 1 from replacing the target view while
		// the chained guide is pending.
		canShowImageGuide = false;
	}

	
	/**
	 * Decodes Base64 to bytes, then to a Bitmap; any exception yields null, as does BitmapFactory
	 * when the bytes are not an image, leaving the ImageView with no bitmap.
	 */
	public static Bitmap stringToBitmap(String encodedString) {
		  try {
		   byte [] decodedBytes= Base64.decode(encodedString,Base64.DEFAULT);
		   return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		  } catch(Exception e) {
		   e.getMessage();
		   return null;
		  }
		 }
	
}
