/*
 * Stand-in for JSR 238 (Mobile Internationalization), which MicroEmulator 2.0.4 lacks: only the
 * members this program calls. Strings come from a resource bundle file on the class path,
 * /global/<locale>/<baseName>.properties (UTF-8 lines "id=text"), falling back to
 * /global/<baseName>.properties; the supported locales are listed one a line in
 * /global/<baseName>.locales. Not the real API implementation or file format.
 */
package javax.microedition.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceManager {
    private final Hashtable strings;

    private ResourceManager(Hashtable strings) {
        this.strings = strings;
    }

    public static ResourceManager getManager(String baseName, String locale) {
        String text = null;
        if (locale != null && locale.length() > 0) {
            text = read("/global/" + locale + "/" + baseName + ".properties");
        }
        if (text == null) {
            text = read("/global/" + baseName + ".properties");
        }
        if (text == null) {
            throw new ResourceException(ResourceException.NO_RESOURCES_FOR_BASE_NAME,
                    "No resource bundle for " + baseName);
        }
        Hashtable strings = new Hashtable();
        String[] lines = lines(text);
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0 && !lines[i].startsWith("#")) {
                strings.put(new Integer(Integer.parseInt(lines[i].substring(0, eq).trim())),
                        lines[i].substring(eq + 1));
            }
        }
        return new ResourceManager(strings);
    }

    public static String[] getSupportedLocales(String baseName) {
        String text = read("/global/" + baseName + ".locales");
        if (text == null) {
            return new String[0];
        }
        Vector locales = new Vector();
        String[] lines = lines(text);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                locales.addElement(lines[i].trim());
            }
        }
        String[] result = new String[locales.size()];
        locales.copyInto(result);
        return result;
    }

    public String getString(int id) {
        String s = (String) strings.get(new Integer(id));
        if (s == null) {
            throw new ResourceException(ResourceException.RESOURCE_NOT_FOUND,
                    "No string " + id);
        }
        return s;
    }

    private static String[] lines(String text) {
        Vector v = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            v.addElement(line);
            start = end + 1;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    private static String read(String path) {
        InputStream in = ResourceManager.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
