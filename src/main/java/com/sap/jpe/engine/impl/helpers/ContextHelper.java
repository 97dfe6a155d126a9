/*
 * Holds one JNDI Context per instance and uses it to look up server objects: the JMX MBean server,
 * the admin adapter and a JDBC data source. The context is created lazily, either without a
 * principal or bound to a named user. getContext(String) rebuilds it when the requested user
 * differs from the one stored in its environment. Every lookup logs and swallows failures and
 * returns null, so callers must null-check. Context creation temporarily swaps the thread's
 * context class loader and restores it in finally.
 */
package com.sap.jpe.engine.impl.helpers;

import com.sap.engine.services.adminadapter.interfaces.ClusterAdministrator;
import com.sap.engine.services.adminadapter.interfaces.ConvenienceEngineAdministrator;
import com.sap.engine.services.adminadapter.interfaces.RemoteAdminInterface;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;
import com.sap.security.api.IUser;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ContextHelper {
  /**
   * Null until a create call succeeds; it stays null when InitialContext creation fails, because
   * errors are only logged.
   */
  private Context _ctx = null;

  public ContextHelper() {
    if (this._ctx == null) {
      createContext();
    }
  }

  public ContextHelper(String username) {
    if (this._ctx == null) {
      createContext(username);
    }
  }

  /**
   * Reuses whatever context already exists, with or without a principal; it never switches the
   * user.
   */
  public Context getContext() {
    if (this._ctx == null) {
      createContext();
    }
    return this._ctx;
  }

  public Context getContext(String username)
  {
    IUser existingIUser;
    AnalyzerLogger.debug("Entering: getContext(String username)");
    AnalyzerLogger.debug("Requested username for context: " + username);

    if (this._ctx == null) {
      createContext(username);
    }
    else {
      try {
        // createContext(String) stores the IUser object itself as the principal, so it is read
        // back and cast here; a context created without a user has none and yields null.
        existingIUser = (IUser)this._ctx.getEnvironment().get("java.naming.security.principal");
        if(existingIUser != null)
        {
          String existingUsername = existingIUser.getDisplayName();
          AnalyzerLogger.debug("Existing username for context: " + existingUsername);

          // The stored user's display name is compared with the requested name, ignoring case. For
          // example, "Admin" against "admin" keeps the context; any other mismatch closes it and
          // creates a new one for the requested user.
          if (!existingUsername.equalsIgnoreCase(username))
          {
            this._ctx.close();
            this._ctx = null;
            createContext(username);
          }
        }
        else
        {
          this._ctx.close();
          this._ctx = null;
          createContext(username);
        }
      }
      catch (NamingException e) {
        // On failure the old context is returned if it was not closed yet; a closed one is
        // dropped, so null is returned when no new context could be created.
        AnalyzerLogger.err(Util.getStackTrace(e));
      }
    }

    AnalyzerLogger.debug("Exiting: getContext(String username)");
    return this._ctx;
  }

  /**
   * Builds a text listing with one "name - class" line per binding under path; on any error, the
   * lines gathered so far are still returned after the error is logged.
   */
  public String listContext(String path)
  {
    String output = "JNDI list of '" + path + "': \n";
    if (this._ctx == null)
      createContext();

    try
    {
      int j = 0;

      NamingEnumeration list = this._ctx.listBindings(path);
      try {
      while (list.hasMore()) {
        NameClassPair ncp = (NameClassPair)list.next();
        output = output + ncp.getName() + " - " + ncp.getClassName() + "\n";

        // The check runs after appending, with j one less than the entries added. Returning needs
        // j to be 251, so at most 252 entries are listed.
        if (j > 250)
        {
          return output;
        }
        j++;
      }
      } finally {
        // Runs on the early return above as well, so the enumeration is closed either way.
        list.close();
      }
    }
    catch (Exception ex) {
      AnalyzerLogger.err("Problem while listing context: " + Util.getStackTrace(ex));
    }

    return output;
  }

  /**
   * Requires an existing context, since only NamingException is caught. _ctx stays set after
   * closing, so the null checks in the getters will not create a new context.
   */
  public void closeContext() {
    try {
      this._ctx.close();
    }
    catch (NamingException e) {
      AnalyzerLogger.err(Util.getStackTrace(e));
    }
  }

  private void createContext() {
    AnalyzerLogger.debug("Entering: createContext()");
    Hashtable env = new Hashtable();
    // The caller's loader is saved and this class's loader is installed while InitialContext is
    // built; finally puts the caller's loader back even when creation fails.
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

      env.put("domain", "true");

      this._ctx = new InitialContext(env);
    }
    catch (NamingException e) {
      AnalyzerLogger.err("Problem while creating InitialContext: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while creating InitialContext: \n" + Util.getStackTrace(e));
    }
    finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }

    AnalyzerLogger.debug("Opened InitialContext: " + ContextHelper.class);
    AnalyzerLogger.debug("Exiting: createContext()");
  }

  private void createContext(String username) {
    AnalyzerLogger.debug("Entering: createContext(String username)");
    Hashtable env = new Hashtable();
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

      // If this returns null, the getDisplayName call throws; the generic catch logs it and _ctx
      // keeps its previous value.
      IUser iUser = UserHelper.getIUserByName(username);
      AnalyzerLogger.debug("Using user: " + iUser.getDisplayName());

      // The IUser object, not its name, goes in as the principal; getContext(String) relies on
      // this when it reads the principal back.
      env.put("java.naming.security.principal", iUser);

      env.put("domain", "true");

      this._ctx = new InitialContext(env);
    }
    catch (NamingException e) {
      AnalyzerLogger.err("Problem while creating InitialContext: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while creating InitialContext: \n" + Util.getStackTrace(e));
    }
    finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }

    AnalyzerLogger.debug("Opened InitialContext: " + ContextHelper.class);
    AnalyzerLogger.debug("Exiting: createContext(String username)");
  }

  public MBeanServer getMBeanServer() {
    MBeanServer mbs = null;

    if (this._ctx == null) {
      createContext();
    }
    try {
      // Yields null when the lookup fails or no context could be created, since a null _ctx ends
      // in the generic catch.
      mbs = (MBeanServer)this._ctx.lookup("jmx");
    }
    catch (NamingException e)
    {
      AnalyzerLogger.err("Problem while getting MBeanServer: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while getting MBeanServer: \n" + Util.getStackTrace(e));
    }

    return mbs;
  }

  public RemoteAdminInterface getAdminInterface() {
    RemoteAdminInterface adminInterface = null;

    if (this._ctx == null) {
      createContext();
    }
    try {
      adminInterface = (RemoteAdminInterface)this._ctx.lookup("adminadapter");
    }
    catch (NamingException e)
    {
      AnalyzerLogger.err("Problem while getting RemoteAdminInterface: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while getting RemoteAdminInterface: \n" + Util.getStackTrace(e));
    }

    return adminInterface;
  }

  /**
   * Expects an interface from getAdminInterface; a null argument ends in the generic catch and a
   * null result.
   */
  public ClusterAdministrator getClusterAdmin(RemoteAdminInterface adminInterface) {
    ClusterAdministrator clusterAdmin = null;

    try {
      clusterAdmin = adminInterface.getClusterAdministrator();
    }
    catch (RemoteException e)
    {
      AnalyzerLogger.err("Problem while getting ClusterAdministrator: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while getting ClusterAdministrator: \n" + Util.getStackTrace(e));
    }

    return clusterAdmin;
  }

  public ConvenienceEngineAdministrator getConvenienceAdmin(RemoteAdminInterface adminInterface) {
    ConvenienceEngineAdministrator convenienceAdmin = null;

    try {
      convenienceAdmin = adminInterface.getConvenienceEngineAdministrator();
    }
    catch (RemoteException e)
    {
      AnalyzerLogger.err("Problem while getting ConvenienceEngineAdministrator: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while getting ConvenienceEngineAdministrator: \n" + Util.getStackTrace(e));
    }

    return convenienceAdmin;
  }

  public DataSource getJDBC() {
    DataSource dataSource = null;

    if (this._ctx == null) {
      createContext();
    }

    try
    {
      // If the lookup yields null, the debug call below throws; the catch logs it and null is
      // returned.
      dataSource = (DataSource)this._ctx.lookup("jdbc/SAP/JPE_DS");
      AnalyzerLogger.debug("got datasource: " + dataSource.toString());
    }
    catch (NamingException e)
    {
      AnalyzerLogger.err("Problem while getting DataSource: \n" + Util.getStackTrace(e));
    }
    catch (Exception e) {
      AnalyzerLogger.err("Exception while getting DataSource: \n" + Util.getStackTrace(e));
    }

    return dataSource;
  }
}
