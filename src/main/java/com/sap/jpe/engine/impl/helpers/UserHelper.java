/*
 * Resolves IUser objects through UMFactory's user factory and caches two of them in public static
 * fields: a default user and the Administrator user. Each getter fills its cache on the first
 * call. A failed lookup is logged and leaves the cache null, so the next getter call tries again.
 * getIUserByName looks up a user by unique name on every call, without caching.
 */
package com.sap.jpe.engine.impl.helpers;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;

public class UserHelper {
  
  /**
   * Public and static, so any class may read or overwrite the cached users; null means the user
   * has not been resolved yet.
   */
  public static IUser _iUser = null;
  public static IUser _iUserAdministrator = null;

  public static void setIUser() {
    if (UserHelper._iUser == null) {
      IUserFactory iUserFactory = UMFactory.getUserFactory();
      try {
        ISearchResult iSearchResult = iUserFactory.getUniqueIDs();

        AnalyzerLogger.out("There are num unique IDs: " + iSearchResult.size());

        // Scans all unique IDs, stops at the first one containing J2EE_ADMIN, and fetches the user
        // by that fixed unique name rather than by the ID found.
        while (iSearchResult.hasNext()) {
          String userID = iSearchResult.next().toString();
          AnalyzerLogger.out("unique ID: " + userID);

          if (userID.indexOf("J2EE_ADMIN") != -1) {
            UserHelper._iUser = iUserFactory.getUserByUniqueName("J2EE_ADMIN");

            break;
          }
        }
        // Falls back to Administrator when no ID matched. If a lookup throws, the catch skips this
        // fallback and the cache stays null.
        if (UserHelper._iUser == null) {
          UserHelper._iUser = iUserFactory.getUserByUniqueName("Administrator");
        }
      }
      catch (UMException e)
      {
        AnalyzerLogger.err("Problem in setIUser");
        AnalyzerLogger.err(Util.getStackTrace(e));
      }
      catch (Exception e)
      {
        AnalyzerLogger.err("Exception in setIUser");
        AnalyzerLogger.err(Util.getStackTrace(e));
      }
    }
    // Logs the display name on every call once a user is cached, even when no lookup ran.
    if (UserHelper._iUser != null)
      AnalyzerLogger.out("getDisplayName: " + UserHelper._iUser.getDisplayName());
  }

  public static IUser getIUser() {
    if (UserHelper._iUser == null) {
      setIUser();
    }
    return UserHelper._iUser;
  }

  public static void setIUserAdministrator() {
    if (UserHelper._iUserAdministrator == null) {
      IUserFactory iUserFactory = UMFactory.getUserFactory();
      try {
        UserHelper._iUserAdministrator = iUserFactory.getUserByUniqueName("Administrator");
      }
      catch (UMException e)
      {
        AnalyzerLogger.err("Problem in setIUser");
        AnalyzerLogger.err(Util.getStackTrace(e));
      }
      catch (Exception e)
      {
        AnalyzerLogger.err("Exception in setIUser");
        AnalyzerLogger.err(Util.getStackTrace(e));
      }
    }
    if (UserHelper._iUserAdministrator != null)
      AnalyzerLogger.out("getDisplayName: " + UserHelper._iUserAdministrator.getDisplayName());
  }

  public static IUser getAdministratorIUser() {
    if (UserHelper._iUserAdministrator == null) {
      setIUserAdministrator();
    }
    return UserHelper._iUserAdministrator;
  }

  /**
   * Returns null when the lookup throws; ContextHelper.createContext(String) uses this to get the
   * principal for a user-bound context.
   */
  public static IUser getIUserByName(String iUserName)
  {
    IUser iUser = null;
    IUserFactory iUserFactory = UMFactory.getUserFactory();
    try {
      iUser = iUserFactory.getUserByUniqueName(iUserName);
    }
    catch (UMException e)
    {
      AnalyzerLogger.err("Problem in setIUser");
      AnalyzerLogger.err(Util.getStackTrace(e));
    }
    catch (Exception e)
    {
      AnalyzerLogger.err("Exception in setIUser");
      AnalyzerLogger.err(Util.getStackTrace(e));
    }

    if (iUser != null)
      AnalyzerLogger.out("getDisplayName: " + iUser.getDisplayName());

    return iUser;
  }
}
