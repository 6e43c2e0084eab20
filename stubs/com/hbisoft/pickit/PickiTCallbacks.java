/**
 * Stand-in for the PickiT library's callback interface (not served by any registry).
 */
package com.hbisoft.pickit;

public interface PickiTCallbacks {

    void PickiTonStartListener();

    void PickiTonProgressUpdate(int progress);

    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider,
            boolean wasSuccessful, String Reason);
}
