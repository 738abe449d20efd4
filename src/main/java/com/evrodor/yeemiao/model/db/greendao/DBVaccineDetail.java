/*
 * Plain data holder for one vaccine detail row: a String key plus five String text fields, each
 * read and written through getters and setters with no checks or defaults.
 */
package com.evrodor.yeemiao.model.db.greendao;

public class DBVaccineDetail {

    /**
     * Entity key, stored in the VCC_ID column, which is declared NOT NULL, so it must be set
     * before the entity is inserted.
     */
    protected String vccId;
    protected String jzxg;
    protected String jzjjz;
    protected String jzblfy;
    protected String jzzysx;
    protected String inoculatePart;

    public DBVaccineDetail() {
    }

    public DBVaccineDetail(String vccId) {
        this.vccId = vccId;
    }

    /**
     * The argument order is the column order 0 to 5 that DBVaccineDetailDao.readEntity reads from
     * the cursor.
     */
    public DBVaccineDetail(String vccId, String jzxg, String jzjjz, String jzblfy, String jzzysx,
                           String inoculatePart) {
        this.vccId = vccId;
        this.jzxg = jzxg;
        this.jzjjz = jzjjz;
        this.jzblfy = jzblfy;
        this.jzzysx = jzzysx;
        this.inoculatePart = inoculatePart;
    }

    public String getVccId() {
        return vccId;
    }

    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public String getJzxg() {
        return jzxg;
    }

    public void setJzxg(String jzxg) {
        this.jzxg = jzxg;
    }

    public String getJzjjz() {
        return jzjjz;
    }

    public void setJzjjz(String jzjjz) {
        this.jzjjz = jzjjz;
    }

    public String getJzblfy() {
        return jzblfy;
    }

    public void setJzblfy(String jzblfy) {
        this.jzblfy = jzblfy;
    }

    public String getJzzysx() {
        return jzzysx;
    }

    public void setJzzysx(String jzzysx) {
        this.jzzysx = jzzysx;
    }

    public String getInoculatePart() {
        return inoculatePart;
    }

    public void setInoculatePart(String inoculatePart) {
        this.inoculatePart = inoculatePart;
    }
}
