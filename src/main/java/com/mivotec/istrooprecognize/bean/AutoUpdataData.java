/*
 * Response body for the update check, filled by the Gson converter from success, message and a
 * nested data object carrying the newest version name and download URL; it exposes getters only.
 */
package com.mivotec.istrooprecognize.bean;

public class AutoUpdataData {

    /**
     * success : true
     * message : 数据请求成功
     */

    private boolean success;
    private DataEntity data;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataEntity {
        /**
         * versionName : 最新版本号
         * downloadUrl : 最新版本下载地址
         */

        private String versionName;
        private String downloadUrl;

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
