/*
 * Holds a result code and a Data record describing an app version: two id strings, a version
 * number string with an int value beside it, a link, and a second version string with its own int
 * value. The class only stores and prints these; nothing here compares or acts on them.
 */
package com.wellevia.morethan.networks.model.version;

/**
 * MT app version info, from server.
 */
public class MTAppVersionFromServer {
    private Data data;
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Puts result on its own first line, then either the Data text or the literal "data =
        // null"; the explicit check keeps a missing Data from throwing on data.toString().
        // Example: result 0 with no data gives "result---> 0", a newline, then "data = null".
        StringBuffer sb = new StringBuffer("result---> "+result+"\n");
        sb.append(data == null ? "data = null" : data.toString());
        return sb.toString();
    }


    public static class Data {
        private String version_id;
        private String software_id;
        private String version_number;
        private int version_value;
        private String version_link;
        private String version_miniversion;
        /**
         * Like version_value, a primitive int that reads 0 when never set, which toString prints
         * the same as a real 0.
         */
        private int version_minivalue;

        @Override
        public String toString() {
            // Each field is printed as [name]:value followed by a space, except the last, so the
            // text ends without a trailing space; null strings print as null.
            StringBuffer sb = new StringBuffer("data--->");
            sb.append("[version_id]:"+version_id+" ");
            sb.append("[software_id]:"+software_id+" ");
            sb.append("[version_number]:"+version_number+" ");
            sb.append("[version_value]:"+version_value+" ");
            sb.append("[version_link]:"+version_link+" ");
            sb.append("[version_miniversion]:"+version_miniversion+" ");
            sb.append("[version_minivalue]:"+version_minivalue);
            return sb.toString();
        }

        public String getVersion_id() {
            return version_id;
        }

        public void setVersion_id(String version_id) {
            this.version_id = version_id;
        }

        public String getSoftware_id() {
            return software_id;
        }

        public void setSoftware_id(String software_id) {
            this.software_id = software_id;
        }

        public String getVersion_number() {
            return version_number;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

        public int getVersion_value() {
            return version_value;
        }

        public void setVersion_value(int version_value) {
            this.version_value = version_value;
        }

        public String getVersion_link() {
            return version_link;
        }

        public void setVersion_link(String version_link) {
            this.version_link = version_link;
        }

        public String getVersion_miniversion() {
            return version_miniversion;
        }

        public void setVersion_miniversion(String version_miniversion) {
            this.version_miniversion = version_miniversion;
        }

        public int getVersion_minivalue() {
            return version_minivalue;
        }

        public void setVersion_minivalue(int version_minivalue) {
            this.version_minivalue = version_minivalue;
        }
    }
}
