/*
 * Receives billing log messages at the error, warning and debug levels.
 */
package common.billing.iab;

public interface PurchaseLogger {

	public void logError(String message);
	public void logWarn(String message);
	public void logDebug(String message);

}
