/*
 * Shared keys, status codes and mode names for the server's JSON replies, plus connectivity
 * checks. checkSuccess reads the resCode field as a string and treats only "200" as success, while
 * the network checks query ConnectivityManager and show a toast when something goes wrong.
 */
package hk.com.quavonex.netzhome.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class API_Resources {
	public final static String INDEX_CODE = "resCode";
	public final static String INDEX_MSG = "resMessage";
	public final static String INDEX_DATA = "resData";

	public final static String CODE_SUCCESS = "200";
	public final static String CODE_ERROR_401 = "401";
	public final static String CODE_ERROR_403 = "403";
	public final static String CODE_ERROR_422 = "422";
	public final static String CODE_ERROR_429 = "429";
	public final static String CODE_ERROR_500 = "500";

	private final static boolean isPWSession = false;

	private final static int REQUEST_TIMEOUT = 10000;
	
	public final static String USER_MODE_SILENT = "SILENT";
	public final static String USER_MODE_ALERT = "ALERT";
	public final static String USER_MODE_SAFE = "SAFE";
	public final static String USER_MODE_OFF = "OFF";

	private final String TAG = "response";

	/**
	 * True when the active network is connected or connecting; no active network, or any
	 * exception, gives false, with the exception's message shown as a toast.
	 */
	public static boolean isOnline(Context mContext) {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	/**
	 * Looks only at the Wi-Fi network, not mobile data, and toasts network_not_connected before
	 * returning false when it is down.
	 */
	public static boolean isWifiConnected(Context mContext){
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!mWifi.isConnected()) {
			Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
		return mWifi.isConnected();
	}

	/**
	 * A null object, a missing or null resCode, any code other than "200", or an error while
	 * reading all give false.
	 */
	public static boolean checkSuccess(JSONObject j) {
		if (j == null) {
			return false;
		} else {
			boolean success = false;
			try {
				if (!j.isNull(API_Resources.INDEX_CODE)) {
					String strCode = j.getString(API_Resources.INDEX_CODE);
					success = strCode.equals(CODE_SUCCESS);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return success;
		}
	}
}
