/*
 * Plain data holder with public fields only, for one child's id, name, gender and birthdate plus a
 * nested list of vaccine id and name pairs.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultWaitSignVaccine {
    public String id;
    public String childName;
    public String gender;
    public String birthdate;
    public List<WaitSignVaccine> vaccList;

    public static class  WaitSignVaccine{
        public String vccId;
        public String vccName;
    }
}
