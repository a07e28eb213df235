package common.RA.api;

import common.RA.Data.BaseResponse;
import common.RA.Data.PortfolioListResponse;
import common.RA.Data.UserDataResponse;
import common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BaseApi {

  // 디버그 빌드면 개발 서버 사용
  private static final String BASE_URL = Logger.DEBUG ? "http://dev.relay-server.example:18050/" : "https://www.relay-server.example:8050";

  protected RelayService relayService;
  protected Map<String, String> headers = new HashMap<>();

  public BaseApi() {
    init();
  }

  /**
   * Runs from the constructor, so each instance builds its own service and header map.
   * Request/response bodies are logged (RelayCall) in debug builds.
   */
  private void init() {
    // 서비스 인터페이스 구현 생성: 각 호출은 BASE_URL 기준 경로로 JSON 을 POST 한다
    relayService = new RelayService() {
      @Override
      public RelayCall<PortfolioListResponse> getPortfolioList(Map<String, String> headers) {
        return new RelayCall<>(url("/relay/portfolio/list"), headers, "", PortfolioListResponse.class);
      }

      @Override
      public RelayCall<UserDataResponse> getUserDataInfo(Map<String, String> headers, String json) {
        return new RelayCall<>(url("/relay/svc/userDataInfo"), headers, json, UserDataResponse.class);
      }

      @Override
      public RelayCall<BaseResponse> freeJoin(Map<String, String> headers, String json) {
        return new RelayCall<>(url("/relay/svc/freeJoin"), headers, json, BaseResponse.class);
      }
    };

    // These headers go with every RelayService call; subclasses pass this map as the headers
    // argument.
    headers.put("Content-Type", "application/json;charset=UTF-8");
    headers.put("Accept", "application/json");
  }

  private static URL url(String path) {
    try {
      return new URL(new URL(BASE_URL), path);
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }
}
