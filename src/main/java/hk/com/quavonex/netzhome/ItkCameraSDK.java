package hk.com.quavonex.netzhome;

import android.content.Context;

import com.solrinor.camera.control.ITHKDataListener;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.bean.DeviceBean;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's side of the camera SDK: logs in with the app's account, fetches the account's
 * cameras and keeps them as DeviceBeans (one object per sid, updated in place), and holds the
 * one device manager its screen sends settings through. Results arrive on the main thread.
 */
public class ItkCameraSDK {

    public interface DeviceListSuccessfullyCallback {
        void run();
    }

    public boolean ithkUserLoggedIn = false;
    public boolean isFinishedGetList = false;

    private final Context context;
    private final DeviceListSuccessfullyCallback callback;
    private final ITHKUserAccountManager accountManager;
    private final ITHKDeviceManager deviceManager;
    private final HashMap<String, DeviceBean> beans = new HashMap<String, DeviceBean>();
    private final ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();

    public ItkCameraSDK(Context context, DeviceListSuccessfullyCallback callback) {
        this.context = context;
        this.callback = callback;
        accountManager = new ITHKUserAccountManager(context);
        accountManager.setUserLoginUListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int statusCode) {
                ithkUserLoggedIn = statusCode == 0 || statusCode == 9;
            }
        });
        deviceManager = new ITHKDeviceManager(context);
        deviceManager.setGetDeviceListListener(new ITHKDataListener() {
            @Override
            public void ithkData(int statusCode, JSONArray data) {
                if (statusCode != 0) {
                    return;
                }
                list.clear();
                for (int i = 0; i < data.length(); i++) {
                    String sid = data.optJSONObject(i).optString("sid");
                    DeviceBean bean = beans.get(sid);
                    if (bean == null) {
                        bean = new DeviceBean();
                        beans.put(sid, bean);
                    }
                    bean.update(data.optJSONObject(i));
                    list.add(bean);
                }
                isFinishedGetList = true;
                ItkCameraSDK.this.callback.run();
            }
        });
    }

    public void ithkUserLogin() {
        accountManager.userLogin(SPUtils.getString(context, "USERNAME"), "", 0, Common.pCode);
    }

    public void ithkGetCamera() {
        deviceManager.getDeviceList();
    }

    /** A new list each call; its beans are the SDK's own. */
    public List<DeviceBean> getDeviceInfoBeanList() {
        return new ArrayList<DeviceBean>(list);
    }

    /** The camera as last listed, also after it has left the list. */
    public DeviceBean getDeviceBeanBySid(String sid) {
        return beans.get(sid);
    }

    public ITHKDeviceManager getITKDeviceManager() {
        return deviceManager;
    }
}
