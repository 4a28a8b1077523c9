package helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import framework.BaseApplication;

import io.FilePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p>
 * Represents a software license. Allows to create, read and validate
 * the license key stored in a file on an external or a local storage device.
 */
public final class License
{
    //region Nested classes: SerialNumber class

    /**
     * Represents a license serial number. The serial number is computed from the UID of
     * this license device. The UID uniquely identifies the license device.
     *
     * @see #getSerialNumber()
     * @see UID
     */
    public static final class SerialNumber implements Parcelable
    {
        /**
         * The serial number's value.
         * <p>
         * The serial number is generated from the UID of the license device.
         */
        public final String serialNumber;
        /**
         * The serial number's device type.
         */
        public final char deviceType;

        //region Constructors

        SerialNumber(UID uid)
        {
            serialNumber = createSerialNumber(uid);
            deviceType = (uid.internal ? DEVICE_TYPE_DEVELOPMENT : DEVICE_TYPE_COMMERCIAL);
        }

        //endregion

        //region Parcelable methods

        protected SerialNumber(final Parcel in)
        {
            serialNumber = in.readString();
            deviceType = (char) in.readInt();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            dest.writeString(this.serialNumber);
            dest.writeInt(this.deviceType);
        }

        public static final Creator<SerialNumber> CREATOR = new Creator<SerialNumber>() {
            @Override
            public SerialNumber createFromParcel(final Parcel in) {
                return new SerialNumber(in);
            }

            @Override
            public SerialNumber[] newArray(final int size) {
                return new SerialNumber[size];
            }
        };

        //endregion

        //region Public methods

        /**
         * Returns this <code>SerialNumber</code>'s content.
         */
        @Override
        public String toString()
        {
            return serialNumber;
        }

        //endregion

        //region Private methods

        private String createSerialNumber(final UID uid)
        {
            final StringBuilder builder = new StringBuilder(24);
            final String tmp;
            final int len;

            builder.append((uid.internal ? DEVICE_TYPE_DEVELOPMENT : DEVICE_TYPE_COMMERCIAL));
            builder.append('-');

            tmp = Convert.toString(uid.getBytes());
            len = tmp.length() / 4;

            for (int index = 0; index < len; index++) {
                if (index != 0) {
                    builder.append('-');
                }

                builder.append(tmp.substring(index * 4, (index + 1) * 4));
            }

            return builder.toString();
        }

        //endregion
    }

    //endregion

    //region Constants

    /**
     * License's type key for the Commercial license.
     */
    private static final char LICENSE_TYPE_COMMERCIAL = 'S';
    /**
     * License's type key for the Limited license.
     */
    private static final char LICENSE_TYPE_LIMITED = 'L';
    /**
     * License's type key for the Test license.
     */
    private static final char LICENSE_TYPE_TEST = 'T';
    /**
     * License's type key for the Full license.
     */
    private static final char LICENSE_TYPE_FULL = 'F';

    /**
     * Device type key for the Commercial license device.
     */
    private static final char DEVICE_TYPE_COMMERCIAL = 'S';
    /**
     * Device type key for the Internal license device.
     */
    private static final char DEVICE_TYPE_DEVELOPMENT = 'D';

    //endregion

    //region Fields

    /**
     * This license type, if any.
     */
    private static char sType;
    /**
     * The last validated license key followed by the device UID.
     */
    private static String sHash;

    //endregion

    //region Static methods

    // sprawdza, czy dana licencja jest nadal aktywna

