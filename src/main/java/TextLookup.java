/* The game's text by index, from the language file "/lang<id>": one "index=text" entry a line,
   "\n" in the text starts a new line, '#' lines are comments. */

final class TextLookup {
  static String[] languageNames = {"ENGLISH"};
  boolean[] enabledLanguages = {true};
  /**
   * Created on the first getInstance and loaded once; a later change to Config.language does not
   * reload it.
   */
  private static TextLookup instance;
  private String[] strings = new String[0];

  public static TextLookup getInstance() {
    if (instance == null) {
      instance = new TextLookup();
      // A negative Config.language falls back to file "/lang0".
      instance.loadLanguage("/lang", null, Config.language < 0 ? 0 : Config.language);
    }
    return instance;
  }

  public static void load() {
    getInstance();
  }

  public static String get(int i) {
    return getInstance().getString(i);
  }

  public final String getString(int i) {
    // An index past the table or an entry left empty gives "" rather than null.
    return i < strings.length && strings[i] != null ? strings[i] : "";
  }

  /* label of the "more games" link */
  public final String getLinkText(int langIndex, boolean promo) {
    // Entry 62 for promo, otherwise 61, from the loaded language.
    return getString(promo ? 62 : 61);
  }

  /* the more-games address of the loaded language */
  public final String getLanguageUrl(int langId) {
    return getString(60);
  }

  public final void loadLanguage(String path, String encoding, int langId) {
    try {
      byte[] buf = ResourceCache.readResourceBytes(path + langId);
      String text = new String(buf, encoding == null ? "UTF-8" : encoding);
      // The table has 100 slots, so keys must be 0..99. A larger or non-numeric key throws, and
      // the catch then leaves the previous strings unchanged.
      String[] table = new String[100];
      int start = 0;
      while (start < text.length()) {
        int end = text.indexOf('\n', start);
        if (end < 0)
          end = text.length();
        String line = text.substring(start, end);
        int eq = line.indexOf('=');
        // Lines starting with '#' are skipped, as are lines with no '=' or with '=' first. For
        // example, "12=Hi\nthere" stores Hi, a line break, then there at index 12.
        if (!line.startsWith("#") && eq > 0)
          table[Integer.parseInt(line.substring(0, eq))] = unescape(line.substring(eq + 1));
        start = end + 1;
      }
      strings = table;
    } catch (Exception e) {
      System.out.println("could not load language " + langId + ": " + e);
    }
  }

  private static String unescape(String s) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      // Only a backslash followed by n is converted; any other backslash is kept as it is.
      if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
        b.append('\n');
        i++;
      } else
        b.append(s.charAt(i));
    }
    return b.toString();
  }
}
