package chat.icloudsoft.userwebchatlib.bean;

/**
 * 描述: 图片Bean
 */


public class ImageBean {

    /**
     * Image location; no check is made that the path exists.
     */
    public String path;

    public String imgPositionFlag; //(point 定位)

}
