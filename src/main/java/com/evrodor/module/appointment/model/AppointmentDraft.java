/*
 * Plain serializable record of an appointment being built: the child, hospital, type and status,
 * offered and chosen vaccines, bookable dates and several flags, all as public mutable fields.
 * Every non-transient field must hold a serializable object when written, or writing throws
 * NotSerializableException.
 */
package com.evrodor.module.appointment.model;

import com.evrodor.module.base.model.vo.AppointmentDate;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Hospital;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDraft implements Serializable {
    private static final long serialVersionUID = 6722311083860694140L;
    public Long childId;
    public String birthday;
    public Hospital hospital;
    public String hospitalName;
    public int appointmentType;
    public int appointmentStatus;
    public boolean refreshable;
    public boolean vaccineRequired;
    public String dateNote;
    public ArrayList<AppointmentOptionalVaccine> optionalVaccines;
    public ArrayList<AppointmentOptionalVaccine> selectedVaccines;
    public String remark;
    public boolean confirmed;
    public ArrayList<AppointmentDate> availableDates;
    public boolean enabled;
}
