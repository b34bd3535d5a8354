package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.camera.CameraCloud;

/**
 * The app's start (README): launches it as the phone's launcher would, then follows a file of user
 * steps (-Dsteps=FILE), printing after each step the screen's activity and texts and saving a picture
 * of it (-Dout=DIR). Not part of `mvn test`. Steps, one a line (# starts a comment):
 * <pre>
 *   type ID TEXT        type into a field by its id name
 *   click ID | "TEXT"   tap a view by its id name or its text (only the window on top takes it, as on a phone)
 *   longclick ID|"TEXT" a long press
 *   hold ID|"TEXT" SECONDS  press and hold for SECONDS while the app runs; the screen shows before the finger lifts
 *   pick ID ROW         tap row ROW (from 0) of a list
 *   back                the back key
 *   allow | deny        answer the system's permission question
 *   wait SECONDS        let the app run
 *   wifi SSID           the phone joins Wi-Fi SSID (address 127.0.0.1), location on
 *   scan TEXT           the scanner's camera reads a code holding TEXT
 *   photo FILE          the phone's gallery answers the app's picker with the picture FILE
 *   token TEXT          the push service hands the app a new push token TEXT
 *   reopen              the user closes the app (swipes it away) and opens it again from the launcher
 *   drag LIST HANDLE FROM TO   drag row FROM of a list by its HANDLE (id name) onto row TO
 *   swipe ID|"TEXT" DX swipe across a view by DX pixels (negative: to the left)
 *   slide ID VALUE      move a SeekBar's thumb to VALUE
 *   move ID X1,Y1 X2,Y2 a finger moves across the view between points (fractions of its size), e.g. an arc
 *   tap ID X,Y          a finger taps the view at X,Y (fractions of its size), e.g. a number picker's arrow
 *   push KEY=VALUE ...  the push service hands the app a data message (a value may hold spaces)
 *   notification "TEXT" tap the notification showing TEXT
 *   motion SID          something moves in front of the camera SID (its device.mac_address in the seed): its
 *                       alarm message, and when that is raised the alarm push to this phone
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    private AppDriver driver;
    private File out;
    private int shot;
    private android.widget.Toast lastToast;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        driver = new AppDriver();
        driver.dialogsBlock = true;
        driver.launch();
        driver.settle(1500);
        show("start");
        String steps = System.getProperty("steps");
        if (steps == null) return;
        for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                step(line);
                driver.settle(1500);
            } catch (Exception e) {
                System.out.println("  !! " + e);
            }
            show(line);
        }
    }

    private void step(String line) throws Exception {
        String[] w = words(line);
        switch (w[0]) {
            case "type": driver.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "click": driver.click(w[1]); break;
            case "longclick": driver.longClick(w[1]); break;
            case "hold":
                driver.press(w[1]);
                driver.settle((long) (Double.parseDouble(w[2]) * 1000));
                show(line + " (held)");
                driver.lift();
                break;
            case "pick": driver.pick(w[1], Integer.parseInt(w[2])); break;
            case "back": driver.back(); break;
            case "allow": driver.answerPermissions(true); break;
            case "deny": driver.answerPermissions(false); break;
            case "wait": driver.settle((long) (Double.parseDouble(w[1]) * 1000)); break;
            case "wifi": driver.wifi(w[1]); break;
            case "scan": driver.scan(w[1]); break;
            case "photo": driver.photo(w[1]); break;
            case "token": driver.token(w[1]); break;
            case "reopen": driver.closeAll(); driver.launch(); break;
            case "drag": driver.drag(w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
            case "swipe": driver.swipe(w[1], Integer.parseInt(w[2])); break;
            case "slide": driver.slide(w[1], Integer.parseInt(w[2])); break;
            case "move": driver.move(w[1], w[2], w[3]); break;
            case "tap": driver.tap(w[1], w[2]); break;
            case "push": driver.push(line.substring(4).trim().split(" +(?=[a-z_]+=)")); break;
            case "notification": driver.openNotification(w[1].substring(1, w[1].length() - 1)); break;
            case "motion": {
                if (CameraCloud.camera(w[1]) == null) throw new IllegalArgumentException("no camera " + w[1]);
                String[] push = CameraCloud.motion(w[1]);
                if (push != null) driver.push(push);
                break;
            }
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Splits on spaces; a "quoted text" stays one word with its quotes, the rest of a type line one word. */
    private static String[] words(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') { i++; continue; }
            int end;
            if (words.size() == 2 && words.get(0).equals("type")) end = line.length();
            else if (line.charAt(i) == '"') end = line.indexOf('"', i + 1) + 1;
            else end = line.indexOf(' ', i) < 0 ? line.length() : line.indexOf(' ', i);
            words.add(line.substring(i, end));
            i = end;
        }
        return words.toArray(new String[0]);
    }

    /** Prints the screen's activity, texts and toast, and saves its picture. */
    private void show(String step) throws Exception {
        Activity activity = driver.current();
        System.out.println("== " + (++shot) + ". " + step + " -> "
                + (activity == null ? "(app closed)" : activity.getClass().getSimpleName()));
        for (View window : driver.windows()) printTexts(window, "   ");
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (android.app.Notification n : driver.notifications())
            System.out.println("   notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        savePicture(String.format("%02d.png", shot));
    }

    private void printTexts(View v, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
                text = "(" + ((EditText) v).getHint() + ")";
            if (text.length() > 0) {
                String id = (v.getId() >>> 24) == 0x7f ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
                System.out.println(indent + id + text.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
    }

    private void savePicture(String name) throws Exception {
        List<View> windows = driver.windows();
        if (windows.isEmpty()) return;
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : windows) {
            canvas.save();
            Rect frame = driver.frame(window);
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
