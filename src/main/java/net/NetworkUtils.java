/*
 * Inspects device state through Android system services and settings to report why mobile data may
 * be unavailable, as an int status code. getNetworkStatus runs its checks in a fixed order:
 * connectivity, airplane mode, telephony support, SIM state, roaming and, below API 17, carrier
 * (APN) records. getNetworkStatusDescription turns a code into a localized message. The two
 * settings helpers pick the settings table by API level, and the two cursor helpers read carrier
 * IDs from the telephony provider.
 */
package net;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.mayer.esale.R;

import java.util.ArrayList;

public final class NetworkUtils {

    @TargetApi(17)
    public static boolean isAirplaneModeOn(final Context context) {
        try {
            // From API 17 the flag lives in Settings.Global, before that in Settings.System; any
            // nonzero value means on, and a missing setting is reported as off.
            return Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 0 : Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) != 0;
        } catch (final Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(17)
    public static boolean isDataRoamingEnabled(final Context context) {
        try {
            // Same split as airplane mode, but older releases keep this flag in Settings.Secure
            // rather than Settings.System.
            return Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) != 0 : Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) != 0;
        } catch (final Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Codes: 1 connected, 2 airplane mode, 3 roaming with data roaming off, 4 no carrier records,
     * 5 no usable selected carrier, 6 to 9 SIM problems, and 0 otherwise, which covers both no
     * connection manager and no detectable cause.
     */
    public static int getNetworkStatus(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) { return 0; }

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) { return 1; }

        // Reached only when no active network is connected, so airplane mode is reported only as
        // the reason for a missing connection.
        if (NetworkUtils.isAirplaneModeOn(context)) { return 2; }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) { return 0; }
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) { return 0; }

        switch (telephonyManager.getSimState()) {

            case TelephonyManager.SIM_STATE_ABSENT: return 6;

            case TelephonyManager.SIM_STATE_PIN_REQUIRED: return 7;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED: return 8;

            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: return 9;

            default:
                // Returns 3 only when the phone is roaming and data roaming is disabled; roaming
                // with data roaming enabled falls through to the carrier checks.
                if (telephonyManager.isNetworkRoaming() && !NetworkUtils.isDataRoamingEnabled(context)) { return 3; }
                // On older releases the preferred APN ID must be among the current carrier IDs: no
                // preferred ID gives 5, an empty list gives 4, and a preferred ID of, say, "7"
                // missing from ["3","4"] gives 5.
                if (Build.VERSION.SDK_INT < 17) {
                    final String carrierId = getSelectedCarrierId(context);
                    if (carrierId == null) { return 5; }
                    final ArrayList<String> validCarrierIds = getCarrierIds(context);
                    if (validCarrierIds == null || validCarrierIds.isEmpty()) { return 4; }
                    if (!validCarrierIds.contains(carrierId)) { return 5; }
                }
                break;

        }
        return 0;
    }

    /**
     * Code 1 and any unknown code hit the default branch and return null, so callers get no
     * message for a connected network.
     */
    public static String getNetworkStatusDescription(final Resources resources, final int status) {
        switch (status) {

            case 0: return resources.getString(R.string.toast_no_network_connection);

            case 2: return resources.getString(R.string.toast_airplane_mode);

            case 3: return resources.getString(R.string.toast_roaming_required);

            case 4: return resources.getString(R.string.toast_no_carriers);

            case 5: return resources.getString(R.string.toast_no_active_carrier);

            case 6: return resources.getString(R.string.toast_no_sim_card);

            case 7: return resources.getString(R.string.toast_pin_required);

            case 8: return resources.getString(R.string.toast_puk_required);

            case 9: return resources.getString(R.string.toast_network_locked);

            default: return null;

        }
    }

    @TargetApi(19)
    private static String getSelectedCarrierId(final Context context) {
        Cursor query = null;
        try {
            final Uri uri = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "preferapn");
            query = context.getContentResolver().query(uri, new String[]{Telephony.Carriers._ID}, null, null, null);
            // Only the first row is read; an empty result yields null, which getNetworkStatus maps
            // to status 5.
            return query.moveToNext() ? query.getString(0) : null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    @TargetApi(19)
    private static ArrayList<String> getCarrierIds(final Context context) {
        Cursor query = null;
        try {
            final Uri uri = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current");
            query = context.getContentResolver().query(uri, new String[]{Telephony.Carriers._ID}, null, null, null);
            // Sized from the row count, then filled with the _ID of every row in cursor order; the
            // cursor is closed in the finally block even if reading fails.
            final ArrayList<String> ids = new ArrayList<String>(query.getCount());
            while (query.moveToNext()) {
                ids.add(query.getString(0));
            }
            return ids;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

}
