/*
 * Holds the strings of one video entry: id, title, thumbnail, url, status, extra and tag. Each
 * constructor fills only its own subset, so any getter whose field that constructor did not set
 * returns null.
 */
package com.pelrolio.dailyvideostatus.model;

public class VideoItem {

    private String tag,videoId;
    private String status,extra;

    private String title,thumb,url;

    public VideoItem(String status) {
        this.status = status;
    }

    public VideoItem(String extra, String tag) {
        this.extra = extra;
        this.tag = tag;
    }

    public VideoItem(String videoId, String title, String thumb, String url,String extra) {
        this.videoId = videoId;
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.extra = extra;
    }
    /**
     * loadVideos builds every parsed entry through this constructor. It is the only one that gives
     * status a default, "NO"; the other constructors leave status null unless it is passed in.
     */
    public VideoItem(String videoId, String title, String thumb, String url) {
        this.videoId = videoId;
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.status = "NO";
    }

    public String getVideoId() {
        return videoId;
    }

    public String getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
