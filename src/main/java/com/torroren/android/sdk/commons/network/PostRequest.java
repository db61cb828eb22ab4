/*
 * Holds the shared OkHttp client settings that subclasses use to send requests. afterInject must
 * run before okHttpClient is read, because the field stays null until then.
 */
package com.torroren.android.sdk.commons.network;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ConnectionPool;

public class PostRequest {

  /**
   * Timeouts are in milliseconds and are read when afterInject runs, so changing these static
   * fields affects only clients built afterwards.
   */
  public static int REQUEST_CONNECT_TIMEOUT = 10000;
  public static int REQUEST_READ_TIMEOUT = 30000;
  public static int REQUEST_WRITE_TIMEOUT = 10000;

  protected SSLContext sslContext;

  protected OkHttpClient okHttpClient;

  public void afterInject() {
    // The builder gets a fresh connection pool and accepts HTTP/2, SPDY/3 and HTTP/1.1.
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    // timeouts: connect, write, read
    okHttpClient =
      httpClientBuilder
        .connectTimeout(REQUEST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(REQUEST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .readTimeout(REQUEST_READ_TIMEOUT, TimeUnit.MILLISECONDS)
        .connectionPool(new ConnectionPool())
        .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1))
        .build();
  }
}
