package com.cyritra.gpuuploadervn;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of every FXML window, from the English bundle i18n/messages.
 */
public class I18n {

  public static ResourceBundle getBundle() {
    return ResourceBundle.getBundle("i18n/messages", Locale.ENGLISH);
  }
}
