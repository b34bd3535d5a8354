/*
 * Base fragment that unpacks session values from its argument bundle and tracks which of edit,
 * share or delete mode is on. Its public hooks do nothing here or return defaults, and subclasses
 * override them.
 */
package hk.com.quavonex.netzhome.Fragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class Tag_fragment_base extends Fragment {

    protected boolean isFirstLoadData = true;
    protected Arguments arguments;

    boolean editMode, deleteMode, shareMode;

    RecyclerView.RecycledViewPool mPool;

    /**
     * Requires an argument bundle; AppInterval falls back to "6000" when absent, and every other
     * missing key leaves its field null.
     */
    protected void initArguments() {
        arguments = new Arguments();
        arguments.UserId = getArguments().getString("USERID");
        arguments.Token = getArguments().getString("TOKEN");
        arguments.Username = getArguments().getString("USERNAME");
        arguments.Password = getArguments().getString("PASSWORD");
        arguments.AppInterval = getArguments().getString("APPINTERVAL", "6000");
        arguments.AppVersionCode = getArguments().getString("APPVERSION");
        arguments.SavedDeviceList = getArguments().getString("SAVED_DEVICE_LIST");
        arguments.deviceType = getArguments().getString("deviceType");
    }

    /**
     * Each mode setter sets its own flag and clears the other two, so at most one is true;
     * normalMode clears all three.
     */
    public void editMode() {
        editMode = true;
        shareMode = false;
        deleteMode = false;
    }

    public void shareMode() {
        editMode = false;
        shareMode = true;
        deleteMode = false;
    }

    public void deleteMode() {
        deleteMode = true;
        editMode = false;
        shareMode = false;
    }

    public void normalMode() {
        editMode = false;
        shareMode = false;
        deleteMode = false;
    }


    public void isActive(boolean isShow) {

    }

    /**
     * updateBtn stores the caller's array itself rather than a copy, so later changes the caller
     * makes show here.
     */
    boolean[] btnArray = new boolean[5];

    public void updateBtn(boolean[] btnList) {
        btnArray = btnList;
    }

    public void doneBtnClicked() {
    }

    /**
     * Returns 0 here whatever the flag.
     */
    public int getIcon(boolean original) {

        return 0;
    }

    public void onBackPress() {
    }

    protected class Arguments {
        String UserId;
        String Token;
        String Username;
        String Password;
        String AppInterval;
        String AppVersionCode;
        String SavedDeviceList;
        String deviceType;
    }
}
