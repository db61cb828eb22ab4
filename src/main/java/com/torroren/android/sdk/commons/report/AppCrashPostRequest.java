/*
 * Sends a crash report as a multipart form POST to an incident endpoint, reusing the client that
 * the base class builds. The report bundles the message, the app edition, the most recent session
 * id and the scan log read from the given context. The @Background annotation runs sendPost off
 * the calling thread. Any exception is caught and logged, and a non-200 reply is only logged as a
 * warning, so callers get no result.
 */
package com.torroren.android.sdk.commons.report;

import android.content.Context;

import logging.AppLogger;

import com.torroren.android.sdk.commons.network.PostRequest;
import com.torroren.android.sdk.commons.settings.AvSdkSettings;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

import scanlog.ScanLogs;
import calls.CallExecutor;

@Deprecated
@EBean(scope = EBean.Scope.Singleton)
public class AppCrashPostRequest extends PostRequest {

  private static final String API_KEY = "YOUR_API_KEY";

  /**
   * Runs after injection so the inherited okHttpClient exists before sendPost uses it.
   */
  @AfterInject
  @Override
  public void afterInject() {
    super.afterInject();
  }

  /**
   * Posts the crash message together with session id and scan log to the incident endpoint.
   */
  @Background
  public void sendPost(
    final Context context,
    final String message,
    final int appEdition,
    final String incidentEndpoint) {
    AppLogger.ErrorLogger.info("AppCrashPostRequest, sendPost");

    // A HashMap keeps no fixed order, so the form parts may be written in any order.
    Map<String, String> postParams = new HashMap<>();

    try {
      postParams.put("api_key", API_KEY);
      postParams.put("app_edition_id", String.valueOf(appEdition));
      postParams.put("session_id",
        new AvSdkSettings(context).getRecentSessionId());
      postParams.put("scan_log", ScanLogs.read(context));
      postParams.put("message", message);

      MediaType mediaType = MediaType.parse("multipart/form-data");
      MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
      multipartBuilder.setType(mediaType);

      for (Map.Entry<String, String> entry : postParams.entrySet()) {
        multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
      }

      // The derived client shares the base client's pool and settings and adds no changes here.
      OkHttpClient client = okHttpClient
        .newBuilder()
        .build();

      // The endpoint is used as a base, e.g. a base of "X" becomes "X/api/v1/appcrash", so it
      // should not end with a slash.
      Request request = new Request.Builder()
        .url(String.format("%s/api/v1/appcrash", incidentEndpoint))
        .post(multipartBuilder.build())
        .build();

      // The call runs through CallExecutor. Any exception it throws skips the status check and
      // lands in the catch below.
      Response response = CallExecutor.execute(client.newCall(request));

      // Only status 200 counts as success. Other codes log the server's reason phrase, and the
      // response is then closed to release its connection.
      if (response.code() != 200) {
        AppLogger.ErrorLogger.warn(String.format("AppCrashPostRequest.sendPost(), server returned %s", response.message()));
      }
      response.close();
    } catch (Exception e) {
      AppLogger.ErrorLogger.error("AppCrashPostRequest.sendPost()", e.fillInStackTrace());
    }
  }
}
