package uc.unicredit.plugin;

import com.torroren.android.sdk.integration.configs.AvLocaleConfig;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.integration.configs.AvSecurityPolicy;

public class UCAvScanConfig extends AvScanConfig {
    @Override
    public String apiKey() {
        //Your api key
        return "clientkey:YOUR_API_KEY";
    }

    /**
     * Every call returns a new policy instance. localeConfig returns the single instance created
     * lazily by UCAvLocaleConfig.getInstance.
     */
    @Override
    public AvSecurityPolicy securityPolicy() {
        return new UCAvSecurityPolicy();
    }

    /**
     * The label server's public key for the encrypted UDP transport (here the stand-in's on this
     * machine, see README).
     */
    @Override
    public String sessionV10UdpPublicKey() {
        return "ed2f9fc4dd1cd7451423976e062cddb266ccaf656db7febeb0fb43a68e945908";
    }

    @Override
    public AvScanDesign scanDesign(){
        return AvScanDesign.CHEQUE_CARD_BACK;
    }

    @Override
    public AvLocaleConfig localeConfig() {
        return UCAvLocaleConfig.getInstance();
    }
}
