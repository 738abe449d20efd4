package com.evrodor.module.base.api.response.result;

/**
 * 服务授权信息
 */
public class ResultAuthorize {

    /**
     * 授权id
     */
    public long authorizeId;
    /**
     * 被授权应用id
     */
    public long applicationId;
    /**
     * 被授权应用名称
     */
    public String applicationName;
    /**
     * 授权项名称
     */
    public String authName;
}
