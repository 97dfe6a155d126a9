/*
 * Maps the os.name system property to one of five int constants. The results live in static
 * fields, so every instance shares them and the getters return what the most recent constructor
 * set.
 */
package com.sap.jpe.engine.impl.helpers;

import java.util.Locale;

public class OSHelper {
  private static int _THE_OS = -1;
  private static String _THE_OS_STRING = "";

  public static final int SOLARIS = 1;
  public static final int AIX = 2;
  public static final int HP = 3;
  public static final int LINUX = 4;
  public static final int WINDOWS = 5;

  public OSHelper()
  {
    setOSType();
  }

  /**
   * The checks run in order with no else, so a later match overrides an earlier one. A name
   * matching none leaves the type unchanged, which is -1 at first.
   */
  private void setOSType() {
    _THE_OS_STRING = System.getProperty("os.name");

    if (_THE_OS_STRING.equals("AIX")) {
      _THE_OS = AIX;
    }
    if (_THE_OS_STRING.equals("SunOS")) {
      _THE_OS = SOLARIS;
    }
    if (_THE_OS_STRING.toUpperCase(Locale.ENGLISH).indexOf("WINDOWS") != -1) {
      _THE_OS = WINDOWS;
    }
    if (_THE_OS_STRING.equals("HP-UX")) {
      _THE_OS = HP;
    }
    if (_THE_OS_STRING.toUpperCase(Locale.ENGLISH).indexOf("LINUX") != -1) {
      _THE_OS = LINUX;
    }
  }

  public int getOSType() {
    return _THE_OS;
  }

  public String getOSTypeString() {
    return _THE_OS_STRING;
  }
}
