/*
 * Passes the view type and tag straight to RangeKey; the four extra public fields start at null or
 * 0 and are filled after construction, which VaccineKnowledgeActivity does only for resource rows,
 * leaving header rows unset.
 */
package com.evrodor.module.vaccine.model;

import com.evrodor.common.widget.list.RangeKey;

/**
 * A row of the vaccine knowledge list (KnowledgeAdapter): start is its view type
 * (VaccineViewTypes), tag the resource it opens; name and type are what the click reports and
 * switches on, colorId and iconId style its title.
 */
public class VaccineKnowledgeItem extends RangeKey {

    public String name;
    public int type;
    public int colorId;
    public int iconId;

    public VaccineKnowledgeItem(int viewType, Object tag) {
        super(viewType, tag);
    }
}
