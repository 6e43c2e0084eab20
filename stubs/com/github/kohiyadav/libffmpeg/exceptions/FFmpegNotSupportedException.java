/**
 * Stand-in for the libffmpeg wrapper's exception thrown when no ffmpeg binary can be used.
 */
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
