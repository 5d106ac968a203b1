/*
 * Stand-in for the maker's openapi SDK, which no registry serves: the SDK's
 * shared current position, which MainActivity sets before an SOS call.
 */
package com.mivotec.openapi;

public class Constant {
    public static Coordinate coordinate;
}
