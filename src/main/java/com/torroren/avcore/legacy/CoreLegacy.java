/*
 * Java side of a core implemented in the native avcore-wrapper library. An instance is built from
 * initialization settings and three delegates, then fed camera frames, location and telemetry, and
 * queried for authentication, code and campaign results. No Java method here touches the two long
 * pointer fields, which are left to the native side. The enums carry integer codes across the
 * native boundary, and each fromInteger finds the matching constant by linear search, returning
 * null when none matches.
 */
package com.torroren.avcore.legacy;

import com.torroren.avcore.dtos.AuthenticationResult;

import java.nio.ByteBuffer;

public class CoreLegacy {

    static {
        // Runs once when the class is initialized, so every native method below can resolve; if
        // loading fails, an UnsatisfiedLinkError is raised at that point.
        System.loadLibrary("avcore-wrapper");
    }

    private long delegatePtr;
    private long corePtr;

    /**
     * Rectangle passed with each frame to postFrame and postFrameBufferBased.
     */
    public static class Viewport {
        public double x;
        public double y;
        public double width;
        public double height;
    }

    /**
     * Plain public holder handed unchanged to nativeConstructor; nothing is validated on the Java
     * side.
     */
    public static class InitializationData {
        public String apiKey;
        public String appVersion;
        public String userData;
        public String deviceData;
        public String settings;
        public int appType;
        public double exposureI;
        public double exposureP;
        public double exposureD;
    }

    public static class CampaignConfiguration {
        public String resultViewUrl;
        public String campaignUrl;

        /**
         * Package-private, so code outside this package obtains instances only from
         * getCampaignConfiguration.
         */
        CampaignConfiguration(String resultViewUrl, String campaignUrl) {
            this.resultViewUrl = resultViewUrl;
            this.campaignUrl = campaignUrl;
        }
    }


    public enum CodeRawType {
        Undefined(0),
        QR(1),
        DM(2);

        private int value;

        CodeRawType(int i) {
            this.value = i;
        }

        public int getIntegerValue() {
            return this.value;
        }

        /**
         * For example, fromInteger(2) returns DM, while fromInteger(3) returns null, so
         * getCodeRawType can yield null.
         */
        public static CodeRawType fromInteger(int value) {
            for (CodeRawType type : CodeRawType.values()) {
                if (type.getIntegerValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * How the frame should be encoded for the core
     */
    public enum FrameEncoding {
        /**
         * Y plane then interleaved VU plane.
         */
        NV21(1),
        /**
         * The codes skip 3 and 4, so fromInteger(3) returns null.
         */
        BGR3UC1(2),
        YUV420sp(5),
        YUV420_888(6)
        ;

        private int intVal;

        FrameEncoding(int i) {
            this.intVal = i;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        public static FrameEncoding fromInteger(int value) {
            for (FrameEncoding type : FrameEncoding.values()) {
                if (type.getIntegerValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum LocationSource {
        GPS(1),
        Network(3),
        /**
         * Android: FusedLocation
         */
        Fused(4),
        /**
         * Undefined is 99 rather than 0, and codes 0 and 2 map to null.
         */
        Undefined(99);

        private int intVal;

        LocationSource(int i) {
            this.intVal = i;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        public static LocationSource fromInteger(int value) {
            for (LocationSource type : LocationSource.values()) {
                if (type.getIntegerValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public static native String getVersion();

    public static native String getBuildInformation();

    public static native String getThirdPartyLicenses();

    public static native void compressSequencePack(String path, String outPath);

    public static native String getErrorLog();

    /**
     * All setup is delegated to nativeConstructor, which receives the settings and all three
     * delegates.
     */
    public CoreLegacy(InitializationData initData, ICoreDelegateLegacy delegate, INetworkDelegateLegacy networkDelegate, ICoreCameraDelegateLegacy cameraDelegate) {
        nativeConstructor(initData, delegate, networkDelegate, cameraDelegate);
    }

    private native void nativeConstructor(InitializationData initData, ICoreDelegateLegacy delegate, INetworkDelegateLegacy networkDelegate, ICoreCameraDelegateLegacy cameraDelegate);

    /**
     * Runs when the garbage collector finalizes the object, so native cleanup happens at a time
     * the GC decides.
     */
    @Override
    public native void finalize();

    /**
     * Same as the four-argument form with copyPackage set to false.
     */
    public void configureRecording(String path, long maxSize, String[] deviceDataHeader) {
        configureRecording(path, maxSize, deviceDataHeader, false);
    }

    public native void configureRecording(String path, long maxSize, String[] deviceDataHeader, boolean copyPackage);

    private native int nativeGetAuthenticationResult();

    /**
     * Converts the raw native integer through AuthenticationResult.fromInteger.
     */
    public AuthenticationResult getAuthenticationResult() {
        return AuthenticationResult.fromInteger(nativeGetAuthenticationResult());
    }

    public native String getSlid();

    public native String getInstallId();

    public native String getSessionId();

    public native String getIncidentConfiguration();

    public native CampaignConfiguration getCampaignConfiguration();

    public native int nativeGetCodeRawType();

    /**
     * Wraps the public nativeGetCodeRawType; unknown codes come back as null.
     */
    public CodeRawType getCodeRawType() {
        return CodeRawType.fromInteger(nativeGetCodeRawType());
    }

    public native byte[] getCodeRawData();


    public native void setLocation(float latitude, float longitude, LocationSource source);

    /**
     * Takes the frame as up to three separate ByteBuffer planes, whereas postFrame takes one byte
     * array.
     */
    public native void postFrameBufferBased(FrameEncoding encoding, ByteBuffer data0, ByteBuffer data1, ByteBuffer data2, int width, int height, Viewport viewport, boolean isPortraitNatural);

    public native void postFrame(FrameEncoding encoding, byte[] data, int width, int height, Viewport viewport, boolean isPortraitNatural);

    public native void telemetryEvent(String deviceData);

    public native void telemetryEventValue(String key, String value);

    public native void telemetryStart(String deviceData);

    public native void telemetryStop(String deviceData);

    public native void start();

}
