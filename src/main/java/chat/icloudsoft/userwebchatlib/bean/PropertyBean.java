/*
 * One extended-property pair, with both the key and the value kept as plain strings.
 */
package chat.icloudsoft.userwebchatlib.bean;

/**
 * 描述: 扩展属性的Bean
 */


public class PropertyBean {
    public String key;
    public String value;
}
