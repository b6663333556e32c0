/*
 * Static helpers that build implicit Android intents and start them on the caller's Context:
 * viewing a URL or store page, composing an email through a chooser, opening the dialer, and
 * showing a point in Google Maps. The address-based map helpers first turn text into coordinates
 * through getAddress, which queries Geocoder with a Russian locale and keeps the first match.
 * openGoogleMaps(String) does nothing when no match is found, while opnGoogleMaps reports the
 * outcome as a boolean. No state is kept between calls.
 */
package ru.alrafen.in.other;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.alrafen.starlinestore.R;

public class IntentUtils {
    public static void openUrl(Context ctx, String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        ctx.startActivity(i);
    }

    public static void openEmail(Context ctx, String to,
                                 String subject, String body) throws Exception {
        // Subject and body are percent-encoded, but the recipient goes into the URI as given.
        String uriText = "mailto:" + to + "?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        // Wrapping the intent in a chooser titled with the sending_email string lets the user pick
        // a mail app instead of a default being used silently.
        ctx.startActivity(Intent.createChooser(sendIntent, ctx.getResources()
                .getString(R.string.sending_email)));
    }

    public static void openStore(Context ctx, String app_url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(app_url));
        ctx.startActivity(intent);
    }

    public static void doCall(Context ctx, String phone) {
        // The tel_s resource is used as a format pattern with the phone number as its single
        // argument, and the result is parsed as the dial URI.
        String tel = String.format(ctx.getResources().getString(R.string.tel_s),
                phone);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(tel));
        ctx.startActivity(callIntent);
    }

    public static void openGoogleMaps(Context ctx, double latitude, double longitude) {
        // daddr sets a driving destination; latitude 55.75 and longitude 37.62 give the URL
        // maps.google.com/maps?daddr=55.75,37.62.
        Intent googleMapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?daddr=" +
                        String.valueOf(latitude).replace(",", ".") + "," +
                        String.valueOf(longitude).replace(",", ".")));
        ctx.startActivity(googleMapIntent);
    }

    public static void openGoogleMaps(Context ctx, String address) throws Exception {
        Address a = getAddress(ctx, address);
        if (a != null) {
            // Uses q= to drop a pin at the geocoded point rather than asking for directions.
            Intent googleMapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?q=" +
                            String.valueOf(a.getLatitude()).replace(",", ".") + "," +
                            String.valueOf(a.getLongitude()).replace(",", ".")));
            ctx.startActivity(googleMapIntent);
        }
    }

    /**
     * Same steps as openGoogleMaps(String), but returns false when geocoding found nothing, so the
     * caller can react to an unknown address.
     */
    public static boolean opnGoogleMaps(Context ctx, String address) throws Exception {
        Address a = getAddress(ctx, address);
        if (a != null) {
            Intent googleMapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?q=" +
                            String.valueOf(a.getLatitude()).replace(",", ".") + "," +
                            String.valueOf(a.getLongitude()).replace(",", ".")));
            ctx.startActivity(googleMapIntent);
            return true;
        } else
            return false;
    }

    public static Address getAddress(Context _context, String strAddress) {
        Geocoder coder = new Geocoder(_context, new Locale("ru", "RU"));
        List<Address> adresse;
        int i = 0;
        Address location = null;
        try {
            // Retry up to 10 times while the geocoder returns no results
            do {
                // Asks for up to 5 candidates, but only the first one is ever used.
                adresse = coder.getFromLocationName(strAddress, 5);
            } while (++i < 10 && adresse != null && adresse.size() == 0);
            if (adresse == null)
                return null;
            else if (adresse.size() > 0)
                location = adresse.get(0);
        } catch (IOException ex) {
            // An IOException is only printed; location is still null at that point, so the caller
            // gets null as if nothing was found.
            ex.printStackTrace();
        }
        return location;
    }
}
