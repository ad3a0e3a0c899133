/*
 * STAND-IN SERVER, not part of the program: reads the stand-in's plain-text data files from its data
 * directory (format: stubs/data/README.md). Files are read again on every use, so edits made while
 * the stand-in runs take effect on the next request.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class DataFiles
{
    private final File dir;

    DataFiles(File dir)
    {
        this.dir = dir;
    }

    File file(String name)
    {
        return new File(dir, name);
    }

    /** Non-blank, non-comment lines of a data file (missing file: none). */
    List<String> lines(String name)
    {
        List<String> out = new ArrayList<String>();
        File f = file(name);
        if (!f.exists()) return out;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (t.length() == 0 || t.startsWith("#")) continue;
                out.add(t);
            }
        } catch (IOException e) {
            StandInServer.log("cannot read " + f + ": " + e);
        }
        return out;
    }

    /** key = value settings; a key given more than once keeps all values (see values()). */
    Map<String, List<String>> settings()
    {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (String line : lines("settings.txt")) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            List<String> values = map.get(key);
            if (values == null) map.put(key, values = new ArrayList<String>());
            values.add(line.substring(eq + 1).trim());
        }
        return map;
    }

    String setting(String key, String fallback)
    {
        List<String> v = settings().get(key);
        return v == null || v.isEmpty() ? fallback : v.get(v.size() - 1);
    }

    List<String> values(String key)
    {
        List<String> v = settings().get(key);
        return v == null ? new ArrayList<String>() : v;
    }

    /** Splits "a | b | c" into trimmed fields, padded with "" up to min fields. */
    static String[] fields(String line, int min)
    {
        String[] raw = line.split("\\|", -1);
        String[] out = new String[Math.max(min, raw.length)];
        for (int i = 0; i < out.length; i++) out[i] = i < raw.length ? raw[i].trim() : "";
        return out;
    }

    long lastModified(String name)
    {
        return file(name).lastModified();
    }

    // ---------------------------------------------------------------- generated icons

    /** Upper-case hex (IoUtils.fromHex reads only upper case) of a size x size PNG. */
    static String pngHex(int size, String seed, String letter)
    {
        return hex(png(size, seed, letter));
    }

    static byte[] png(int size, String seed, String letter)
    {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = seed.hashCode();
        Color fill = Color.getHSBColor(((h >>> 8) % 360) / 360f, 0.55f, 0.85f);
        g.setColor(fill);
        g.fillRect(0, 0, size, size);
        g.setColor(fill.darker());
        g.drawRect(0, 0, size - 1, size - 1);
        if (letter != null && letter.length() > 0) {
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size * 2 / 3));
                g.setColor(Color.WHITE);
                String s = letter.substring(0, 1).toUpperCase();
                int w = g.getFontMetrics().stringWidth(s);
                g.drawString(s, (size - w) / 2, size * 3 / 4);
            } catch (Throwable ignored) {
                // no fonts on this machine: the plain square will do
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    static String hex(byte[] data)
    {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(digits[(b >> 4) & 15]).append(digits[b & 15]);
        }
        return sb.toString();
    }
}