    /**
     * Returns, if this <code>License</code> is not expired for Trial version or intentionally
     * switched off for some other reason. If no license identifier (uid) can be generated
     * or the server cannot be reached, returns <code>true</code> by default.
     * <p>
     * The license's status is either: <code>true</code>, if the license is 'alive' or
     * <code>false</code> if not.
     */
    public static boolean isActive()
    {
        final boolean isActive = true;
        final UID uid = getUid();

        if (uid == null) {
            return isActive; // nie mozemy sprawdzic
        }

        final String result = Convert.toString(uid.getBytes()).toLowerCase(Locale.US);
        final String path = String.format("http://www.license-server.example/_license/%s/%s.ser",
            (sType == LICENSE_TYPE_TEST ? "_live" : "_dead"),
            result);
        final HttpClient client = new DefaultHttpClient();
        final HttpHead head = new HttpHead(path);
        final HttpResponse response;
        final HttpParams params;
        final StatusLine status;
        final int code;

        head.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        head.addHeader("Pragma", "no-cache");
        params = client.getParams();
        HttpClientParams.setRedirecting(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        ConnManagerParams.setTimeout(params, 60 * 1000);

        try {
            response = client.execute(head);

            if (response == null) {
                throw new IOException("Invalid response");
            }

            status = response.getStatusLine();

            if (status == null) {
                throw new IOException("Invalid status line");
            }

            code = status.getStatusCode();

            // a test license is active only while its file exists, any other only while it does not
            return !(sType == LICENSE_TYPE_TEST ? code != 200 : code == 200);
        }
        catch (IOException e) {
            e.printStackTrace();

            LogFile.log(e);
        }
        finally {
            client.getConnectionManager().shutdown();
        }

        return isActive;
    }

    /**
     * Determines, if this <code>License</code> is valid or not. If no valid license
     * key or license identifier (uid) can be found, this <code>License</code> is considered
     * of invalid.
     * <p>
     * Note that this method makes no difference between the type of the license returned.
     */
    public static boolean isValid()
    {
        final String key = getLicenseKey();

        if (key == null) {
            return false;
        }

        if (sHash != null && sType != '\u0000') {
            return (key.substring(2) + getUid()).equalsIgnoreCase(sHash);
        }

        return validate(key.substring(2), key.charAt(0), key.charAt(1)) != '\u0000';
    }

    /**
     * Returns the serial number of this license. If no license UID can be generated,
     * returns <code>null</code>.
     *
     * @see SerialNumber
     * @see UID
     */
    public static SerialNumber getSerialNumber()
    {
        final UID uid = getUid();

        if (uid == null) {
            return null;
        }

        return new SerialNumber(uid);
    }

    public static char getType()
    {
        return sType;
    }

    /**
     * Validates this <code>License</code> and returns it's type or <code>'\0'</code>,
     * if the license key is invalid. If no valid license key or license identifier (uid)
     * can be found, this <code>License</code> is considered of invalid.
     *
     * @return the license type or <code>'\0'</code>, if invalid.
     */
    public static char validate()
    {
        final String key = getLicenseKey();

        if (key != null) {
            return validate(key.substring(2), key.charAt(0), key.charAt(1));
        }

        return '\u0000';
    }

    /**
     * Validates this <code>License</code> and returns it's type or <code>'\0'</code>,
     * if the key is invalid.
     * <p>
     * If <code>type</code> is <code>'\0'</code>, all known license types are tried.
     * If <code>deviceType</code> is <code>'\0'</code>, it is taken from the device UID.
     *
     * @param key the license key to test against.
     * @param deviceType the license device type.
     * @param type the license type.
     *
     * @return the license type or <code>'\0'</code>, if invalid.
     */
    public static char validate(String key, char deviceType, char type)
    {
        final UID uid = getUid();
        final StringBuilder builder = new StringBuilder(40);
        final byte[] bytes;
        final char[] types;

        if (uid == null) {
            sHash = null;
            sType = '\u0000';

            return '\u0000';
        }

        if (deviceType == '\u0000') {
            deviceType = (uid.internal ? DEVICE_TYPE_DEVELOPMENT : DEVICE_TYPE_COMMERCIAL);
        }

        key = key.replace("-", "");
        bytes = uid.getBytes();

        if (type != '\u0000') {
            builder.append(deviceType).append("9999ESALE0100").append(type).append(Convert.toString(bytes));

            if (Convert.toString(encrypt(bytes, builder.toString())).equalsIgnoreCase(key)) {
                sHash = key + uid.toString();
                sType = type;

                return type;
            }
        }
        else {
            types = new char[] { LICENSE_TYPE_COMMERCIAL, LICENSE_TYPE_FULL, LICENSE_TYPE_LIMITED, LICENSE_TYPE_TEST };

            for (final char it : types) {
                if (builder.length() != 0) {
                    builder.setCharAt(14, it);
                }
                else {
                    builder.append(deviceType).append("9999ESALE0100").append(it).append(Convert.toString(bytes));
                }

                if (Convert.toString(encrypt(bytes, builder.toString())).equalsIgnoreCase(key)) {
                    sHash = key + uid.toString();
                    sType = it;

                    return it;
                }
            }
        }

        sHash = null;
        sType = '\u0000';

        return '\u0000';
    }

    /**
     * Creates a new <code>License</code> from <code>key</code> with <code>type</code> and saves
     * it to the license file on an external or a local storage device. The file contains
     * the device type, the license type and the key without dashes in upper case.
     *
     * @param key the license's key.
     * @param deviceType the license's device type.
     * @param type the license's type.
     *
     * @return <code>true</code>, if this license was saved, otherwise <code>false</code>.
     */
    @SuppressWarnings("all")
    public static boolean create(String key, char deviceType, char type)
    {
        FileWriter writer = null;
        boolean result = false;

        if (TextUtils.isEmpty(key) || type == '\u0000' || deviceType == '\u0000') {
            return result;
        }

        final File file = getLicenseFile();

        try {
            writer = new FileWriter(file);

            writer.write(deviceType);
            writer.write(type);
            writer.write(key.replace("-", "").toUpperCase(Locale.US));

            result = true;
        }
        catch (IOException e) {
            e.printStackTrace();

            LogFile.log(e);
        }
        finally {
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ignore) {}
            }
        }

