/*
 * Shows a picker for choosing a start hour and an end hour on a twelve-hour arc, with AM and PM
 * buttons for each end, over a blurred snapshot of the views behind it. onCreate splits the
 * 24-hour hours from the arguments into 12-hour values plus the isAM and isAM2 flags.
 * setTimeString rebuilds 24-hour start_time and end_time from the picker and those flags. The
 * isFROM flag decides which end the picker, the AM/PM buttons and the blinking label act on, and
 * finishing a drag on the start hour moves to the end hour. OK hands both 24-hour values to the
 * hosting AlarmSettingsActivity, and Cancel pops the back stack.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.CameraTimePicker;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.AlarmSettingsActivity;
import hk.com.quavonex.netzhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

public class CameraTimerFragment extends Fragment{


    /**
     * Built by init during onCreateView; onViewCreated and every listener read views through it,
     * so they depend on init having run first.
     */
    ViewsHolder holder;



    String sid;

    /**
     * After onCreate these hold 12-hour values (0 to 11); once setTimeString runs they hold
     * 24-hour values (0 to 23), which is what OK sends.
     */
    int start_time;
    int end_time;

    /**
     * isAM belongs to the start hour and isAM2 to the end hour; isFROM true means the start hour
     * is the one being edited.
     */
    boolean isAM = true;
    boolean  isAM2 = true;
    boolean  isFROM = true;



    Context context = getActivity();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: start_time 15 clears isAM and becomes 3, while end_time 0 keeps isAM2 true and
        // stays 0. Missing int keys read as 0, and any exception is swallowed.
        try{
            if(getArguments() != null){

                Bundle b = getArguments();
                sid = b.getString("sid");
                start_time = b.getInt("start_time");
                end_time = b.getInt("end_time");

                if(start_time >= 12) isAM = false;
                if(end_time >= 12) isAM2 = false;

                start_time = start_time % 12;
                end_time = end_time % 12;

                Log.v("arguments",sid + start_time + end_time);
            }

        }
        catch(Exception e){

        }


    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //calculating values

        holder.timePicker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = new DisplayMetrics();

                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screneWidth = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;


                holder.timePicker.setArcWidth(screneWidth/10);

                int padding = screneWidth / 7;

                holder.timePicker.setPadding(padding, padding, padding, padding);
                holder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(screneWidth *0.08f));
                holder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(screneWidth *0.08f));

                holder.buttonAM.getLayoutParams().height =(int) (screneWidth *0.135f);
                holder.buttonAM.getLayoutParams().width = (int) (screneWidth *0.135f);
                holder.buttonPM.getLayoutParams().height =(int) (screneWidth *0.135f);
                holder.buttonPM.getLayoutParams().width = (int) (screneWidth *0.135f);

                holder.buttonAM.setTextSize(TypedValue.COMPLEX_UNIT_PX,(screneWidth *0.045f));
                holder.buttonPM.setTextSize(TypedValue.COMPLEX_UNIT_PX,(screneWidth *0.045f));


                holder.timePicker.setScaledSize(height/40);

                // The picker is seeded with the 12-hour values from onCreate, and progress follows
                // the start hour because editing begins on the start side.
                holder.timePicker.setStartHour(start_time);
                holder.timePicker.setEndHour(end_time);
                holder.timePicker.setProgress(start_time);


                // Above API level 15 the labels are filled from the picker and the listener is
                // removed with the newer call; otherwise only the older removal call runs.
                if(Build.VERSION.SDK_INT > 15)
                {
                    setTimeString(holder.timePicker,holder.startTime,holder.endTime);
                    holder.timePicker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else{
                    holder.timePicker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_camera_timer,container,false);

            init(rootView);
            // The container's drawing cache, a snapshot of what it already shows, becomes the
            // background of Time_ImageView_bg. After the first layout pass it is blurred in place;
            // getView() is only usable then, so the lookup sits inside the listener.
            container.setDrawingCacheEnabled(true);
            Bitmap bm = container.getDrawingCache();
            BitmapDrawable obj = new BitmapDrawable(bm);

            ImageView imageView = (ImageView)rootView.findViewById(R.id.Time_ImageView_bg);
            imageView.setBackgroundDrawable(obj);


            final View final_view = rootView;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {

                        ImageView imageView = (ImageView)getView().findViewById(R.id.Time_ImageView_bg);
                        BlurBackground(imageView);

                        if(Build.VERSION.SDK_INT > 15)
                        {
                            final_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else{
                            final_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            );


            // The start label blinks first, matching isFROM's initial true.
            BlinkHourAndMin(0);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }


    private void init(View rootView) {
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // background are consumed instead of reaching views underneath.
        holder = new ViewsHolder();

        holder.FROM_layout = (LinearLayout) rootView.findViewById(R.id.FROM_Layout);
        holder.TO_layout = (LinearLayout)rootView.findViewById(R.id.TO_Layout);
        holder.startTime = (TextView)rootView.findViewById(R.id.start_time);
        holder.endTime = (TextView) rootView.findViewById(R.id.end_time);

        holder.buttonOK = (Button)rootView.findViewById(R.id.button_ok);
        holder.background = (FrameLayout)rootView.findViewById(R.id.background);
        holder.background.setOnClickListener(null);
        holder.Timer_button_layout = (RelativeLayout) rootView.findViewById(R.id.timer_button_layout);
        holder.imageView = (ImageView)rootView.findViewById(R.id.Time_ImageView_bg);

        holder.timePicker = (CameraTimePicker)rootView.findViewById(R.id.time_picker);


        holder.buttonCancel = (Button)rootView.findViewById(R.id.button_cancel);

        holder.buttonAM = (Button) rootView.findViewById(R.id.button_AM);
        holder.buttonPM = (Button) rootView.findViewById(R.id.button_PM);


        float scale = holder.timePicker.getDensity();

        // Tapping the start label makes the start hour active: it blinks, the picker switches
        // state, and the AM/PM buttons redraw for isAM.
        holder.startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlinkHourAndMin(0);
                isFROM = true;
                holder.timePicker.setState(true);
                ButtonAnim(holder.buttonAM,holder.buttonPM);

            }
        });

        holder.endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlinkHourAndMin(1);
                isFROM = false;
                holder.timePicker.setState(false);
                ButtonAnim(holder.buttonAM,holder.buttonPM);

            }
        });

        holder.timePicker.setOnSeekArcChangeListener(new CameraTimePicker.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(CameraTimePicker seekArc) {
            }

            @Override
            public void onStopTrackingTouch(CameraTimePicker seekArc) {
                Next();
                timeClick();
                holder.timePicker.updateInformation();
            }

            @Override
            public void onProgressChanged(CameraTimePicker seekArc, int progress, boolean fromUser) {
                holder.timePicker.updateInformation();

                // Only user drags rewrite the labels and the 24-hour fields; programmatic progress
                // changes leave them as they are.
                if(fromUser){
                    setTimeString(holder.timePicker, holder.startTime, holder.endTime);
                }
            }
        });

        // The cast applies to scale before the multiply, so a density of 2.75 gives 2 × 40 = 80
        // px. onGlobalLayout later overrides this size.
        holder.buttonAM.getLayoutParams().height =(int) scale * 40;
        holder.buttonAM.getLayoutParams().width = (int) scale * 40;
        holder.buttonAM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ampmClick(true);
            }
        });


        holder.buttonPM.getLayoutParams().height =(int) scale * 40;
        holder.buttonPM.getLayoutParams().width = (int) scale * 40;
        holder.buttonPM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ampmClick(false);
            }
        });


        holder.buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlarmSettingsActivity)getActivity()).setAlarmTime(start_time, end_time);
            }
        });

        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // The first highlight reflects the flags that onCreate set, since onCreate runs before
        // onCreateView.
        ButtonAnim(holder.buttonAM, holder.buttonPM);

    }

    /**
     * Sets the half-day flag only for the active side, then redraws the buttons and labels, so
     * start_time or end_time changes at once.
     */
    private void ampmClick(boolean isam) {
        if(isFROM)  isAM = isam;
        if(!isFROM)  isAM2 = isam;

        ButtonAnim(holder.buttonAM, holder.buttonPM);
        setTimeString(holder.timePicker, holder.startTime, holder.endTime);
    }

    /**
     * Clears the animation on the layout of the side that is not active.
     */
    private void timeClick() {
        if(isFROM)  holder.TO_layout.clearAnimation();
        else        holder.FROM_layout.clearAnimation();

        ButtonAnim(holder.buttonAM, holder.buttonPM);
    }

    private class ViewsHolder {
        LinearLayout FROM_layout;
        LinearLayout TO_layout;

        TextView startTime;
        TextView endTime;


        Button buttonOK;
        Button buttonCancel;

        FrameLayout background;
        Button buttonAM,buttonPM;
        CameraTimePicker timePicker;

        RelativeLayout Timer_button_layout;
        ImageView imageView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }





    /**
     * Exactly one branch runs, because the second condition is the negation of the first. The
     * button for the active side's half of the day (b1 for AM, b2 for PM) fades from stroke to
     * white over one second with accent text; the other gets a plain stroke and white text.
     * Example: with isFROM false and isAM2 false, b2 (PM) is highlighted.
     */
    private void ButtonAnim(Button b1, Button b2) {

        Drawable[] layers = new Drawable[2];
        layers[0] = getResources().getDrawable(R.drawable.button_background_stroke);
        layers[1] = getResources().getDrawable(R.drawable.button_background_white);

        int colorFrom = getResources().getColor(R.color.accent);
        int colorTo = getResources().getColor(R.color.white);


        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

        if(isAM && isFROM || isAM2 && !isFROM){

            Drawable drawable = getResources().getDrawable(R.drawable.button_background_stroke);

            b1.setBackgroundDrawable(transitionDrawable);
            b2.setBackgroundDrawable(drawable);

            b1.setTextColor(colorFrom);
            b2.setTextColor(colorTo);

        }
        if(!isAM && isFROM || !isAM2 && !isFROM){

            Drawable drawable = getResources().getDrawable(R.drawable.button_background_stroke);

            b1.setBackgroundDrawable(drawable);
            b2.setBackgroundDrawable(transitionDrawable);

            b1.setTextColor(colorTo);
            b2.setTextColor(colorFrom);

        }


        transitionDrawable.startTransition(1000);
    }

    /**
     * With anim false the background fades from bg_button to bg_button_stroke in 500 ms with the
     * off colour. With anim true it fades the other way in 1000 ms with the on colour.
     */
    private void SingleButtonAnim(Button b, Boolean anim) {
        if(!anim) {

            Drawable[] layers = new Drawable[2];
            layers[0] = getResources().getDrawable(R.drawable.bg_button);
            layers[1] = getResources().getDrawable(R.drawable.bg_button_stroke);
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);


            b.setBackgroundDrawable(transitionDrawable);
            b.setTextColor(getResources().getColor(R.color.timer_btn_off));
            transitionDrawable.startTransition(500);
        }
        else {
            Drawable[] layers = new Drawable[2];
            layers[0] = getResources().getDrawable(R.drawable.bg_button_stroke);
            layers[1] = getResources().getDrawable(R.drawable.bg_button);
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            b.setBackgroundDrawable(transitionDrawable);

            b.setTextColor(getResources().getColor(R.color.timer_btn_on));
            transitionDrawable.startTransition(1000);
        }
    }


    private void Blink(View view){
        // Alpha swings between 0.4 and 0.8, reversing forever until clearAnimation is called on
        // the view.
        Animation anim = new AlphaAnimation(0.4f, 0.8f);
        anim.setDuration(200); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }



    /**
     * Converts the picker's 12-hour positions to 24-hour fields. Hours 0 and 12 both map to 0
     * under AM and to 12 under PM, and other hours add 12 for PM. Example: startHour 7 with isAM
     * false gives 19, shown as "07:00 PM"; startHour 12 with isAM true gives 0, shown as "12:00
     * AM".
     */
    private void setTimeString(CameraTimePicker timePicker, TextView startTime, TextView endTime) {


        Log.v("isFrom", "" + isFROM);
        Log.v("starthour", "" + timePicker.startHour);
        Log.v("end", "" + timePicker.endHour);

        switch (timePicker.startHour){
            case 0:
                if(isAM) start_time = 0;
                else     start_time = 12;
                break;
            case 12:
                if(isAM) start_time = 0;
                else     start_time = 12;
                break;
            default:
                if (isAM) start_time = timePicker.startHour;
                else start_time = timePicker.startHour + 12;
                break;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, start_time);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        Date date = calendar.getTime();
        // Only HOUR_OF_DAY matters here; the pattern writes a literal 00 for minutes, and the
        // English locale fixes the AM/PM text.
        startTime.setText(new SimpleDateFormat("hh:00 a", Locale.ENGLISH).format(date));

        Log.v("starthour",""+start_time);

        // The same mapping as for the start hour, driven by isAM2.
        switch (timePicker.endHour){
            case 0:
                if(isAM2) end_time = 0;
                else     end_time = 12;
                break;
            case 12:
                if(isAM2) end_time = 0;
                else     end_time = 12;
                break;
            default:
                if (isAM2) end_time = timePicker.endHour;
                else end_time = timePicker.endHour  + 12;
                break;
        }

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, end_time);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        date = calendar.getTime();
        endTime.setText(new SimpleDateFormat("hh:00 a", Locale.ENGLISH).format(date));

        Log.v("end",""+end_time);
    }





    public void BlurBackground(ImageView img_bg) {

        // Blurry captures the image view's current snapshot, blurs it with radius 10 at half
        // sampling, and tints it with translucent grey. It writes the result back off the main
        // thread with a one-second fade.
        Blurry.with(getActivity())
                .radius(10)
                .sampling(2)
                .color(Color.argb(66, 200, 200, 200))
                .async()
                .animate(1000)
                .capture(img_bg).into(img_bg);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Fades the button in when anim is true and out when it is false.
     */
    private void setFocus(Button button, boolean anim) {

        SingleButtonAnim(button, anim);

    }


    /**
     * Stops both label blinks, then blinks the start label for 0 or the end label for 1; any other
     * value leaves both still. It returns early if the labels are not bound yet.
     */
    private void BlinkHourAndMin(int what) {
        if (holder.startTime == null || holder.endTime == null)
            return;

        holder.startTime.clearAnimation();
        holder.endTime.clearAnimation();

        switch (what){
            case 0 :
                Blink(holder.startTime);
                break;

            case 1:
                Blink(holder.endTime);
                break;
        }

    }

    /**
     * When the start hour is active, switches to the end hour, blinks its label and sets the
     * picker state; when the end hour is already active it does nothing.
     */
    private void Next() {
        if(isFROM){

            BlinkHourAndMin(1);
            isFROM = false;
            holder.timePicker.setState(false);
            Log.v("next", "hi");
        }
    }

}
