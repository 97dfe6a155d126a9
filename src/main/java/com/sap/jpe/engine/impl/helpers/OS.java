/*
 * Static checks on the host platform. Windows detection from the os.name property picks the script
 * extension. isRootUser runs the id command and reads the uid from its output. Any failure in that
 * check is logged and reported as not root.
 */
package com.sap.jpe.engine.impl.helpers;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.IOException;
import java.util.Locale;

public class OS {

  public static String getBatExtension() {
    if (isWindowsOperatingSystem()) {
      return "bat";
    }
    return "sh";
  }

  public static boolean isWindowsOperatingSystem() {
    String osName = System.getProperty("os.name");
    // Uppercasing with the English locale keeps the match independent of the default locale; any
    // name containing WIN, such as "Windows 10", counts.
    if (osName.toUpperCase(Locale.ENGLISH).indexOf("WIN") != -1) {
      return true;
    }
    return false;
  }

  public boolean isRootUser() {
    // Windows hosts always count as root, and no command is run.
    if (isWindowsOperatingSystem()) {
      return true;
    }

    try {
      Executor exe = new Executor();
      // A non-zero exit status from id counts as not root.
      if (exe.executeCommand("id") != 0) {
        return false;
      }
      else {
        String output = exe.getOutputStream();

        // extract the numeric uid following the first '='
        int left = output.indexOf("=");
        // Without an '=', the whole output is compared with "0" below.
        if (left != -1) {
          left++;
          int right = left;

          int outlen = output.length();
          while ((Character.isDigit(output.charAt(right))) && (right <= outlen)) right++;

          output = output.substring(left, right).trim();
        }

        // Only a uid of exactly "0" means root. For example, output starting uid=0(root) yields
        // "0" and returns true, while uid=1000(user) yields "1000" and returns false.
        if (!output.equals("0")) {
          return false;
        }
        return true;
      }
    }
    catch (IOException e)
    {
      AnalyzerLogger.err(Util.getStackTrace(e));
      return false;
    }
    catch (InterruptedException e) {
      AnalyzerLogger.err(Util.getStackTrace(e));
      return false;
    }
    catch (Exception e) {
      AnalyzerLogger.err(Util.getStackTrace(e));
    }
    return false;
  }

  public static String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }

  public static void main(String[] args) {
    OS o = new OS();

    AnalyzerLogger.out("o.isRootUser()  =   " + o.isRootUser());
  }
}
