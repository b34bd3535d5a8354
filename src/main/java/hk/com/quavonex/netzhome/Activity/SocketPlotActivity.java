/*
 * Fetches a socket's current-history readings for the "DEVICEID" and "SubID" extras, turns them
 * into timed power values and draws them in a WebView. callAPI's reply is decoded by getData into
 * map, a TreeMap keyed by time. plotData then loads a bundled HTML page and gives it an AndroidJS
 * bridge. Through the bridge the page can read the data as CSV text, plus a line colour and a unit
 * symbol. An empty map shows the no-data text but still loads the page.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketPlotActivity extends LocalizationActivity {
	ImageView backBtn;
	RelativeLayout topBar;
	WebView graphWebview;
	TextView noDataText;
	ArrayList<String> dataValues = new ArrayList<>();
	/**
	 * A TreeMap, so entries come out in time order, and a time seen again replaces the earlier
	 * value.
	 */
	Map<Date, String> map;

	String deviceID;
	String subID;
	/**
	 * Multiplies each decoded reading in getData; the unit returned to the page is "W".
	 */
	int voltage = 110;
	int maxLength = 24*60-1;
    Context mContext;
    JSONArray readings;

	@Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_plot);
        mContext = this;
        deviceID = getIntent().getStringExtra("DEVICEID");
        subID = getIntent().getStringExtra("SubID");
        topBar = (RelativeLayout) findViewById(R.id.socket_plot_topView);

        graphWebview = (WebView) findViewById(R.id.socket_plot_webview);
        backBtn = (ImageView) findViewById(R.id.socket_plot_backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
        noDataText = (TextView) findViewById(R.id.socket_plot_noData);

        // Created before callAPI because getData writes into it.
        map = new TreeMap<>();
        callAPI();
    }

	/**
	 * A reply that parses and passes checkSuccess has its resData array decoded; otherwise, and on
	 * onFail, a server-error toast is shown. A JSON error is only printed.
	 */
	private void callAPI() {
        RetrofitAPI.getWPCurrentHistory(deviceID, subID, new RetrofitAPI.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                	Log.v("wpcurrent", result);
                    JSONObject json = new JSONObject(result);
                    if(API_Resources.checkSuccess(json)) {
                        readings = json.getJSONArray("resData");
                        getData();
                    } else {
                        Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
            }
        });
	}

	/**
	 * Runs the page's clear() function, then plotData, which loads the page again.
	 */
	void reloadGraphTab() {
        graphWebview.loadUrl("javascript:clear()");
        plotData();
    }

	private void plotData() {
        if(map.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        }else{
            noDataText.setVisibility(View.GONE);
        }
        graphWebview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        graphWebview.setInitialScale(1);
        // JavaScript must be on for the page to call the AndroidJS methods.
        graphWebview.getSettings().setJavaScriptEnabled(true);
        graphWebview.getSettings().setLoadWithOverviewMode(true);
        graphWebview.getSettings().setUseWideViewPort(true);
        graphWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        graphWebview.setVerticalScrollBarEnabled(false);
        graphWebview.setHorizontalScrollBarEnabled(false);
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        graphWebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The page sees the bridge under the name "AndroidJS".
        graphWebview.addJavascriptInterface(new AndroidJS(), "AndroidJS");
        graphWebview.loadUrl("file:///android_asset/graph.htm");
        
    }

    /**
     * Builds CSV text: a header "Date,<label>", then one "date,value" line per entry, each after
     * "\r\n". Commas in a value become dots, so a value formatted as "132,00" in a comma-decimal
     * locale is sent as "132.00" and is not split into two fields.
     */
    private String getDataString(){
        String str =  "Date,"+getResources().getString(R.string.power_consumption);
        for (Map.Entry<Date, String> entry : map.entrySet())
        {
            str += "\r\n"+entry.getKey()+","+entry.getValue().replace(",",".");
        }
        return str;
    }
	
    private class AndroidJS {
    	@JavascriptInterface
    	public String getData(){
    		return getDataString();
    	}
    	
    	@JavascriptInterface
    	public String getLineColor(){
    		return "#EF4E50";
    	}
    	
    	@JavascriptInterface
    	public String getYAxisSymbol(){
    		return "W";
    	}
    }

	/**
	 * Readings that are not 12 characters or do not start with "FF" are skipped. Any exception
	 * ends the loop before plotData, so nothing is drawn.
	 */
	private void getData(){
		dataValues = new ArrayList<>();

		SimpleDateFormat timeSDF = new SimpleDateFormat("M/d/yy HH:mm:ss", Locale.getDefault());
		
		try{
		    // Starts at -1, so the first reading is added. Only readings whose time differs
		    // from the previous one are added: for times 100, 100, 160, 100 and 160 are plotted.
		    long lastTimestamp = -1;
            Calendar calendar = Calendar.getInstance();
			for(int i =0; i < readings.length()  ; i++) {
				String str = readings.getString(i);
				// Readings are "FF" + 8 hex digits of seconds + 2 hex digits of value
				if(str.length() == 12 && str.substring(0, 2).equalsIgnoreCase("FF")) {
				    // The 8 hex digits are seconds; values above 7FFFFFFF overflow int parsing and
				    // throw.
				    long timestamp = Integer.parseInt(str.substring(2, 10), 16);
                    int power = Integer.parseInt(str.substring(10, 12), 16);
                    // The last byte is 0 to 255. For example, "0C" is 12, and 12 / 10 * 110 gives
                    // 132.0, stored as "132.00".
                    float current = ((power / 10.0f)*voltage);

                    if(lastTimestamp != timestamp) {
                        // Seconds are multiplied by 1000 because Date takes milliseconds.
                        calendar.setTime(new Date(timestamp * 1000L));
                        // Two decimal places
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        formatter.setMinimumFractionDigits(2);
                        formatter.setMaximumFractionDigits(2);
                        String valueStr = formatter.format(current);
                        map.put(new Date(timestamp * 1000L), valueStr);
                        Log.i("timestamp", "time="+calendar.getTime());
                        lastTimestamp = timestamp;
                    }
				}
			}
			// Plotting runs once, after all readings are in the map.
			plotData();
		  
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
