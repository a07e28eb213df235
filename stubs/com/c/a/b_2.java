// Stand-in for the T store plugin's response (shrunk name com.c.a.b_2; SDK not available here):
// a() = body length, b() = body text.
package com.c.a;

public class b_2 {
	private final String body;

	public b_2(String body) {
		this.body = body;
	}

	public int a() {
		return body == null ? 0 : body.length();
	}

	public String b() {
		return body;
	}
}
