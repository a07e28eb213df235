package common.billing.result;

public class PaymentException extends Exception {

	PaymentResult result;

	public PaymentException(int responseCode, String message) {
		this(new PaymentResult(responseCode, message));
	}

	public PaymentException(int responseCode, String message, Exception cause) {
		this(new PaymentResult(responseCode, message), cause);
	}

	public PaymentException(PaymentResult r) {
		this(r, null);
	}

	public PaymentException(PaymentResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public PaymentResult getResult() {
		return result;
	}
}
