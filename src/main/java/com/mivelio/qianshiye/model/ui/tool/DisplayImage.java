/*
 * Loads an image URI into an ImageView through the Universal Image Loader singleton, with rounded
 * corners and memory and disk caching. The displayImage overloads narrow down to the four-argument
 * one, which builds a new option set on every call from a corner radius and a loading drawable.
 */
package com.mivelio.qianshiye.model.ui.tool;

import android.widget.ImageView;

import com.mivelio.qianshiye.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DisplayImage {

    /**
     * nShowLoading is a drawable resource id; 0 means no loading placeholder, and the view is then
     * also not cleared before loading. An empty or failed URI shows R.drawable.load_image.
     */
    private static DisplayImageOptions getOption(int nRound,int nShowLoading){
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        if(nShowLoading != 0){
            options.showImageOnLoading(nShowLoading);
        }
        options.showImageForEmptyUri(R.drawable.load_image)
                .showImageOnFail(R.drawable.load_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(nShowLoading==0 ? false:true)
                .displayer(new RoundedBitmapDisplayer(nRound));// 设置成圆角图片
        return options.build();
    }

    public static void displayImage(String uri, ImageView imageAware) {
        displayImage(uri, imageAware, 0);
    }

    public static void displayImage(String uri, ImageView imageAware, int nRound, int nShowLoading) {
        ImageLoader.getInstance().displayImage(uri, imageAware,getOption(nRound,nShowLoading));
    }

    public static void displayImage(String uri, ImageView imageAware, int nRound) {
        // Uses R.drawable.loading as the placeholder; the two-argument overload arrives here with
        // radius 0.
        displayImage(uri, imageAware,nRound, R.drawable.loading);
    }
}
