/**
 * Stand-in for the libffmpeg wrapper's exception thrown when a command is already running.
 */
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
