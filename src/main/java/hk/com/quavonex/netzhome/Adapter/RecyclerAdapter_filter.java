/*
 * Shows a list of NexusDevice entries, each as a title, a round thumbnail and a selection mark
 * that is visible while the entry's shared flag is true. The thumbnail comes from realPath when it
 * is set, otherwise from the device's own thumbnail resource via setImageGrid. Tapping a row flips
 * that entry's shared flag, rebinds every row so the mark updates, and then passes the entry's
 * user_device_id to the OnItemClickListener given to the constructor.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.CircleTransform;

import java.util.ArrayList;

public class RecyclerAdapter_filter extends RecyclerView.Adapter<RecyclerAdapter_filter.ViewHolder> {


    /**
     * Replaced by the constructor's list, which is kept by reference; taps change its entries in
     * place, so the caller sees the new shared flags.
     */
    private ArrayList<NexusDevice> mDevices = new ArrayList<>();
    private Context mContext;
    NexusDevice device;
    OnItemClickListener onItemClickListener;

 public   enum AdapterType {RuleUnit, RuleAction , Room , SceneAction }
    AdapterType adapterType;

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Receives the user_device_id of the tapped entry after its shared flag has already been
     * flipped.
     */
    public interface OnItemClickListener {
         void onItemClicked(String device);
    }

    /**
     * Lets a holder change its background while a touch helper selects or releases it.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemClear();

        void onItemSelected();
    }

    public RecyclerAdapter_filter(Context context, ArrayList<NexusDevice> list, @NonNull OnItemClickListener listener) {
        setHasStableIds(false);
        mDevices = list;
        mContext = context;
        onItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return mDevices.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_device_to_group_listitem, parent, false);

            ViewHolder vh = new ViewHolder(v);

            return vh;


    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
    try {

            viewHolder.Title.setText(mDevices.get(position).title);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the mark
        // shows.
        viewHolder.selected.setVisibility(mDevices.get(position).shared ? View.VISIBLE : View.INVISIBLE);
            // A set realPath is loaded as a bitmap, scaled to 200 by 200 and cropped to a circle.
            if (mDevices.get(position).realPath != null) {
                Glide.with(mContext)
                        .load(mDevices.get(position).realPath)
                        .asBitmap()
                        .override(200, 200)
                        .transform(new CircleTransform(mContext))
                        .into(viewHolder.thumbnail);
            } else {
                setImageGrid(viewHolder.thumbnail, mDevices.get(position));
            }


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                                // The flag is flipped before notifying, so the rebind shows the
                                // new mark, and before the callback, so the listener reads the new
                                // state.
                                mDevices.get(position).shared = !mDevices.get(position).shared;
                                notifyDataSetChanged();
                                onItemClickListener.onItemClicked(mDevices.get(position).user_device_id);

                }


            });


            viewHolder.itemView.setTag(device);
        } catch (Exception e) {
            // A failing bind is only printed; the holder keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }


    /**
     * Fallback when realPath is null: the resource from getThumbnailResId, also cropped to a
     * circle.
     */
    private void setImageGrid(@NonNull ImageView imageView, @NonNull NexusDevice device){

        Glide.with(mContext)
                .load(device.getThumbnailResId())
                .transform(new CircleTransform(mContext))
                .into(imageView);
    }



    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {


        private ImageView thumbnail;
        private TextView Title;

        private ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.add_device_to_group_thumbnail);
                Title = (TextView) itemView.findViewById(R.id.add_device_to_group_title);
                selected = (ImageView)itemView.findViewById(R.id.add_device_to_group_selected);


        }

        @Override
        public void onItemSelected() {
            // Light grey marks the row while a touch helper holds it.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // 0 is fully transparent, clearing the highlight.
            itemView.setBackgroundColor(0);
        }
    }

}
