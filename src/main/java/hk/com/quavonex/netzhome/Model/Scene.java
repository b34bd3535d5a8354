/*
 * Holds a scene's id, name, icon code and its actions in two forms, a raw JSONArray and a list of
 * SceneAction objects, plus a selection flag. Nothing here keeps the two action forms in step;
 * each setter replaces only its own field. The icon is stored as a string and turned into a
 * drawable resource by getSceneIcon, which also has a static form that takes the code as an int.
 */
package hk.com.quavonex.netzhome.Model;

import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class Scene {
    public String Id;
    public String name;
    public String icon;
    public JSONArray actionsJson;

    public boolean isSelected;
    public ArrayList<SceneAction> sceneActions;

    /**
     * Leaves every field null or false; icon must be set before getSceneIcon is called.
     */
    public Scene() {

    }

    public Scene(String Id, String name, String icon) {
        this.Id = Id;
        this.name = name;
        this.icon = icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONArray getActionsJson() {
        return actionsJson;
    }

    public void setActionsJson(JSONArray actionsJson) {
        this.actionsJson = actionsJson;
    }

    public ArrayList<SceneAction> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(ArrayList<SceneAction> sceneActions) {
        this.sceneActions = sceneActions;
    }

    /**
     * Parses the stored icon string as a decimal int, so a null or non-numeric icon throws
     * NumberFormatException. Codes 0 to 7 pick a scene drawable, and any other code, such as 9,
     * falls back to arrive_home.
     */
    public int getSceneIcon() {
        int thumb = R.drawable.arrive_home;
        int icon = Integer.parseInt(this.icon);
        switch (icon){
            case 0: thumb = R.drawable.arrive_home; break;
            case 1: thumb = R.drawable.leave_home; break;
            case 2: thumb = R.drawable.morning; break;
            case 3: thumb = R.drawable.night; break;
            case 4: thumb = R.drawable.movie; break;
            case 5: thumb = R.drawable.romantic; break;
            case 6: thumb = R.drawable.blue; break;
            case 7: thumb = R.drawable.custom; break;
        }

        return thumb;
    }

    /**
     * The same mapping as the instance method, for callers that already have the code as an int;
     * the two tables must be kept matching.
     */
    public static int getSceneIcon(int icon) {
        int thumb = R.drawable.arrive_home;
        switch (icon){
            case 0: thumb = R.drawable.arrive_home; break;
            case 1: thumb = R.drawable.leave_home; break;
            case 2: thumb = R.drawable.morning; break;
            case 3: thumb = R.drawable.night; break;
            case 4: thumb = R.drawable.movie; break;
            case 5: thumb = R.drawable.romantic; break;
            case 6: thumb = R.drawable.blue; break;
            case 7: thumb = R.drawable.custom; break;
        }

        return thumb;
    }
}
