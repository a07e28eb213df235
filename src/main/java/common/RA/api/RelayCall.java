/*
 * Holds one prepared POST (URL, headers, body, response class) and runs it off the main thread.
 * enqueue starts a new thread that calls execute and posts onResponse or onFailure to the main
 * looper. execute writes the body as UTF-8 and reads the reply text. Gson parses it only for 2xx
 * codes, so other codes reach onResponse with a null body.
 */
package common.RA.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 중계 API 한 건(POST). enqueue 하면 작업 스레드에서 보내고, 결과는 메인 스레드의 콜백으로 돌려준다.
 */
public class RelayCall<T> {

  private static final String TAG = "RelayCall";

  private final URL url;
  private final Map<String, String> headers;
  private final String body;
  private final Class<T> responseType;

  public RelayCall(URL url, Map<String, String> headers, String body, Class<T> responseType) {
    this.url = url;
    this.headers = headers;
    this.body = body;
    this.responseType = responseType;
  }

  public void enqueue(final RelayCallback<T> callback) {
    // Bound to the main looper, so both callbacks run on the main thread whichever thread calls
    // enqueue.
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final RelayResponse<T> response = execute();
          main.post(new Runnable() {
            @Override
            public void run() {
              callback.onResponse(RelayCall.this, response);
            }
          });
        } catch (final Exception e) {
          main.post(new Runnable() {
            @Override
            public void run() {
              callback.onFailure(RelayCall.this, e);
            }
          });
        }
      }
    }, "RelayCall").start();
  }

  private RelayResponse<T> execute() throws Exception {
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    try {
      conn.setRequestMethod("POST");
      // Ten seconds each for connect and read; a timeout throws and so ends in onFailure.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
      // A null body sends zero bytes.
      byte[] out = (body == null ? "" : body).getBytes("UTF-8");
      if (Logger.DEBUG) Logger.debug(TAG, "--> POST " + url + " " + (body == null ? "" : body));
      OutputStream os = conn.getOutputStream();
      os.write(out);
      os.close();

      int code = conn.getResponseCode();
      // Codes 400 and up are read from the error stream, which can be null; then text stays empty.
      InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
      String text = "";
      if (is != null) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        is.close();
        text = new String(bos.toByteArray(), "UTF-8");
      }
      if (Logger.DEBUG) Logger.debug(TAG, "<-- " + code + " " + text);
      // A 2xx reply with empty text also yields a null body, since Gson returns null for empty
      // input.
      T parsed = (code >= 200 && code < 300) ? new Gson().fromJson(text, responseType) : null;
      return new RelayResponse<T>(code, parsed);
    } finally {
      // Runs even when execute throws, so the connection is released on every path.
      conn.disconnect();
    }
  }
}
