/*
 * Message whose contents.extra holds JSON for an inoculation notice. getExtra parses it with Gson
 * on demand and caches the result in extraInfo.
 */
package com.evrodor.yeemiao.vo;


import com.google.gson.Gson;

import java.io.Serializable;

public class HospitalMessage extends BaseMessage implements Serializable {

    public InoculateExtra extraInfo;

    public InoculateExtra getExtra() {
        // Parses only when nothing is cached and the raw string exists. A parse failure is
        // swallowed and extraInfo stays null, so the next call tries again.
        if (extraInfo == null && contents != null && contents.extra != null) {
            try {
                extraInfo = new Gson().fromJson(contents.extra,InoculateExtra.class);
            } catch (Exception ignore) {
            }
        }
        return extraInfo;
    }

    public static class InoculateExtra implements Serializable {

        /**
         * Keeps -1 when the JSON lacks childId, because Gson builds the object through its no-arg
         * constructor.
         */
        public long childId = -1;
        public String inoculateDate;
    }


}
