/*
 * Builds a list of font entries, each a family name with the absolute path of one file for it.
 * loadFonts picks one parser by which configuration file exists, and that parser appends entries
 * to the list it is handed. Parse errors are caught and printed, and any entries added before the
 * error are kept. Only when the list is still empty does it fall back to listing the font
 * directory. All methods are static and keep no state between calls.
 */
package com.norvador.whatsmock.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's fonts: each named font family with the file of its regular face, read from the
 * system font configuration.
 */
public class FontManager {

    /**
     * Config files give bare file names; this prefix, ending in a slash, turns them into full
     * paths by plain concatenation.
     */
    private static final String FONTS_DIR = "/system/fonts/";
    private static final String FONTS_XML = "/system/etc/fonts.xml";
    private static final String SYSTEM_FONTS_XML = "/system/etc/system_fonts.xml";

    /**
     * Plain holder with public mutable fields; name may repeat across entries when several
     * families or aliases share a name.
     */
    public static class FontEntry {
        public String name;
        public String path;

        public FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Family name and font file path for every named family (and alias) in fonts.xml, or in the
     * older system_fonts.xml. Falls back to the files in /system/fonts, named by file name.
     */
    public static List<FontEntry> loadFonts() {
        List<FontEntry> fonts = new ArrayList<>();
        try {
            // The newer file wins when both exist; the older one is read only when fonts.xml is
            // absent.
            if (new File(FONTS_XML).exists()) {
                parseFontsXml(FONTS_XML, fonts);
            } else if (new File(SYSTEM_FONTS_XML).exists()) {
                parseSystemFontsXml(SYSTEM_FONTS_XML, fonts);
            }
        } catch (Exception e) {
            // A failure partway keeps what was already parsed, so a non-empty partial list skips
            // the directory fallback below.
            e.printStackTrace();
        }
        // Also reached when neither config file exists or both parsers found no usable family.
        if (fonts.isEmpty()) {
            File[] files = new File(FONTS_DIR).listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    // dot > 0 strips only a real extension: "Roboto-Regular.ttf" becomes
                    // "roboto-regular", while a name starting with its only dot, such as
                    // ".nomedia", is kept whole.
                    int dot = name.lastIndexOf('.');
                    if (dot > 0) {
                        name = name.substring(0, dot);
                    }
                    fonts.add(new FontEntry(name.toLowerCase(), file.getAbsolutePath()));
                }
            }
        }
        return fonts;
    }

    /** fonts.xml (API 21+): family name="..." with font children; alias name="..." to="...". */
    private static void parseFontsXml(String path, List<FontEntry> fonts) throws Exception {
        // Family name to chosen file; aliases are resolved against it only after the whole
        // document is read, so an alias may appear before its target family.
        Map<String, String> familyFiles = new HashMap<>();
        List<String[]> aliases = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String family = null;
            String firstFile = null;
            String regularFile = null;
            // inFont marks text inside a font element; regular holds whether the current font
            // element is a normal upright face.
            boolean inFont = false;
            boolean regular = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("family".equals(tag)) {
                        // A family without a name attribute leaves family null, so its text is
                        // ignored and it adds no entry.
                        family = parser.getAttributeValue(null, "name");
                        firstFile = null;
                        regularFile = null;
                    } else if ("font".equals(tag)) {
                        inFont = true;
                        String weight = parser.getAttributeValue(null, "weight");
                        String style = parser.getAttributeValue(null, "style");
                        // Regular means weight missing or exactly "400" and style not "italic":
                        // weight="700" is not regular, nor is weight="400" with style="italic".
                        regular = (weight == null || "400".equals(weight)) && !"italic".equals(style);
                    } else if ("alias".equals(tag)) {
                        // Either attribute may be null; pairs with a missing name or an unknown
                        // target are dropped when resolved.
                        aliases.add(new String[]{parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "to")});
                    }
                } else if (event == XmlPullParser.TEXT && inFont && family != null) {
                    // Trimmed because the file name is usually surrounded by indentation
                    // whitespace inside the font element.
                    String file = parser.getText().trim();
                    if (!file.isEmpty()) {
                        // The first file of the family is kept as a fallback, and the first
                        // regular face found wins over later ones.
                        if (firstFile == null) {
                            firstFile = file;
                        }
                        if (regular && regularFile == null) {
                            regularFile = file;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("font".equals(tag)) {
                        // Clearing inFont stops whitespace text between font elements from being
                        // taken as a file name.
                        inFont = false;
                    } else if ("family".equals(tag)) {
                        // A family listing a 700 face then a 400 face maps to the 400 file; one
                        // with only bold or italic faces maps to its first file.
                        String familyFile = regularFile != null ? regularFile : firstFile;
                        if (family != null && familyFile != null) {
                            // A repeated family name overwrites the map, so aliases use the last
                            // one, while the list keeps an entry for each occurrence.
                            familyFiles.put(family, familyFile);
                            fonts.add(new FontEntry(family, FONTS_DIR + familyFile));
                        }
                        // firstFile and regularFile are reset at the next family start, not here.
                        family = null;
                    }
                }
                event = parser.next();
            }
        }
        for (String[] alias : aliases) {
            // Only family names are in the map, so an alias whose target is itself an alias
            // resolves to null and is skipped.
            String file = familyFiles.get(alias[1]);
            if (alias[0] != null && file != null) {
                fonts.add(new FontEntry(alias[0], FONTS_DIR + file));
            }
        }
    }

    /** system_fonts.xml (before API 21): family with nameset/name and fileset/file children. */
    private static void parseSystemFontsXml(String path, List<FontEntry> fonts) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // All names of the current family, every one of which gets an entry pointing at the
            // same file.
            List<String> names = new ArrayList<>();
            String firstFile = null;
            String current = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // current is the most recent start tag and is reset on every end tag, so text
                    // between elements is not credited to the previous one.
                    current = parser.getName();
                    if ("family".equals(current)) {
                        names.clear();
                        firstFile = null;
                    }
                } else if (event == XmlPullParser.TEXT && current != null) {
                    String text = parser.getText().trim();
                    if (!text.isEmpty()) {
                        if ("name".equals(current)) {
                            names.add(text);
                        } else if ("file".equals(current) && firstFile == null) {
                            firstFile = text;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // A family with no file adds nothing, even if it had names.
                    if ("family".equals(parser.getName()) && firstFile != null) {
                        for (String name : names) {
                            fonts.add(new FontEntry(name, FONTS_DIR + firstFile));
                        }
                    }
                    current = null;
                }
                event = parser.next();
            }
        }
    }
}
