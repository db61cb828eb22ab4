/*
 * Keeps location data submission off by always returning false.
 */
package uc.unicredit.plugin;

import com.torroren.android.sdk.integration.configs.AvSecurityPolicy;

public class UCAvSecurityPolicy extends AvSecurityPolicy {
    @Override
    public boolean isLocationDataSubmissionActive() {
        return false;

    }
}
