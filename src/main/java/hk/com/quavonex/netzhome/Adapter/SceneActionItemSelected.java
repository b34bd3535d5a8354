package hk.com.quavonex.netzhome.Adapter;

/**
 * Told by SceneActionTypeAdapter after a tap has changed its selected row.
 */
public interface SceneActionItemSelected {
    void onSelected();
}
