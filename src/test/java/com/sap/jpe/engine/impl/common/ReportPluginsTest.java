/*
 * Tests report plug-ins through the engine model. The plug-ins are nested classes of this test and
 * are already on the test classpath, so the report package holds only plugins.xml, one XML
 * configuration per plug-in and one German properties file. startWithReports resets the engine,
 * deploys that package, starts the engine and adds a listener that stores every analyze-done event
 * in done. The tests then browse configurations, run plug-ins and watch statuses, validity and
 * stopping. The Blocking plug-in and the test thread take turns through three semaphores, which
 * lets the test see each status at a known point. SchedulingTest reuses model, done, rc and
 * startWithReports.
 */
package com.sap.jpe.engine.impl.common;

import static com.sap.jpe.engine.impl.common.EngineFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.BasicProperty;
import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.IAnalyzerModelListener;
import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.common.IReportPluginAction;
import com.sap.jpe.engine.api.common.exception.PluginNotDeployedException;
import com.sap.jpe.engine.api.configuration.plugin.IPluginConfiguration;
import com.sap.jpe.engine.api.configuration.plugin.ui.IPane;
import com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration;
import com.sap.jpe.engine.api.event.IAnalyzerModelEvent;
import com.sap.jpe.engine.api.plugins.IReportPlugin;
import com.sap.jpe.engine.api.results.reportresults.IReportPluginResult;
import com.sap.jpe.engine.impl.configuration.RuntimeConfiguration;
import com.sap.jpe.engine.impl.deploy.DBClient;
import com.sap.jpe.engine.impl.deploy.StorageUtils;
import com.sap.jpe.engine.impl.results.storage.ReportResultsStorageFactory;
import com.sap.jpe.engine.impl.results.reportresults.ReportPluginResult;
import com.sap.jpe.engine.impl.results.reportresults.ReportPluginResultHeader;
import com.sap.jpe.engine.impl.results.reportresults.ReportPluginResultType;
import com.sap.jpe.engine.impl.results.reportresults.data.table.ColumnMetaData;
import com.sap.jpe.engine.impl.results.reportresults.data.table.ReportPluginResultTableData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Report plug-ins on the model that the start builds, after it loaded a report package.
 */
class ReportPluginsTest {

    /** Adds one table result; its title tells which analyze ran. */
    public static class TableReport implements IReportPlugin {
        /**
         * The engine picks one of the two analyze methods, and the title of the result shows which
         * one ran.
         */
        public void analyze(IRuntimeConfiguration rc, IReportPluginAction action) {
            action.addResult(result("two arguments"));
        }

        public void analyze(IRuntimeConfiguration rc, HashMap results, IReportPluginAction action) {
            // With the map {"run": "one"}, the title becomes "previous one".
            action.addResult(result("previous " + results.get("run")));
        }
    }

    /**
     * Builds a result with one column c1 titled Column, one row [a, b] and one property host=h1,
     * so the tests can check each part after it has been stored.
     */
    static IReportPluginResult result(String title) {
        return new ReportPluginResult(new ReportPluginResultHeader(ReportPluginResultType.TABLE, title, Locale.GERMAN, new Date()),
            new BasicProperty[] {new BasicProperty("host", "h1")},
            new ReportPluginResultTableData(new ColumnMetaData[] {new ColumnMetaData("c1", "Column", 0, true)},
                new Vector(List.of(new Vector(List.of("a", "b"))))));
    }

    // new ones for each test: a plug-in thread stopped while it waits leaves its semaphore broken
    static Semaphore started;
    /**
     * The plug-in releases started once it is inside analyze. The test releases addResult and then
     * finish to move it past each wait.
     */
    static Semaphore addResult;
    static Semaphore finish;
    /**
     * Counts how many times Blocking.analyze is entered. The count shows that an execute issued
     * while a run is still going does not start a second run.
     */
    static final AtomicInteger runs = new AtomicInteger();

    /** Waits before it adds its result and again before it ends. */
    public static class Blocking extends TableReport {
        public void analyze(IRuntimeConfiguration rc, IReportPluginAction action) {
            runs.incrementAndGet();
            started.release();
            addResult.acquireUninterruptibly();
            action.addResult(result("blocking"));
            finish.acquireUninterruptibly();
        }
    }

