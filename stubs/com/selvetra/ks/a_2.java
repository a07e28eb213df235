// Stand-in for com.selvetra.ks.a_2, one stored certificate of the selvetra PKI library (not
// available). The record is a java.util.Properties text (user, issuer, type, date, dn, salt, pwd =
// SHA-256(salt+password) hex, key = secret hex) kept by b_2 in the app's files. Accessors as the
// app's LocalCertService.getUserCertList2 reads them: d() user, e() issuer, c() type, h() expiry
// date, i() expired; f() all info, g() policy, j() subject DN; a() the raw record.
package com.selvetra.ks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class a_2 {
    final byte[] record;
    final Properties props = new Properties();

    a_2(byte[] record) throws e {
        this.record = record;
        try {
            props.load(new ByteArrayInputStream(record));
        } catch (IOException ex) {
            throw new e("bad certificate record");
        }
    }

    String get(String name) {
        return props.getProperty(name, "");
    }

    public byte[] a() {
        return record;
    }

    public String c() {
        return get("type");
    }

    public String d() {
        return get("user");
    }

    public String e() {
        return get("issuer");
    }

    public String f() {
        return get("dn") + " / " + get("issuer") + " / " + get("date");
    }

    public String g() {
        return get("policy");
    }

    public String h() {
        return get("date");
    }

    public boolean i() {
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        return get("date").compareTo(today) < 0;
    }

    public String j() {
        return get("dn");
    }

    public String toString() {
        return d() + "|" + e() + "|" + h();
    }
}
