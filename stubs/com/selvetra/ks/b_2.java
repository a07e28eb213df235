// Stand-in for com.selvetra.ks.b_2, the certificate store of the selvetra PKI library (not
// available). Certificates live as record files in <files>/NPKI (see a_2). b(Context) lists them
// in name order; a(dn, Context) gives the position of the one whose subject DN (or user) matches,
// -1 if none; save(cert, key, Context) stores a certificate delivered by a relay.
package com.selvetra.ks;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

public class b_2 {

    static File dir(Context context) {
        File d = new File(context.getFilesDir(), "NPKI");
        d.mkdirs();
        return d;
    }

    static File[] files(Context context) {
        File[] fs = dir(context).listFiles();
        if (fs == null) fs = new File[0];
        Arrays.sort(fs);
        return fs;
    }

    public static Vector<a_2> b(Context context) throws e {
        Vector<a_2> certs = new Vector<a_2>();
        b_2.context = context;
        try {
            for (File f : files(context)) certs.add(new a_2(Files.readAllBytes(f.toPath())));
        } catch (IOException ex) {
            throw new e(ex.getMessage());
        }
        return certs;
    }

    public static int a(String dn, Context context) throws UnsupportedEncodingException, e {
        if (dn == null) return -1;
        Vector<a_2> certs = b(context);
        for (int i = 0; i < certs.size(); i++) {
            a_2 c = certs.get(i);
            if (dn.trim().equals(c.j()) || dn.trim().equals(c.d())) return i;
        }
        return -1;
    }

    /** Keeps a certificate (Properties text without key) and its secret key bytes. */
    public static void save(byte[] cert, byte[] key, Context context) throws IOException {
        Properties p = new Properties();
        p.load(new ByteArrayInputStream(cert));
        p.setProperty("key", HexUtil.toHex(key));
        write(new File(dir(context), "cert" + System.currentTimeMillis() + ".txt"), p);
    }

    static void write(File f, Properties p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, null);
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(out.toByteArray());
        } finally {
            fo.close();
        }
    }

    static File find(Context context, byte[] record) throws IOException {
        for (File f : files(context)) {
            if (Arrays.equals(Files.readAllBytes(f.toPath()), record)) return f;
        }
        return null;
    }

    static Context context;
}
