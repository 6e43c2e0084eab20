/**
 * Stand-in for the libffmpeg wrapper's execute callback (not served by any registry).
 */
package com.github.kohiyadav.libffmpeg;

public interface ExecuteBinaryResponseHandler {

    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
