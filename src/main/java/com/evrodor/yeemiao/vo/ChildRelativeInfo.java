package com.evrodor.yeemiao.vo;

import com.evrodor.yeemiao.db.greendao.DBChild;
import com.evrodor.yeemiao.db.greendao.DBVaccine;

import java.util.List;

/**
 * Groups a child with its appointment, vaccine list and hospital. Every field may be null.
 */
public class ChildRelativeInfo {
    public DBChild childDetail;
    public Appointment appointDetail;
    public List<DBVaccine> inoculateList;
    public Hospital hospitalDetail;
}
