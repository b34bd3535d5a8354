package hk.com.quavonex.netzhome.Activity;

import java.io.IOException;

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
}
