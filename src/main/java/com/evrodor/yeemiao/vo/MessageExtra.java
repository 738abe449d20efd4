/*
 * Base for message extras; each subclass parses an extra string into a MessageExtra.
 */
package com.evrodor.yeemiao.vo;

public abstract class MessageExtra {

    public abstract MessageExtra parse(String extra);
}
