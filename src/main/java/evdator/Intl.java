package evdator;

/** Localization lookup; this build keeps the original text. */
public final class Intl {
    private Intl() {}

    public static String intl(String text) {
        return text;
    }
}
