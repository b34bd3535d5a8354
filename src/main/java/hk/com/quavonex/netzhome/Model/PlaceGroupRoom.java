/*
 * Carries one room of a place group: its id, name, type, thumbnail, notification mode and owning
 * group id, plus an isSelected flag for selection state. It is Parcelable so it can be passed
 * between Android components. It derives a cached thumbnail PNG path on external storage from the
 * id and modify time. getRoomIcon is a static lookup from a numeric icon code to a drawable
 * resource and does not depend on any instance.
 */
package hk.com.quavonex.netzhome.Model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import hk.com.quavonex.netzhome.R;

public class PlaceGroupRoom implements Parcelable {
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzhome/placegrouproom/thumbnail/";
    /**
     * Public, and also exposed through isSelected and setSelected; it is not written to the
     * parcel.
     */
    public boolean isSelected;
    private String id;
    private String name;
    private String type;
    private String thumbnail;
    private String thumbnail_modify_time;
    private String notification_mode;
    private String groupId;

    /**
     * Stores all seven values as given, including nulls, so getName is the only getter that
     * substitutes a value.
     */
    public PlaceGroupRoom(String id, String name, String type, String thumbnail, String thumbnail_modify_time, String notification_mode, String groupId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.thumbnail = thumbnail;
        this.thumbnail_modify_time = thumbnail_modify_time;
        this.notification_mode = notification_mode;
        this.groupId = groupId;
    }

    /**
     * Reads six strings in the order writeToParcel writes them. groupId is not among them, so a
     * room rebuilt from a parcel has a null groupId.
     */
    protected PlaceGroupRoom(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        thumbnail = in.readString();
        thumbnail_modify_time = in.readString();
        notification_mode = in.readString();
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<PlaceGroupRoom> CREATOR = new Creator<PlaceGroupRoom>() {
        @Override
        public PlaceGroupRoom createFromParcel(Parcel in) {
            return new PlaceGroupRoom(in);
        }

        @Override
        public PlaceGroupRoom[] newArray(int size) {
            return new PlaceGroupRoom[size];
        }
    };

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Turns a null or empty name into an empty string so callers need no null check; the stored
     * field keeps its null.
     */
    public String getName() {
        if (name == null || name.isEmpty())
            return "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail_modify_time() {
        return thumbnail_modify_time;
    }

    public void setThumbnail_modify_time(String thumbnail_modify_time) {
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    public String getNotification_mode() {
        return notification_mode;
    }

    public void setNotification_mode(String notification_mode) {
        this.notification_mode = notification_mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(thumbnail);
        dest.writeString(thumbnail_modify_time);
        dest.writeString(notification_mode);
    }

    /**
     * For id "7" and modify time "2/3=4", the slash and equals sign become underscores, giving
     * CACHE_PATH + "72_3_4.png".
     */
    public String getImagePath() {
        // only the id and modify time are sanitized, the cache directory keeps its separators
        String time = getThumbnail_modify_time();

        time = time.replace("/", "_");
        time = time.replace("?", "_");
        time = time.replace("=", "_");

        // String.valueOf turns a null id into the text "null" rather than failing.
        String fileId = String.valueOf(getId()).replace("/", "_");

        return CACHE_PATH + fileId + time + ".png";
    }

    /**
     * Returns null when the modify time is null, the text "null" or empty. Otherwise it returns
     * the computed cache path without checking that the file exists, unlike PlaceGroup.getImage.
     */
    public String getImage() {
        String ret = null;
        if (getThumbnail_modify_time() == null || getThumbnail_modify_time().equals("null"))
            return ret;

        if (getThumbnail_modify_time() != null && !getThumbnail_modify_time().isEmpty()) {
            if (getImagePath() != null)
                return getImagePath();
        }

        return ret;
    }

    /**
     * Maps codes 1 to 15 to room drawables. Code 0 and any code outside 0 to 15, such as 16 or -1,
     * keep the baby room default set before the switch.
     */
    public static int getRoomIcon(int icon) {
        int thumb = R.drawable.room_babyroom;
        switch (icon) {
            // Breaks with the default still set, so 0 and unknown codes give the same icon.
            case 0:
                break;
            case 1:
                thumb = R.drawable.room_basement;
                break;
            case 2:
                thumb = R.drawable.room_bathroom;
                break;
            case 3:
                thumb = R.drawable.room_bedroom;
                break;
            case 4:
                thumb = R.drawable.room_bedroom2;
                break;
            case 5:
                thumb = R.drawable.room_entrance;
                break;
            case 6:
                thumb = R.drawable.room_garage;
                break;
            case 7:
                thumb = R.drawable.room_garden;
                break;
            case 8:
                thumb = R.drawable.room_gate;
                break;
            case 9:
                thumb = R.drawable.room_kitchen;
                break;
            case 10:
                thumb = R.drawable.room_laundry;
                break;
            case 11:
                thumb = R.drawable.room_livingroom;
                break;
            case 12:
                thumb = R.drawable.room_office;
                break;
            case 13:
                thumb = R.drawable.room_toilet;
                break;
            case 14:
                thumb = R.drawable.room_toilet_tab;
                break;
            case 15:
                thumb = R.drawable.room_tv_corner;
                break;
        }

        return thumb;
    }
}
