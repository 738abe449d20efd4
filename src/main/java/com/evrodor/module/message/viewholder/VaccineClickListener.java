/*
 * Callback the vaccine holders invoke with the vaccine of the item that was tapped.
 */
package com.evrodor.module.message.viewholder;

import com.evrodor.module.base.model.vo.IVaccine;

public interface VaccineClickListener {
    void onVaccineClick(IVaccine vaccine);
}
