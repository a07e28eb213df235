// Stand-in for com.selvetra.ks.c_2, certificate password check, change and delete of the
// selvetra PKI library (not available). The password is checked against the record's
// pwd = SHA-256(salt + password) (see a_2); nothing passes without it.
package com.selvetra.ks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.Properties;

public class c_2 {

    static String hash(String salt, String pwd) {
        try {
            return HexUtil.toHex(MessageDigest.getInstance("SHA-256").digest((salt + pwd).getBytes("UTF-8")));
        } catch (Exception ex) {
            return "";
        }
    }

    static boolean check(Properties p, String pwd) {
        return pwd != null && pwd.length() > 0 && hash(p.getProperty("salt", ""), pwd).equals(p.getProperty("pwd"));
    }

    /** Deletes the stored certificate with this record. */
    public static void a(byte[] record) throws e {
        try {
            File f = b_2.find(b_2.context, record);
            if (f == null || !f.delete()) throw new e("certificate not found");
        } catch (java.io.IOException ex) {
            throw new e(ex.getMessage());
        }
    }

    public static boolean a(byte[] record, String pwd) throws e {
        return check(new a_2(record).props, pwd);
    }

    public static boolean a(a_2 cert, String pwd) throws e {
        return check(cert.props, pwd);
    }

    /** 0 = changed; -1 = wrong current password; -2 = store error. */
    public static int a(byte[] record, String oldPwd, String newPwd) throws e {
        a_2 cert = new a_2(record);
        if (!check(cert.props, oldPwd)) return -1;
        try {
            File f = b_2.find(b_2.context, record);
            if (f == null) return -2;
            Properties p = new Properties();
            p.load(new ByteArrayInputStream(record));
            p.setProperty("pwd", hash(p.getProperty("salt", ""), newPwd));
            b_2.write(f, p);
            return 0;
        } catch (java.io.IOException ex) {
            throw new e(ex.getMessage());
        }
    }
}
