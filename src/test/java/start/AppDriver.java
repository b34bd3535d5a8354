package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import hk.com.quavonex.netzhome.google.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The phone's part under Robolectric: it starts the activities the app asks for, keeps their back
 * stack, hands results back, runs the main looper as time passes, and finds and works views as a
 * user's finger would.
 */
public class AppDriver {

    static {
        // This JVM is the phone: Retrofit and OkHttp see Android and hand replies to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** One activity on the back stack, and who started it for which result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /** The orientation it was last laid out in. */
        int orientation;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static final String PHOENIX = "com.jakewharton.processphoenix.ProcessPhoenix";
    private final Deque<Screen> stack = new ArrayDeque<>();
    /** The phone's Wi-Fi; each screen's WifiManager reports it (Robolectric keeps one per context). */
    private WifiInfo wifi;
    /** Intents for other apps (browser, store, picker), in the order the app sent them. */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();

    public final Context context = RuntimeEnvironment.getApplication();
    /** A window that takes every touch keeps a finger from the views under it, as on a phone (the start); tests reach under it. */
    public boolean dialogsBlock;
    /** The root view and point (in it) that a held finger presses. */
    private View pressed;
    private float[] pressedAt;

    public AppDriver() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        // The process starts: the manifest's content providers (Firebase's) are created first.
        try {
            for (ProviderInfo p : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.setupContentProvider(classOf(p.name).asSubclass(ContentProvider.class), p.authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start(intent, -1);
        return current();
    }

    /** The app is closed: every screen ends. */
    public void closeAll() {
        if (!stack.isEmpty()) stack.peek().controller.pause().stop();
        while (!stack.isEmpty()) stack.pop().controller.destroy();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the app for the given time: the main looper, answers from other threads, navigation. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            orient();
            if (current() != null) for (View window : windows()) computeScroll(window);
            follow();
            sleep(25);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** The phone turns for a screen that asks for `requested`: to landscape for a landscape screen, else upright. */
    private int turn(int requested) {
        boolean land = ActivityInfo.isFixedOrientationLandscape(requested);
        int orientation = land ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (context.getResources().getConfiguration().orientation != orientation) RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        return orientation;
    }

    /** The phone turns as the top screen asks; the screen takes the change itself or is made again (its configChanges). */
    private void orient() {
        Screen top = stack.peek();
        if (top == null) return;
        int was = top.orientation;
        top.orientation = turn(top.controller.get().getRequestedOrientation());
        Resources r = context.getResources();
        if (top.orientation != was) top.controller.configurationChange(new Configuration(r.getConfiguration()), r.getDisplayMetrics(),
                ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
        // A window laid out for the other orientation while it lay below gets the screen's size again.
        View decor = top.controller.get().getWindow().getDecorView();
        if (decor.getViewRootImpl() != null && decor.getWidth() != decor.getHeight()
                && (decor.getWidth() > decor.getHeight()) != (top.orientation == Configuration.ORIENTATION_LANDSCAPE))
            ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callDispatchResized();
    }

    /** What drawing a frame does for scrolling views (a pager's smooth scroll runs on it); this phone draws no frames. */
    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
    }

    /** Starts what the app started, closes what it finished, and hands results back. */
    private void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Screen screen : new ArrayList<>(stack)) {
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(screen.controller.get()).getNextStartedActivityForResult()) != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                }
            }
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen.controller.get().isFinishing() || screen.controller.get().isDestroyed()) {
                    finish(screen);
                    changed = true;
                }
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(PHOENIX)) {
            // ProcessPhoenix restarts the process: every screen ends, the launcher starts the app again.
            closeAll();
            launch();
            return;
        }
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            outside.add(new ShadowActivity.IntentForResult(intent, requestCode));
            System.out.println("  (the app opens another app: " + intent + ")");
            return;
        }
        ActivityInfo info;
        try {
            info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not in the manifest: " + intent.getComponent());
        }
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0) {
            while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(x -> x.intent.getComponent().equals(intent.getComponent()))) {
            Screen s;
            do (s = stack.pop()).controller.pause().stop().destroy();
            while (!s.intent.getComponent().equals(intent.getComponent()));
        }
        Screen below = stack.peek();
        if (below != null) below.controller.pause();   // a screen that finishes as it starts the next one is paused too
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent.getComponent().getClassName());
        int orientation = turn(info.screenOrientation);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controller.get().setRequestedOrientation(info.screenOrientation);   // the manifest's, as the phone applies it
        if (wifi != null) shadowOf((WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Screen screen = new Screen(controller, intent, requestCode);
        screen.orientation = orientation;
        stack.push(screen);
        controller.setup();
        if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
    }

    private void finish(Screen screen) {
        boolean wasTop = screen == stack.peek();
        Activity finished = screen.controller.get();
        if (wasTop) screen.controller.pause();
        screen.controller.stop().destroy();
        List<Screen> screens = new ArrayList<>(stack);
        int below = screens.indexOf(screen) + 1;
        stack.remove(screen);
        if (below < screens.size() && screen.requestCode >= 0)
            shadowOf(screens.get(below).controller.get()).receiveResult(screen.intent,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screen top = stack.peek();
        if (wasTop && top != null && !top.controller.get().isFinishing()) top.controller.restart().resume().visible();
    }

    /** Hands the result of another app (a picker, a scanner) back to the screen that asked. */
    public void answerOutside(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = outside.remove(outside.size() - 1);
        shadowOf(current()).receiveResult(request.intent, resultCode, data);
    }

    /** The phone's gallery, asked by the app's picker, returns this picture. */
    public void photo(String file) {
        answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
    }

    /** The push service hands the app a data message ("key=value" fields), as it does for the host's push. */
    public void push(String... fields) {
        Bundle data = new Bundle();
        for (String field : fields) data.putString(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The phone's notification list. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps the notification showing `text`: the system starts what its content intent holds. */
    public void openNotification(String text) {
        for (Notification n : notifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                for (Intent intent : shadowOf(n.contentIntent).getSavedIntents()) start(intent, -1);
                return;
            }
        throw new IllegalArgumentException("no notification shows " + text);
    }

    /** The push service hands the app a new token, as it does when it makes one. */
    public void token(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    // --- the phone's radio and camera ---

    /** The phone is on Wi-Fi network `ssid` with address 127.0.0.1, and location is on. */
    public void wifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        wifi = info;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The camera of the scanner on screen reads a code with this text (only while it is scanning). */
    public void scan(String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) find("compoundBarcodeView")).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
    }

    // --- the user's finger ---

    /** The current activity's window and those shown over it (dialogs, pop-ups), bottom first. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = v.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity))
                owner = ((ContextWrapper) owner).getBaseContext();
            boolean belowTop = stack.stream().anyMatch(x -> x.controller.get() != current() && x.controller.get().getWindow().getDecorView() == v);
            if (v.isShown() && !belowTop && (owner == current() || !(owner instanceof Activity)))
                views.add(v == current().getWindow().getDecorView() ? 0 : views.size(), v);
        }
        return views;
    }

    /** Where a window lies on the screen: the activity's fills it, another lies where its gravity and offsets put it. */
    public Rect frame(View window) {
        View screen = current().getWindow().getDecorView();
        Rect frame = new Rect(0, 0, window.getWidth(), window.getHeight());
        if (window == screen || !(window.getLayoutParams() instanceof WindowManager.LayoutParams)) return frame;
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
        Gravity.apply(p.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                p.x, p.y, frame, View.LAYOUT_DIRECTION_LTR);
        return frame;
    }

    /**
     * The shown view that a finger on `what` touches. A window over its own that takes every touch (a dialog,
     * a focusable pop-up) gets the touch instead, as on a phone (outside its content it cancels or closes), and this fails.
     */
    private View reach(String what) {
        View v = find(what), own = v.getRootView();
        List<View> windows = windows();
        int passes = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        for (int i = windows.size() - 1; dialogsBlock && i >= 0 && windows.get(i) != own; i--) {
            View top = windows.get(i);
            if ((((WindowManager.LayoutParams) top.getLayoutParams()).flags & passes) != 0) continue;
            float[] a = at(v, "0.5,0.5");
            Rect from = frame(own), to = frame(top);
            touch(top, MotionEvent.ACTION_DOWN, a[0] + from.left - to.left, a[1] + from.top - to.top);
            touch(top, MotionEvent.ACTION_UP, a[0] + from.left - to.left, a[1] + from.top - to.top);
            throw new IllegalStateException(what + " lies under a window on top, which took the touch");
        }
        return v;
    }

    /** A shown view by its id name (e.g. "et_username"), or by its text (or its first line) in quotes, topmost first. */
    public View find(String what) {
        List<View> windows = windows();
        for (boolean onScreen : new boolean[]{true, false})
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = what.startsWith("\"") ? findText(windows.get(i), what.substring(1, what.length() - 1), onScreen)
                        : findId(windows.get(i), context.getResources().getIdentifier(what, "id", context.getPackageName()));
                if (found != null) return found;
            }
        throw new IllegalArgumentException("nothing on screen matches " + what);
    }

    /** The first shown view with this id that nothing drawn over it hides (else the first one). */
    private static View findId(View v, int id) {
        List<View> all = new ArrayList<>();
        findIds(v, id, all);
        for (View x : all) if (!covered(x)) return x;
        return all.isEmpty() ? null : all.get(0);
    }

    private static void findIds(View v, int id, List<View> into) {
        if (id == 0 || !v.isShown()) return;
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findIds(((ViewGroup) v).getChildAt(i), id, into);
    }

    /** A later sibling of the view or of one of its parents lies over all of it (e.g. a row's surface over its actions). */
    private static boolean covered(View v) {
        Rect mine = new Rect(), other = new Rect();
        if (!v.getGlobalVisibleRect(mine)) return true;
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup parent = (ViewGroup) c.getParent();
            for (int i = parent.indexOfChild(c) + 1; i < parent.getChildCount(); i++)
                if (parent.getChildAt(i).isShown() && parent.getChildAt(i).getGlobalVisibleRect(other) && other.contains(mine)) return true;
        }
        return false;
    }

    /** onScreen: only a text the screen shows a part of (not one on a pager's neighbouring page). */
    private static View findText(View v, String text, boolean onScreen) {
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) return null;
        if (v instanceof TextView && (text.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || text.equalsIgnoreCase(((TextView) v).getText().toString().split("\n")[0].trim()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        return null;
    }

    public void click(String what) {
        View v = reach(what);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public void longClick(String what) {
        View v = reach(what);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
    }

    public void type(String what, String text) {
        ((TextView) reach(what)).setText(text);
    }

    /** Taps row `row` of a list (ListView, GridView or RecyclerView), or tab `row` of a TabLayout. */
    public void pick(String what, int row) {
        View list = reach(what);
        if (list instanceof TabLayout) {
            ((TabLayout) list).getTabAt(row).view.performClick();
            return;
        }
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View child = adapterView.getChildAt(row - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(child, row, adapterView.getItemIdAtPosition(row));
        } else {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(row);
            layOut(recycler);
            recycler.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
    }

    /** The finger presses `handle` in row `from` of a RecyclerView, drags it onto row `to` and lets go. */
    public void drag(String list, String handle, int from, int to) {
        RecyclerView recycler = (RecyclerView) reach(list);
        layOut(recycler);
        View row = recycler.findViewHolderForAdapterPosition(from).itemView;
        View press = findId(row, context.getResources().getIdentifier(handle, "id", context.getPackageName()));
        View onto = recycler.findViewHolderForAdapterPosition(to).itemView;
        float[] a = centre(press, recycler), r = centre(row, recycler), b = centre(onto, recycler);
        // The finger ends half a row past the target's middle, so the dragged row passes it.
        b[0] += a[0] - r[0] + Math.signum(b[0] - r[0]) * onto.getWidth() / 2f;
        b[1] += a[1] - r[1] + Math.signum(b[1] - r[1]) * onto.getHeight() / 2f;
        touch(recycler, MotionEvent.ACTION_DOWN, a[0], a[1]);
        for (int i = 1; i <= 20; i++) {
            touch(recycler, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 20, a[1] + (b[1] - a[1]) * i / 20);
            layOut(recycler);
        }
        touch(recycler, MotionEvent.ACTION_UP, b[0], b[1]);
    }

    /** The finger swipes across `what` by dx pixels (negative: to the left). */
    public void swipe(String what, int dx) {
        View v = reach(what), root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(root, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y);
        touch(root, MotionEvent.ACTION_UP, x + dx, y);
    }

    /** The finger moves a SeekBar's thumb to `value`: down on the thumb, across, up. */
    public void slide(String what, int value) {
        SeekBar bar = (SeekBar) reach(what);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f, from = bar.getPaddingLeft() + track * bar.getProgress() / (float) bar.getMax();
        float to = bar.getPaddingLeft() + track * value / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, from, y);
        touch(bar, MotionEvent.ACTION_MOVE, to, y);
        touch(bar, MotionEvent.ACTION_UP, to, y);
    }

    /** The finger moves across `what` from point "x,y" to point "x,y" (fractions of its size), e.g. round an arc. */
    public void move(String what, String from, String to) {
        View v = reach(what), root = v.getRootView();
        float[] a = at(v, from), b = at(v, to);
        touch(root, MotionEvent.ACTION_DOWN, a[0], a[1]);
        for (int i = 1; i <= 10; i++) touch(root, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10);
        touch(root, MotionEvent.ACTION_UP, b[0], b[1]);
    }

    /** The finger taps `what` at point "x,y" (fractions of its size). */
    public void tap(String what, String point) {
        View v = reach(what), root = v.getRootView();
        float[] a = at(v, point);
        touch(root, MotionEvent.ACTION_DOWN, a[0], a[1]);
        touch(root, MotionEvent.ACTION_UP, a[0], a[1]);
    }

    /** The finger presses the middle of `what` and stays there until lift(). */
    public void press(String what) {
        View v = reach(what);
        pressed = v.getRootView();
        pressedAt = at(v, "0.5,0.5");
        touch(pressed, MotionEvent.ACTION_DOWN, pressedAt[0], pressedAt[1]);
    }

    public void lift() {
        touch(pressed, MotionEvent.ACTION_UP, pressedAt[0], pressedAt[1]);
    }

    private static float[] at(View v, String fractions) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        String[] f = fractions.split(",");
        return new float[]{xy[0] + v.getWidth() * Float.parseFloat(f[0]), xy[1] + v.getHeight() * Float.parseFloat(f[1])};
    }

    /** The frame's layout pass of one view. */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private static float[] centre(View v, View in) {
        float[] p = {v.getWidth() / 2f, v.getHeight() / 2f};
        for (View x = v; x != in; x = (View) x.getParent()) {
            p[0] += x.getLeft() + x.getTranslationX() - x.getScrollX();
            p[1] += x.getTop() + x.getTranslationY() - x.getScrollY();
        }
        return p;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The back key goes to the top window that takes keys (not a pop-up that can't be focused). */
    public void back() {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        for (int i = windows.size() - 1; i > 0 && (((WindowManager.LayoutParams) top.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; ) top = windows.get(--i);
        long now = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The user answers the system's permission question of the screen on top. */
    public void answerPermissions(boolean allow) {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
