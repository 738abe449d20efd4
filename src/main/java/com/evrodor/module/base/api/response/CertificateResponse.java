/*
 * Reply envelope for the certificate; CertificateData declares no fields of its own.
 */
package com.evrodor.module.base.api.response;

/**
 * The child's vaccination certificate.
 */
public class CertificateResponse extends ApiResponse<CertificateResponse.CertificateData> {

    public static class CertificateData {
    }
}
