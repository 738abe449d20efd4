package com.evrodor.module.base.api.response;

/**
 * Reply to an upload or a change whose data the callers don't read.
 */
public class UploadResponse extends ApiResponse<Object> {
}
