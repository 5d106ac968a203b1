/*
 * Models the login response that the getUserInfo call returns: a success flag, a message and a
 * nested data block. The data block holds a token, an integer error code, one user record and a
 * list of oauth entries, and the user record nests a further identity record of flag-like string
 * fields. Every nested type is a static class with a private field plus a plain setter and getter
 * per value, so an instance starts empty and is filled one property at a time. Nothing is
 * validated or derived, and each getter returns exactly what was last set.
 */
package com.mivotec.istrooprecognize.bean;

import java.util.List;

public class UserInfo {

    /**
     * success : true
     * message : 数据请求成功
     */

    private boolean success;
    /**
     * Stays null until setData is called, and getData hands it back as is, so getData().getToken()
     * throws a NullPointerException when no data block was set.
     */
    private DataEntity data;
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Stores the reference itself, so later changes made to the passed DataEntity also show
     * through getData.
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads a primitive flag that is false when never set, so an object that was never given a
     * success value reads as a failed login.
     */
    public boolean getSuccess() {
        return success;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Payload of the login response. The token and error code sit beside the user record and the
     * oauth list, and each of these starts as null or zero and is set independently of the others.
     */
    public static class DataEntity {

        private UserinfoEntity userinfo;
        /**
         * Null until setToken is called; this class never derives, checks or clears it.
         */
        private String token;
        /**
         * A primitive int, so a code that was never set reads as 0 and cannot be told apart from a
         * 0 that was set explicitly.
         */
        private int errorCode;
        /**
         * No list is created here, unlike the pre-built list in other models, so getOauth returns
         * null until setOauth runs and callers must check before iterating.
         */
        private List<OauthEntity> oauth;

        public void setUserinfo(UserinfoEntity userinfo) {
            this.userinfo = userinfo;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Keeps the caller's own list, so adding to that list afterwards changes what getOauth
         * returns.
         */
        public void setOauth(List<OauthEntity> oauth) {
            this.oauth = oauth;
        }

        public UserinfoEntity getUserinfo() {
            return userinfo;
        }

        public String getToken() {
            return token;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that modifies it changes this
         * object's state.
         */
        public List<OauthEntity> getOauth() {
            return oauth;
        }

        /**
         * Account record inside the data block. Every value, including ones that look numeric or
         * boolean, is kept as a String, and ident nests a second record with its own fields.
         */
        public static class UserinfoEntity {

            /**
             * Stored separately from IdentEntity.uid and OauthEntity.uid; nothing in these classes
             * keeps the three equal, so any matching is left to callers.
             */
            private String uid;
            private String uname;
            private String sex;
            private String status;
            /**
             * Kept as a plain String like every other field; this class only stores and returns
             * it.
             */
            private String salt;
            private String avater;
            private String reg_ip;
            /**
             * Times in this record are strings, and so are last_time and lock_time, so any
             * comparison or date arithmetic needs parsing first.
             */
            private String reg_time;
            private String last_ip;
            private String last_time;
            private String group_id;
            private String phone;
            private String lock_time;
            private String lock_status;
            /**
             * The is_dev, is_pro and is_print fields also exist on IdentEntity under the same
             * names. The two copies are set separately and are not synchronized by this code.
             */
            private String is_dev;
            private String is_pro;
            /**
             * The spelling differs from IdentEntity's is_buss field, so these are two distinct
             * values with their own accessors.
             */
            private String is_busss;
            private String is_print;
            /**
             * Null until setIdent is called, so reading any identity flag through getIdent needs a
             * null check first.
             */
            private IdentEntity ident;

            /**
             * Each setter and getter below only copies one reference, with no trimming, parsing or
             * null check, and an unset field reads as null.
             */
            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setSalt(String salt) {
                this.salt = salt;
            }

            public void setAvater(String avater) {
                this.avater = avater;
            }

            public void setReg_ip(String reg_ip) {
                this.reg_ip = reg_ip;
            }

            public void setReg_time(String reg_time) {
                this.reg_time = reg_time;
            }

            public void setLast_ip(String last_ip) {
                this.last_ip = last_ip;
            }

            public void setLast_time(String last_time) {
                this.last_time = last_time;
            }

            public void setGroup_id(String group_id) {
                this.group_id = group_id;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setLock_time(String lock_time) {
                this.lock_time = lock_time;
            }

            public void setLock_status(String lock_status) {
                this.lock_status = lock_status;
            }

            public void setIs_dev(String is_dev) {
                this.is_dev = is_dev;
            }

            public void setIs_pro(String is_pro) {
                this.is_pro = is_pro;
            }

            public void setIs_busss(String is_busss) {
                this.is_busss = is_busss;
            }

            public void setIs_print(String is_print) {
                this.is_print = is_print;
            }

            public void setIdent(IdentEntity ident) {
                this.ident = ident;
            }

            public String getUid() {
                return uid;
            }

            public String getUname() {
                return uname;
            }

            public String getSex() {
                return sex;
            }

            public String getStatus() {
                return status;
            }

            public String getSalt() {
                return salt;
            }

            public String getAvater() {
                return avater;
            }

            public String getReg_ip() {
                return reg_ip;
            }

            public String getReg_time() {
                return reg_time;
            }

            public String getLast_ip() {
                return last_ip;
            }

            public String getLast_time() {
                return last_time;
            }

            public String getGroup_id() {
                return group_id;
            }

            public String getPhone() {
                return phone;
            }

            public String getLock_time() {
                return lock_time;
            }

            public String getLock_status() {
                return lock_status;
            }

            public String getIs_dev() {
                return is_dev;
            }

            public String getIs_pro() {
                return is_pro;
            }

            public String getIs_busss() {
                return is_busss;
            }

            public String getIs_print() {
                return is_print;
            }

            public IdentEntity getIdent() {
                return ident;
            }

            /**
             * Flag-style record whose fields follow the keys listed in the sample comment below.
             * Each value is a String even where the sample shows a number, so a sample uid of 33
             * is held as the text "33" and comparisons must use equals rather than numeric checks.
             */
            public static class IdentEntity {
                /**
                 * uid : 33
                 * is_buss : 0
                 * is_pro : 0
                 * is_dev : 0
                 * is_print : 0
                 * ad_user : 0
                 * ad_user_su : 0
                 * ad_user_parent : 0
                 * site_user : 0
                 * site_user_su : 0
                 * site_user_parent : 0
                 * promoter_user : 0
                 * promoter_user_su : 0
                 * promoter_user_parent : 0
                 * front_ad_show : 0
                 * front_ad_order : 0
                 * front_promoter_show : 0
                 * front_promoter_order : 0
                 * ad_user_shared : 0
                 * site_user_shared : 0
                 * promoter_user_shared : 0
                 * supplier : 1
                 */

                private String uid;
                /**
                 * The sample shows 0 for this and most of the following fields, held as the text
                 * "0", so a caller that tests it needs "0".equals(getIs_buss()) or an explicit
                 * parse.
                 */
                private String is_buss;
                private String is_pro;
                private String is_dev;
                private String is_print;
                private String ad_user;
                private String ad_user_su;
                private String ad_user_parent;
                private String site_user;
                private String site_user_su;
                private String site_user_parent;
                private String promoter_user;
                private String promoter_user_su;
                private String promoter_user_parent;
                private String front_ad_show;
                private String front_ad_order;
                private String front_promoter_show;
                private String front_promoter_order;
                private String ad_user_shared;
                private String site_user_shared;
                private String promoter_user_shared;
                private String supplier;

                /**
                 * Like the outer record, each accessor pair stores or returns one field untouched,
                 * so values come back exactly as set.
                 */
                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setIs_buss(String is_buss) {
                    this.is_buss = is_buss;
                }

                public void setIs_pro(String is_pro) {
                    this.is_pro = is_pro;
                }

                public void setIs_dev(String is_dev) {
                    this.is_dev = is_dev;
                }

                public void setIs_print(String is_print) {
                    this.is_print = is_print;
                }

                public void setAd_user(String ad_user) {
                    this.ad_user = ad_user;
                }

                public void setAd_user_su(String ad_user_su) {
                    this.ad_user_su = ad_user_su;
                }

                public void setAd_user_parent(String ad_user_parent) {
                    this.ad_user_parent = ad_user_parent;
                }

                public void setSite_user(String site_user) {
                    this.site_user = site_user;
                }

                public void setSite_user_su(String site_user_su) {
                    this.site_user_su = site_user_su;
                }

                public void setSite_user_parent(String site_user_parent) {
                    this.site_user_parent = site_user_parent;
                }

                public void setPromoter_user(String promoter_user) {
                    this.promoter_user = promoter_user;
                }

                public void setPromoter_user_su(String promoter_user_su) {
                    this.promoter_user_su = promoter_user_su;
                }

                public void setPromoter_user_parent(String promoter_user_parent) {
                    this.promoter_user_parent = promoter_user_parent;
                }

                public void setFront_ad_show(String front_ad_show) {
                    this.front_ad_show = front_ad_show;
                }

                public void setFront_ad_order(String front_ad_order) {
                    this.front_ad_order = front_ad_order;
                }

                public void setFront_promoter_show(String front_promoter_show) {
                    this.front_promoter_show = front_promoter_show;
                }

                public void setFront_promoter_order(String front_promoter_order) {
                    this.front_promoter_order = front_promoter_order;
                }

                public void setAd_user_shared(String ad_user_shared) {
                    this.ad_user_shared = ad_user_shared;
                }

                public void setSite_user_shared(String site_user_shared) {
                    this.site_user_shared = site_user_shared;
                }

                public void setPromoter_user_shared(String promoter_user_shared) {
                    this.promoter_user_shared = promoter_user_shared;
                }

                public void setSupplier(String supplier) {
                    this.supplier = supplier;
                }

                public String getUid() {
                    return uid;
                }

                public String getIs_buss() {
                    return is_buss;
                }

                public String getIs_pro() {
                    return is_pro;
                }

                public String getIs_dev() {
                    return is_dev;
                }

                public String getIs_print() {
                    return is_print;
                }

                public String getAd_user() {
                    return ad_user;
                }

                public String getAd_user_su() {
                    return ad_user_su;
                }

                public String getAd_user_parent() {
                    return ad_user_parent;
                }

                public String getSite_user() {
                    return site_user;
                }

                public String getSite_user_su() {
                    return site_user_su;
                }

                public String getSite_user_parent() {
                    return site_user_parent;
                }

                public String getPromoter_user() {
                    return promoter_user;
                }

                public String getPromoter_user_su() {
                    return promoter_user_su;
                }

                public String getPromoter_user_parent() {
                    return promoter_user_parent;
                }

                public String getFront_ad_show() {
                    return front_ad_show;
                }

                public String getFront_ad_order() {
                    return front_ad_order;
                }

                public String getFront_promoter_show() {
                    return front_promoter_show;
                }

                public String getFront_promoter_order() {
                    return front_promoter_order;
                }

                public String getAd_user_shared() {
                    return ad_user_shared;
                }

                public String getSite_user_shared() {
                    return site_user_shared;
                }

                public String getPromoter_user_shared() {
                    return promoter_user_shared;
                }

                /**
                 * Returns the raw string. With the sample value, "1".equals(getSupplier()) is
                 * true, but getSupplier() == "1" depends on reference identity and cannot be
                 * relied on for strings built at runtime.
                 */
                public String getSupplier() {
                    return supplier;
                }
            }
        }

        /**
         * One entry of the oauth list. The sample shows numeric ids and times and an empty
         * oauth_data, and all of these are held here as Strings.
         */
        public static class OauthEntity {
            /**
             * id : 5
             * uid : 33
             * oauth_id : 0
             * oauth_type : mob
             * oauth_data :
             * create_time : 0
             * last_time : 0
             * expires : 0
             */

            private String id;
            /**
             * Not linked to UserinfoEntity.uid or IdentEntity.uid by any code here; any check that
             * they match is left to callers.
             */
            private String uid;
            private String oauth_id;
            private String oauth_type;
            /**
             * Can be an empty string, as the sample shows, which is distinct from the null this
             * field holds when it is never set, so callers that treat both as missing must test
             * for both.
             */
            private String oauth_data;
            /**
             * Times and expires are strings. A sample value of 0 is held as the text "0", so it
             * must be converted before any numeric comparison, and Integer.parseInt throws on a
             * null value.
             */
            private String create_time;
            private String last_time;
            private String expires;

            /**
             * Setters and getters here copy or return one reference each and do no conversion.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setOauth_id(String oauth_id) {
                this.oauth_id = oauth_id;
            }

            public void setOauth_type(String oauth_type) {
                this.oauth_type = oauth_type;
            }

            public void setOauth_data(String oauth_data) {
                this.oauth_data = oauth_data;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setLast_time(String last_time) {
                this.last_time = last_time;
            }

            public void setExpires(String expires) {
                this.expires = expires;
            }

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public String getOauth_id() {
                return oauth_id;
            }

            public String getOauth_type() {
                return oauth_type;
            }

            public String getOauth_data() {
                return oauth_data;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getLast_time() {
                return last_time;
            }

            public String getExpires() {
                return expires;
            }
        }
    }
}
