package gateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The stand-in gateway's settings: a properties file (stubs/gateway/gateway.properties), each key
 * overridable by a command-line option "--key value". Files named in it (the key stores) are
 * relative to the file's folder. README.md lists the keys.
 */
public final class Settings {

    /** Where the settings are, from the project's folder (the working directory of Maven). */
    public static final String DEFAULT_FILE = "stubs/gateway/gateway.properties";

    private final Properties values = new Properties();
    private final File home;

    private Settings(File home) {
        this.home = home;
    }

    /** The settings of the file. */
    public static Settings load(File file) throws IOException {
        Settings settings = new Settings(file.getAbsoluteFile().getParentFile());
        try (InputStream in = new FileInputStream(file)) {
            settings.values.load(in);
        }
        return settings;
    }

    /** The settings of DEFAULT_FILE. */
    public static Settings defaults() throws IOException {
        return load(new File(DEFAULT_FILE));
    }

    /**
     * The command line: "--config FILE" picks the file (DEFAULT_FILE otherwise); every other
     * "--key value" sets that key.
     */
    public static Settings fromArgs(String[] args) throws IOException {
        String file = DEFAULT_FILE;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--config")) {
                file = args[i + 1];
            }
        }
        Settings settings = load(new File(file));
        for (int i = 0; i < args.length; i += 2) {
            if (!args[i].startsWith("--") || i + 1 >= args.length) {
                throw new IllegalArgumentException("Options come as --key value: " + args[i]);
            }
            if (!args[i].equals("--config")) {
                settings.set(args[i].substring(2), args[i + 1]);
            }
        }
        return settings;
    }

    public Settings set(String key, String value) {
        values.setProperty(key, value);
        return this;
    }

    public String get(String key) {
        String value = values.getProperty(key);
        if (value == null) {
            throw new IllegalArgumentException("Setting missing: " + key);
        }
        return value.trim();
    }

    public int getInt(String key) {
        return Integer.parseInt(get(key));
    }

    /** A comma-separated setting, without empty entries. */
    public List<String> list(String key) {
        List<String> items = new ArrayList<>();
        for (String item : get(key).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** A file setting, relative to the settings file's folder. */
    public File file(String key) {
        File file = new File(get(key));
        return file.isAbsolute() ? file : new File(home, get(key));
    }
}
