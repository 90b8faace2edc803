// Stand-in for the Android ffmpeg wrapper's exception (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
