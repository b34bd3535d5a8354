/*
 * Feeds a ListView with YouTubeItem rows, each drawn as a plain item, a header or a separator,
 * chosen from the item's own view type. getItemViewType maps that value to the adapter's type ids.
 * getView then inflates the matching layout, sets its title and shows or hides its arrow. A tap
 * passes the row's video id to YoutubeActivity.setVideo when that activity is the context. The
 * adapter keeps the caller's list itself, so edits to it show after notifyDataSetChanged.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.YoutubeActivity;
import hk.com.quavonex.netzhome.Model.YouTubeItem;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class YouTubeListAdapter extends BaseAdapter {

    /**
     * ListView needs view types in the range 0 to getViewTypeCount()-1, so these three ids must
     * stay 0, 1 and 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SEPARATOR = 2;

    private Context mContext;
    private ArrayList<YouTubeItem> mData;
    private LayoutInflater mInflater;

    public YouTubeListAdapter(Context context, ArrayList<YouTubeItem> data){
        mData = data;
        mContext = context;
        mInflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void addItem(final String item) {
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // For example, a model type of 2 gives TYPE_SEPARATOR, and a model type of 0 or 5 gives
        // TYPE_ITEM.
        int type = mData.get(position).getViewType();
        // Item view type 1 is a header, 2 a separator, anything else a plain item
        switch (type){
            case 1:
                type = TYPE_HEADER;
                break;
            case 2:
                type = TYPE_SEPARATOR;
                break;
            default:
                type = TYPE_ITEM;
                break;

        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 3;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public YouTubeItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when mData is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        // Each layout names its text and arrow views differently, so the holder is filled per
        // type. Every value getItemViewType returns has a case here, so holder is set before it is
        // used below.
        switch (type) {
            case TYPE_ITEM:
                convertView = mInflater.inflate(R.layout.youtube_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_item_arrow);
                break;
            case TYPE_HEADER:
                convertView = mInflater.inflate(R.layout.youtube_list_header, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_head_arrow);
                break;
            case TYPE_SEPARATOR:
                convertView = mInflater.inflate(R.layout.youtube_list_separator, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.arrow = (ImageView) convertView.findViewById(R.id.youtube_list_separator_arrow);
                break;
        }

        holder.textView.setText(mData.get(position).getTitle());
        holder.arrow.setVisibility(mData.get(position).isShowArrow() ? View.VISIBLE : View.INVISIBLE);

        // The listener reads mData at the captured position when the row is clicked, so it gets
        // whatever item sits at that index then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With any other context, a click only logs.
                if(mContext instanceof YoutubeActivity){

                    if(!mData.get(position).getVideoId().isEmpty() && mData.get(position).isShowArrow())
                        ((YoutubeActivity)mContext).setVideo(mData.get(position).getVideoId());
                }
                Log.v("videoId",mData.get(position).getVideoId());
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    public static class ViewHolder {
        TextView textView;
        ImageView arrow;
    }
}
