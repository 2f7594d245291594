package app.task;

import android.content.Context;

import keystore.certificate.KeyStoreCertificateInstaller;

import java.io.Serializable;

public class VerifyTask extends ContextualTask {

    private final String key;
    private final String data;

    public VerifyTask(String key, String data) {

        this.key = key;
        this.data = data;
    }

    /**
     * true means only that installCertificate returned without throwing. Any exception is logged
     * and turned into false.
     */
    private boolean verifyCredentials() {

        try {

            KeyStoreCertificateInstaller.installCertificate(key, data);
            return true;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Serializable run(Context context) {
        return verifyCredentials();
    }

}
