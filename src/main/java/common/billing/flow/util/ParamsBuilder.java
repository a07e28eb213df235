package common.billing.flow.util;

/**
 * Builds the parameter text of a T store purchase request: key=value pairs joined with '&amp;'.
 */
public class ParamsBuilder {
	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (params.length() > 0)
			params.append('&');
		params.append(key).append('=').append(value == null ? "" : value);
		return this;
	}

	public String build() {
		return params.toString();
	}
}
