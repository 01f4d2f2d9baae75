package se.pridatro.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files the stand-in backend serves, made on request: small PNG images (a colour of their
 * own per name, with a lighter band), APKs (small zip files that name the package and version)
 * and plain HTML pages.
 */
public final class Assets {
    private Assets() {
    }

    /**
     * A width x height PNG whose colour comes from the name, so each image looks its own.
     */
    public static byte[] png(String name, int width, int height) {
        int hash = name.hashCode();
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            boolean band = y >= height / 3 && y < 2 * height / 3;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (band ? Math.min(255, r + 80) : r);
                raw[i++] = (byte) (band ? Math.min(255, g + 80) : g);
                raw[i++] = (byte) (band ? Math.min(255, b + 80) : b);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(data, new Deflater(Deflater.BEST_COMPRESSION))) {
                deflate.write(raw);
            }
            chunk(out, "IDAT", data.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * An APK stand-in: a zip with a text AndroidManifest.xml naming the package and version, and
     * a jar manifest.
     */
    public static byte[] apk(String packageName, int versionCode, String versionName, String title) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                        + "    package=\"" + packageName + "\"\n"
                        + "    android:versionCode=\"" + versionCode + "\"\n"
                        + "    android:versionName=\"" + versionName + "\">\n"
                        + "    <application android:label=\"" + escape(title) + "\" />\n"
                        + "</manifest>\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\nCreated-By: store backend stand-in\n".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain HTML page with a title, a paragraph and optional links (pairs of text and URL). */
    public static byte[] page(String title, String text, String... links) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n<p>")
                .append(escape(text)).append("</p>\n");
        for (int i = 0; i + 1 < links.length; i += 2) {
            html.append("<p><a href=\"").append(escape(links[i + 1])).append("\">").append(escape(links[i])).append("</a></p>\n");
        }
        html.append("</body></html>\n");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
