package common.RA.api;

/**
 * RelayCall 결과. 둘 다 메인 스레드에서 불린다.
 */
public interface RelayCallback<T> {

  void onResponse(RelayCall<T> call, RelayResponse<T> response);

  void onFailure(RelayCall<T> call, Throwable t);
}
