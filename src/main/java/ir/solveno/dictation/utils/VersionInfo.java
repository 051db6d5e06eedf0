/*
 * Mutable holder for an update check: the latest version number, the lowest version still
 * supported, a message, and whether the update is a soft one. Each is exposed through a getter and
 * setter with no validation.
 */
package ir.solveno.dictation.utils;

public class VersionInfo {
    /**
     * Package-private, so same-package code can read or write these fields without the accessors.
     */
    int latest_version;
    int min_support_version;
    String message;
    boolean is_soft_update;

    public int getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(int latest_version) {
        this.latest_version = latest_version;
    }

    public int getMin_support_version() {
        return min_support_version;
    }

    public void setMin_support_version(int min_support_version) {
        this.min_support_version = min_support_version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIs_soft_update() {
        return is_soft_update;
    }

    public void setIs_soft_update(boolean is_soft_update) {
        this.is_soft_update = is_soft_update;
    }
}
