/*
 * Minimal holder of a user's id and name, with toString printing both quoted.
 */
package com.mivotec.istrooprecognize.bean;

public class UserModel {

    public String id;

    public String name;

    @Override
    public String toString() {
        return "UserModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
