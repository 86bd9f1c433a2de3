/*
 * Shows a three-page swipeable introduction in a ViewPager, each page an ImageView inflated from
 * item_boot. The adapter fills a page only when the pager asks for it: it loads that position's
 * drawable through ImageLoader and attaches the ImageView to the pager. Tapping the third page
 * opens MainActivity and closes this screen.
 */
package com.mivelio.qianshiye.view.main;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class BootActivity extends BaseActivity {

    //引导页图片
    private  final int[] arrDrawable={
            R.drawable.boot1,R.drawable.boot2,R.drawable.boot4
    };

    //分页控件
    private ViewPager viewPager;

    //页面
    private ArrayList<ImageView> pageview;

    @Override
    public void setLayoutID() {
        super.setSystemBar(R.color.black);  //顶部设置状态栏背景颜色
        setContentView(R.layout.activity_boot);
    }

    @Override
    public void setViews() {

        //分页控件
        viewPager = (ViewPager) findViewById(R.id.slide_view);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // The pages are inflated with no parent, so they stay detached until instantiateItem adds
        // them to the pager.
        ImageView view1 = (ImageView) mInflater.inflate(R.layout.item_boot, null);
        ImageView view2 = (ImageView) mInflater.inflate(R.layout.item_boot, null);
        ImageView view3 = (ImageView) mInflater.inflate(R.layout.item_boot, null);
        // Only the last page leads onward, and finish() takes this screen off the back stack so
        // Back does not return to it.
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentActivity(MainActivity.class);
                finish();
            }
        });
        // Position i indexes both pageview and arrDrawable, so the two must keep the same length
        // (three each here).
        pageview = new ArrayList<ImageView>();
        pageview.add(view1);
        pageview.add(view2);
        pageview.add(view3);


        //分页适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageview.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }


            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));
            }


            @Override
            public Object instantiateItem(View container, int position) {

                try {
                    // Pages are never recreated: destroyItem detaches the same ImageView, and a
                    // later instantiateItem re-adds it and reloads its image.
                    ImageView img = pageview.get(position);

                    //用imageloader加载资源图片
                    String imageUrl = "drawable://" + arrDrawable[position];
                    ImageLoader.getInstance().displayImage(imageUrl, img);//下载或显示图片

                    ((ViewPager) container).addView(img);
                } catch (Exception ex) {

                }
                // The return sits outside the try, so the pager still gets its key when loading or
                // adding throws.
                return pageview.get(position);
            }
        };

        //绑定适配器
        viewPager.setAdapter(mPagerAdapter);


    }

    @Override
    public void setListens() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onIntentData(JSONObject data) {

    }

}
