// Stand-in for com.selvetra.ks.g, the certificate import session of the selvetra PKI library
// (not available), used by LocalCertService (import by registration number). Line protocol with
// the certificate-relay stand-in (stubs/certrelay, port given by the caller):
//   "APPROVE <psrn>" -> "OK <8-digit approval code>" | "ERR <message>"   (c())
//   "FETCH <code>"   -> "OK <cert base64> <key base64>" | "ERR <message>"   (d())
// d() verifies the delivered certificate (CertVerifier) and stores it (b_2.save): 0 = imported.
package com.selvetra.ks;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class g {
    private final String psrn;
    private final String ip;
    private final int port;
    private final String ip2;
    private final int port2;
    private final Context context;
    private String code;

    public g(String ip, int port, String ip2, int port2, Context context) throws e {
        this(null, ip, port, ip2, port2, context);
    }

    public g(String psrn, String ip, int port, String ip2, int port2, Context context) {
        this.psrn = psrn;
        this.ip = ip;
        this.port = port;
        this.ip2 = ip2;
        this.port2 = port2;
        this.context = context;
    }

    private String call(String line) throws Exception {
        Socket s = new Socket();
        try {
            try {
                s.connect(new InetSocketAddress(ip, port), 10000);
            } catch (Exception ex) {
                s.close();
                s = new Socket();
                s.connect(new InetSocketAddress(ip2, port2), 10000);
            }
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
            return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
        } finally {
            s.close();
        }
    }

    /** Approval code to type on the PC. */
    public String c() throws e {
        try {
            String reply = call("APPROVE " + (psrn == null ? "" : psrn));
            if (reply == null || !reply.startsWith("OK ")) {
                throw new e(reply == null ? "no reply" : reply.substring(Math.min(4, reply.length())));
            }
            code = reply.substring(3).trim();
            return code;
        } catch (e ex) {
            throw ex;
        } catch (Exception ex) {
            throw new e(String.valueOf(ex.getMessage()));
        }
    }

    /** Fetches the certificate sent from the PC; 0 = imported, 2 = not verified, 1 = none. */
    public int d() {
        try {
            String reply = call("FETCH " + code);
            if (reply == null || !reply.startsWith("OK ")) return 1;
            String[] parts = reply.substring(3).trim().split(" ");
            byte[] cert = Base64.decode(parts[0], Base64.NO_WRAP);
            byte[] key = Base64.decode(parts[1], Base64.NO_WRAP);
            if (!CertVerifier.verify(cert, key, context)) return 2;
            b_2.save(cert, key, context);
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }
}
