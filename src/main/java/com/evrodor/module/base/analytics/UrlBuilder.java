/*
 * Holds an optional prefix and a path and joins them into one URL string with PathUtils.join. The
 * static factories set one or both, and createChild takes its prefix from another builder.
 */
package com.evrodor.module.base.analytics;

import java.io.Serializable;

/**
 * URL构造器
 *
 */
public class UrlBuilder implements Serializable {

    private static final long serialVersionUID = 1709002947886684642L;
    private CharSequence prefix;
    private CharSequence path;
    private boolean absolute;

    private UrlBuilder() {
    }

    /**
     * 创建一个UrlBuilder
     *
     * @return UrlBuilder
     */
    public static UrlBuilder create() {
        return new UrlBuilder();
    }

    public static UrlBuilder createWithPath(String path) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setPath(path);
        return urlBuilder;
    }

    public static UrlBuilder createWithPrefix(String prefix, String path) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setPath(path);
        urlBuilder.setPrefix(prefix);
        return urlBuilder;
    }

    public static UrlBuilder createChild(UrlBuilder parent, String path) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setPath(path);
        // The parent is built now and its string is stored, so later changes to the parent do not
        // reach this child.
        urlBuilder.setPrefixFrom(parent);
        return urlBuilder;
    }

    /**
     * 设置URL的前缀
     *
     * @param prefix 前缀
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 设置URL前缀
     *
     * @param parent 使用该UrlBuilder构造的字符串作为前缀
     */
    public void setPrefixFrom(UrlBuilder parent) {
        // A null parent leaves the current prefix as it was.
        if (parent != null) {
            this.prefix = parent.build();
        }
    }

    public CharSequence getPrefix() {
        return prefix;
    }

    /**
     * 设置URL主路径
     *
     * @param path URL路径
     */
    public void setPath(CharSequence path) {
        this.path = path;
    }

    /**
     * 设置URL主路径，并标记为绝对路径
     *
     * @param path URL路径
     */
    public void setAbsolute(CharSequence path) {
        // Only sets the flag that isAbsolute reports; build() does not read it.
        this.absolute = true;
        this.path = path;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /**
     * 构建最终的URL字符串
     *
     * @return 构造的URL字符串
     */
    public String build() {
        // A null prefix or path is skipped. Prefix "api/" with path "v1" gives "api/v1", a path
        // alone gives the path, and with both null join returns "".
        return PathUtils.join(prefix, path);
    }
}
