// Stand-in for ru.cloudpayments.sdk.Card (card payment SDK, not served by any registry): checks
// the card number and builds the card cryptogram; it pays nothing. The key below is the stand-in's
// own, not the payment service's.
package ru.cloudpayments.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * number holds the digits, expDate is MMYY. The constructor only stores, so a card whose number
 * fails isValidNumber can still be built.
 */
public class Card {
    private static final String KEY_VERSION = "01";
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArGigvgSDVpzfFAIhIlZSOVAM6SCnqx22"
            + "ZxJ2Z9hH9TBABmsG+pn6CdPL7XM73TYxPeRPglQW3F16EUj6cHm84wSaO98NQU8mqpthce7ZBI9p"
            + "ootZBSwY0kUTrrnWTqWR8rHTGL1NRODX1FyCplvy5/kGOX6kRzhrT0KOsiSLrVisCVkXB3yapc5M"
            + "7YF5/DpVhEU44xR0zemzGVgLHfwi1pL3qRo1WbnQGhqIHttydyRO4KY4kgXeV3jqAYLxix5csgMp"
            + "hi/ZOJOIadi/aznND0kQG92BBNAvmXtn2KXBYXp6ES7nP6PCJBCJH05lUCNV/lFSKHOgAjs+2H5Y"
            + "5vrcxQIDAQAB";

    private final String number;
    private final String expDate;
    private final String cvv;

    public Card(String number, String expDate, String cvv) {
        this.number = number == null ? "" : number;
        this.expDate = expDate == null ? "" : expDate;
        this.cvv = cvv == null ? "" : cvv;
    }

    /**
     * 12 to 19 digits passing the Luhn check.
     */
    public boolean isValidNumber() {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * "02", the first 6 and last 4 digits, the expiry as YYMM, the key version, then Base64 of
     * "number@YYMM@cvv@publicId" encrypted with RSA/OAEP under the public key. No JCE provider is
     * named; NoSuchProviderException stays declared for the callers.
     */
    public String cardCryptogram(String publicId) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException {
        String yymm = expDate.length() == 4 ? expDate.substring(2) + expDate.substring(0, 2) : expDate;
        String data = number + "@" + yymm + "@" + cvv + "@" + publicId;

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey());
        String encrypted = Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);

        String first6 = number.substring(0, Math.min(6, number.length()));
        String last4 = number.substring(Math.max(0, number.length() - 4));
        return "02" + first6 + last4 + yymm + KEY_VERSION + encrypted;
    }

    private static PublicKey publicKey() throws NoSuchAlgorithmException, InvalidKeyException {
        try {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }
}
