/*
 * Holds the result of an update check: the latest version string, release notes, whether a new
 * version exists, whether the update is forced, and the update URL. All fields are set and read as
 * given. Nothing here ties force_update to has_new_version, so each flag is read on its own.
 */
package com.dranevan.assetandroid.bean;

public class CheckApkMsg {

    private String latest_version;
    private String release_note;
    private boolean has_new_version;
    private boolean force_update;
    private String update_url;

    public String getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }

    public String getRelease_note() {
        return release_note;
    }

    public void setRelease_note(String release_note) {
        this.release_note = release_note;
    }

    public boolean isHas_new_version() {
        return has_new_version;
    }

    public void setHas_new_version(boolean has_new_version) {
        this.has_new_version = has_new_version;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }
}
