/*
 * Fills camera list rows from DeviceBean entries. Each row gets an offline marker from the status,
 * a name looked up by sid (rows with no name are hidden), a thumbnail from a cached PNG on
 * external storage or a placeholder, and two buttons. The video button opens the playback list for
 * the sid unless the camera is offline or has no SD card. The settings button opens the camera
 * info screen with the SDK's DeviceBean. replace refreshes the list in place when its contents
 * differ.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import hk.com.quavonex.netzhome.Activity.CameraInfoActivity;
import hk.com.quavonex.netzhome.Activity.PlayBackListActivity;
import hk.com.quavonex.netzhome.ItkCameraSDK;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener;
import hk.com.quavonex.netzhome.bean.DeviceBean;

import java.io.File;
import java.util.List;

public class CameraInfoAdapter extends ArrayAdapter<DeviceBean> {

    private List<DeviceBean> mData;
    private int mResource;
    private Context context;
    private final ItkCameraSDK itkCameraSDK;

    /**
     * Thumbnail Path
     */
    private final String CAM_CACHE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.netzHome/pic/cameraThumbnails/";
    private long mLastClickTime = 0;



    public class ViewHolder{
        private ImageView mImageView;
        private TextView mTextView;
        private View mButtonVideo;
        private View mButtonSettings;
        private ImageView lost;
        private RelativeLayout camera_photo_layout;
    }
    /**
     * Shared across getView calls; within a call it always holds the holder of the row being
     * bound.
     */
    ViewHolder holder;


    /**
     * The resource argument is passed to the parent but ignored here; rows always use
     * camera_listitem_cell. The objects list is held by reference, so replace changes that same
     * list.
     */
    public CameraInfoAdapter(Context context, int resource, List objects, ItkCameraSDK itkCameraSDK) {
        super(context, resource, objects);
        this.mData = objects;
        this.mResource = R.layout.camera_listitem_cell;
        this.context = context;
        this.itkCameraSDK = itkCameraSDK;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getItemSid(int position) {
        return mData.get(position).getSid();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String sid = "";
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.mImageView = view.findViewById(R.id.img);
            holder.mTextView = view.findViewById(R.id.deviceName);
            holder.mButtonVideo = view.findViewById(R.id.home_list_video_btn);
            holder.mButtonSettings = view.findViewById(R.id.home_list_settings_btn);
            holder.lost = view.findViewById(R.id.camera_lost);
            holder.camera_photo_layout = (RelativeLayout) view.findViewById(R.id.camera_photo_layout);
            if(holder.camera_photo_layout != null){
                // Sets the photo area to 35% of the screen height, e.g. 1920 px gives 672 px. This
                // is done only on inflation because recycled rows keep their layout params.
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                height = (int)(height * 0.35f);
                ViewGroup.LayoutParams params = holder.camera_photo_layout.getLayoutParams();
                params.height = (int)height;
            }
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        int status = mData.get(position).getStatus();
        // Status 0 shows the lost marker; the video button also refuses to open for status 0.
        if(status==0){
            holder.lost.setVisibility(View.VISIBLE);
        }else{
            holder.lost.setVisibility(View.GONE);
        }
        sid = mData.get(position).getSid();

        /** Set Name */
        String name = DeviceManager.getSharedManager().getDeviceNameByCameraSid(sid);
        // Rows with no name stay in the list but are hidden and returned at the end without
        // binding a thumbnail or buttons.
        if(name==null || name.equals("")){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            holder.mTextView.setText(name);


            /** Set Thumbnail Picture */
            String imagePath = CAM_CACHE_PATH + "thumbnail_" + getItemSid(position) + ".png";
            File file = new File(imagePath);
            // Disk caching is off so a rewritten thumbnail file is read again. The view is
            // captured as a local because the holder field will point at other rows by the time
            // the load finishes.
            if (file.exists()) {
                final ImageView thumbnailView = holder.mImageView;
                Glide.with(this.context)
                        .load(imagePath)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                thumbnailView.setImageBitmap(resource);
                                notifyDataSetChanged();
                            }
                        });
            } else {
                // Cameras with no cached thumbnail show the default photo drawable.
                Glide.with(this.context)
                        .load("")
                        .placeholder(R.drawable.photo_default_wt04)
                        .into(this.holder.mImageView);
            }

            /** Set Button Event */
            holder.mButtonVideo.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mData.get(position).getStatus() == 0) {
                        Toast.makeText(context, R.string.itk_media_live_dev_offline, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An SD card status of "0" blocks playback with a no-SD-card toast.
                    if (mData.get(position).getSdcardStatus().equals("0")) {
                        Toast.makeText(context, R.string.itk_dev_list_video_no_sd_card, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.v("mData", mData.get(position).toString());
                    String sid = mData.get(position).getSid();
                    String deviceId = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid);
                    Intent intent = new Intent();
                    intent.setClass(context, PlayBackListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sid", sid);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            holder.mButtonSettings.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String sid = mData.get(position).getSid();
                    String deviceId = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid);
                    // Settings opens only when the sid maps to a non-empty device ID.
                    if (deviceId.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, CameraInfoActivity.class);
                    intent.putExtra("bean", itkCameraSDK.getDeviceBeanBySid(sid));
                    context.startActivity(intent);
                }
            });

            return view;
        }
        return view;
    }


    public void replace(List<DeviceBean> mData) {
        // List equality compares elements in order, so identical contents skip the
        // clear-and-refresh.
        if (!this.mData.equals(mData)) {
            this.mData.clear();
            this.mData.addAll(mData);
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
