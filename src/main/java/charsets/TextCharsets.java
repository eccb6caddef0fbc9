package charsets;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The web pages' default text encoding. */
public final class TextCharsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
