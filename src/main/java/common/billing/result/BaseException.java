/*
 * Checked exception that carries an optional reason as its message.
 */
package common.billing.result;

public class BaseException extends Exception {

	public BaseException() {
		super();
	}

	public BaseException(String reason) {
		super(reason);
	}

}
