// Stand-in for the T store plugin's purchase request (shrunk name com.c.a.config.d_2; SDK not
// available here), built by d_2.a_2(appId, productId).a().
package com.c.a.config;

public class d_2 {
	public final String appId;
	public final String productId;

	private d_2(String appId, String productId) {
		this.appId = appId;
		this.productId = productId;
	}

	public static class a_2 {
		private final String appId;
		private final String productId;

		public a_2(String appId, String productId) {
			this.appId = appId;
			this.productId = productId;
		}

		public d_2 a() {
			return new d_2(appId, productId);
		}
	}
}
