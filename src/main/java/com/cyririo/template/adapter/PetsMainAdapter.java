/*
 * Binds PetsMainBean items into petsmain_item rows, each made of a top image loaded with UILUtils
 * and a MyGridView filled by its own PetsAdapter over the bean's PetsBean list. Tapping a grid
 * cell opens that pet's URL in a web view activity. X5WebViewActivity or SysWebViewActivity is
 * chosen from MyApplication.isX5 at the moment of the tap.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.modules.PetsBean;
import com.cyririo.template.modules.PetsMainBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.imageview.PetsTopImageView;

import java.util.List;

public class PetsMainAdapter extends CustomBaseAdapter<PetsMainBean> {
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.iconloading_rec)
            .showImageForEmptyUri(R.mipmap.iconloading_rec)
            .showImageOnFail(R.mipmap.iconloading_rec)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public PetsMainAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.petsmain_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_img = (PetsTopImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.pets_grid = (MyGridView) convertView.findViewById(R.id.pets_grid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UILUtils.display(mDatas.get(position).getImg(), viewHolder.iv_img, options);
        final List<PetsBean> petsBeans = mDatas.get(position).getList();
        // A new PetsAdapter and click listener are attached on every bind, so a recycled row's
        // grid switches to the current item's list.
        PetsAdapter petsAdapter = new PetsAdapter(mContext);
        petsAdapter.setData(petsBeans);
        viewHolder.pets_grid.setAdapter(petsAdapter);
        // Inside the listener, position is the grid cell index and shadows getView's row position;
        // it indexes petsBeans, the list captured for this bind.
        viewHolder.pets_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (MyApplication.isX5)
                    intent.setClass(mContext, X5WebViewActivity.class);
                else
                    intent.setClass(mContext, SysWebViewActivity.class);
                // Extras sent: the page URL, share as the string "true", the pet's image as
                // shareicon, and an empty type.
                intent.putExtra("URL", petsBeans.get(position).getUrl());
                intent.putExtra("share", "true");
                intent.putExtra("shareicon", petsBeans.get(position).getImage());
                intent.putExtra("type", "");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        PetsTopImageView iv_img;
        MyGridView pets_grid;
    }
}
