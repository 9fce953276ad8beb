// Stands in for httpclientandroidlib's androidextra.Base64 (a copy of android.util.Base64 that the
// relocated Apache HttpClient does not carry): hands on to android.util.Base64.
package ch.boye.httpclientandroidlib.androidextra;

public class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
