package agent;

import android.content.Context;
import android.os.Build;

import util.DeviceInfo;

/**
 * The User-Agent the SDK sends to the label server: app, version and platform.
 */
public final class AgentInfo {
    private AgentInfo() {
    }

    public static String userAgent(Context context) {
        return String.format("%s/%s (Android %s; %s %s)", context.getPackageName(), DeviceInfo.getAppVersion(context),
                Build.VERSION.RELEASE, DeviceInfo.getManufacturer(), DeviceInfo.getModel());
    }
}
