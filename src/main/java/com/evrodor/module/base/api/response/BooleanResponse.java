/*
 * A reply envelope whose data is a single Boolean.
 */
package com.evrodor.module.base.api.response;

public class BooleanResponse extends ApiResponse<Boolean> {
}
