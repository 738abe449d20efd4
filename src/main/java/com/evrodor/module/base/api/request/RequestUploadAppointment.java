/*
 * Holds two nested parameter types and has no fields of its own. ExtraInfo's fields are private
 * and set only through its setters; it has no getters.
 */
package com.evrodor.module.base.api.request;

/**
 * 提交预约参数
 */
public class RequestUploadAppointment {

    public static class Vaccine {
        public String vaccId;
        public String vaccName;

        public Vaccine(String vaccId, String vaccName) {
            this.vaccId = vaccId;
            this.vaccName = vaccName;
        }
    }


    public static class ExtraInfo {
        private Long childId;
        private String childNo;

        public void setChildId(Long childId) {
            this.childId = childId;
        }

        public void setChildNo(String childNo) {
            this.childNo = childNo;
        }
    }
}
