package com.cyrerel.shequ.utils;

/**
 * Declared by House_Total and never used: AudioRecordButton records the .mp3 file the screens upload.
 */
public class AudioRecorder2Mp3Util {
}