        return result;
    }

    /**
     * Returns this license's unique identifier.
     * It is built from the SD card CID if available, otherwise from the device id,
     * else <code>null</code> is returned.
     */
    private static UID getUid()
    {
        String value = getCid();

        if (value != null) {
            return new UID(value, false);
        }

        value = getDeviceId();

        if (value != null) {
            return new UID(value, true);
        }

        return null;
    }

    private static String getCid()
    {
        final File file = new File("/sys/block/mmcblk0/device/cid");
        BufferedReader reader = null;
        String value = null;

        if (!file.exists()) {
            return value;
        }

        try {
            reader = new BufferedReader(new FileReader(file), 64);
            value = reader.readLine();
        }
        catch (IOException e) {
            e.printStackTrace();

            LogFile.log(e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ignore) {}
            }
        }

        if (value != null && value.length() > 2) {
            value = value.substring(0, value.length() - 2) + "00";
        }

        return value;
    }

    private static String getDeviceId()
    {
        String value = null;

        try {
            value = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), "android_id");
        }
        catch (Exception ignore) {}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return value;
        }

        final Context context = BaseApplication.getInstance();

        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) {
            return value;
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
            PackageManager.PERMISSION_GRANTED) {
            return value;
        }

        final String temp = manager.getDeviceId();

        if (temp != null && !temp.substring(0, 4).equals("0000")) {
            value = temp;
        }

        return value;
    }

    /**
     * Reads the content of a <code>License</code> saved in a file on an external or a local
     * storage device. If an appropriate error occurs, <code>null</code> is retuned.
     */
    @SuppressWarnings("all")
    private static String getLicenseKey()
    {
        final File file = getLicenseFile();
        FileReader reader = null;
        String value = null;

        if (!file.exists()) {
            return value;
        }

        try {
            reader = new FileReader(file);

            final char[] buffer = new char[(int) file.length()];
            final int count = reader.read(buffer);

            if (count > 0) {
                value = new String(buffer, 0, count);
            }
        }
        catch (IOException e) {
            e.printStackTrace();

            LogFile.log(e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ignore) {}
            }
        }

        return value;
    }

    private static File getLicenseFile()
    {
        String path = FilePath.getExternalStoragePath();

        if (path != null) {
            path += "com.mayer.esale";
        }
        else {
            path = FilePath.getApplicationPath(BaseApplication.getInstance());
        }

        final File folder = new File(path);

        if (!folder.exists()) {
            // noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }

        return new File(folder, "license.lic");
    }

    // mieszanie (tasowanie) tablicy bajtów obszarem CRC32
    private static byte[] scramble(final byte[] bytes)
    {
        final int len = bytes.length;
        final byte[] result = new byte[len];
        final CRC32 crc32 = new CRC32();

        long A, B = 255;

        crc32.update(bytes);

        A = crc32.getValue();

        for (int i = 0; i < len; i++) {
            crc32.reset();
            crc32.update(Long.toString(B).getBytes());

            B = (A ^ crc32.getValue()) ^ bytes[i];

            result[i] = (byte) (B & 0xFF);
        }

        return result;
    }

    /**
     * Szyfruje przekazane bajty specjalnym kluczem obliczonym na podstawie tekstu <code>text</code>
     * obszarami tablicy zywcow CRC32
     */
    private static byte[] encrypt(final byte[] data, final String text)
    {
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }

        final int len = data.length;

        if (len < 1 || len > 256) {
            throw new IllegalArgumentException("Invalid data length");
        }

        final long[] register = new long[256];
        final byte[] result = new byte[len];

        long B, C;

        final CRC32 crc32 = new CRC32();

        crc32.update(scramble(text.getBytes()));

        C = crc32.getValue() + text.length();

        //region Fill the table, each entry continues shifting from the previous one

        final long MASK = 0xEDB88320L;

        B = C;

        for (int i = 0; i < 256; i++) {
            for (int t = 0; t < 8; t++) {
                B = ((B & 1) == 1 ? (B >>> 1) ^ MASK : B >>> 1);
            }

            register[i] = B;
        }

        //endregion

        for (int i = 0; i < len; i++) {
            B = (register[i & 0xFF] & 0xFFFF);
            C = ((register[i >>> 16 & 0xFF] >>> 8) & 0xFF);

            result[i] = (byte) (data[i] ^ B ^ C);
        }

        return result;
    }

    //endregion

    //region Nested classes: UID class

    /**
     * <b>* This is an utility class. *</b>
     * Represents a universal identifier of a license device.
     * <p>
     * The UID is created from the MMC CID of the SD card, or, if it is not available,
     * from the device id, in which case the device is treated as internal.
     *
     * @see #getCid()
     */
    private static final class UID
    {
        //region Fields

        /**
         * The uid value.
         */
        String uid;
        /**
         * This device type.
         */
        boolean internal;

        //endregion

        //region Constructors

        public UID(String value, boolean kind)
        {
            if (value == null) {
                throw new IllegalArgumentException("UId is null");
            }

            uid = value;
            internal = kind;
        }

        //endregion

        //region Public methods

        public byte[] getBytes()
        {
            byte[] result = new byte[10];

            if (internal) {
                Arrays.fill(result, (byte) 0xFF);
            }

            final byte[] bytes = Convert.toByteArray(uid);

            if (bytes.length > 10) {
                int len = (bytes.length - 10);

                for (int i = 0; i < len; i++) {
                    bytes[i] ^= bytes[i + 10];
                }

                System.arraycopy(bytes, 0, result, 0, result.length);
            }
            else {
                System.arraycopy(bytes, 0, result, 0, bytes.length);
            }

            return result;
        }

        @Override
        public String toString()
        {
            return uid;
        }

        //endregion
    }

    //endregion
}
