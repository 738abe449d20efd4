/*
 * Each manufacturer's code, name and price are Strings, so the price reaches the screen as text.
 * isSelected is a plain field that starts false.
 */
package com.evrodor.module.base.api.response;

import java.util.List;

/**
 * The manufacturers of a vaccine that a hospital sells, with their prices.
 */
public class ManufacturerListResponse extends ApiResponse<List<ManufacturerListResponse.ManufacturerItem>> {

    public static class ManufacturerItem {
        public String manufactCode;
        public String manufactName;
        public String vccPrice;
        /**
         * Set on the client by the picker; not sent by the server.
         */
        public boolean isSelected;
    }
}
