package common.network;

/**
 * 응답을 기다리던 요청의 키가 큐에서 사라졌을 때(접속 종료, 큐 정리) 던진다.
 */
public class RequestCanceledException extends Exception {

    public RequestCanceledException(String message) {
        super(message);
    }
}
