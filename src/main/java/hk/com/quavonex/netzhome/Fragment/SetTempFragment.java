/*
 * Shows a device's current temperature and its trigger bounds on a two-thumb arc, and lets the
 * user drag the bounds and send each change to the server. onCreateView looks up the device,
 * builds the views, then requests the reading and the range. Both responses write into the shared
 * NexusDevice and redraw through updateTemperatureLabel. Temperatures and arc progress are stored
 * 40 above the Celsius shown. A main-looper handler re-checks the range every 15 seconds, and it
 * skips that fetch while the user is editing or dragging.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.DualSeekArc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.json.JSONObject;

public class SetTempFragment extends DeviceSubScreenFragment {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Static, so every instance of this fragment shares it; it chooses whether the internal or the
	 * external reading and bounds are shown and saved.
	 */
	private static Boolean isInternalTemp = true;
	private ViewsHolder holder;
	private NexusDevice device;
	private Context mContext;
	/**
	 * Created on the main looper in onCreateView only if absent, so the periodic runnable and its
	 * rescheduling run on the UI thread.
	 */
	Handler handler;
	/**
	 * Delay in milliseconds between runs of the refresh runnable.
	 */
	int refreshInteval = 15 * 1000;
	/**
	 * Set while the user moves a thumb and cleared when the touch ends; meanwhile the periodic
	 * refresh skips fetching the range, so server values do not move the thumbs.
	 */
	private boolean isDraggingTemperatureBound = false;
	/**
	 * Bounds captured when a drag starts, used to detect which bound changed and to restore it if
	 * saving fails.
	 */
	private int previousLowBound;
	private int previousUpBound;
	private Drawable drag_drawable;
	/**
	 * Toggled by the edit button; while true the arc accepts touches and incoming readings update
	 * only the temperature text.
	 */
	private Boolean isEditing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_set_temp, container, false);
		mContext = getContext();
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		try {
			// A missing argument bundle throws here and is caught, so the view is returned without
			// being initialised; if the lookup yields null, the fetch methods return early on
			// their null checks.
			device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
			initView(v);
			getTemperatureReading();
			getGetTemperatureRange();
		} catch (Exception e) {
			e.printStackTrace();
		}


		return v;
	}

	private void initView(View v) {
		holder = new ViewsHolder();
		holder.Unit = (TextView) v.findViewById(R.id.temp_unit);
		// The unit choice is a stored preference that is read again on every formatting, so
		// toggling it here changes all labels once they are redrawn.
		if (SPUtils.getBoolean(mContext, "TEMP_IS_F", false))
			holder.Unit.setText("˚F");
		holder.Unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean is_F = !SPUtils.getBoolean(mContext, "TEMP_IS_F", false);

				SPUtils.putBoolean(mContext, "TEMP_IS_F", is_F);

				if (is_F)
					holder.Unit.setText("˚F");
				else
					holder.Unit.setText("˚C");
				updateTemperatureLabel();
			}
		});

		holder.Temperature = (TextView) v.findViewById(R.id.temp);
		holder.Temperature.setVisibility(View.INVISIBLE);
		holder.LowBound = (TextView) v.findViewById(R.id.lower_bond);
		holder.UpBound = (TextView) v.findViewById(R.id.upper_bond);

		holder.editButton = (ImageButton) v.findViewById(R.id.edit_Temp);

		holder.dualSeekArc = (DualSeekArc) v.findViewById(R.id.temp_DualSeekArc);
		// Thumb "2" is the upper bound and "1" the lower; starting them at 120 and 0 reads, with
		// the 40 offset, as 80˚C and -40˚C.
		holder.dualSeekArc.setProgress(120, "2");
		holder.dualSeekArc.setProgress(0, "1");
		holder.dualSeekArc.setProgressWidth(41);
		holder.dualSeekArc.setArcWidth(40);
		// The arc stays disabled until setEdit turns editing on.
		holder.dualSeekArc.setEnabled(false);
		holder.dualSeekArc.setTouchInSide(true);
		drag_drawable = getResources().getDrawable(R.drawable.wl_drag);
		// Gives the thumb an 80 by 80 pixel box centred on its anchor point.
		if (drag_drawable != null) drag_drawable.getBounds().set(new Rect(-40, -40, 40, 40));
		holder.dualSeekArc.setThumbImages(drag_drawable, "1");
		holder.dualSeekArc.setThumbImages(drag_drawable, "2");
		holder.dualSeekArc.setOnSeekArcChangeListener(new DualSeekArc.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(DualSeekArc seekArc, int progress, boolean fromUser) {
				// Both labels are rebuilt from the live thumb positions, e.g. progress 65 shows
				// 25˚C or 77.0˚F.
				int lowBound = seekArc.getProgress(1);
				int upBound = seekArc.getProgress(2);

				holder.LowBound.setText(celsiusToFahrenheitString(lowBound - 40));
				holder.UpBound.setText(celsiusToFahrenheitString(upBound - 40));

				holder.dualSeekArc.setThumbImages(drag_drawable, "1");
				holder.dualSeekArc.setThumbImages(drag_drawable, "2");
				// Only user-driven changes mark a drag in progress; programmatic setProgress calls
				// from a redraw leave the flag alone.
				if (fromUser) {
					isDraggingTemperatureBound = true;
				}
			}

			@Override
			public void onStartTrackingTouch(DualSeekArc seekArc) {
				// Snapshot taken from the device before any change, since the stored bounds are
				// only overwritten when the touch stops.
				previousLowBound = device.internalLowBound;
				previousUpBound = device.internalUpBound;
			}

			@Override
			public void onStopTrackingTouch(DualSeekArc seekArc) {
				device.internalLowBound = seekArc.getProgress(1);
				device.internalUpBound = seekArc.getProgress(2);

				// The upper bound is checked first, so a touch that moved both thumbs sends only
				// the upper one; no request goes out if neither changed.
				if (previousUpBound != device.internalUpBound) {
					saveToServer(isInternalTemp, true);
				} else if (previousLowBound != device.internalLowBound) {
					saveToServer(isInternalTemp, false);
				}
				// Cleared once the save is issued, not when it completes.
				isDraggingTemperatureBound = false;

			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(!isEditing);
			}
		});
	}

	private void setEdit(boolean isEdit) {
		isEditing = isEdit;
		if (holder.editButton != null)
			holder.editButton.setImageResource(isEditing ? R.drawable.edit_grey : R.drawable.edit_grey);
		if (holder.dualSeekArc != null) {
			holder.dualSeekArc.setEnabled(isEditing);
			holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(1), "1");
			holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(2), "2");
		}

	}

	/**
	 * Subtracts the 40 offset to get Celsius, e.g. stored 65 with bounds 50 and 80 gives 25, 10
	 * and 40. The arc is set from the raw internal bounds, so the thumbs move whenever this runs.
	 * A shown reading above 200 is replaced by N/A.
	 */
	private void updateTemperatureLabel() {
		float t, tl, th;
		if (isInternalTemp) {
			t = device.internalTemperature - 40;
			tl = device.internalLowBound - 40;
			th = device.internalUpBound - 40;
		} else {
			t = device.externalTemperature - 40;
			tl = device.externalLowBound - 40;
			th = device.externalUpBound - 40;
		}

		holder.Temperature.setText(celsiusToFahrenheitString(t));
		Log.v("temp", Float.toString(t));
		holder.LowBound.setText(celsiusToFahrenheitString(tl));
		holder.UpBound.setText(celsiusToFahrenheitString(th));

		holder.dualSeekArc.setProgress(device.internalUpBound, "2");
		holder.dualSeekArc.setProgress(device.internalLowBound, "1");

		if (t > 200) {
			holder.Temperature.setText("N/A");
		}
	}

	/**
	 * Fahrenheit keeps the fraction of the float result (25 gives 77.0˚F), while the int cast
	 * truncates Celsius toward zero (-3.5 gives -3˚C).
	 */
	private String celsiusToFahrenheitString(float celsius) {
		boolean is_F = SPUtils.getBoolean(mContext, "TEMP_IS_F", false);

		if (is_F)
			return (float) (celsius * 1.8 + 32) + "˚F";
		else
			return (int) celsius + "˚C";
	}

	private void processTemperatureReading(int status) {
		// the reading packs the internal temperature above and the external one below 10000
		if (device != null) {
			// Integer division and remainder split the packed value, e.g. 650062 gives internal 65
			// and external 62, shown as 25˚C and 22˚C.
			device.internalTemperature = (status / 10000);
			device.externalTemperature = (status % 10000);
		}
		// The device fields are updated even when the fragment has no activity; only the redraw is
		// skipped.
		Activity activity = getActivity();
		if (activity == null)
			return;
		// runOnUiThread runs the redraw at once when already on the main thread, and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				holder.Temperature.setVisibility(View.VISIBLE);
				updateTemperatureLabel();
			}
		});


	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.Temperature);
	}

	@Override
	public SubScreenType getType() {
		return SubScreenType.SubScreenTemperature;
	}

	/**
	 * Reads the packed value from deviceFeverData.F; a missing key throws and is caught, and the
	 * only change left is the temperature view made visible.
	 */
	public void getTemperatureReading(JSONObject resData) {

		try {
			if (holder.Temperature != null)
				holder.Temperature.setVisibility(View.VISIBLE);
			String temperature = resData.getJSONObject("deviceFeverData").getInt("F") + "";
			// Outside edit mode the full redraw runs and the bounds are fetched again. While
			// editing only the temperature text changes, because updateTemperatureLabel would
			// reset the thumbs the user is placing.
			if (!isEditing) {
				processTemperatureReading(Integer.parseInt(temperature));
				getGetTemperatureRange();
			}
			else {
				device.internalTemperature = Integer.parseInt(temperature) / 10000;
				device.externalTemperature = (Integer.parseInt(temperature)) % 10000;
				// Same offset and N/A rule as updateTemperatureLabel, applied to whichever reading
				// isInternalTemp selects.
				int city_temperature = isInternalTemp ? device.internalTemperature : device.externalTemperature;
				city_temperature -= 40;
				holder.Temperature.setText(celsiusToFahrenheitString((float) city_temperature));
				Log.v("currentTemp", Float.toString(city_temperature));
				if (city_temperature > 200) {
					holder.Temperature.setText("N/A");
				}
			}
			Log.v("setTempFragment", Integer.parseInt(temperature) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the reading once. A parse error or failed request passes a fixed fallback value
	 * through processTemperatureReading, so the view still becomes visible. A response that fails
	 * checkSuccess changes nothing.
	 */
	private void getTemperatureReading() {
		if (device == null)
			return;
		RetrofitAPI.getDeviceTemperture(device.id, new RetrofitAPI.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject outObject_res = new JSONObject(res);

					if (API_Resources.checkSuccess(outObject_res)) {
						Log.d(TAG, outObject_res.toString());
						JSONObject resData = outObject_res.getJSONObject("resData");
						getTemperatureReading(resData);
					}
				} catch (Exception e) {
					processTemperatureReading(2550255);
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				processTemperatureReading(2550255);
			}
		});
	}

	/**
	 * productCode "18" reads both bound pairs, "08" only the internal pair and "14" only the
	 * external pair. Other codes leave the stored bounds untouched but still redraw. Any JSON
	 * error is logged and the redraw is skipped.
	 */
	private void getGetTemperatureRange() {
		if (device == null)
			return;
		RetrofitAPI.getDeviceTempertureBound(device.id, new RetrofitAPI.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject outObject_res = new JSONObject(res);
					if (API_Resources.checkSuccess(outObject_res)) {
						JSONObject resData = outObject_res.getJSONObject("resData");
						if (device.productCode.equals("18") || device.productCode.equals("08")) {
							device.internalLowBound = resData.getInt("F_INTERNAL_TRIGGER_BELOW");
							device.internalUpBound = resData.getInt("F_INTERNAL_TRIGGER_ABOVE");
						}
						if (device.productCode.equals("18") || device.productCode.equals("14")) {
							device.externalLowBound = resData.getInt("F_EXTERNAL_TRIGGER_BELOW");
							device.externalUpBound = resData.getInt("F_EXTERNAL_TRIGGER_ABOVE");
						}
						updateTemperatureLabel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				Log.v("debugMsg", "====4=====");
			}
		});
	}

	/**
	 * The two flags pick one of four bound keys, and the value sent is the device's stored bound
	 * as a decimal string. For internal bounds a failure restores the value captured at drag start
	 * and redraws; the external requests ignore both outcomes.
	 */
	private void saveToServer(boolean Internal, boolean Upper) {
		Log.d(TAG, "save to server");
		if (device == null)
			return;
		if (Internal) {
			if (Upper) {
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalUpBound), "F_INTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String res) {
						Log.v("onSuccess", res);
					}

					@Override
					public void onFail(String msg) {
						Log.v("onFail", msg);
						device.internalUpBound = previousUpBound;
						updateTemperatureLabel();
					}
				});
			} else {
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalLowBound), "F_INTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String response) {
						Log.v("onSuccess", response);
					}

					@Override
					public void onFail(String msg) {
						Log.v("onFail", msg);
						device.internalLowBound = previousLowBound;
						updateTemperatureLabel();
					}
				});
			}
			Log.v("save", "saved");
		} else {
			if (Upper)
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalUpBound), "F_EXTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String msg) {
					}
				});
			else
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalLowBound), "F_EXTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail(String msg) {
					}
				});
		}
	}

	/**
	 * Created in initView; the other methods reach their views through it.
	 */
	private class ViewsHolder {
		TextView Unit;

		TextView Temperature;

		DualSeekArc dualSeekArc;

		TextView LowBound;
		TextView UpBound;

		ImageButton editButton;
	}

	/**
	 * Removes any pending copy of itself before re-posting after refreshInteval, so only one is
	 * queued. When offline it only reschedules; when online it fetches the bounds only if no drag
	 * or edit is under way and the screen is active.
	 */
	private Runnable getTemperatureReading = new Runnable() {
		@Override
		public void run() {
			if (!API_Resources.isOnline(mContext)) {
				if (handler != null) {
					handler.removeCallbacks(getTemperatureReading);
					handler.postDelayed(getTemperatureReading, refreshInteval);
				}
				return;
			}

			if (!isDraggingTemperatureBound && isActivate && !isEditing)
				getGetTemperatureRange();

			Log.v("getTempReading", "" + isActivate);
			if (handler != null) {
				handler.removeCallbacks(getTemperatureReading);
				handler.postDelayed(getTemperatureReading, refreshInteval);
			}

		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
			handler.postDelayed(getTemperatureReading, 15 * 1000);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
		}
		setEdit(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
			handler.postDelayed(getTemperatureReading, 15 * 1000);
		}

	}

	@Override
	public void becomeActive() {
		super.becomeActive();
		isActivate = true;
	}

	@Override
	public void becomeInactive() {
		super.becomeInactive();
		isActivate = false;
	}

}
