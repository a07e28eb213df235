package common.RA.api;

/**
 * HTTP 응답 코드와, 2xx 일 때 JSON 에서 읽은 본문.
 */
public class RelayResponse<T> {

  private final int code;
  private final T body;

  public RelayResponse(int code, T body) {
    this.code = code;
    this.body = body;
  }

  public int code() {
    return code;
  }

  public T body() {
    return body;
  }
}
