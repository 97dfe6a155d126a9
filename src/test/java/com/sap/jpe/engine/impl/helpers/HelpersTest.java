/*
 * Tests the engine's helper classes: OS detection and the root check, user lookup and per-user
 * naming contexts through ContextHelper, MBean query patterns, file logging through
 * AnalyzerLogger, and path queries through XMLHelper. The tests change shared state (the
 * "jpe.users" system property, UserHelper._iUser, AnalyzerLogger.offline and its debug flag). They
 * reset or clear that state before reading it and restore the logger afterwards.
 */
package com.sap.jpe.engine.impl.helpers;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.EngineFixture;
import com.sap.jpe.engine.impl.common.EngineStarter;
import com.sap.jpe.engine.impl.xml.XMLHelper;
import com.sap.security.api.IUser;
import com.sun.security.auth.module.UnixSystem;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.naming.Context;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/**
 * The engine's helpers against the host stand-ins.
 */
class HelpersTest {

    @Test
    void theRootCheckAnswersFromTheUidOfId() {
        // The root answer must agree with uid 0 as reported by UnixSystem; the OS type is expected
        // to be LINUX.
        assertEquals(new UnixSystem().getUid() == 0, new OS().isRootUser());
        assertEquals(OSHelper.LINUX, new OSHelper().getOSType());
    }

    @Test
    void aNamingContextIsBoundToItsUser() throws Exception {
        // The fixture is reset so it reads the new user list, and _iUser is cleared so getIUser
        // does not return a user cached earlier.
        System.setProperty("jpe.users", "Guest,Administrator");
        EngineFixture.reset();
        UserHelper._iUser = null;
        // With Guest and Administrator listed, Administrator is chosen; with J2EE_ADMIN and
        // Administrator, J2EE_ADMIN is, so the choice is not simply the first name.
        assertEquals("Administrator", UserHelper.getIUser().getDisplayName());

        ContextHelper helper = new ContextHelper("Guest");
        Context guest = helper.getContext("Guest");
        assertEquals("Guest", ((IUser) guest.getEnvironment().get("java.naming.security.principal")).getDisplayName());
        // Lookup ignores case and returns the same cached context for "guest".
        assertSame(guest, helper.getContext("guest"));
        Context admin = helper.getContext("Administrator");
        assertNotSame(guest, admin);
        assertEquals("Administrator", ((IUser) admin.getEnvironment().get("java.naming.security.principal")).getDisplayName());
        assertNotNull(helper.getJDBC());

        // A user not in the list gets no context.
        assertNull(new ContextHelper("Nobody").getContext("Nobody"));
        assertNull(new ContextHelper("Guest").getContext("Nobody"), "a closed context is not handed out");
        String list = helper.listContext("");
        // listContext("") lists bindings as "name - class", including a timeout manager and the
        // JDBC data source.
        assertTrue(list.contains("timeout - com.sap.engine.services.timeout.TimeoutManager"), list);
        assertTrue(list.contains("jdbc/SAP/JPE_DS - org.h2.jdbcx.JdbcDataSource"), list);

        System.setProperty("jpe.users", "J2EE_ADMIN,Administrator");
        UserHelper._iUser = null;
        assertEquals("J2EE_ADMIN", UserHelper.getIUser().getDisplayName());
    }

    @Test
    void mbeanPatternsMatchByKeyAndNode() throws Exception {
        EngineFixture.reset();
        EngineFixture.start();
        MBeanServer server = new ContextHelper().getMBeanServer();
        // The model's MBean registered by start is found by its key, matches node "1" but not "2",
        // and another key finds nothing.
        assertEquals(1, server.queryNames(MBeanHelper.getMBeanPattern(EngineStarter.MODEL_MBEAN_KEY), null).size());
        assertEquals(1, server.queryNames(MBeanHelper.getMBeanPatternNode(EngineStarter.MODEL_MBEAN_KEY, "1"), null).size());
        assertEquals(0, server.queryNames(MBeanHelper.getMBeanPatternNode(EngineStarter.MODEL_MBEAN_KEY, "2"), null).size());
        assertEquals(0, server.queryNames(MBeanHelper.getMBeanPattern("OtherKey"), null).size());
    }

    @Test
    void offlineLoggingWritesTheLogFiles() throws Exception {
        try {
            // Offline logging writes output and errors to separate files under JPE_LOGS, with the
            // debug line first in the output log.
            AnalyzerLogger.setupLogging(true);
            AnalyzerLogger.out("an output line");
            AnalyzerLogger.err("an error line");
            AnalyzerLogger.getOut().flush();
            AnalyzerLogger.getErr().flush();
            assertEquals(List.of("Debug mode is enabled", "an output line"), Files.readAllLines(log("_output.log").toPath()));
            assertEquals(List.of("an error line"), Files.readAllLines(log("_error.log").toPath()));
        } finally {
            // Restores the static logger state so later tests do not log to files.
            AnalyzerLogger.offline = false;
            AnalyzerLogger.setDebug(false);
        }
    }

    /**
     * Returns the file ending in the suffix whose name sorts last, or null when none matches.
     */
    static File log(String suffix) {
        File newest = null;
        for (File f : new File(IConstants.JPE_LOGS).listFiles()) {
            if (f.getName().endsWith(suffix) && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    @Test
    void theXmlHelperAnswersPathQueriesUnderTheRoot() throws Exception {
        // listQuery from the root returns only the two c nodes under the first a, while querying
        // "b/c" from every a returns all three; " one " is read trimmed.
        String xml = "<root><a><b><c id=\"1\"> one </c><c id=\"2\">two</c></b></a><a><b><c id=\"3\"/></b></a></root>";
        File file = new File(IConstants.JPE_HOME, "helper.xml");
        Files.writeString(file.toPath(), xml);
        // A reader and a file path must give the same answers.
        for (XMLHelper helper : new XMLHelper[] {new XMLHelper(new StringReader(xml)), new XMLHelper(file.getPath())}) {
            Vector nodes = helper.listQuery("a/b/c");
            assertEquals(2, nodes.size());
            assertEquals("2", helper.getNodeAttribute((Node) nodes.get(1), "id"));
            assertEquals("one", helper.getNodeValue((Node) nodes.get(0)));
            assertNull(helper.getNodeAttribute((Node) nodes.get(0), "name"));
            assertEquals(0, helper.listQuery("a/x/c").size());
            assertEquals(3, helper.query(helper.listQuery("a"), "b/c").size());
        }
        // Broken XML gives an empty result rather than an exception.
        assertEquals(0, new XMLHelper(new StringReader("<broken")).listQuery("a").size());
    }
}
