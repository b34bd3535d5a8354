package hk.com.quavonex.netzhome.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import start.AppTest;

/**
 * Alice's home for the scene and rule jobs (src/test/resources/scenes-rules-seed.json): sockets,
 * lights (an older and a colour bulb), door, motion and temperature sensors, two scenes, four rules.
 */
abstract class SceneRuleJobs extends AppTest {

    @Override
    protected String seed() throws IOException {
        return new String(getClass().getResourceAsStream("/scenes-rules-seed.json").readAllBytes());
    }

    /** Logs in as Alice and opens a tab of the main screen (menu_scene_text, menu_rules_text). */
    void open(String tab) {
        logIn("alice@example.com", "alice123");
        app.click(tab);
        app.settle(1500);
    }

    /** Taps `what` once it is on screen (the app may still wait for a reply), then lets the app run. */
    void tap(String what) {
        for (int i = 0; i < 50; i++)
            try {
                app.find(what);
                break;
            } catch (IllegalArgumentException notYet) {
                app.settle(100);
            }
        app.click(what);
        app.settle(700);
    }

    /** The texts on screen with this id, top to bottom, once a redraw no longer changes them. */
    List<String> texts(String id) {
        List<String> before = null, texts = new ArrayList<>();
        for (int i = 0; i < 10 && !texts.equals(before); i++) {
            app.settle(200);
            before = texts;
            texts = new ArrayList<>();
            collect(app.windows().get(0), app.context.getResources().getIdentifier(id, "id", app.context.getPackageName()), texts);
        }
        return texts;
    }

    private static void collect(View v, int id, List<String> texts) {
        if (!v.isShown()) return;
        if (v.getId() == id) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, texts);
    }
}
