/*
 * Adds to the stored alarm clock record an add-to-calendar flag and two integer codes that default
 * to -1.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBAlarmClock;

public class AlarmClock extends DBAlarmClock {
    public boolean addCalendar;


    //typeCode记录老代码的枚举没有能修改的给typeCode。
    public int typeCode = -1;
    //parentType记录之前父类，没有归类的给parentType。
    public int parentType = -1;

}
