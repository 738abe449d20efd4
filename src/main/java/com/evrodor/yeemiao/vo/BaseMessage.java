/*
 * Serializable message with id, type, push time and read flag. Its inner contents carry a title, a
 * message and a raw extra string, which HospitalMessage parses as JSON.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class BaseMessage implements Serializable {

    public long messageId;
    public int messageType;
    public String pushTime;
    public boolean read;
    public ReplyExtraContent contents;
    public class ReplyExtraContent implements Serializable{

        public String title;
        public String message;
        public String extra;
    }


}
