/*
 * Plain data holder for one paper form: ids, status, code, title, content, signer name, photo and
 * signature URLs, and the vaccines list, as public fields with no logic.
 */
package com.evrodor.module.paper.model;

import com.evrodor.module.base.model.vo.InformedConsentVaccine;

import java.util.List;

public class PaperFormData {

    public Long id;

    public Long orderId;

    public int status;

    public String code;

    public String title;

    public String content;

    public String name;

    public String photoUrl;

    public String signatureUrl;

    public List<InformedConsentVaccine> vaccines;

}
