/*
 * Serializable holder linking a class id and name to its product list vccs, which stays null until
 * set.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A class of vaccines (one disease, several products) with the stock of each product.
 */
public class ClassVaccine implements Serializable {
    private static final long serialVersionUID = 1L;
    public String clsId;
    public String clsName;
    public List<VaccineInventory> vccs;
}
