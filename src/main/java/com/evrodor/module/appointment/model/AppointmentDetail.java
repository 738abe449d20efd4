/*
 * Extends the serializable appointment draft with one extra text field and one boolean flag.
 */
package com.evrodor.module.appointment.model;

import java.io.Serializable;

public class AppointmentDetail extends AppointmentDraft implements Serializable {
    private static final long serialVersionUID = 1837891198877587075L;
    public String detailText;
    public boolean detailFlag;
}
