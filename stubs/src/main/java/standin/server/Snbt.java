/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SNBT, the text form of NBT, as the stand-in's items, entities and blocks use it: a compound is a Map, a list a
 * List, an int array an int[], and a number is boxed by its suffix (1b Byte, 1s Short, 1 Integer, 1L Long,
 * 1.0f Float, 1.0d or 1.0 Double); true and false are the bytes 1b and 0b.
 */
public final class Snbt {
    private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9._+-]+");
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private final String text;
    private int at;

    private Snbt(String text) {
        this.text = text;
    }

    /** The SNBT of a value. */
    public static String write(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            ((Map<?, ?>) value).forEach((key, item) -> out.append(out.length() > 1 ? "," : "")
                    .append(PLAIN.matcher(key.toString()).matches() ? key : quote(key.toString())).append(':').append(write(item)));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            ((List<?>) value).forEach(item -> out.append(out.length() > 1 ? "," : "").append(write(item)));
            return out.append(']').toString();
        }
        if (value instanceof int[]) {
            StringBuilder out = new StringBuilder("[I;");
            for (int i : (int[]) value) {
                out.append(out.length() > 3 ? "," : "").append(i);
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        String suffix = value instanceof Byte ? "b" : value instanceof Short ? "s" : value instanceof Long ? "L"
                : value instanceof Float ? "f" : value instanceof Double ? "d" : "";
        return value + suffix;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The value an SNBT text stands for; IllegalArgumentException when it is no SNBT. */
    public static Object parse(String text) {
        Snbt parser = new Snbt(text);
        Object value = parser.value();
        parser.skipSpace();
        if (parser.at != text.length()) {
            throw parser.error("Trailing data");
        }
        return value;
    }

    private Object value() {
        skipSpace();
        if (at >= text.length()) {
            throw error("Expected a value");
        }
        char c = text.charAt(at);
        if (c == '{') {
            return compound();
        }
        if (c == '[') {
            return list();
        }
        if (c == '"' || c == '\'') {
            return quoted();
        }
        return scalar(plain());
    }

    private Map<String, Object> compound() {
        Map<String, Object> map = new LinkedHashMap<>();
        at++;
        skipSpace();
        if (peek() == '}') {
            at++;
            return map;
        }
        while (true) {
            skipSpace();
            String key = peek() == '"' || peek() == '\'' ? quoted() : plain();
            skipSpace();
            expect(':');
            map.put(key, value());
            skipSpace();
            if (peek() != ',') {
                expect('}');
                return map;
            }
            at++;
        }
    }

    private Object list() {
        at++;
        // Only int arrays are read here; Minecraft's SNBT also has byte arrays, written [B;, and
        // long arrays, written [L;, which this parser rejects with an error.
        boolean ints = text.startsWith("I;", at);
        if (ints) {
            at += 2;
        }
        List<Object> items = new ArrayList<>();
        skipSpace();
        if (peek() == ']') {
            at++;
        } else {
            while (true) {
                items.add(value());
                skipSpace();
                if (peek() != ',') {
                    expect(']');
                    break;
                }
                at++;
            }
        }
        if (!ints) {
            return items;
        }
        int[] array = new int[items.size()];
        for (int i = 0; i < array.length; i++) {
            if (!(items.get(i) instanceof Integer)) {
                throw error("An int array holds ints only");
            }
            array[i] = (Integer) items.get(i);
        }
        return array;
    }

    private String quoted() {
        char quote = text.charAt(at++);
        StringBuilder out = new StringBuilder();
        while (at < text.length() && text.charAt(at) != quote) {
            char c = text.charAt(at++);
            if (c == '\\' && at < text.length()) {
                c = text.charAt(at++);
            }
            out.append(c);
        }
        expect(quote);
        return out.toString();
    }

    private String plain() {
        int start = at;
        while (at < text.length() && PLAIN.matcher(String.valueOf(text.charAt(at))).matches()) {
            at++;
        }
        if (start == at) {
            throw error("Expected a key or a value");
        }
        return text.substring(start, at);
    }

    private static Object scalar(String word) {
        String body = word.substring(0, word.length() - 1);
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        try {
            if (INTEGER.matcher(body).matches() && "bsl".indexOf(suffix) >= 0) {
                return suffix == 'b' ? (Object) Byte.parseByte(body) : suffix == 's' ? (Object) Short.parseShort(body) : Long.parseLong(body);
            }
            if (DECIMAL.matcher(body).matches() && (suffix == 'f' || suffix == 'd')) {
                return suffix == 'f' ? (Object) Float.parseFloat(body) : Double.parseDouble(body);
            }
            if (INTEGER.matcher(word).matches()) {
                return Integer.parseInt(word);
            }
            if (DECIMAL.matcher(word).matches()) {
                return Double.parseDouble(word);
            }
        } catch (NumberFormatException e) {
            // out of range: a plain string, as the game reads it
        }
        return word.equals("true") ? (Object) (byte) 1 : word.equals("false") ? (Object) (byte) 0 : word;
    }

    private char peek() {
        return at < text.length() ? text.charAt(at) : '\0';
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        at++;
    }

    private void skipSpace() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at: " + text.substring(0, Math.min(at, text.length())) + "<--[HERE]");
    }
}