    /**
     * Fails by throwing from analyze. Terminating ends its run through the action instead. The
     * test expects the last-run status "error" for both.
     */
    public static class Failing extends TableReport {
        public void analyze(IRuntimeConfiguration rc, IReportPluginAction action) {
            throw new IllegalStateException("report broken");
        }
    }

    public static class Terminating extends TableReport {
        public void analyze(IRuntimeConfiguration rc, IReportPluginAction action) {
            action.terminate(new Exception("given up"));
        }
    }

    /**
     * The pane with order 2 comes before the pane with order 1, so the test can check that the
     * panes come back sorted by their order. Host has a nested port element and one default
     * optional value.
     */
    static final String TABLE_XML = "<plugin id=\"Table\" category=\"Cat\" resultType=\"Table\" title=\"t.title\" description=\"t.desc\">"
        + "<ui><pane id=\"second\" type=\"tab\" title=\"p2\" order=\"2\"/>"
        + "<pane id=\"first\" type=\"tab\" title=\"p1\" order=\"1\">"
        + "<element id=\"host\" type=\"text\" label=\"host.label\" mandatory=\"true\" order=\"0\">"
        + "<element id=\"port\" type=\"number\" order=\"0\"/>"
        + "<optionalValue id=\"local\" label=\"local.label\" default=\"true\">localhost</optionalValue>"
        + "</element></pane></ui></plugin>";

    static String config(String id, String category) {
        return "<plugin id=\"" + id + "\" category=\"" + category + "\" resultType=\"Table\"/>";
    }

    /**
     * Drops everything up to the last dot, which keeps the outer class. For example, TableReport
     * gives ReportPluginsTest$TableReport, which is the name of its XML file in the package.
     */
    static String name(Class c) {
        return c.getName().substring(c.getName().lastIndexOf('.') + 1);
    }

    /**
     * The id gains the suffix /Cat, so rc("Table", ...) refers to Table/Cat. Only the host value
     * differs between configurations of one plug-in, which keeps their results and statuses apart
     * in the tests.
     */
    static RuntimeConfiguration rc(String id, String value) {
        return new RuntimeConfiguration("<configuration id=\"" + id + "/Cat\" locale=\"de\" resultType=\"Table\">"
            + "<element id=\"host\" type=\"text\"><value id=\"v\" type=\"string\">" + value + "</value></element></configuration>");
    }

    static IAnalyzerModel model;
    /**
     * A synchronized Vector, because the listener adds to it while the test thread polls its size.
     */
    static final Vector<IAnalyzerModelEvent> done = new Vector<>();

    /** Starts the engine on a report package of the plug-ins above. */
    static IAnalyzerModel startWithReports() throws Exception {
        // reset runs first so the plugins folder and the database hold nothing except this package
        // when the engine starts.
        reset();
        // The classes argument is null because the plug-in classes load from the test classpath.
        // Only TableReport gets a properties file, and Other is the only one in the Tools
        // category.
        write(PLUGINS, "reports.jar", jar(null, pluginsXml("reportplugins", "table=" + TableReport.class.getName(),
            "blocking=" + Blocking.class.getName(), "failing=" + Failing.class.getName(), "terminating=" + Terminating.class.getName(),
            "other=" + Other.class.getName()), Map.of(
                "dist/JPE-INF/xml/" + name(TableReport.class) + ".xml", TABLE_XML,
                "dist/JPE-INF/xml/" + name(Blocking.class) + ".xml", config("Blocking", "Cat"),
                "dist/JPE-INF/xml/" + name(Failing.class) + ".xml", config("Failing", "Cat"),
                "dist/JPE-INF/xml/" + name(Terminating.class) + ".xml", config("Terminating", "Cat"),
                "dist/JPE-INF/xml/" + name(Other.class) + ".xml", config("Other", "Tools"),
                "dist/JPE-INF/properties/" + name(TableReport.class) + "_de.properties", "t.title=Tabelle\n")));
        IAnalyzerModel started = start();
        started.addModelListener(new IAnalyzerModelListener() {
            public void onPluginAdded(IPluginManager plugin) {
            }

            public void onPluginRemove(IPluginManager plugin) {
            }

            public void onAnalyzeStart() {
            }

            public void onAnalyzeDone(IAnalyzerModelEvent e) {
                done.add(e);
            }

            public void onFixStart() {
            }

            public void onFixDone() {
            }
        });
        return started;
    }

