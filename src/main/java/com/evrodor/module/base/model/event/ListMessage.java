/*
 * Message that carries a list of Long ids instead of a payload, so its payload is always null.
 */
package com.evrodor.module.base.model.event;

import java.util.ArrayList;
import java.util.List;

public class ListMessage extends BaseMessage {

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public List<Long> ids;

    public ListMessage(int code, Long id) {
        super(code, null);
        ids = new ArrayList<>();
        ids.add(id);
    }

    public ListMessage(int code, List<Long> ids) {
        super(code, null);
        this.ids = ids;
    }

    /**
     * Returns false, instead of throwing, when the list constructor was given null.
     */
    public boolean containsId(Long id) {
        return ids != null && ids.contains(id);
    }
}
