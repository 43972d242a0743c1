/*
 * Shows pet entries, each a HashMap of strings, in petsbook_item rows. The "Image" URL is loaded
 * through the shared Universal Image Loader instance, "Title" goes to the left or right star slot
 * according to "Title_align", and "Name" fills the name view. Rows are recycled through a
 * ViewHolder kept in the view tag. A nested listener fades each image in the first time its URI
 * finishes loading, so an image already seen appears without the animation.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PetsBookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String, String>> mList;
    DisplayImageOptions options;
    // 图片下载器
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener instance serves every displayImage call made by this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Fades an image in over 500 ms only on the first completed load of its URI. The record is a
     * static list, so every adapter instance shares it. A null bitmap leaves the list unchanged,
     * so a later successful load of that URI still animates.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    public PetsBookAdapter(Context context, List<HashMap<String, String>> list) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept as is, not copied; getCount and getView read it on each call.
        this.mList = list;
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.iconloading)             //加载图片时的图片
                .showImageForEmptyUri(R.mipmap.iconloading)     //没有图片资源时的默认图片
                .showImageOnFail(R.mipmap.iconloading)          //加载失败时的图片
                .cacheInMemory(true)                          //启用内存缓存
                .cacheOnDisk(true)                            //启用外存缓存
                .considerExifParams(true)                     //启用EXIF和JPEG图像格式
                .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The views and the MONOSPACE typefaces are set up only when a row is inflated, and a
        // recycled row keeps them. Below, only the image, both title slots and the name are
        // rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.petsbook_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.star_left = (TextView) convertView.findViewById(R.id.star_left);
            viewHolder.star_right = (TextView) convertView.findViewById(R.id.star_right);
            viewHolder.pets_img = (ImageView) convertView.findViewById(R.id.pets_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.name.setTypeface(Typeface.MONOSPACE);
            viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
            viewHolder.subname.setTypeface(Typeface.MONOSPACE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The request is tied to this ImageView, so a recycled row shows the current item's image.
        // A missing "Image" key gives a null URI, which showImageForEmptyUri turns into
        // iconloading.
        imageLoader.displayImage(mList.get(position).get("Image"), viewHolder.pets_img, options, animateFirstListener);
        // Every map must contain "Title_align", or equals throws a NullPointerException. Only
        // "left" writes to star_left. "right" and any other value write to star_right. The other
        // slot is cleared, since a recycled row may still show another row's title there.
        if (mList.get(position).get("Title_align").equals("right") ) {
            viewHolder.star_right.setText(mList.get(position).get("Title"));
            viewHolder.star_left.setText("");
        }else  if (mList.get(position).get("Title_align").equals("left") ){
            viewHolder.star_left.setText(mList.get(position).get("Title"));
            viewHolder.star_right.setText("");
        } else {
            viewHolder.star_right.setText(mList.get(position).get("Title"));
            viewHolder.star_left.setText("");
        }

        viewHolder.name.setText(mList.get(position).get("Name"));
        return convertView;
    }

    private class ViewHolder {
        private TextView star_left;
        private TextView star_right;
        private ImageView pets_img;
        private TextView name;
        private TextView subname;
    }
}
