package com.evrodor.module.base.api.response.result;

import java.util.List;

/**
 * Holds a hospital's vaccine inventory, both at the top level and per child, each child listing
 * its own vaccines.
 */
public class ResultChildHospitalInventory {

    public Long hospitalId;
    public String updateTime;
    public String hospitalName;
    public List<ChildInfo> inventoryList;

    public static class ChildInfo {

        public Long vChildId;
        public String headIcon;
        public String childName;
        public Long hospitalId;
        public List<Vaccine> vccs;
        public String hospitalName;
        public String updateTime;
    }


    public static class Vaccine {

        public String vccId;
        public String vccName;
        public int status;

        /**
         * Two Vaccine objects are equal only when this vccId is non-null and matches the other's;
         * for any other type, Object's identity check applies.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Vaccine) {
                return vccId != null && vccId.equals(((Vaccine) obj).vccId);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            if (vccId != null) {
                return vccId.hashCode();
            }
            return super.hashCode();
        }
    }
}
