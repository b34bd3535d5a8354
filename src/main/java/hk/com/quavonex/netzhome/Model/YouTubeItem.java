/*
 * Holds a video id, title, view type and an arrow flag for one list entry. The constructor stores
 * all four values as given, and the string getters return an empty string in place of null.
 */
package hk.com.quavonex.netzhome.Model;

public class YouTubeItem {
    private String videoId;
    private String title;
    private boolean showArrow;
    private int viewType;

    public YouTubeItem(String videoId, String title, int viewType, boolean showArrow) {
        this.videoId = videoId;
        this.title = title;
        this.viewType = viewType;
        this.showArrow = showArrow;
    }

    /**
     * Never returns null, so callers need no null check, although the field itself may still be
     * null.
     */
    public String getVideoId() {
        return videoId == null ? "" : videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Like getVideoId, this gives an empty string for a null title.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
