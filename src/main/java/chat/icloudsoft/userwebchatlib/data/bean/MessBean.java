/*
 * Gson data holder for one chat message, nested as imcc, then command, request or response, then
 * message. Gson reads and writes fields directly, so each JSON key must match a field name or its
 * @SerializedName value; the getters and setters play no part in that mapping. MessageDao stores
 * whole instances as JSON. ImMessageSender parses incoming frames into it and routes each one by
 * whether a response with a message is present.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: the &lt;imcc&gt; document the chat server sends and receives (see
 * XmlTool.sendMessage2), read from its JSON form (XmlTool.xml2JSON) by Gson.
 */
public class MessBean {
    /**
     * Null when the JSON has no imcc key, so callers check it before reading deeper.
     */
    private ImccBean imcc;

    public ImccBean getImcc() {
        return imcc;
    }

    public void setImcc(ImccBean imcc) {
        this.imcc = imcc;
    }

    /**
     * The children of the root element; any of the three stays null when its element is missing
     * from the document.
     */
    public static class ImccBean {
        private CommandBean command;
        /** what this side sends */
        private RequestBean request;
        /** what the server sends: the same fields as a request */
        private RequestBean response;

        public CommandBean getCommand() {
            return command;
        }

        public void setCommand(CommandBean command) {
            this.command = command;
        }

        public RequestBean getRequest() {
            return request;
        }

        public void setRequest(RequestBean request) {
            this.request = request;
        }

        public RequestBean getResponse() {
            return response;
        }

        public void setResponse(RequestBean response) {
            this.response = response;
        }

        /**
         * The command element, with its code kept as a raw string.
         */
        public static class CommandBean {
            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        public static class RequestBean {
            @SerializedName("cache-sequence")
            private String sequence;
            @SerializedName("host-im-number")
            private String hostimnumber;
            @SerializedName("cust-im-number")
            private String custimnumber;
            /**
             * msgID, positionFlag and imgPath carry no annotation, so their JSON keys are exactly
             * these field names, case included.
             */
            private String msgID;
            private MessageBean message;
            /** "1": a message this side sent (shown on the right), else one received */
            private String positionFlag;
            /** local path of the picture, voice or file a message carries */
            private String imgPath;

            public String getSequence() {
                return sequence;
            }

            public void setSequence(String sequence) {
                this.sequence = sequence;
            }

            public String getHostimnumber() {
                return hostimnumber;
            }

            public void setHostimnumber(String hostimnumber) {
                this.hostimnumber = hostimnumber;
            }

            public String getCustimnumber() {
                return custimnumber;
            }

            public void setCustimnumber(String custimnumber) {
                this.custimnumber = custimnumber;
            }

            /**
             * The lower-case accessor names do not matter to Gson, which reads the fields
             * themselves.
             */
            public String getmsgID() {
                return msgID;
            }

            public void setmsgID(String msgID) {
                this.msgID = msgID;
            }

            public MessageBean getMessage() {
                return message;
            }

            public void setMessage(MessageBean message) {
                this.message = message;
            }

            public String getpositionFlag() {
                return positionFlag;
            }

            public void setpositionFlag(String positionFlag) {
                this.positionFlag = positionFlag;
            }

            public String getimgPath() {
                return imgPath;
            }

            public void setimgPath(String imgPath) {
                this.imgPath = imgPath;
            }

            /**
             * The payload: type, time and content, all kept as unparsed strings. ImMessageSender
             * treats a response whose message is non-null as a message from the service and uses
             * content as the notification text.
             */
            public static class MessageBean {
                @SerializedName("message-type")
                private String messagetype;
                @SerializedName("date-time")
                private String datetime;
                private String content;

                public String getMessagetype() {
                    return messagetype;
                }

                public void setMessagetype(String messagetype) {
                    this.messagetype = messagetype;
                }

                public String getDatetime() {
                    return datetime;
                }

                public void setDatetime(String datetime) {
                    this.datetime = datetime;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }
    }
}
