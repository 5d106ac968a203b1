/*
 * Stand-in for the maker's openapi SDK, which no registry serves: the position
 * that MainActivity.getCoordinate fills and the SOS call sends.
 */
package com.mivotec.openapi;

public class Coordinate {
    public double latitude;
    public double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
