/*
 * Holds the string keys shared across the chat library: the preference file name and keys stored
 * in it, the folder for saved pictures, and the actions and extra names of its broadcasts.
 * Changing a preference key's value makes data stored under the old value unreachable.
 */
package chat.icloudsoft.userwebchatlib.utils;

/**
 * Keys of the chat library's preferences and broadcasts.
 */
public class Constant {
    /** name of the SharedPreferences file of the chat */
    public static final String Sp_Name_Ucc = "Sp_Name_Ucc";
    public static final String MessFlagKey = "MessFlagKey";
    public static final String Sequence_Key = "Sequence_Key";
    public static final String Host_Num_Key = "Host_Num_Key";
    public static final String Custom_Num_Key = "Custom_Num_Key";
    public static final String WORLD_WEBSOCKET_URL_HAS_LOGO = "WORLD_WEBSOCKET_URL_HAS_LOGO";
    public static final String WORLD_WEBSOCKET_URL_NO_LOGO = "WORLD_WEBSOCKET_URL_NO_LOGO";
    /** folder (below external storage or the files dir) where taken pictures are saved */
    public static final String SaveImgPath = "/userwebchatlib/image/";

    /**
     * Broadcast actions are prefixed with the library's package name. The constants after them are
     * the extra names carried in those intents.
     */
    public static final String BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY = "chat.icloudsoft.userwebchatlib.WEBSOCKET_DISCONNECT";
    public static final String BROADCAST_RECEIVER_Click_MSG_ACTION_KEY = "chat.icloudsoft.userwebchatlib.CLICK_MSG";
    public static final String BROADCAST_RECEIVER_ClickMsg_Display_key = "BROADCAST_RECEIVER_ClickMsg_Display_key";
    public static final String BROADCAST_RECEIVER_ClickMsg_Content_key = "BROADCAST_RECEIVER_ClickMsg_Content_key";
    public static final String BROADCAST_RECEIVER_File_Path = "BROADCAST_RECEIVER_File_Path";
}
