/*
 * Holds a place group's id, name and thumbnail modify time, passes them between Android components
 * as a Parcelable, and maps them to a PNG file in a thumbnail cache directory on external storage.
 * getImagePath builds the file name from the id and modify time. getThumbnail and getImage return
 * that path only when the file already exists on disk, and null otherwise.
 */
package hk.com.quavonex.netzhome.Model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class PlaceGroup implements Parcelable {
    /**
     * Computed once when the class loads; it ends with a slash, so a file name can be appended
     * directly.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzhome/placegroup/thumbnail/";
    private String id;
    private String name;
    private String realPath;
    /**
     * Part of the cache file name, so a new modify time points at a different file.
     */
    private String thumbnail_modify_time;

    public PlaceGroup(String id, String name, String thumbnail_modify_time) {
        this.id = id;
        this.name = name;
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; the two methods must
     * stay in step.
     */
    protected PlaceGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        thumbnail_modify_time = in.readString();
    }

    public static final Creator<PlaceGroup> CREATOR = new Creator<PlaceGroup>() {
        @Override
        public PlaceGroup createFromParcel(Parcel in) {
            return new PlaceGroup(in);
        }

        @Override
        public PlaceGroup[] newArray(int size) {
            return new PlaceGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the computed cache path only if that file exists, and null otherwise.
     */
    public String getThumbnail() {
        File tmp = new File(getImagePath());
        if (tmp.exists()) {
            return getImagePath();
        } else
            return null;
    }

    public String getThumbnail_modify_time() {
        return thumbnail_modify_time;
    }

    public void setThumbnail_modify_time(String thumbnail_modify_time) {
        this.thumbnail_modify_time = thumbnail_modify_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumbnail_modify_time);
    }

    /**
     * For id "a/b" and modify time "x?v=1", the slash, question mark and equals sign become
     * underscores, giving CACHE_PATH + "a_bx_v_1.png"; the id and time are joined with no
     * separator.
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

    public String getImage() {
        String ret = null;
        // The literal text "null" is treated the same as a missing time, so no file lookup happens
        // in either case.
        if (getThumbnail_modify_time() == null || getThumbnail_modify_time().equals("null"))
            return ret;

        File tmp = new File(getImagePath());
        if (tmp.exists()) {
            return getImagePath();
        }

        return ret;
    }
}