    public static class Other extends TableReport {
    }

    @BeforeEach
    void startEngine() throws Exception {
        // done and runs are cleared after the start so that nothing left from an earlier test is
        // counted.
        model = startWithReports();
        done.clear();
        runs.set(0);
        started = new Semaphore(0);
        addResult = new Semaphore(0);
        finish = new Semaphore(0);
    }

    @Test
    void browseCategoriesPluginsConfigurationsAndTranslations() {
        // Both lists are sorted before comparing, so the check does not depend on the order the
        // engine returns them in.
        assertEquals(List.of("Cat", "Tools"), model.getReportCategories().stream().sorted().toList());
        assertEquals(List.of("Blocking/Cat", "Failing/Cat", "Table/Cat", "Terminating/Cat"),
            model.getListOfReportPlugins("CAT").stream().sorted().toList());
        IPluginConfiguration config = model.getPluginConfiguration("Table/Cat");
        // Title and description come back as resource keys, not as translated text.
        assertEquals(List.of("t.title", "t.desc", "Table"), List.of(config.getTitleRBKey(), config.getDescriptionRBKey(), config.getResultType()));
        IPane[] panes = config.getUIPanes();
        assertEquals(List.of("first", "second"), List.of(panes[0].getId(), panes[1].getId()));
        IUIElement host = panes[0].getUIElements()[0];
        assertEquals(List.of("host", "text", "host.label"), List.of(host.getId(), host.getType(), host.getLabelRBKey()));
        assertTrue(host.isMandatory());
        assertEquals("port", host.getNestedElements()[0].getId());
        assertEquals(List.of("local", "localhost", "local.label"),
            List.of(host.getOptionalValues()[0].getId(), host.getOptionalValues()[0].getValue(), host.getOptionalValues()[0].getLabelRBKey()));
        assertTrue(host.getOptionalValues()[0].isDefault());
        assertNull(model.getPluginConfiguration("Unknown/Cat"));

        // A key found in the German bundle is translated. A key missing from the bundle, and any
        // key of a plug-in with no bundle, comes back unchanged.
        assertEquals("Tabelle", model.translateString("Table/Cat", Locale.GERMAN, "t.title"));
        assertEquals("t.desc", model.translateString("Table/Cat", Locale.GERMAN, "t.desc"));
        assertEquals("t.title", model.translateString("Other/Tools", Locale.GERMAN, "t.title"));
    }

    @Test
    void runStoresTheResultsAndTellsTheListeners() throws Exception {
        RuntimeConfiguration rc = rc("Table", "h1");
        // Sixty seconds of validity keeps the result valid while the assertions below read it.
        rc.setValidityPeriod(60000);
        model.executeReportPlugin(rc);
        assertTrue(await(() -> done.size() == 1));
        assertEquals(2, done.get(0).getFinishedPluginType());
        assertSame(rc, done.get(0).getRuntimeConfiguration());
        IReportPluginResult result = model.getValidResult(rc);
        assertEquals("two arguments", result.getResultsHeader().getTitle());
        assertEquals("Table", result.getResultsHeader().getType().toString());
        assertEquals("h1", result.getResultProperties()[0].getValue());
        assertEquals("Column", result.getResultsData().getResultsTableData().getTableColumnsMetaData()[0].getColumnTitle());
        assertEquals(List.of(List.of("a", "b")), result.getResultsData().getResultsTableData().getResultsTableRows());

        // The result map is passed as a HashMap, so the immutable Map.of is copied into one. The
        // result of the second run replaces the first one under the same configuration.
        HashMap previous = new HashMap(Map.of("run", "one"));
        model.executeReportPlugin(rc, previous);
        assertTrue(await(() -> done.size() == 2));
        assertEquals("previous one", model.getValidResult(rc).getResultsHeader().getTitle());

        // An unknown plug-in fails right at the call, before anything runs.
        assertThrows(PluginNotDeployedException.class, () -> model.executeReportPlugin(rc("Unknown", "x")));
    }

