/*
 * Picks the class used to parse a message's extra data, based on the message type. Types 28672 and
 * 28673 are read as a VaccineStoreExtra and returned as a HospitalExtra, so that class must extend
 * HospitalExtra. Every other type, including 4096 to 4098, is read as a plain HospitalExtra.
 */
package com.evrodor.module.message.util;

import com.evrodor.module.base.model.vo.Msg;

public class MessageExtraHelper {


    public static Msg.HospitalExtra getHospitalExtra(Msg msg) {

        Msg.HospitalExtra hosExtra;
        int msgType = msg.messageType;
        switch (msgType) {
            case 4096:
            case 4097:
            case 4098:
                hosExtra = msg.getExtra(Msg.HospitalExtra.class);
                break;
            default:
                switch (msgType) {
                    case 28672:
                    case 28673:
                        Msg.VaccineStoreExtra storeExtra = msg.getExtra(Msg.VaccineStoreExtra.class);
                        hosExtra = storeExtra;
                        break;
                    default:
                        hosExtra = msg.getExtra(Msg.HospitalExtra.class);
                        break;
                }
                break;
        }
        return hosExtra;

    }
}
