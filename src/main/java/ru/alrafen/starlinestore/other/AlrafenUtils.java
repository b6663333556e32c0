/*
 * Stateless static helpers used across the app. readFromFile and writeToFile are the pair behind
 * saved JSON such as SettingsResponse: both use the app's private file storage in UTF-8, writing
 * replaces the file, and reading returns the empty string for a missing or unreadable file. The
 * rest maps image urls to file names, looks up string resources by a name built at runtime,
 * formats numbers and shows toasts and OK dialogs.
 */
package ru.alrafen.starlinestore.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lid.android.commons.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.alrafen.starlinestore.R;

/**
 * Static helpers: the app-private JSON files, image file names, resource names sent by the
 * server, toasts and dialogs.
 */
public class AlrafenUtils {

    /**
     * The content of the app-private file, or "" when it is missing or unreadable.
     */
    public static String readFromFile(String fileName, Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Reads in 4 KB chunks until read returns -1, so a file of any length is collected
                // whole.
                while ((count = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Decoding only after all bytes are in keeps intact a multi-byte UTF-8 character
                // that straddles two chunks.
                ret = out.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            AppLog.e("alrafen", "File not found: " + e.toString());
        } catch (IOException e) {
            AppLog.e("alrafen", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /**
     * Replaces the app-private file with data, in UTF-8.
     */
    public static void writeToFile(String data, String fileName, Context context) {
        try {
            // MODE_PRIVATE overwrites rather than appends, so the file holds only the latest data.
            OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                outputStream.write(data.getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            AppLog.e("alrafen", "File write failed: " + e.toString());
        }
    }

    /**
     * The local file name of an image: a full url and its path (with the query) give the same
     * name. Scheme and host are dropped, other characters than letters, digits, '.', '_' and '-'
     * become '_', e.g. "http://host/photos/a b.jpg" and "/photos/a b.jpg" give "photos_a_b.jpg".
     */
    public static String getFilename(String url) {
        // The first pattern drops a scheme and everything up to the first slash after it. The
        // second drops leading slashes, so a full url and a bare path end up as the same string.
        String path = url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", "").replaceFirst("^/+", "");
        // Query characters such as '?', '=' and '&' become '_' as well, e.g. "/img/a.png?w=2"
        // gives "img_a.png_w_2".
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The string resource of that name, or the name itself when there is none; "" for null.
     */
    public static String getResourceStringByName(Context context, String name) {
        if (name == null) {
            return "";
        }
        // getIdentifier returns 0 when no string has that name, which selects the fallback.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    public static void showToastMsg(Context context, String message) {
        // A null message shows nothing.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastMsg(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * A dialog with the title, the message and OK, which calls listener (may be null).
     */
    public static void showMessage(Context context, String message, int titleId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * A number without trailing zeros, at most two decimals: 100.0 gives "100", 99.5 "99.5".
     */
    public static String fmtDoubleNumber(double number) {
        // Locale.US fixes '.' as the decimal separator whatever the device locale; 1.239 gives
        // "1.24".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * The text of a card payment's reason code: the string payment_error_<code>, else error_unknow.
     */
    public static String getPaymentError(Context context, int reasonCode) {
        // The name is built from the code, e.g. reason code 5 looks up payment_error_5.
        int id = context.getResources().getIdentifier("payment_error_" + reasonCode, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.error_unknow);
    }
}