    @Test
    void statusFollowsTheRunAndItsResult() throws Exception {
        RuntimeConfiguration rc = rc("Blocking", "s");
        rc.setValidityPeriod(60000);
        // Code 2 is what the test expects before this configuration has ever run.
        assertEquals(2, model.getStatus(rc));
        assertEquals(List.of("idle", "no result", "ok"), status(rc));
        model.executeReportPlugin(rc);
        started.acquire();
        model.executeReportPlugin(rc);
        assertEquals(0, model.getStatus(rc));
        assertEquals("running", status(rc).get(0));
        // Once the result is added, the test expects status 1 while the plug-in is still waiting
        // on finish, and status 3 once it ends.
        addResult.release();
        assertTrue(await(() -> model.getStatus(rc) == 1));
        finish.release();
        assertTrue(await(() -> model.getStatus(rc) == 3));
        assertEquals(List.of("idle", "valid result", "ok"), status(rc));
        assertEquals(1, runs.get());

        RuntimeConfiguration shortLived = rc("Blocking", "short");
        // The permits are released before this run, so it passes both waits without blocking. No
        // validity period is set for it, and the test expects status 4 with "no valid result".
        addResult.release();
        finish.release();
        model.executeReportPlugin(shortLived);
        assertTrue(await(() -> model.getStatus(shortLived) == 4));
        assertEquals("no valid result", status(shortLived).get(1));
        assertEquals(-1, model.getStatus(rc("Unknown", "x")));

        RuntimeConfiguration failing = rc("Failing", "f");
        model.executeReportPlugin(failing);
        assertTrue(await(() -> "error".equals(status(failing).get(2))));
        RuntimeConfiguration terminating = rc("Terminating", "t");
        model.executeReportPlugin(terminating);
        assertTrue(await(() -> "error".equals(status(terminating).get(2))));
    }

    /**
     * Asks for a fresh status three times and returns the run status, the result status and the
     * last-run status.
     */
    static List<String> status(IRuntimeConfiguration rc) {
        return List.of(model.getReportPluginStatus(rc).getRunStatus(), model.getReportPluginStatus(rc).getResultStatus(),
            model.getReportPluginStatus(rc).getLastRunStatus());
    }

    @Test
    void aResultIsValidOnlyForItsValidityPeriod() throws Exception {
        RuntimeConfiguration rc = rc("Table", "v");
        rc.setValidityPeriod(500);
        model.executeReportPlugin(rc);
        assertTrue(await(() -> done.size() == 1));
        assertNotNull(model.getValidResult(rc));
        // Sleeping 600 ms after the 500 ms validity period is expected to make the result invalid.
        Thread.sleep(600);
        assertNull(model.getValidResult(rc));

        // a save row left without its result is removed too
        RuntimeConfiguration orphan = rc("Table", "orphan");
        Connection conn = new DBClient().getConnection();
        // Inserts only a save row that stays valid for another 60 seconds, with no matching result
        // row. Removing the result must still leave the configuration without a valid result.
        PreparedStatement ps = conn.prepareStatement("INSERT INTO JPE_REPORTSAVES (CHECKSUM, DATE_INVALID) VALUES (?, ?)");
        ps.setLong(1, StorageUtils.generateChecksum(orphan));
        ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() + 60000));
        ps.executeUpdate();
        conn.close();
        ReportResultsStorageFactory.getInstance().removeReportPluginResult(orphan);
        assertFalse(ReportResultsStorageFactory.getInstance().isResultValid(orphan));
    }

    @Test
    void stopEndsARunningPlugin() throws Exception {
        RuntimeConfiguration rc = rc("Blocking", "stop");
        model.executeReportPlugin(rc);
        // When started is released, the plug-in is waiting on addResult, so the stop reaches a run
        // that has not produced a result yet.
        started.acquire();
        model.stopReportPlugin(rc);
        assertTrue(await(() -> model.getStatus(rc) == 2));
        assertEquals(List.of("idle", "no result", "stopped"), status(rc));
        // The pause leaves time for a second done event to arrive, if one were going to.
        Thread.sleep(200);
        assertEquals(1, done.size(), "the end of a stopped run is heard once");
    }
}
