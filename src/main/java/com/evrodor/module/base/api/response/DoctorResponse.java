package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.db.DBDoctor;

/**
 * The user's doctor.
 */
public class DoctorResponse extends ApiResponse<DBDoctor> {
}
