/*
 * Holds one item's title, song source, profile image and background image as strings. It has a
 * no-argument constructor and a getter and setter for each field, so an instance can be filled
 * field by field.
 */
package com.lanrenor.sleepsound;

public class MainData {

    private String tv_title, src_song, iv_profile, iv_background;

    public MainData() {

    }

    public String getTv_title() {
        return tv_title;
    }

    public void setTv_title(String tv_title) {
        this.tv_title = tv_title;
    }

    public String getSrc_song() {
        return src_song;
    }

    public void setSrc_song(String src_song) {
        this.src_song = src_song;
    }

    public String getIv_profile() {
        return iv_profile;
    }

    public void setIv_profile(String iv_profile) {
        this.iv_profile = iv_profile;
    }

    public String getIv_background() {
        return iv_background;
    }

    public void setIv_background(String iv_background) {
        this.iv_background = iv_background;
    }
}
