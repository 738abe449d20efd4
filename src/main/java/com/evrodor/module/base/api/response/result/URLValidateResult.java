package com.evrodor.module.base.api.response.result;

/**
 * 授权第三方链接的验证结果
 *
 */
public class URLValidateResult {
    /**
     * 状态label
     *
     * 0：没有任何记录     注意：需要授权时，需要登录接口获取验证码
     * 1：认证过期
     * 2：已经授权
     * 3：未知链接
     */
    public int status;
    /**
     * 已Md5加密
     */
    public String appKey;
    /**
     * token
     */
    public String authCode;
    /**
     * 是否显示授权弹窗/ 需要授权时候，1：显示授权弹窗 2：不显示授权弹窗直接跳转
     * 不为null  isAlert == 1 && status== 1
     */
    public int isAlert;
    /**
     * 授权标题
     */
    public String authTitle;
    /**
     * 授权理由
     */
    public String authText;

    /**
     * 有效期
     */
    public int expiresIn;


    /**
     * Authorized only when status is 2; status 1 (expired) counts as not authorized.
     */
    public boolean isAuthed() {
        return status == 2;
    }

    /**
     * Status 3 marks a link that is not known.
     */
    public boolean isUnknownUrl() {
        return status == 3;
    }

    /**
     * Reads only isAlert; callers decide whether status also has to be checked.
     */
    public boolean needShowAuthDialog(){
        return isAlert == 1;
    }
}
