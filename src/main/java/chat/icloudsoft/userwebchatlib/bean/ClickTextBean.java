/*
 * Plain data holder for a text card's title, description, click value and click type.
 */
package chat.icloudsoft.userwebchatlib.bean;

/**
 * 描述: 文本卡片点击的Bean
 */


public class ClickTextBean {
    public String title;
    public String desc;
    public String click;
    public String clickType;
}
