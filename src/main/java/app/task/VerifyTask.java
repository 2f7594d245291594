/*
 * Task that hands a certificate string and an alias to
 * KeyStoreCertificateInstaller.installCertificate. It returns true when that call completes, or
 * false after logging an exception.
 */
package app.task;

import android.content.Context;

import keystore.certificate.KeyStoreCertificateInstaller;

import java.io.Serializable;

public class VerifyTask extends ContextualTask {

    private final String certificate;
    private final String alias;

    /**
     * Arguments come certificate first, then alias, whereas RsaEncryptTask and TripleVerifyTask
     * take the alias first.
     */
    public VerifyTask(String certificate, String alias) {

        this.certificate = certificate;
        this.alias = alias;
    }

    private boolean installCertificate() {

        try {

            KeyStoreCertificateInstaller.installCertificate(certificate, alias);
            return true;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Serializable run(Context context) {
        return installCertificate();
    }

}
