/*
 * Serializable page of doctor entries: GetDoctorList items in objList and the page number in
 * currentPage.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;
import java.util.List;

public class GetDoctorListData implements Serializable{

    private List<GetDoctorList> objList;

    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {

        this.currentPage = currentPage;
    }

    public List<GetDoctorList> getObjList() {
        return objList;
    }

    public void setObjList(List<GetDoctorList> objList) {
        this.objList = objList;
    }
}
