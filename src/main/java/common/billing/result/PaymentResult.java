/*
 * Pairs a response code with a message, where only code 0 is success. A blank message becomes
 * IabHelper's description of the code, and any other message gets " (response: …)" appended.
 */
package common.billing.result;

public class PaymentResult {

	int responseCode;
	String message;

	public PaymentResult(int response, String message) {
		responseCode = response;
		if (message == null || message.trim().length() == 0) {
			message = IabHelper.describeResponse(response);
		} else {
			message = message + " (response: " + IabHelper.describeResponse(response) + ")";
		}
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
