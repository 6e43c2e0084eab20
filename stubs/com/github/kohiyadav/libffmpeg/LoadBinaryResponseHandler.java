/**
 * Stand-in for the libffmpeg wrapper's load callback (not served by any registry).
 */
package com.github.kohiyadav.libffmpeg;

public interface LoadBinaryResponseHandler {

    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
