/*
 * Serializable record carrying a single package-visible algorithm name, which Crypto's constructor
 * fills in.
 */
package com.quarira.mTranskey;

import java.io.Serializable;

public class mTransKeyCipherData implements Serializable {
	String algorithm;
}
