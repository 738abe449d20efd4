/*
 * Plain data record for a listed item; isSkeleton flags an entry apart from real ones.
 */
package com.evrodor.module.base.api.response.result;

public class HotGood {
    public long id;
    public String title;
    public String iconUrl;
    public String exchangeValue;
    public String linkUrl;
    public boolean isSkeleton;
}
