/*
 * Shows one device's current temperature and a lower/upper alarm bound pair on a two-thumb arc,
 * and lets the user switch between Celsius and Fahrenheit and drag the bounds. The device object
 * from DeviceManager holds the state: network callbacks write readings and bounds into it, and
 * updateTemperatureLabel redraws from it. All stored values are offset by 40 and are turned back
 * into degrees only for display. A finished drag sends the changed bound to the server, and a
 * Handler runnable refetches the bounds every 15 seconds while the fragment is active and not
 * being edited.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.DualSeekArc;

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

public class SetExTempFragment extends DeviceSubScreenFragment {
	
	/**
	 * Static, so all instances share it. It is set to true each time a bound save starts.
	 */
	static Boolean updateFlag = false;
	private final String TAG = getClass().getSimpleName();
	Context mContext;
	ViewsHolder holder;
	Drawable drag_drawable;
	Handler handler;
	NexusDevice device;

	/**
	 * Set when the user moves a thumb and cleared when the touch ends. The polling runnable skips
	 * the bound refresh while it is set.
	 */
	boolean isDraggingTemperatureBound = false;

	/**
	 * Toggled by the edit button and enables the arc. While it is true, incoming readings update
	 * only the temperature text and the bounds are not refetched.
	 */
	Boolean isEditing = false;

	/**
	 * Delay in milliseconds between runs of the polling runnable (15 s).
	 */
	int refreshInteval = 1000 * 15;

	/**
	 * Chooses between the internal and external fields for labels and saves. It is reset to false
	 * in onCreateView.
	 */
	static Boolean isInternalTemp = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_set_temp, container, false);
		mContext = getContext();
		if(handler == null){
			handler = new Handler(Looper.getMainLooper());
		}

		isInternalTemp = false;

		// The device must be looked up first, because initView's listeners and
		// updateTemperatureLabel read it. A missing argument or lookup failure is printed and the
		// partly set up layout is still returned.
		try {
			device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
			initView(layout);
			getTemperatureReading();

			// Draws whatever values the device already holds, before either async response
			// arrives.
			updateTemperatureLabel();
			getGetTemperatureRange();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return layout;
	}
	
	private void initView(View layout){

		holder = new ViewsHolder();

		holder.Unit = (TextView) layout.findViewById(R.id.temp_unit);
		// The unit preference defaults to Celsius. The layout's own unit text is kept unless
		// Fahrenheit is stored.
		boolean temp_is_F = SPUtils.getBoolean(mContext, "TEMP_IS_F", false);

		if (temp_is_F) {
			holder.Unit.setText("\u02daF");
		}
		holder.Unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored preference. celsiusToFahrenheitString rereads it on every call,
				// so the redraw below picks up the new unit.
				boolean temp_is_F = SPUtils.getBoolean(mContext, "TEMP_IS_F", false);
				temp_is_F = !temp_is_F;
				SPUtils.putBoolean(mContext, "TEMP_IS_F",temp_is_F);
				if (temp_is_F) {
					holder.Unit.setText("\u02daF");
				}else{
					holder.Unit.setText("\u02daC");
				}
				updateTemperatureLabel();
			}
		});

		holder.Temperature = (TextView) layout.findViewById(R.id.temp);
		// Stays hidden until a reading is processed.
		holder.Temperature.setVisibility(View.INVISIBLE);
		holder.LowBound = (TextView) layout.findViewById(R.id.lower_bond);
		holder.UpBound = (TextView) layout.findViewById(R.id.upper_bond);
		holder.editButton = (ImageButton) layout.findViewById(R.id.edit_Temp);
		
		holder.dualSeekArc = (DualSeekArc) layout.findViewById(R.id.temp_DualSeekArc);
		// Thumb "2" is the upper bound and "1" the lower. In the offset scale, 120 and 0 are 80
		// and -40 degrees.
		holder.dualSeekArc.setProgress(120, "2");
		holder.dualSeekArc.setProgress(0, "1");
		
		holder.dualSeekArc.setProgressWidth(41);
		holder.dualSeekArc.setArcWidth(40);
		// Disabled until edit mode is turned on.
		holder.dualSeekArc.setEnabled(false);
		holder.dualSeekArc.setTouchInSide(true);
		
		drag_drawable = getResources().getDrawable(R.drawable.wl_drag);
		
		// Centres an 80x80 box on the origin so the thumb image is drawn around the thumb's point.
		if(drag_drawable != null)
        	drag_drawable.getBounds().set(new Rect(-40, -40, 40, 40));
		
		holder.dualSeekArc.setThumbImages(drag_drawable, "1");
		holder.dualSeekArc.setThumbImages(drag_drawable, "2");

		holder.dualSeekArc.setOnSeekArcChangeListener(new DualSeekArc.OnSeekArcChangeListener() {

			@Override
			public void onProgressChanged(DualSeekArc seekArc, int progressLow, boolean fromUser) {

				// Reads both thumbs whichever one moved and removes the 40 offset, so progress 65
				// shows 25˚C.
				int lowerBound = holder.dualSeekArc.getProgress(1);
				int upperBound = holder.dualSeekArc.getProgress(2);

				holder.LowBound.setText(celsiusToFahrenheitString((lowerBound - 40)));
				holder.UpBound.setText(celsiusToFahrenheitString((upperBound - 40)));
				holder.dualSeekArc.setThumbImages(drag_drawable, "1");
				holder.dualSeekArc.setThumbImages(drag_drawable, "2");
				if (fromUser) {
					isDraggingTemperatureBound = true;
				}
			}

			// Listener fields that snapshot the device bounds at touch start, so the stop handler
			// can tell which thumb moved.
			int previousLowBound;
			int previousUpBound;

			@Override
			public void onStartTrackingTouch(DualSeekArc seekArc) {
				previousLowBound = device.externalLowBound;
				previousUpBound = device.externalUpBound;
			}

			@Override
			public void onStopTrackingTouch(DualSeekArc seekArc) {
				// Arc values go straight into the external bounds in the offset scale. A changed
				// upper bound is sent, otherwise a changed lower one. Nothing is sent if neither
				// moved, and only the upper is sent if both did.
				device.externalLowBound = seekArc.getProgress(1);
				device.externalUpBound = seekArc.getProgress(2);
				if (previousUpBound != device.externalUpBound) {
					saveToServer(isInternalTemp, true);
				}else if(previousLowBound != device.externalLowBound){
					saveToServer(isInternalTemp, false);
				}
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

	/**
	 * Sets the same grey icon in both states, then reapplies each thumb's current progress after
	 * changing the enabled state.
	 */
	private void setEdit(boolean edit) {
		isEditing = edit;
		if (holder.editButton != null) {
			holder.editButton.setImageResource(R.drawable.edit_grey);
		}
		if (holder.dualSeekArc != null) {
			holder.dualSeekArc.setEnabled(isEditing);
			holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(1), "1");
			holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(2), "2");
		}
	}
	
	/**
	 * Picks internal or external values from isInternalTemp and removes the 40 offset, but the arc
	 * is always set from the external bounds. A raw 255 becomes 215, which is above 200 and shows
	 * N/A.
	 */
	private void updateTemperatureLabel(){
		int temperature;
		int lowerBound;
		int upperBound;
		if (isInternalTemp) {
			temperature = device.internalTemperature - 40;
			lowerBound = device.internalLowBound - 40;
			upperBound = device.internalUpBound;
		}else{
			temperature = device.externalTemperature - 40;
			lowerBound = device.externalLowBound - 40;
			upperBound = device.externalUpBound;
		}
		upperBound = upperBound - 40;
		holder.Temperature.setText(celsiusToFahrenheitString(temperature));
		Log.v("temp",Float.toString(temperature));
		holder.LowBound.setText(celsiusToFahrenheitString(lowerBound));
		holder.UpBound.setText(celsiusToFahrenheitString(upperBound));
		holder.dualSeekArc.setProgress(device.externalUpBound, "2");
		holder.dualSeekArc.setProgress(device.externalLowBound, "1");
		if (temperature > 200) {
			holder.Temperature.setText("N/A");
		}
	}

	/**
	 * Fahrenheit keeps the fraction (25 gives 77.0˚F). Celsius truncates to an int.
	 */
	private String celsiusToFahrenheitString(float celsius) {
		boolean type = SPUtils.getBoolean(mContext, "TEMP_IS_F", false);
		if (type) {
			return (float) (celsius * 1.8 + 32) + "\u02daF";
		}else {
			return (int)celsius  + "\u02daC";
		}
	}

	/**
	 * For example, 650070 splits into internal 65 and external 70, while 2550255 splits into 255
	 * and 255.
	 */
	private void processTemperatureReading(int temp) {

		// The reading packs the internal temperature above 10000 and the external one below it.
		device.internalTemperature = temp / 10000;
		device.externalTemperature = temp % 10000;

		holder.Temperature.setVisibility(View.VISIBLE);
		updateTemperatureLabel();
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
	 * Expects deviceFeverData.F in the packed form. Outside edit mode it processes the reading
	 * fully and refetches the bounds. In edit mode it only splits the value and sets the text, so
	 * the bounds on the arc are not redrawn.
	 */
	public void getTemperatureReading(JSONObject resData){
		try {
			if (holder.Temperature != null) {
				holder.Temperature.setVisibility(View.VISIBLE);
			}
			JSONObject data = resData.getJSONObject("deviceFeverData");
			int temperature = data.getInt("F");
			if (!isEditing) {
				processTemperatureReading(temperature);
				getGetTemperatureRange();
			}else{
				
				device.internalTemperature = temperature / 10000;
				device.externalTemperature = temperature % 10000;
				
				int currentTemp = isInternalTemp? device.internalTemperature:device.externalTemperature;
				
				currentTemp = currentTemp - 40;
				holder.Temperature.setText(celsiusToFahrenheitString(currentTemp));
				Log.v("currentTemp",Float.toString(currentTemp));
				if (currentTemp > 200) {
					holder.Temperature.setText("N/A");
				}
			}

			Log.v("temp",""+temperature);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure, a failed response or a parse error, feeds 2550255. Both halves of it become 215
	 * after the offset, so the label reads N/A.
	 */
	private void getTemperatureReading() {
		RetrofitAPI.getDeviceTemperture(device.id, new RetrofitAPI.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {

				try {
					JSONObject result = new JSONObject(data);
					if (API_Resources.checkSuccess(result)) {

						JSONObject resData = result.getJSONObject("resData");
						getTemperatureReading(resData);
					}else{
						processTemperatureReading(2550255);
					}

				} catch (Exception e) {
					processTemperatureReading(2550255);
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String message) {
				processTemperatureReading(2550255);
			}
		});

	}

	/**
	 * Product codes 18 and 08 load internal bounds, and 18 and 14 load external ones. Other codes
	 * keep their old bounds but still redraw. A failure leaves everything unchanged.
	 */
	private void getGetTemperatureRange() {
		

		RetrofitAPI.getDeviceTempertureBound(device.id, new RetrofitAPI.RetrofitCallback<String>() {
			@Override
			public void onSuccess(String data) {

				try {
					JSONObject result = new JSONObject(data);
					if (API_Resources.checkSuccess(result)) {

						JSONObject resData = result.getJSONObject("resData");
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
			public void onFail(String message) {

			}
		});
		
	}

	/**
	 * Picks the server key from isInter and isUpper and sends the bound as a string in the offset
	 * scale. Both outcomes of the request are ignored.
	 */
	private void saveToServer(boolean isInter,boolean isUpper){
		updateFlag = true;
		Log.d(TAG, "save to server");
		if (isInter) {

			if (isUpper) {
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalUpBound),"F_INTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFail(String s) {

					}
				});
			} else {
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalLowBound),"F_INTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFail(String s) {

					}
				});
			}

			Log.v("save", "saved");
		}else{
			if (isUpper) {
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalUpBound),"F_EXTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFail(String s) {

					}
				});
			}else{
				RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalLowBound),"F_EXTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFail(String s) {

					}
				});
			}
			Log.v("save", "saved");
		}
	}
	
	/**
	 * When offline it only reschedules itself. Online, it refreshes the bounds if no drag is in
	 * progress, the fragment is active and edit mode is off. Removing callbacks before each post
	 * keeps at most one run pending.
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
			if (!isDraggingTemperatureBound) {
				if (isActivate && !isEditing) {
					getGetTemperatureRange();
				}
			}
			if (handler != null) {
				handler.removeCallbacks(getTemperatureReading);
				handler.postDelayed(getTemperatureReading, refreshInteval);
			}
		}
	};
	
	
	
	/**
	 * The handler is created in onCreateView, which runs after onAttach, so on a first attach
	 * nothing is posted here and onResume starts the polling.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
			handler.postDelayed(getTemperatureReading, refreshInteval);
		}
	}
	
	/**
	 * Stops polling and leaves edit mode.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
		}
		setEdit(false);
	}
	
	/**
	 * Restarts the polling delay from now each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			handler.removeCallbacks(getTemperatureReading);
			handler.postDelayed(getTemperatureReading, refreshInteval);
		}
	}
	
	
	/**
	 * isActivate comes from the superclass and gates the bound refresh in the polling runnable.
	 */
	@Override
	public void becomeActive() {
		
		super.becomeActive();
		isActivate = true;
	}

	@Override
	public void becomeInactive() {
		isActivate = false;
	}


	/**
	 * Caches the views found in initView for the listeners and update methods.
	 */
	private class ViewsHolder {
		TextView Unit;
		TextView Temperature;
		TextView LowBound;
		TextView UpBound;
		DualSeekArc dualSeekArc;
		ImageButton editButton;

	}
}
