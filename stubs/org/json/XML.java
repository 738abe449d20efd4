// Stand-in for JSON-java's org.json.XML (android's org.json has JSONObject and JSONException but no
// XML class): toJSONObject turns an XML text into a JSONObject the way JSON-java does. Each element
// becomes a key of its parent; a repeated element becomes a JSONArray; attributes become keys of
// the element; text becomes the element's value, or its "content" key when the element also has
// attributes or children; an empty element is "". Numbers and true/false are converted; the
// <?...?> declaration, comments and <!...> parts are skipped; CDATA is kept as text.
package org.json;

public class XML {

    private XML() {
    }

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject jo = new JSONObject();
        Parser parser = new Parser(string);
        while (parser.skipToTag()) {
            parser.parseElement(jo);
        }
        return jo;
    }

    /** A JSON value for a text: a number or boolean when it reads as one, else the text. */
    public static Object stringToValue(String string) {
        if ("".equals(string)) {
            return string;
        }
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(string)) {
            return JSONObject.NULL;
        }
        char first = string.charAt(0);
        if ((first >= '0' && first <= '9') || first == '-') {
            try {
                if (string.indexOf('.') >= 0 || string.indexOf('e') >= 0 || string.indexOf('E') >= 0) {
                    Double d = Double.valueOf(string);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                } else {
                    // a leading zero (other than "0" itself) keeps the text, as JSON-java does
                    if ((first == '0' && string.length() > 1) || (first == '-' && string.length() > 2
                            && string.charAt(1) == '0')) {
                        return string;
                    }
                    long l = Long.parseLong(string);
                    if (l == (int) l) {
                        return (int) l;
                    }
                    return l;
                }
            } catch (NumberFormatException ignore) {
                // not a number: the text stays
            }
        }
        return string;
    }

    private static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A '&' with no known entity before the next ';' stays as written here, while
            // JSON-java's XMLTokener throws when the letters, digits or '#' after a '&' are not
            // closed by ';'.
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            if (semi > i) {
                String entity = text.substring(i + 1, semi);
                String value = null;
                if ("amp".equals(entity)) {
                    value = "&";
                } else if ("lt".equals(entity)) {
                    value = "<";
                } else if ("gt".equals(entity)) {
                    value = ">";
                } else if ("quot".equals(entity)) {
                    value = "\"";
                } else if ("apos".equals(entity)) {
                    value = "'";
                } else if (entity.startsWith("#")) {
                    try {
                        int cp = entity.startsWith("#x") || entity.startsWith("#X")
                                ? Integer.parseInt(entity.substring(2), 16)
                                : Integer.parseInt(entity.substring(1));
                        value = new String(Character.toChars(cp));
                    } catch (IllegalArgumentException ignore) {
                        value = null;
                    }
                }
                if (value != null) {
                    sb.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s == null ? "" : s;
        }

        /** Moves to the next element start tag at this level; false at the end of the text. */
        boolean skipToTag() throws JSONException {
            while (true) {
                int lt = s.indexOf('<', pos);
                if (lt < 0) {
                    pos = s.length();
                    return false;
                }
                pos = lt;
                if (s.startsWith("<?", pos)) {
                    pos = indexOrFail("?>", pos) + 2;
                } else if (s.startsWith("<!--", pos)) {
                    pos = indexOrFail("-->", pos) + 3;
                } else if (s.startsWith("<!", pos)) {
                    // Skips only to the first '>', so a <!DOCTYPE ...> with an internal subset of
                    // declarations ends early here; JSON-java's XML counts nested '<' and '>' and
                    // skips the whole section.
                    pos = indexOrFail(">", pos) + 1;
                } else if (s.startsWith("</", pos)) {
                    throw new JSONException("Mismatched close tag at " + pos);
                } else {
                    return true;
                }
            }
        }

        private int indexOrFail(String what, int from) throws JSONException {
            int i = s.indexOf(what, from);
            if (i < 0) {
                throw new JSONException("Unclosed markup at " + from);
            }
            return i;
        }

        private boolean isNameChar(char c) {
            return !Character.isWhitespace(c) && c != '>' && c != '/' && c != '=' && c != '<';
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private String readName() throws JSONException {
            int start = pos;
            while (pos < s.length() && isNameChar(s.charAt(pos))) {
                pos++;
            }
            if (start == pos) {
                throw new JSONException("Missing name at " + pos);
            }
            return s.substring(start, pos);
        }

        /** Parses the element at pos (a '<') and accumulates it into parent. */
        void parseElement(JSONObject parent) throws JSONException {
            pos++; // '<'
            String tag = readName();
            JSONObject jo = new JSONObject();
            boolean hasAttributes = false;
            while (true) {
                skipSpace();
                if (pos >= s.length()) {
                    throw new JSONException("Unclosed tag " + tag);
                }
                char c = s.charAt(pos);
                if (c == '/') {
                    if (!s.startsWith("/>", pos)) {
                        throw new JSONException("Misshaped tag " + tag);
                    }
                    pos += 2;
                    parent.accumulate(tag, hasAttributes ? jo : "");
                    return;
                }
                if (c == '>') {
                    pos++;
                    break;
                }
                String name = readName();
                skipSpace();
                Object value = "";
                if (pos < s.length() && s.charAt(pos) == '=') {
                    pos++;
                    skipSpace();
                    char q = pos < s.length() ? s.charAt(pos) : 0;
                    if (q == '"' || q == '\'') {
                        int end = indexOrFail(String.valueOf(q), pos + 1);
                        value = stringToValue(unescape(s.substring(pos + 1, end)));
                        pos = end + 1;
                    } else {
                        value = stringToValue(readName());
                    }
                }
                jo.accumulate(name, value);
                hasAttributes = true;
            }
            // content up to </tag>
            StringBuilder text = new StringBuilder();
            boolean hasChildren = false;
            while (true) {
                if (pos >= s.length()) {
                    throw new JSONException("Unclosed tag " + tag);
                }
                int lt = s.indexOf('<', pos);
                if (lt < 0) {
                    throw new JSONException("Unclosed tag " + tag);
                }
                text.append(unescape(s.substring(pos, lt)));
                pos = lt;
                if (s.startsWith("<![CDATA[", pos)) {
                    int end = indexOrFail("]]>", pos);
                    text.append(s, pos + 9, end);
                    pos = end + 3;
                } else if (s.startsWith("<!--", pos)) {
                    pos = indexOrFail("-->", pos) + 3;
                } else if (s.startsWith("<?", pos)) {
                    pos = indexOrFail("?>", pos) + 2;
                } else if (s.startsWith("<!", pos)) {
                    // Same first-'>' skip as in skipToTag, not JSON-java's nesting count.
                    pos = indexOrFail(">", pos) + 1;
                } else if (s.startsWith("</", pos)) {
                    pos += 2;
                    String close = readName();
                    if (!close.equals(tag)) {
                        throw new JSONException("Mismatched " + tag + " and " + close);
                    }
                    skipSpace();
                    if (pos >= s.length() || s.charAt(pos) != '>') {
                        throw new JSONException("Misshaped close tag " + close);
                    }
                    pos++;
                    break;
                } else {
                    parseElement(jo);
                    hasChildren = true;
                }
            }
            // All text and CDATA runs of the element are joined before one trim and one
            // stringToValue, so <a>1<b/>2</a> gives content 12 here; JSON-java accumulates each
            // run as its own content value, giving [1, 2], and keeps CDATA as text.
            String content = text.toString().trim();
            if (!hasChildren && !hasAttributes) {
                parent.accumulate(tag, content.length() > 0 ? stringToValue(content) : "");
                return;
            }
            if (content.length() > 0) {
                jo.accumulate("content", stringToValue(content));
            }
            parent.accumulate(tag, jo);
        }
    }
}
