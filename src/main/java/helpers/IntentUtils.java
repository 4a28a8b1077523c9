package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Builds the intents that hand a phone number, an e-mail, an address or a file to another app.
 */
public final class IntentUtils {
    /**
     * True when at least one activity can take the intent as a default action.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * With dial set, the dialer opens with the number filled in; otherwise the number is called at
     * once, which needs the CALL_PHONE permission. A null number opens an empty dialer.
     */
    public static Intent makeCallActivity(String phone, boolean dial) {
        Uri uri = Uri.fromParts("tel", phone != null ? phone : "", null);
        return new Intent(dial ? Intent.ACTION_DIAL : Intent.ACTION_CALL, uri);
    }

    /**
     * A mailto: intent, so only e-mail apps take it. Null arguments are left out.
     */
    public static Intent makeEmailActivity(String[] to, String[] cc, String[] bcc, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, bcc);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    /**
     * A geo: query made of the address lines, empty lines skipped and the rest joined with ", ",
     * e.g. "geo:0,0?q=Długa%2010%2C%2000-001%2C%20Warszawa".
     */
    public static Intent makeMapActivity(Address address) {
        StringBuilder query = new StringBuilder(100);
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (query.length() > 0) {
                query.append(", ");
            }
            query.append(line.trim());
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query.toString())));
    }

    /**
     * An smsto: intent for the number, with the body as the message text when it is not null.
     */
    public static Intent makeSmsActivity(String phone, String body) {
        Uri uri = Uri.fromParts("smsto", phone != null ? phone : "", null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }

    /**
     * Views the file with the MIME type of its extension. An unknown extension leaves the type
     * null, and few apps then take the intent.
     */
    public static Intent makeViewActivity(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
