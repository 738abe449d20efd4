/*
 * Appointment vaccine row that also keeps an online stock id. The constructor hands the other
 * seven values to the superclass constructor and stores the stock id itself.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBAppointmentVaccine;

public class AppointmentStockVaccine extends DBAppointmentVaccine {

    private Long onlineStockId;

    public AppointmentStockVaccine(Long _id, Long vaccineId, String vaccineName, String code, int doesType, int doesNum, String stockFlagDate, Long onlineStockId) {
        super(_id, vaccineId, vaccineName, code, doesType, doesNum, stockFlagDate);
        this.onlineStockId = onlineStockId;
    }
}
