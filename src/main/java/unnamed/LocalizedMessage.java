/*
 * Holds one log entry, either as literal text or as a string resource id with format arguments,
 * together with its level and creation time, and renders it to a string on demand. format tries
 * the literal message first, then the build-info special case, then a resource lookup. Without a
 * Context it builds a fallback from the numeric code, with the arguments joined by
 * joinWithSeparator. Entries travel as Parcelables: writeToParcel and the Parcel constructor
 * handle the fields in the same order. toString renders through the application instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class LocalizedMessage implements Parcelable {
    public AppLog.Level level;

    /**
     * Null for entries built from literal text; the code-based constructor stores the varargs
     * array, which is empty rather than null when no arguments are passed.
     */
    public Object args[];
    /**
     * When non-null, format returns it unchanged and ignores code and args.
     */
    public String message;
    /**
     * Android string resource id; format compares it with StringIds.build_info before treating it
     * as an ordinary resource.
     */
    public int code;
    /**
     * Wall-clock milliseconds taken in the constructors or read back from a Parcel.
     */
    public long time;

    /**
     * The order of checks matters: a literal message wins even when a context is present. Format
     * errors raised with a context are rethrown as the same exception type with the context-free
     * rendering appended, so the failing code and arguments show up in the message. The recursive
     * format(null) cannot loop, because with a null context the exception is rethrown as is.
     */
    public String format(Context context) {
        try {
            if (message != null) {
                return message;
            }

            if (context != null) {
                if (code == StringIds.build_info) {
                    return getBuildInfo(context);
                }

                // A null args array can arrive through the Parcel constructor; getString without
                // arguments returns the raw resource text.
                if (args == null) {
                    return context.getString(code);
                } else {
                    return context.getString(code, args);
                }
            } else {
                // Without a Context no resources can be loaded, so the numeric code is formatted
                // into a decoded pattern and the arguments are appended after it.
                String result = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), code);

                if (args != null) {
                    result += joinWithSeparator(StringDecoder.decode("", ""), args);
                }

                return result;
            }
        } catch (UnknownFormatConversionException e) {
            if (context != null) {
                throw new UnknownFormatConversionException(e.getLocalizedMessage() + format(null));
            } else {
                throw e;
            }
        } catch (FormatFlagsConversionMismatchException e) {
            if (context != null) {
                throw new FormatFlagsConversionMismatchException(e.getLocalizedMessage() + format(null), e.getConversion());
            } else {
                throw e;
            }
        }
    }

    /**
     * Hashes the first signing certificate of this package and compares the digest with AppLog's
     * two stored digests. Any lookup or crypto failure leaves both placeholders at their initial
     * decoded values. The build-info resource is then filled with the version text first and the
     * marker second.
     */
    public final String getBuildInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        String sha1 = StringDecoder.decode("", "");
        String sVersionName = StringDecoder.decode("", "");

        try {
            Signature signature = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance(StringDecoder.decode("", ""));
            // The signature bytes are parsed as a certificate and re-encoded, so the digest covers
            // the certificate's encoded form.
            Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));
            md.update(c.getEncoded());
            byte[] digest = md.digest();

            // A signing certificate matching one of the known digests leaves the marker empty
            sha1 = (Arrays.equals(digest, AppLog.signatureDigest) || Arrays.equals(digest, AppLog.altSignatureDigest)) ? "" : StringDecoder.decode("", "");

            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Version name and numeric version code are formatted into one string.
            sVersionName = String.format(StringDecoder.decode("", ""), pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | CertificateException ignored) {
        }

        return context.getResources().getString(StringIds.build_info, sVersionName, sha1);
    }

    /**
     * The separator goes only between elements: {1, 2, 3} with ", " gives "1, 2, 3". An empty
     * array gives an empty string, and null elements are appended as "null".
     */
    public static String joinWithSeparator(CharSequence separator, Object[] objects) {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;

        for (Object object : objects) {
            if (first) {
                first = false;
            } else {
                buffer.append(separator);
            }

            buffer.append(object);
        }

        return buffer.toString();
    }

    public AppLog.Level getLevel() {
        return level;
    }

    public long getTimestamp() {
        return time;
    }

    /**
     * time is captured here, so it records when the entry was created, not when it is formatted.
     */
    public LocalizedMessage(AppLog.Level level, int code, Object... args) {
        this.level = level;
        this.code = code;
        this.args = args;
        this.time = System.currentTimeMillis();
    }

    public LocalizedMessage(AppLog.Level level, String message) {
        this.level = level;
        this.message = message;
        this.time = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: args, message, code, level
     * value, time. Changing one side without the other misreads every later field.
     */
    public LocalizedMessage(Parcel in) {
        this.args = in.readArray(Object.class.getClassLoader());
        this.message = in.readString();
        this.code = in.readInt();
        this.level = AppLog.Level.fromValue(in.readInt());
        this.time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(args);
        dest.writeString(message);
        dest.writeInt(code);
        // level must be non-null here, because getValue is called on it.
        dest.writeInt(level.getValue());
        dest.writeLong(time);
    }

    @Override
    public String toString() {
        // Uses the application instance as the Context, so resource lookups and build info work
        // wherever the entry is printed.
        return format(PrideVexApplication.getInstance());
    }

    public static final Parcelable.Creator<LocalizedMessage> CREATOR = new Parcelable.Creator<LocalizedMessage>() {
        public LocalizedMessage createFromParcel(Parcel in) {
            return new LocalizedMessage(in);
        }

        public LocalizedMessage[] newArray(int size) {
            return new LocalizedMessage[size];
        }
    };
}
