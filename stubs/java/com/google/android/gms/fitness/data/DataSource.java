/*
 * Stand-in for Google Fit (a service that is not available here): where a DataSet's data comes
 * from, built with DataSource.Builder and kept in plain fields.
 */
package com.google.android.gms.fitness.data;

public class DataSource {

    public static final int TYPE_RAW = 0;

    private final DataType dataType;
    private final int type;
    private final String streamName;
    private final String appPackageName;

    private DataSource(Builder builder) {
        this.dataType = builder.dataType;
        this.type = builder.type;
        this.streamName = builder.streamName;
        this.appPackageName = builder.appPackageName;
    }

    public static class Builder {
        private DataType dataType;
        private int type = TYPE_RAW;
        private String streamName;
        private String appPackageName;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        /**
         * In this stub, build does no checks, so a DataSource comes back even with no data type
         * set, unlike Google Fit, whose build throws IllegalStateException.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
