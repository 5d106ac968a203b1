/*
 * Empty class in the Log package, with no fields or methods.
 */
package com.mivotec.istrooprecognize.Log;

public class Settings {
}
