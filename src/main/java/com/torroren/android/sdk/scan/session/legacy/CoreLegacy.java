package com.torroren.android.sdk.scan.session.legacy;

import util.DeviceInfo;
import util.ScreenMetrics;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import logging.AppLogger;

import com.torroren.android.sdk.commons.settings.AvLabelScannerType;
import com.torroren.android.sdk.commons.settings.AvSdkSettings;
import com.torroren.android.sdk.integration.IAvFlowDelegate.AvScanCampaignAction;
import com.torroren.android.sdk.integration.IAvFlowDelegate.AvScanResultAction;
import com.torroren.android.sdk.integration.configs.AvScanConfig;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.session.service.control.ServiceControl;
import com.torroren.android.sdk.scan.session.telemetry.TelemetryKey;
import com.torroren.android.sdk.scan.session.legacy.network.request.NetworkAppControlLegacy;
import com.torroren.avas.dtos.IncidentSection;
import com.torroren.avcore.CoreInfo;
import com.torroren.avcore.dtos.AuthenticationResult;
import com.torroren.avcore.legacy.ICoreCameraDelegateLegacy;
import com.torroren.avcore.legacy.NetworkControlLegacy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around the native legacy core. The native instance is held statically, so
 * every method reaches the same core. Methods that need it go through getCore and either swallow
 * or log the exception thrown before setup or after finalize.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CoreLegacy {
	@Bean
	protected CoreDelegateLegacy coreDelegate;
	@Bean
	protected NetworkAppControlLegacy networkAppDelegate;
	@Bean
	protected ServiceControl serviceControl;
	/**
	 * Set by setup and cleared by finalize. Read through getCore, which holds lockObject.
	 */
	protected static com.torroren.avcore.legacy.CoreLegacy core;
	protected final static Object lockObject = new Object();
	protected Class<?> scanActivityClass;
	protected Context context;
	private AvSdkSettings sdkSettings;

	public Class<?> getScanActivityClass() {
		return scanActivityClass;
	}

	public Context getContext() {
		return context;
	}
	/**
	 * current location latitude
	 */
	protected static float latitude = 0;
	/**
	 * current location longitude
	 */
	protected static float longitude = 0;
	/**
	 * current location source
	 */
	protected static com.torroren.avcore.legacy.CoreLegacy.LocationSource coreLocationSource = com.torroren.avcore.legacy.CoreLegacy.LocationSource.Undefined;

	protected AvScanConfig scanConfig;

	public AvScanConfig getScanConfig() {
		return scanConfig;
	}

	/**
	 * checks if Play Services APK is installed and up-to-date.
	 *
	 * @return true if Play Services is available, false otherwise.
	 */
	public static boolean checkPlayServicesAvailable(Context context) {
		// Any result other than SUCCESS counts as unavailable, including outdated or updating Play
		// Services.
		final int playServicesResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (playServicesResult != ConnectionResult.SUCCESS) {
			AppLogger.ErrorLogger.debug(
					"This device does not support Google Play Services. Push notifications are not supported");
			return false;
		}
		return true;
	}

	/**
	 * Configure recording
	 *
	 * @param filePath path to store the recording file
	 * @param bitrate bitrate for recording
	 * @param recordingRawStrings recording raw strings
	 * @param recordEnabled is recording enabled
	 */
	public static void configureRecording(final String filePath, final long bitrate,
	                                      final String[] recordingRawStrings, final boolean recordEnabled) {
		AppLogger.ErrorLogger.debug("AVCoreWrapper, configureRecording");
		try {
			// Only the not-set-up case is absorbed here. Any other exception from the core reaches
			// the caller.
			CoreLegacy.getCore()
					.configureRecording(filePath, bitrate, recordingRawStrings, recordEnabled);
		} catch (final NullPointerException e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, configureRecording", e);
		}
	}

	/**
	 * Throws instead of returning null, so callers detect an absent core by catching
	 * NullPointerException.
	 */
	private static com.torroren.avcore.legacy.CoreLegacy getCore() {
		synchronized (lockObject) {
			if (CoreLegacy.core == null) {
				throw new NullPointerException("call CoreSetupWrapper.setup() first");
			}
			return CoreLegacy.core;
		}
	}

	/**
	 * get a core log
	 */
	static String getErrorLog() {
		try {
			// Static on the native class, so this works without setup.
			return com.torroren.avcore.legacy.CoreLegacy.getErrorLog();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getErrorLog", e);
			return "";
		}
	}

	/**
	 * Provide access to current incident configuration
	 */
	static String getIncidentConfiguration() {
		// Returns an empty string before setup or on failure. mapScanResult then fails to parse it
		// and gets an empty section list.
		try {
			return CoreLegacy.getCore().getIncidentConfiguration();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getIncidentConfiguration", e);
			return "";
		}
	}

	/**
	 * Return the installation ID
	 */
	static String getInstallID() {
		try {
			return CoreLegacy.getCore().getInstallId();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getInstallId", e);
			return "";
		}
	}

	/**
	 * Get the session Id string
	 */
	static String getSessionID() {
		try {
			return CoreLegacy.getCore().getSessionId();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getSessionId", e);
			return "";
		}
	}

	/**
	 * pass a buffer from a camera to the core
	 *
	 * @param rawIn frame buffer
	 * @param width frame width
	 * @param height frame height
	 * @param viewPort frame viewport
	 * @param isRecordingPicture if set to true, then the frame will be index as recording
	 */
	public static void postFrame(final com.torroren.avcore.legacy.CoreLegacy.FrameEncoding encoding,
	                             final byte[] rawIn, final int width, final int height,
	                             final com.torroren.avcore.legacy.CoreLegacy.Viewport viewPort,
	                             final boolean isRecordingPicture) {
		try {
			CoreLegacy.getCore()
					.postFrame(encoding, rawIn, width, height, viewPort, isRecordingPicture);
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, postFrame", e);
		}
	}

	/**
	 * pass a buffer from a camera to the core cross platform
	 *
	 * @param y Y frame buffer
	 * @param u U frame buffer
	 * @param v V frame buffer
	 * @param width frame width
	 * @param height frame height
	 * @param viewPort frame viewport
	 * @param isRecordingPicture if set to true, then the frame will be index as recording
	 */
	public static void postFrameBufferBased(
			final com.torroren.avcore.legacy.CoreLegacy.FrameEncoding encoding, final ByteBuffer y,
			final ByteBuffer u, final ByteBuffer v, final int width, final int height,
			final com.torroren.avcore.legacy.CoreLegacy.Viewport viewPort,
			final boolean isRecordingPicture) {
		try {
			CoreLegacy.getCore()
					.postFrameBufferBased(encoding, y, u, v, width, height, viewPort, isRecordingPicture);
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, postFrameBufferBased", e);
		}
	}

	/**
	 * Send event to telemetry service
	 *
	 * @param event
	 */
	public static void telemetryEvent(final String event) {
		// Telemetry before setup or after finalize is dropped without logging. Other failures are
		// logged.
		try {
			AppLogger.ErrorLogger.debug("Telemetry - Event: " + event);
			CoreLegacy.getCore().telemetryEvent(event);
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
			AppLogger.ErrorLogger.warn("Telemetry Problem", e);
		}
	}

	/**
	 * Add new time measurement
	 *
	 * @param event
	 */
	public static void telemetryTimeStart(final String event) {
		try {
			AppLogger.ErrorLogger.debug("Telemetry - TimeStart: " + event);
			CoreLegacy.getCore().telemetryStart(event);
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("Telemetry Problem", e);
		}
	}

	/**
	 * Ends the measurement
	 *
	 * @param event
	 */
	public static void telemetryTimeStop(final String event) {
		try {
			AppLogger.ErrorLogger.debug("Telemetry - TimeStop: " + event);
			CoreLegacy.getCore().telemetryStop(event);
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
			AppLogger.ErrorLogger.warn("Telemetry Problem", e);
		}
	}

	/**
	 * Send event with value to telemetry service
	 *
	 * @param event
	 */
	public static void telemetryValue(final String event, final String value) {
		try {
			AppLogger.ErrorLogger.debug("Telemetry - Event: " + event + " value:" + value);
			CoreLegacy.getCore().telemetryEventValue(event, value);
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
			AppLogger.ErrorLogger.warn("Telemetry Problem", e);
		}
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void finalize() {
		// Stop failures are only logged, so the core is still released below.
		try {
			networkAppDelegate.stop();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.info(e.getMessage());
		}
		// The field is cleared under the lock before the native finalize runs. Concurrent getCore
		// calls then throw instead of reaching a core being torn down. A second call does nothing.
		synchronized (lockObject) {
			if (CoreLegacy.core != null) {
				final com.torroren.avcore.legacy.CoreLegacy naitvieCore = CoreLegacy.core;
				CoreLegacy.core = null;
				AppLogger.ErrorLogger.debug("AVCoreWrapper, finalize");
				naitvieCore.finalize();
			}
		}
	}

	/**
	 * Get the ScanResult raw data
	 */
	public byte[] getCodeRawData() {
		try {
			return CoreLegacy.getCore().getCodeRawData();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, get Code Raw Data", e);
			return new byte[0];
		}
	}

	/**
	 * Get the ScanResult raw data as ASCII text, or Base64 encoded if it is not printable ASCII
	 */
	public String getCodeRawText() {
		try {
			final byte[] rawData = CoreLegacy.getCore().getCodeRawData();
			// An empty payload yields an empty string rather than Base64 text.
			if (rawData.length == 0) {
				return "";
			}
			// Java bytes are signed, so a first byte of 0x80 or more goes straight to Base64, as
			// does a control or space first byte. For example, the bytes 0x41 0x42 pass on and
			// decode to "AB".
			if (rawData[0] <= 32) {
				return Base64.encodeToString(rawData, Base64.DEFAULT);
			}
			// A new decoder reports malformed input, so any byte above 0x7F later in the data
			// falls back to Base64 below.
			final CharsetDecoder d = StandardCharsets.US_ASCII.newDecoder();
			try {
				final CharBuffer r = d.decode(ByteBuffer.wrap(rawData));
				return r.toString();
			} catch (final CharacterCodingException e) {
				AppLogger.ErrorLogger.info("The code raw data contains a non ASCII character(s).");
			}
			return Base64.encodeToString(rawData, Base64.DEFAULT);
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, get Code Raw Data", e);
			return "";
		}
	}

	/**
	 * Get type of code from AVCore - useful determine which kind of information is hidden inside
	 * code
	 */
	public com.torroren.avcore.legacy.CoreLegacy.CodeRawType getCodeRawType() {
		try {
			return CoreLegacy.getCore().getCodeRawType();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getSlid", e);
			return com.torroren.avcore.legacy.CoreLegacy.CodeRawType.Undefined;
		}
	}

	/**
	 * Generates the settings string, which might alter core behavior and is used to store this data
	 * accross application runs
	 *
	 * @param context
	 */
	public String getCoreSettings(final Context context) {
		// Needs scanConfig and sdkSettings from setup. A changed testing endpoint list, detected
		// by its hashCode, clears the stored endpoints and settings so they are rebuilt below.
		// With no testing endpoints, the stored values are kept.
		if (scanConfig.testingEndpoints() != null && sdkSettings.getAvasEndpointsV10ApiHash() !=
				scanConfig.testingEndpoints().hashCode()) {
			sdkSettings.setAvasEndpointsV10(Collections.emptyList());
			sdkSettings.setAvasEndpointsV10ApiHash(scanConfig.testingEndpoints().hashCode());
			sdkSettings.setCoreV6Settings("");
		}
		// Stored settings are returned unchanged. The JSON is built only when none are stored.
		if (sdkSettings.getCoreV6Settings() == null || sdkSettings.getCoreV6Settings().isEmpty()) {
			final JSONObject settings = new JSONObject();
			try {
				if (sdkSettings.getRecentInstallId() != null) {
					settings.put("install_id", sdkSettings.getRecentInstallId());
				}
				final JSONArray endpoints = new JSONArray();
				// Endpoint precedence is the stored list, then a non-empty testing list, then the
				// defaults. The chosen list is persisted.
				if (sdkSettings.getAvasEndpointsV10().isEmpty()) {
					if (scanConfig.testingEndpoints() != null && scanConfig.testingEndpoints().size() > 0) {
						sdkSettings.setAvasEndpointsV10(scanConfig.testingEndpoints());
					} else {
						sdkSettings.setAvasEndpointsV10(sdkSettings.getAvasEndpointsV10Defaults());
					}
				}
				final List<String> avasEndpointsV10 = sdkSettings.getAvasEndpointsV10();
				for (int i = 0; i < avasEndpointsV10.size(); i++) {
					endpoints.put(avasEndpointsV10.get(i));
				}
				settings.put("endpoints", endpoints);
				// Output looks like {"install_id":"…","endpoints":["…"]}. On JSONException nothing
				// is stored, and the previous, possibly empty, value is returned.
				sdkSettings.setCoreV6Settings(settings.toString());
			} catch (final JSONException e) {
				AppLogger.ErrorLogger.error("AVCoreWrapper, getCoreSettings", e);
			}
		}
		AppLogger.ErrorLogger.debug("CheckIfReal, coreSettings:" + sdkSettings.getCoreV6Settings());
		return sdkSettings.getCoreV6Settings();
	}

	/**
	 * Generate the device data json for core
	 *
	 * @param context
	 */
	protected String getDeviceData(final Context context) {
		// Sizes are truncated to int.
		int displayWidth = (int) ScreenMetrics.getWidth(context);
		int displayHeight = (int) ScreenMetrics.getHeight(context);
		final JSONObject deviceData = new JSONObject();
		try {
			deviceData.put("user_agent", "");
			deviceData.put("os_type", 1);
			deviceData.put("display_height", displayHeight);
			deviceData.put("display_width", displayWidth);
			deviceData.put("model", DeviceInfo.getModel());
			deviceData.put("manufacturer", DeviceInfo.getManufacturer());
			deviceData.put("os_version", Build.VERSION.RELEASE);
			deviceData.put("device_locale", context.getResources().getConfiguration().locale.getCountry());
			// Sends the enum ordinal, so reordering the label type enum changes this value.
			deviceData.put("app_type", scanConfig.labelType().ordinal());
			// org.json removes the key when the value is null, so the output carries no push_id.
			deviceData.put("push_id", null);
			AppLogger.ErrorLogger.debug("Waiting for Firebase token");
		} catch (final JSONException e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getDeviceData", e);
		}
		AppLogger.ErrorLogger.debug("DeviceData: " + deviceData.toString());
		return deviceData.toString();
	}

	/**
	 * used for the gui to generate the incident form
	 *
	 * @return Array of Ints which are <incident sections>
	 */
	Integer[] getIncidentConfig() {
		// Fixed list, independent of the incident configuration the core reports.
		return new Integer[]{1, 2, 3};
	}

	/**
	 * gets a scan code
	 */
	public String getSlid() {
		try {
			return CoreLegacy.getCore().getSlid();
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, getSlid", e);
			return "";
		}
	}

	/**
	 * maps the current core authentication result to a scan result
	 */
	AvScanResult mapScanResult(final String code,
	                           String codeImageId,
	                           final com.torroren.avcore.legacy.CoreLegacy.CodeRawType codeRawType,
	                           final byte[] codeRawData,
	                           final String sessionId) {
		AppLogger.ErrorLogger.debug("AVCoreWrapper, saveScanResult");
		String resultUrl = null;
		String campaignUrl = null;
		AvScanResultAction resultAction = AvScanResultAction.UNDEFINED;
		AvScanCampaignAction campaignAction = AvScanCampaignAction.UNDEFINED;
		// Throws NullPointerException before setup. It is not caught here.
		final AuthenticationResult auResult = getCore().getAuthenticationResult();
		// Only these two results read the campaign configuration. Any other result keeps UNDEFINED
		// actions and null URLs.
		if (auResult == AuthenticationResult.AUTHENTIC || auResult == AuthenticationResult.COUNTERFEIT) {
			final String resultUrlFromCNFG = getCore().getCampaignConfiguration().resultViewUrl;
			final String campaignUrlFromCNFG = getCore().getCampaignConfiguration().campaignUrl;

			// resultViewUrl must be non-null here. The keywords map to actions, and anything else
			// is taken as the URL to show.
			if (resultUrlFromCNFG.equals("skip")) {
				resultAction = AvScanResultAction.SKIP;
			} else if (resultUrlFromCNFG.equals("default_authentic") || resultUrlFromCNFG.equals("default_counterfeit")) {
				resultAction = AvScanResultAction.STATIC;
			} else {
				resultAction = AvScanResultAction.URL;
				resultUrl = resultUrlFromCNFG;
			}
			campaignAction = AvScanCampaignAction.IN_APP_BROWSER;
			campaignUrl = campaignUrlFromCNFG;
		}
		List<IncidentSection> enabledIncidentSections = new ArrayList<>();
		try {
			// Unknown section numbers are skipped. A parse error midway keeps the sections read so
			// far.
			final JSONObject jsonConfig = new JSONObject(getIncidentConfiguration());
			final JSONArray enabledIncidentSectionsArray = jsonConfig.getJSONArray("incident");
			for (int i = 0; i < enabledIncidentSectionsArray.length(); i++) {
				IncidentSection section = IncidentSection.fromInteger(enabledIncidentSectionsArray.getInt(i));
				if (section != null) {
					enabledIncidentSections.add(section);
				}
			}
		} catch (JSONException e) {
			AppLogger.ErrorLogger.info(e.getMessage());
		}

		// The first flag is true only for AUTHENTIC. COUNTERFEIT still carries the campaign data.
		AvScanResult scanResult = new AvScanResult(
				auResult == AuthenticationResult.AUTHENTIC,
				code,
				codeImageId,
				codeRawType,
				codeRawData,
				sessionId,
				auResult,
				null,
				resultAction,
				resultUrl,
				campaignAction,
				campaignUrl,
				enabledIncidentSections);
		return scanResult;
	}

	/**
	 * When result arrives from the network delegate notify the core
	 *
	 * @param info is the pointer to the request context passed in networkRequest as pointer
	 * @param result is the data of the reply
	 */
	@UiThread
	public void networkRequestDone(final long info, final byte[] result) {
		try {
			// Before setup or after finalize, getCore throws and the reply is dropped silently.
			if (CoreLegacy.getCore() == null) {
				return;
			}
			NetworkControlLegacy.done(info, result);
		} catch (final NullPointerException e) {
		} catch (final Exception unusedE) {
			AppLogger.ErrorLogger.warn("AVCoreWrapper, networkRequestDone", unusedE);
		}
	}

	/**
	 * Inform the core about the network error
	 *
	 * @param info is the pointer to the request context passed in networkRequest as pointer
	 * @param errCode NetworkErrorCode is the id of the error
	 * @param httpErrCode extra http error - set to 0 if has no importance
	 */
	@UiThread
	public void networkRequestFailed(final long info,
	                                 final com.torroren.avcore.legacy.NetworkControlLegacy.NetworkErrorCode errCode,
	                                 final int httpErrCode) {
		try {
			if (CoreLegacy.getCore() == null) {
				return;
			}
			NetworkControlLegacy.failed(info, errCode, httpErrCode);
		} catch (final NullPointerException e) {
		} catch (final Exception e1) {
			AppLogger.ErrorLogger.warn("AVCoreWrapper, networkRequestFailed", e1);
		}
	}

	/**
	 * set the current location
	 *
	 * @param latitude
	 * @param longitude
	 * @param coreLocationSource
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setLocation(final float latitude, final float longitude,
	                        final com.torroren.avcore.legacy.CoreLegacy.LocationSource coreLocationSource) {
		AppLogger.ErrorLogger.debug("AVCoreWrapper, setLocation");
		// Stored first so setup can replay the last position. Without a core, the call below
		// throws and is ignored.
		CoreLegacy.latitude = latitude;
		CoreLegacy.longitude = longitude;
		CoreLegacy.coreLocationSource = coreLocationSource;
		try {
			getCore().setLocation(latitude, longitude, coreLocationSource);
			// Value format, for example "48.2, 16.4, Undefined".
			telemetryValue(TelemetryKey.A_LOCATION_UPDATE.toString(), latitude + ", " + longitude + ", " + coreLocationSource);
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, setLocation", e);
		}
	}

	/**
	 * Setup the core instance
	 *
	 * @param context
	 * @param activity
	 * @param cameraDelegate
	 */
	public void setup(final Context context, final Class<?> activity,
	                  final ICoreCameraDelegateLegacy cameraDelegate,
	                  final AvScanConfig scanConfig) {
		AppLogger.ErrorLogger.debug("AVCoreWrapper, setup");
		this.context = context;
		this.scanActivityClass = activity;
		this.scanConfig = scanConfig;
		// scanConfig and sdkSettings must be set before getDeviceData and getCoreSettings, which
		// read them.
		sdkSettings = new AvSdkSettings(context);
		sdkSettings.setSuggestedUsabilityId(0L);
		// Checked after the fields above are assigned, so a missing key leaves them set but
		// creates no core.
		if (scanConfig.apiKey() == null) {
			throw new RuntimeException("Application API key is null. Please set the apiKey in the SDK configuration.");
		}

		final com.torroren.avcore.legacy.CoreLegacy.InitializationData initData = new com.torroren.avcore.legacy.CoreLegacy.InitializationData();
		initData.appType = AvLabelScannerType.getAvLabelScannerType(scanConfig.labelType()).getIntValue();
		initData.apiKey = scanConfig.apiKey();
		initData.appVersion = DeviceInfo.getAppVersion(context);
		initData.deviceData = getDeviceData(context);

		initData.userData = "{}";
		initData.settings = getCoreSettings(context);
		initData.exposureP = 0;
		initData.exposureI = 0.6;
		initData.exposureD = 0;

		// Initialised before the core is built, since the core receives this delegate.
		this.networkAppDelegate.init(scanConfig.sessionV10UdpPublicKey(), scanConfig.securityPolicy().avasTransportProtocolRequirement());
		core = new com.torroren.avcore.legacy.CoreLegacy(initData, this.coreDelegate, this.networkAppDelegate, cameraDelegate);

		// Resets the shared core state before the new core reports.
		CoreDelegateLegacy.currentCoreState = null;
		// Replays the last known location into the new core.
		setLocation(latitude, longitude, coreLocationSource);
		this.serviceControl.start(context);
		startCore();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void startCore() {
		try {
			CoreLegacy.getCore().start();
			AppLogger.ErrorLogger.debug("Core version: " + CoreInfo.version());
			AppLogger.ErrorLogger.debug("AVCoreWrapper, core instance was created");
		} catch (final NullPointerException nullPointer) {

		} catch (final Exception e1) {
			AppLogger.ErrorLogger.error("AVCoreWrapper, setLocation", e1);
		}
	}

	/**
	 * Stop all services
	 */
	public void stopServices(final Context context) {
		AppLogger.ErrorLogger.debug("AVCoreWrapper, stopServices");
		telemetryEvent(TelemetryKey.A_STOP_SERVICES.toString());
		this.serviceControl.stop(context);
		// Only the source is reset. The coordinates stay and are replayed with Undefined by the
		// next setup.
		coreLocationSource = com.torroren.avcore.legacy.CoreLegacy.LocationSource.Undefined;
	}
}
