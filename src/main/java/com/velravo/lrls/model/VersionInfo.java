/*
 * Holds a code and one DataBean, which carries its own code, a name, a package url, a description
 * and an int isForced. The outer code and the inner code are separate fields, so the two can
 * differ.
 */
package com.velravo.lrls.model;

public class VersionInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so a DataBean can be created without an enclosing VersionInfo.
     */
    public static class DataBean {
        private int code;
        private String name;
        private String apkUrl;
        private String versionDesc;
        private int isForced;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public int getIsForced() {
            return isForced;
        }
    }
}
