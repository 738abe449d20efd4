/*
 * Builds a vaccine's display label by appending a fee class to its name when either type code maps
 * to one.
 */
package com.evrodor.module.message.viewholder;

import com.evrodor.module.base.model.vo.IVaccine;

public class VaccineFormatter {

    public static String formatVaccineName(IVaccine vaccine) {
        String classString = "";


        // The fee type is checked first: 1 gives "免费", 2 gives "自费", and any other value leaves
        // the class empty.
        if (vaccine.getFeeType() == 1) {
            classString = "免费";
        } else if (vaccine.getFeeType() == 2) {
            classString = "自费";
        }

        // The cls type is consulted only when the fee type gave nothing. For example, fee type 0
        // with cls type 2 yields "自费".
        if (classString.equals("")) {
            if (vaccine.getClsType() == 1) {
                classString = "免费";
            } else if (vaccine.getClsType() == 2) {
                classString = "自费";
            }
        }

        if (classString.equals("")) {
            // With no class, the bare name is returned, which may be null. Otherwise, the result
            // has the form "name(class)".
            return vaccine.getVccName();
        } else {
            return String.format("%1$s(%2$s)", vaccine.getVccName(), classString);
        }
    }

}
