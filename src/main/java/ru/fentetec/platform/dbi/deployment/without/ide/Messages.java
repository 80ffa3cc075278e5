/*
 * Looks up log texts by key in the "messages" bundle, which is loaded once for the default locale;
 * a missing key returns the key wrapped in '!' instead of throwing.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the log, from messages.properties.
 */
public final class Messages {

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("messages");

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // For example, a missing key "Foo" yields "!Foo!".
      return '!' + key + '!';
    }
  }
}
