/*
 * Holds the visible articles from one list load plus the last id from today's list.
 */
package com.evrodor.module.base.model.bbs;

import com.evrodor.module.base.model.vo.BBS;

import java.util.ArrayList;

public class BbsPage {
    public ArrayList<BBS> items;
    public Long lastId;
}
