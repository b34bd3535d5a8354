/*
 * Holds a room's name, id, display position and drawable resource id, plus picUrl and a device
 * list for callers to fill. Only position is private and changed through a setter; the other
 * fields can be changed directly.
 */
package hk.com.quavonex.netzhome.Model;

import java.util.ArrayList;

public class Room {
    ArrayList<NexusDevice> nexusDevices;
    public String id;
    public String name;
    public String picUrl;
    public int resId;
    private long position;

    public Room(String name, String inputId, long position, int resId) {
        this.name = name;
        this.id = inputId;
        this.position = position;
        this.resId = resId;
    }

    public int getResId() {
        return this.resId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Returns only the name, so converting a room to a string shows its name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
