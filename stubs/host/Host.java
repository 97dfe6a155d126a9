/*
 * Stand-in for the application server that hosted the engine (not the host's code). It binds
 * the host's services in the in-memory naming of jndi.properties:
 *   jdbc/SAP/JPE_DS  an H2 data source; URL from "jpe.db.url" (default: an H2 file database
 *                    under the engine's home), the tables of jpe-schema.sql created on first use
 *   timeout          the TimeoutManager stand-in
 *   adminadapter     the admin adapter of one cluster node, whose id "jpe.node.id" sets (default 1)
 *   jmx              the platform MBean server
 * Its main method binds them, starts the engine and runs until the process is stopped.
 */
package host;

import com.sap.engine.services.adminadapter.interfaces.ClusterAdministrator;
import com.sap.engine.services.adminadapter.interfaces.ConvenienceEngineAdministrator;
import com.sap.engine.services.adminadapter.interfaces.RemoteAdminInterface;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.impl.common.EngineStarter;

import java.lang.management.ManagementFactory;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.h2.jdbcx.JdbcDataSource;

public class Host {

    /**
     * Binds the services once; later calls find them bound and do nothing.
     */
    public static synchronized void bindServices() throws NamingException {
        Context ctx = new InitialContext();
        try {
            ctx.lookup("timeout");
            return;
        } catch (NamingException notBoundYet) {
        }
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(System.getProperty("jpe.db.url", "jdbc:h2:" + IConstants.JPE_HOME + "/db/jpe")
            + ";INIT=RUNSCRIPT FROM 'classpath:jpe-schema.sql'");
        ctx.bind("jdbc/SAP/JPE_DS", dataSource);
        ctx.bind("timeout", new TimeoutManager());
        final int nodeId = Integer.getInteger("jpe.node.id", 1).intValue();
        ctx.bind("adminadapter", new RemoteAdminInterface() {
            public ClusterAdministrator getClusterAdministrator() {
                return new ClusterAdministrator() {};
            }

            public ConvenienceEngineAdministrator getConvenienceEngineAdministrator() {
                return () -> nodeId;
            }
        });
        ctx.bind("jmx", ManagementFactory.getPlatformMBeanServer());
    }

    public static void main(String[] args) throws Exception {
        bindServices();
        IAnalyzerModel model = EngineStarter.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                EngineStarter.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("JPE engine " + model.getVersion() + " started in " + IConstants.JPE_HOME
            + "; support plug-ins " + java.util.Arrays.asList(model.getSupportPluginNames())
            + ", report categories " + model.getReportCategories() + ". Stop it with Ctrl-C.");
        Thread.currentThread().join();
    }
}
