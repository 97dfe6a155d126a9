/*
 * Stand-in for the host's naming (not the host's code), chosen by jndi.properties. All contexts
 * share one in-memory namespace of simple-jndi; each keeps the environment it was opened with
 * (such as its user, java.naming.security.principal), and closing it leaves the namespace as it
 * is, as in a server's naming.
 */
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class HostNaming implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        final Context names = new MemoryContextFactory().getInitialContext(new Hashtable(environment));
        final Hashtable own = new Hashtable(environment);
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getEnvironment":
                    return own;
                case "addToEnvironment":
                    return own.put(args[0], args[1]);
                case "removeFromEnvironment":
                    return own.remove(args[0]);
                case "close":
                    return null;
                default:
                    try {
                        return method.invoke(names, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
            }
        });
    }
}
