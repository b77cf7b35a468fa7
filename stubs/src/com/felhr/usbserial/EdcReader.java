package com.felhr.usbserial;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the EDC card reader (a device) behind the USB serial port. A frame carrying a T1
 * field (a citizen ID) is answered with that citizen's card data; a frame without one (the read
 * card request) with the inserted card's, or with a no-data reply when no card is inserted.
 * Card data come from cards.txt beside this class.
 * Reply: ACK STX LL "6000000000" "1180" "00" "0" FS, then per field 'T' key LL value, followed by
 * FS except after keys 2, 3 and 6, then ETX LRC; values in UTF-8, "ND" where a field has no data.
 * No card: STX LL "6000000000" "1180" "ND" "0" FS ETX LRC. LL is the BCD length up to ETX, LRC the
 * XOR of all bytes after STX.
 */
public class EdcReader {
    private static final String TAG = "EdcReader";
    /** Keys of the card fields, in the order of the columns of cards.txt. */
    private static final String KEYS = "1236ABHIJXW";
    private static final byte FS = 0x1c;
    private static volatile String inserted;

    public static void insertCard(String citizenId) {
        inserted = citizenId;
    }

    public static void removeCard() {
        inserted = null;
    }

    static byte[] answer(byte[] frame) {
        String id = citizenIdIn(frame);
        if (id == null) {
            id = inserted;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, "60000000001180" + (id == null ? "ND" : "00") + "0");
        body.write(FS);
        if (id != null) {
            String[] values = card(id);
            for (int i = 0; i < KEYS.length(); i++) {
                byte[] value = (values[i].isEmpty() ? "ND" : values[i]).getBytes(StandardCharsets.UTF_8);
                body.write('T');
                body.write(KEYS.charAt(i));
                body.write(bcd(value.length / 100));
                body.write(bcd(value.length % 100));
                body.write(value, 0, value.length);
                if ("236".indexOf(KEYS.charAt(i)) < 0) {
                    body.write(FS);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (id != null) {
            out.write(0x06);
        }
        out.write(0x02);
        int start = out.size();
        out.write(bcd(body.size() / 100));
        out.write(bcd(body.size() % 100));
        out.write(body.toByteArray(), 0, body.size());
        out.write(0x03);
        byte[] sent = out.toByteArray();
        byte lrc = 0;
        for (int i = start; i < sent.length; i++) {
            lrc ^= sent[i];
        }
        out.write(lrc);
        Log.i(TAG, id == null ? "no card: no data" : "card data for " + id);
        return out.toByteArray();
    }

    /** The value of the frame's T1 field, or null when it has none. */
    private static String citizenIdIn(byte[] frame) {
        for (int i = 0; i + 5 <= frame.length; i++) {
            if (frame[i] == FS && frame[i + 1] == 'T' && frame[i + 2] == '1') {
                int length = unBcd(frame[i + 3]) * 100 + unBcd(frame[i + 4]);
                return new String(frame, i + 5, length, StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    /** The card's columns from cards.txt; an unknown citizen has only the ID. */
    private static String[] card(String id) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                EdcReader.class.getResourceAsStream("cards.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(id + "|")) {
                    return line.split("\\|", -1);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[] values = new String[KEYS.length()];
        Arrays.fill(values, "");
        values[0] = id;
        return values;
    }

    private static void write(ByteArrayOutputStream out, String ascii) {
        byte[] bytes = ascii.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static int bcd(int n) {
        return n / 10 << 4 | n % 10;
    }

    private static int unBcd(byte b) {
        return (b >> 4 & 0xf) * 10 + (b & 0xf);
    }
}
