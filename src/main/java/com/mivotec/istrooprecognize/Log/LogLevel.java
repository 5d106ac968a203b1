package com.mivotec.istrooprecognize.Log;

/**
 * There are only two levels: either every log prints or none does.
 */
public enum LogLevel {
    /**
     * Prints all logs
     */
    FULL,
    /**
     * No log will be printed
     */
    NONE
}
