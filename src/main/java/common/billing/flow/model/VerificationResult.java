package common.billing.flow.model;

/**
 * Answer of the T store receipt check (digitalsignconfirm): status (0 = checked), detail code
 * ("0000" = valid receipt) and message.
 */
public class VerificationResult {
	public int resultCode;
	public String code;
	public String message;
	public int count;

	@Override
	public String toString() {
		return "resultCode=" + resultCode + ", code=" + code + ", message=" + message;
	}
}
