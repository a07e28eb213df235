package common.RA.api;

import b.x;

import common.util.Logger;

import d.m;

import java.util.HashMap;
import java.util.Map;

public class BaseApi {

  // 디버그 빌드면 개발 서버 사용
  private static final String BASE_URL = Logger.DEBUG ? "http://dev.relay-server.example:18050/" : "https://www.relay-server.example:8050";

  private m retrofit;
  protected RelayService relayService;
  protected Map<String, String> headers = new HashMap<>();

  public BaseApi() {
    init();
  }

  /**
   * Runs from the constructor, so each instance builds its own client and header map.
   */
  private void init() {
    x.a_2 clb = new x.a_2();

    // 디버그 빌드면 요청/응답 본문 로깅
    if (Logger.DEBUG) {
      b.b.a_2 interceptor = new b.b.a_2();
      interceptor.a(b.b.a_2.a_3.BODY);
      clb.a(interceptor);
    }

    retrofit = new m.a_2()
        .a(BASE_URL)
        .a(clb.D())
        .a(d.a.a.a_2.a())
        .a();

    // 서비스 인터페이스 구현 생성
    relayService = retrofit.a(RelayService.class);

    // These headers go with every RelayService call; subclasses pass this map as the headers
    // argument.
    headers.put("Content-Type", "application/json;charset=UTF-8");
    headers.put("Accept", "application/json");
  }
}
