/*
 * Wraps the upload settings in the common reply envelope; Config holds the switches, the intervals
 * and the repeat count.
 */
package com.evrodor.module.base.api.response;

/**
 * Settings of the user-event upload.
 */
public class AnalysisConfigResponse extends ApiResponse<AnalysisConfigResponse.Config> {

    public static class Config {
        public boolean enabled;
        public boolean launchUpload;
        public int intervalBusiness;
        public int intervalWIFI;
        public int repeatTimes;
    }
}
