package com.lorviza.msu50acts.utility;

/**
 * Told by MainActivity about the answer to a permission request.
 */
public interface PermissionResultListener {
    /**
     * granted is false when the user refuses; requestCode tells which request answered.
     */
    void notify(int requestCode, boolean granted);
}
