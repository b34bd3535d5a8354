package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;

import hk.com.quavonex.netzhome.Model.NexusDevice;

import java.util.ArrayList;

/**
 * A room's devices of one type ("Sensor", "Light", "Socket"): RecyclerAdapter's cards over the list
 * the room screen refills.
 */
public class RoomDetailDeviceAdapter extends RecyclerAdapter {

    public RoomDetailDeviceAdapter(Context context, ArrayList<NexusDevice> devices, String type, String roomId,
                                   OnStartDragListener dragListener) {
        super(context, devices, type, dragListener);
    }

    public interface OnStartDragListener extends RecyclerAdapter.OnStartDragListener {
    }
}
