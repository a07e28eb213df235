/*
 * Every constructor funnels into the last one, which uses the PaymentResult's formatted message as
 * the exception message and keeps the result for getResult.
 */
package common.billing.result;

public class PaymentException extends Exception {

	PaymentResult result;

	public PaymentException(int responseCode, String message) {
		this(new PaymentResult(responseCode, message));
	}

	public PaymentException(int responseCode, String message, Exception cause) {
		this(new PaymentResult(responseCode, message), cause);
	}

	public PaymentException(PaymentResult result) {
		this(result, null);
	}

	public PaymentException(PaymentResult result, Exception cause) {
		super(result.getMessage(), cause);
		this.result = result;
	}

	public PaymentResult getResult() {
		return result;
	}
}
