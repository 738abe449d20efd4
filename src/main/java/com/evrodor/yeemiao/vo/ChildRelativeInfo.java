/*
 * Plain holder grouping a child record with its appointment, inoculation list and hospital. It has
 * public fields and no logic.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Hospital;

import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBVaccine;

import java.util.List;

public class ChildRelativeInfo {
    public DBChild childDetail;
    public Appointment appointDetail;
    public List<DBVaccine> inoculateList;
    public Hospital hospitalDetail;
}
