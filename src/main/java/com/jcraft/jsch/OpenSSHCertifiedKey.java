package com.jcraft.jsch;

/**
 * Value 1 marks a user certificate and value 2 marks a host certificate.
 */
public interface OpenSSHCertifiedKey {
	int SSH_CERT_TYPE_USER = 1;
	int SSH_CERT_TYPE_HOST = 2;

	/**
	 * Customize which ssh cert type field used in pubk
	 * @return SSH_CERT_TYPE_USER or SSH_CERT_TYPE_HOST
	 */
	int getCertificateType();

}
