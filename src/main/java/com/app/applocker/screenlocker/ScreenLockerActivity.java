/*
 * Shows a full-screen pager of lock-screen pages, each with a shimmering label, the current time
 * and date, and a background image. Resource ids arrive in the MediaObjects int array extra and
 * BackgroundData items in the Image serializable extra. The pager can open at the Position extra.
 * Each page picks its image source from the GALLARY_IMAGE preference and its own index.
 */
package com.app.applocker.screenlocker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.object.BackgroundData;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;

public class ScreenLockerActivity extends Activity {
   int[] objects;
   int[] objects1;
	ViewPager viewPager;
	ImagePagerAdapter pagerAdapter;

	/**
	 * Ids handed to the adapter, taken from objects without its first element.
	 */
	ArrayList<Integer> integerArrayList=new ArrayList<>();
    ArrayList<BackgroundData> backgroundData=new ArrayList<>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenlocker);
		//Get IDs of object passed
		viewPager= (ViewPager) findViewById(R.id.pager);
		objects = getIntent().getIntArrayExtra("MediaObjects");
        // instantiateItem indexes this list by page position when GALLARY_IMAGE is set, so it
        // needs at least as many items as there are pages.
        backgroundData = (ArrayList<BackgroundData>) getIntent().getExtras().getSerializable("Image");

		// Starting at 1 drops objects[0]; for example, ids [a, b, c] produce two pages, b and c.
		for(int i =1; i<objects.length;i++)
			integerArrayList.add(objects[i]);

		try {


			pagerAdapter = new ImagePagerAdapter(
					ScreenLockerActivity.this,integerArrayList);
			viewPager.setAdapter(pagerAdapter);
				// Applied after setAdapter so the pager knows its page count; ViewPager clamps an
				// out-of-range index to the first or last page.
				if(getIntent().hasExtra("Position")){
                    viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));
                }

			// Keeps one page on each side alive; pages farther away go through destroyItem and are
			// rebuilt by instantiateItem.
			viewPager.setOffscreenPageLimit(1);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * adapter of Image
	 */ 
	public class  ImagePagerAdapter extends PagerAdapter{

	     Context mContext = null;
	     ArrayList<Integer> data = null;
	     public ImagePagerAdapter(Context context, ArrayList<Integer> data) {
	           this.mContext = context;
	           this.data = data;
	     }
	     @Override
	     public int getCount() {
	           return data.size();
	     }
	     @Override
	     public boolean isViewFromObject(View view, Object object) {
	           return view == object;
	     }
	     @Override
	     public void destroyItem(ViewGroup container, int position, Object object) {
	           container.removeView((View)object);

	     }
	    
	     @Override
	     public Object instantiateItem(ViewGroup container, int position) {
	    	 LayoutInflater inflater = LayoutInflater.from(mContext);
	         // Inflated with no parent, so it is attached to the container by hand before it is
	         // returned.
	         View pageView=inflater.inflate(R.layout.screenlocker_imageadapter, null);
	         ImageView fullScreenImageView =(ImageView)pageView.findViewById(R.id.screenImageView);
              ShimmerTextView shimmerTextView=(ShimmerTextView)pageView. findViewById(R.id.shimmer_tv);
			 Shimmer shimmer = new Shimmer();
			 shimmer.start(shimmerTextView);

               TextView tv_time=(TextView) pageView.findViewById(R.id.tv_time);
               TextView tv_date=(TextView) pageView.findViewById(R.id.tv_date);

               // Time and date are fixed when the page is built; they only refresh when the page
               // is destroyed and created again.
               tv_time.setText(Utility.getTime());
               tv_date.setText(Utility.getDate());


               int imageId = data.get(position);
            Log.d("imageUrl", imageId + "");


            // An empty GALLARY_IMAGE preference means the bundled resource id for this position is
            // loaded directly.
            if ( Utils.getFromUserDefaults(mContext, Constant.GALLARY_IMAGE).equals(""))
            {
				//load background
				Glide.with(mContext).load(imageId).
						     into(fullScreenImageView);


			}else{
                if(position==0) {
					// Page 0's url is parsed as an index into data, and the id found there is
					// loaded; for example, url "2" loads data.get(2). A non-numeric url throws
					// NumberFormatException.
					Glide.with(mContext).load(data.get(Integer.parseInt(backgroundData.get(position).getUrl())))
	 						.diskCacheStrategy(DiskCacheStrategy.SOURCE).
	 						into(fullScreenImageView);

				}else if(position==1){
					// decode the stored base64 image string
					fullScreenImageView.setImageBitmap(Utility.stringToBitmap(backgroundData.get(position).getUrl()));

				}

				else{

					Glide.with(mContext).load(data.get(Integer.parseInt(backgroundData.get(position).getUrl())))
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).
							into(fullScreenImageView);
				}
			}
	         pageView.setOnClickListener(new View.OnClickListener() {
	             
	             @Override
	             public void onClick(View v) {                 
	              // Tapping a page shows its index in a toast.
	              Toast.makeText(mContext, position+"", Toast.LENGTH_SHORT).show();
	               
	             }
	         });
	          
	           container.addView(pageView);
	         
	          
	          
	           return pageView;

	     }
	}


	/**
	 * Returns the index i pages away from the pager's current page.
	 */
	private int getItem(int i)
	{
	    return viewPager.getCurrentItem() + i;
	}

}
