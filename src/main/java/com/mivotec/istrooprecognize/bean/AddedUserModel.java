/*
 * Plain data holder that pairs an identity string with a list of user details, each detail
 * carrying an id, a name and a phone. Both classes override toString to print every field, and the
 * nested detail list prints through its own toString.
 */
package com.mivotec.istrooprecognize.bean;

import java.util.ArrayList;

public class AddedUserModel {

    public String identity;

    public static class UserDetail{
        public String id;

        public String name;

        public String phone;

        @Override
        public String toString() {
            return "UserDetail{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }

    /**
     * The list starts empty rather than null, so callers can add details straight away and
     * toString prints "[]" when none were added.
     */
    public ArrayList<UserDetail> usetDetailArrayList = new ArrayList<>();

    @Override
    public String toString() {
        return "AddedUserModel{" +
                "identity='" + identity + '\'' +
                ", usetDetailArrayList=" + usetDetailArrayList +
                '}';
    }
}
