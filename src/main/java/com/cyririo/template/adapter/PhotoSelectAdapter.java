/*
 * Shows up to three picked photos as grid cells, plus a trailing empty PhotoInfoBean that serves
 * as the add cell while fewer than three are held. Tapping the last cell opens GalleryFinal's
 * multi-select with the held photos preselected. Each picked photo is compressed by PictureUtil
 * and saved under AppTypeConfig.APPTEMPIMAGE, and the cells display that saved copy. A cell's
 * clear icon removes its photo, and every change goes back through setData, which applies the
 * placeholder rule, before notifyDataSetChanged.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.modules.PhotoInfoBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.PictureUtil;
import com.cyririo.template.utils.UILUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends CustomBaseAdapter<PhotoInfoBean> {
    /**
     * Local files are shown without memory or disk caching and decoded as RGB_565.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * isall is true when three or more photos are held and no placeholder is added. last is the
     * placeholder's index, which equals the count of real photos, and it is updated only when
     * isall is false.
     */
    private boolean isall = false;
    int last;

    @Override
    public void setData(List<PhotoInfoBean> data) {
        super.setData(data);
        if (data.size() >= 3) {
            isall = true;
        } else {
            isall = false;
            last = data.size();
            mDatas.add(data.size(), new PhotoInfoBean());
        }
    }

    public PhotoSelectAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photoselect_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.clear = (ImageView) convertView.findViewById(R.id.clear);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UILUtils.display("file://" + mDatas.get(position).getPhotoPath(), viewHolder.imageview, options);
        // The placeholder has no path, so its clear icon is hidden and its image stays clickable;
        // a cell with a real photo shows clear.
        if (mDatas.get(position).getPhotoPath() != null && !mDatas.get(position).getPhotoPath().equals("")) {
            viewHolder.clear.setVisibility(View.VISIBLE);
            viewHolder.imageview.setClickable(false);
        } else {
            viewHolder.clear.setVisibility(View.INVISIBLE);
            viewHolder.imageview.setClickable(true);
        }
        // Trace with [a, b, placeholder] and last 2, clearing a at position 0: remove(2) leaves
        // [a, b], remove(0) leaves [b], and setData sets last to 1 and adds the placeholder,
        // giving [b, placeholder].
        viewHolder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drop the trailing placeholder first; setData adds it back
                if (!isall) mDatas.remove(last);
                mDatas.remove(position);
                setData(mDatas);
                notifyDataSetChanged();
            }
        });
        viewHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last cell opens the gallery, with request code 2; while fewer than
                // three photos are held, that cell is the placeholder.
                if (position == mDatas.size() - 1) {
                    GalleryFinal.openGalleryMuti(2, buildFunction(mDatas), new GalleryFinal.OnHanlderResultCallback() {

                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            // A null or empty result leaves the held photos unchanged.
                            if (resultList != null && resultList.size() > 0) {
                                List<PhotoInfoBean> pickedPhotos = new ArrayList<PhotoInfoBean>();
                                for (int i = 0; i < resultList.size(); i++) {
                                    PhotoInfoBean myPhoto = new PhotoInfoBean();
                                    myPhoto.setOriginPhotoPath(resultList.get(i).getPhotoPath());
                                    myPhoto.setHeight(resultList.get(i).getHeight());
                                    myPhoto.setWidth(resultList.get(i).getWidth());
                                    myPhoto.setPhotoId(resultList.get(i).getPhotoId());
                                    // The compressed copy is saved as "image" plus
                                    // AppTypeConfig.getPhoneCurrentTime(), and that path with
                                    // ".jpg" is what gets displayed. The origin path is kept so
                                    // buildFunction can preselect the photo.
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(i).getPhotoPath());// 按压缩加载图片
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date);
                                    String sdcard = AppTypeConfig.APPTEMPIMAGE + "image" + date + ".jpg";
                                    myPhoto.setPhotoPath(sdcard);
                                    pickedPhotos.add(myPhoto);
                                }
                                // The held photos were preselected, so the result is the whole
                                // new selection: it replaces them and the placeholder, and
                                // setData decides afresh whether to add the placeholder back.
                                mDatas.clear();
                                mDatas.addAll(pickedPhotos);
                                setData(mDatas);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            Toast.makeText(mContext, "拍照失败，请重试..", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Rebuilds PhotoInfo objects from the held photos' origin path, id and size and passes them as
     * the preselected set. Edit, crop, rotate, camera and preview are all off, and at most three
     * can be picked, which matches the three-photo threshold in setData.
     */
    private FunctionConfig buildFunction(List<PhotoInfoBean> list) {
        List<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo myPhoto = new PhotoInfo();
            myPhoto.setPhotoPath(list.get(i).getOriginPhotoPath());
            myPhoto.setPhotoId(list.get(i).getPhotoId());
            myPhoto.setHeight(list.get(i).getHeight());
            myPhoto.setWidth(list.get(i).getWidth());
            mPhotoList.add(myPhoto);
        }
        //配置功能
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setEnableCamera(false)
                .setCropSquare(false)
                .setForceCrop(false)
                .setForceCropEdit(false)
                .setEnablePreview(false)
                .setMutiSelectMaxSize(3)
                .setSelected(mPhotoList)//添加过滤集合
                .build();
        return functionConfig;
    }

    class ViewHolder {
        FrameLayout show_view, add_view;
        ImageView imageview, add, clear;
    }
}
