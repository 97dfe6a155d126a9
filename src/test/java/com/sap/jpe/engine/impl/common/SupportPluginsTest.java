/*
 * Tests the support-plug-in side of the analyzer model that the fixture's start() returns. Each
 * test registers small ISupportPlugin classes under slash-separated ids through add. It then
 * drives analyze, fix, clear, save or remove on the model and checks results, messages, statuses
 * and listener events. The nested plug-ins report back through static fields shared with the tests
 * (ran, failed, autoFix, running, mostRunning), so startEngine resets the engine and clears ran
 * before every test. runAndWait turns each asynchronous run into a blocking step by waiting for
 * exactly one "done 1" event that Heard records.
 */
package com.sap.jpe.engine.impl.common;

import static com.sap.jpe.engine.impl.common.EngineFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.IAnalyzerModelListener;
import com.sap.jpe.engine.api.common.IEngineLogLIstener;
import com.sap.jpe.engine.api.common.IPluginAction;
import com.sap.jpe.engine.api.common.IPluginManager;
import com.sap.jpe.engine.api.common.IPluginProperty;
import com.sap.jpe.engine.api.event.IAnalyzerModelEvent;
import com.sap.jpe.engine.api.plugins.IConfigurableSupportPlugin;
import com.sap.jpe.engine.api.plugins.ISupportPlugin;
import com.sap.jpe.engine.impl.configuration.PluginConfiguration;
import com.sap.jpe.engine.impl.pluginloading.PluginProperty;
import com.sap.jpe.engine.impl.results.supportresults.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Support plug-ins on the model that the start builds.
 */
class SupportPluginsTest {

    /**
     * Simple class names of plug-ins in the order their analyze ran; synchronized because plug-ins
     * add to it from the engine's threads while the test reads it.
     */
    static final List<String> ran = Collections.synchronizedList(new ArrayList<>());

    /** Adds one result with its own class name as the row, or the code set by its id. */
    public static class Check implements ISupportPlugin {
        public String getDescription() {
            return "a check";
        }

        public Vector getColumnNames() {
            return new Vector(List.of("name"));
        }

        /**
         * Records the run, then adds one message and one result whose single row value is the
         * simple class name and whose code comes from code(), so a subclass changes the outcome
         * only by overriding code(); e.g. Ok yields "0 Ok" through rows().
         */
        public void analyze(IPluginAction action) {
            ran.add(getClass().getSimpleName());
            action.addMessage("checked");
            action.addResult(code(), new Vector(List.of(getClass().getSimpleName())));
        }

        /**
         * Code 0 for a plain check; ranking of codes is traced in
         * theResultPriorityIsErrorStopOkInfo.
         */
        int code() {
            return 0;
        }
    }

    public static class Ok extends Check {
    }

    public static class Child extends Check {
    }

    public static class Bad extends Check {
        /**
         * Code 1 makes isThereBadResult true for this plug-in and makes the model give its
         * dependants a "Failed dependency!" result instead of running them.
         */
        int code() {
            return 1;
        }
    }

    public static class Thrower extends Check {
        public void analyze(IPluginAction action) {
            // Throwing out of analyze lets the test check that the model turns the exception into
            // a code-1 result with a message carrying "broken".
            throw new IllegalStateException("broken");
        }
    }

    /**
     * Static, so it keeps its value between managers; only FailsOnce flips it.
     */
    static boolean failed = false;

    public static class FailsOnce extends Check {
        int code() {
            // Flips on each call, so consecutive runs return 1, 0, 1, …; the priority test relies
            // on a first run giving 1 and a second giving 0.
            failed = !failed;
            return failed ? 1 : 0;
        }
    }

    public static class Stoppable extends Check {
        public void analyze(IPluginAction action) {
            // Offers stop first so the test's await on isStopAvailable can end, then spins until
            // stopAnalyzing makes action.stop() true; the code-3 result added afterwards shows the
            // plug-in finished its own code after the stop request.
            action.setStopAvailable(true);
            while (!action.stop()) {
                Thread.onSpinWait();
            }
            action.addResult(3, new Vector(List.of("stopped")));
        }
    }

    /**
     * Manager of the FixProbe plug-in, set by the fix test so the probe can read that manager's
     * flag while running.
     */
    static SupportPluginManager fixing;
    /**
     * A Vector because the probe appends from an engine thread.
     */
    static final List<Boolean> autoFix = new Vector<>();

    public static class FixProbe extends Check {
        public void analyze(IPluginAction action) {
            // Captures the automatic-fix flag during the run; the fix test expects true here and
            // false after the run, so the flag holds only while the fix runs.
            autoFix.add(fixing.getAutomaticallyFix());
            super.analyze(action);
        }
    }

    /**
     * Number of Counting plug-ins currently inside analyze.
     */
    static final AtomicInteger running = new AtomicInteger();
    /**
     * Highest value running reached, reset by the test before each run.
     */
    static final AtomicInteger mostRunning = new AtomicInteger();

    public static class Counting extends Check {
        public void analyze(IPluginAction action) {
            // Each start compares its own incremented count against the stored peak atomically;
            // e.g. three overlapping starts see 1, 2 and 3, leaving 3.
            mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                // The 100 ms pause makes runs overlap whenever the pool allows; Counting adds no
                // result and does not record into ran.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            running.decrementAndGet();
        }
    }

    public static class Configurable extends Check implements IConfigurableSupportPlugin {
        IPluginProperty[] properties;

        public void initializeProperties() {
            // One property "Disk" with possible values C and D, C selected and UI element type 2;
            // it exists only after initializeProperties, so properties is null before that call.
            properties = new PluginProperty[] {new PluginProperty("Disk", "the disk", new String[] {"C", "D"}, new String[] {"C"}, 2)};
        }

        public IPluginProperty[] getSPProperties() {
            return properties;
        }

        public void setProperties(IPluginProperty[] properties) {
            // Keeps the array given, so later getSPProperties calls return whatever the model set.
            this.properties = properties;
        }
    }

    /** Records what the model's listeners hear. */
    static class Heard implements IAnalyzerModelListener {
        /**
         * A Vector because callbacks may arrive on engine threads while the test counts.
         */
        final List<String> events = new Vector<>();

        public void onPluginAdded(IPluginManager plugin) {
            events.add("added " + plugin.getPluginID());
        }

        public void onPluginRemove(IPluginManager plugin) {
            events.add("removed " + plugin.getPluginID());
        }

        public void onAnalyzeStart() {
            events.add("start");
        }

        public void onAnalyzeDone(IAnalyzerModelEvent e) {
            // "done 1" is the event runAndWait counts; the number is whatever finished-plugin type
            // the event reports.
            events.add("done " + e.getFinishedPluginType());
        }

        public void onFixStart() {
            events.add("fix");
        }

        public void onFixDone() {
        }

        /**
         * Counts exact matches only, so "added log/a" does not match "added log/ab".
         */
        int count(String event) {
            return (int) events.stream().filter(event::equals).count();
        }
    }

    IAnalyzerModel model;
    Heard heard = new Heard();

    @BeforeEach
    void startEngine() throws Exception {
        // The fixture is reset before start so each test gets a fresh model; the listener is added
        // after start, and ran is cleared last so nothing run during start is counted.
        reset();
        model = start();
        model.addModelListener(heard);
        ran.clear();
    }

    SupportPluginManager add(Class plugin, String id, String... dependencies) {
        // Creates a manager for the class name and id and sets its analyze dependencies from ids,
        // which may name plug-ins added later (the dependency test adds children before parents);
        // addPlugin then registers it and fires the added event.
        SupportPluginManager manager = new SupportPluginManager(plugin.getName(), id);
        manager.setAnalyzeDependencies(new Vector(List.of(dependencies)));
        model.addPlugin(manager);
        return manager;
    }

    void runAndWait(Runnable run) throws InterruptedException {
        // Counts earlier "done 1" events so a previous run cannot satisfy the wait; after the
        // count rises, a 100 ms pause and an exact check catch a run that signals its end twice.
        int done = heard.count("done 1");
        run.run();
        assertTrue(await(() -> heard.count("done 1") > done));
        Thread.sleep(100);
        assertEquals(done + 1, heard.count("done 1"), "the end of a run is heard once");
    }

    /**
     * Renders each Result as "<isSuccess> <first row value>", e.g. "0 Ok", so tests compare plain
     * strings.
     */
    static Vector rows(Vector results) {
        Vector rows = new Vector();
        for (Object r : results) {
            rows.add(((Result) r).isSuccess() + " " + ((Result) r).getRowData().get(0));
        }
        return rows;
    }

    @Test
    void listAnswersForKnownAndUnknownPlugins() {
        add(Ok.class, "list/ok");
        assertArrayEquals(new String[] {"list/ok"}, model.getSupportPluginNames());
        assertEquals("a check", model.getSupportPluginDescription("list/ok"));
        assertEquals(List.of("name"), model.getColumnNames("list/ok"));
        assertEquals(SupportPluginManager.FREE, model.getPluginStatus("list/ok"));
        // Unknown ids answer -1, null or false rather than throwing.
        assertEquals(-1, model.getPluginStatus("unknown"));
        assertNull(model.getSupportPluginDescription("unknown"));
        assertNull(model.getColumnNames("unknown"));
        assertNull(model.getResultsVector("unknown"));
        assertFalse(model.isThereBadResult("unknown"));
    }

    @Test
    void analyzeRunsChildrenAfterGoodParentsAndFailsTheChildrenOfBadOnes() throws Exception {
        // The child is added before its parents, so dependencies are looked up when the run
        // starts, not when the plug-in is added.
        add(Child.class, "dep/a/child", "dep/a", "dep/b");
        add(Ok.class, "dep/a");
        add(Ok.class, "dep/b");
        add(Child.class, "bad/child", "bad");
        add(Bad.class, "bad");
        runAndWait(model::analyze);
        assertEquals(1, heard.count("start"));
        assertEquals(List.of("0 Ok"), rows(model.getResultsVector("dep/a")));
        assertEquals(List.of("0 Child"), rows(model.getResultsVector("dep/a/child")));
        assertEquals(List.of("Bad", "Child", "Ok", "Ok"), ran.stream().sorted().toList());
        // Both Ok parents ran before the only Child that ran; bad/child never ran, so that Child
        // is dep/a/child.
        assertTrue(ran.lastIndexOf("Ok") < ran.indexOf("Child"));
        assertTrue(model.isThereBadResult("bad"));
        // bad/child is not executed; because its parent's result was bad it gets a result whose
        // row starts with "Failed dependency!".
        assertTrue(((Result) model.getResultsVector("bad/child").get(0)).getRowData().get(0).toString().startsWith("Failed dependency!"));
        assertTrue(model.getMessagesVector("bad/child").get(0).toString().contains("Failed dependency!"));

        ran.clear();
        // Analyzing the path "dep/a/" matches only dep/a/child, yet two Ok runs appear: its
        // dependencies dep/a and dep/b are run with it.
        runAndWait(() -> model.analyze("dep/a/"));
        assertEquals(List.of("Child", "Ok", "Ok"), ran.stream().sorted().toList());
    }

    @Test
    void aPluginThatThrowsGetsAnErrorResult() throws Exception {
        add(Thrower.class, "throws");
        runAndWait(model::analyze);
        // The error result's isSuccess holds code 1.
        assertEquals(1, ((Result) model.getResultsVector("throws").get(0)).isSuccess());
        assertTrue(model.getMessagesVector("throws").get(0).toString().contains("broken"));
    }

    @Test
    void thePoolRunsAtMostTheMaximumAtOnce() throws Exception {
        add(Counting.class, "pool/1");
        add(Counting.class, "pool/2");
        add(Counting.class, "pool/3");
        mostRunning.set(0);
        // With a maximum of 1 the three 100 ms runs go one after another, giving a peak of 1; with
        // 3 they all overlap, giving 3.
        model.setMaximumSimultaneouslyChecks(1);
        runAndWait(model::analyze);
        assertEquals(1, mostRunning.get());
        mostRunning.set(0);
        model.setMaximumSimultaneouslyChecks(3);
        runAndWait(model::analyze);
        assertEquals(3, mostRunning.get());
    }

    @Test
    void stopEndsAPluginThatOfferedIt() throws Exception {
        SupportPluginManager manager = add(Stoppable.class, "stop");
        // Analyze and stop happen inside runAndWait so the single end-of-run event of the stopped
        // run is the one awaited.
        runAndWait(() -> {
            model.analyze();
            try {
                assertTrue(await(manager::isStopAvailable));
            } catch (InterruptedException e) {
            }
            // While the plug-in spins, its status is ANALYZING.
            assertEquals(SupportPluginManager.ANALYZING, model.getPluginStatus("stop"));
            model.stopAnalyzing("stop");
        });
        assertEquals(List.of("3 stopped"), rows(model.getResultsVector("stop")));
    }

    @Test
    void fixValidatesTheAncestorsAndFixesThePlugin() throws Exception {
        add(Ok.class, "fix");
        // fix/probe depends on fix; fix("fix/probe") first runs the ancestor Ok, then the probe
        // with automatic fixing on, and fires one fix-start event.
        fixing = add(FixProbe.class, "fix/probe", "fix");
        autoFix.clear();
        runAndWait(() -> model.fix("fix/probe"));
        assertEquals(1, heard.count("fix"));
        assertEquals(List.of("Ok", "FixProbe"), ran);
        assertEquals(List.of(true), autoFix);
        assertFalse(fixing.getAutomaticallyFix());
    }

    @Test
    void clearEmptiesOnePluginATreePathOrAll() throws Exception {
        add(Ok.class, "clear/a");
        add(Ok.class, "clear/b");
        add(Ok.class, "other");
        runAndWait(model::analyze);
        // Clearing one id empties both its results and messages and leaves siblings alone.
        model.clearPluginResults("clear/a");
        assertEquals(0, model.getResultsVector("clear/a").size());
        assertEquals(0, model.getMessagesVector("clear/a").size());
        assertEquals(1, model.getResultsVector("clear/b").size());
        // A trailing slash clears every plug-in under that path; "other" keeps its result until
        // clearAllPluginsResults.
        model.clearPluginResults("clear/");
        assertEquals(0, model.getResultsVector("clear/b").size());
        assertEquals(1, model.getResultsVector("other").size());
        model.clearAllPluginsResults();
        assertEquals(0, model.getResultsVector("other").size());
    }

    @Test
    void propertiesOfConfigurableAndPlainPlugins() {
        add(Configurable.class, "conf");
        add(Ok.class, "plain");
        // Properties exist only after this call, which reaches Configurable.initializeProperties.
        model.initializePluginProperties("conf");
        assertEquals(1, model.numPluginProperties("conf"));
        assertEquals("Disk", model.getPluginPropertyLabel("conf", 0));
        model.setPluginPropertyLabel("conf", 0, "Drive");
        model.setPluginPropertyDescription("conf", 0, "the drive");
        model.setPluginPropertyPossibleValues("conf", 0, new String[] {"E"});
        model.setPluginPropertySelectedValues("conf", 0, new String[] {"E"});
        model.setPluginPropertyUIElementType("conf", 0, 3);
        assertEquals("Drive", model.getPluginPropertyLabel("conf", 0));
        assertEquals("the drive", model.getPluginPropertyDescription("conf", 0));
        assertArrayEquals(new String[] {"E"}, model.getPluginPropertyPossibleValues("conf", 0));
        assertArrayEquals(new String[] {"E"}, model.getPluginPropertySelectedValues("conf", 0));
        assertEquals(3, model.getPluginPropertyUIElementType("conf", 0));

        // A plug-in that is not configurable answers 0 properties, a null label and type -1
        // instead of throwing.
        assertEquals(0, model.numPluginProperties("plain"));
        assertNull(model.getPluginPropertyLabel("plain", 0));
        assertEquals(-1, model.getPluginPropertyUIElementType("plain", 0));
    }

    @Test
    void resultsAreSavedRestoredAndDeleted() throws Exception {
        add(Ok.class, "save");
        add(Ok.class, "s_ve");
        runAndWait(model::analyze);
        assertFalse(model.restoreAvailable("save"));
        // 0 means saved; each entry from getPluginDatesByName is a Vector of the save Date and the
        // nickname.
        assertEquals(0, model.saveResults("save", "first"));
        Vector save = (Vector) model.getPluginDatesByName("save").get(0);
        assertEquals("first", save.get(1));
        assertTrue(model.restoreAvailable("save"));
        // The save's time in milliseconds is the key for restoreResults and deleteResults; after
        // deletion the same key restores an empty Vector.
        long index = ((Date) save.get(0)).getTime();
        assertEquals(List.of("0 Ok"), rows(model.restoreResults(index)));
        assertTrue(model.deleteResults(index));
        assertFalse(model.restoreAvailable("save"));
        assertEquals(0, model.restoreResults(index).size());

        model.saveResults("save", "second");
        // a name is matched as it is, "_" included
        assertEquals(0, model.saveResults("s_ve", "other"));
        assertEquals(1, model.getPluginDatesByName("s_ve").size());
        // Deleting by the name "s_ve" removes only its own save, so "save" stays restorable.
        assertTrue(model.deleteResults("s_ve"));
        assertTrue(model.restoreAvailable("save"));
        assertTrue(model.deleteResults("save"));
        assertFalse(model.restoreAvailable("save"));

        ReportPluginManager report = new ReportPluginManager(
            new PluginConfiguration("<plugin id=\"r\" category=\"c\" resultType=\"Table\"/>"), "none", null);
        // Saving results of a report manager through this call answers -1.
        assertEquals(-1, model.saveResults(report, "r/c", "nick"));
    }

    @Test
    void removedPluginsLeaveTheModelAndAreNotAnalyzed() throws Exception {
        SupportPluginManager a = add(Ok.class, "rm/a");
        add(Ok.class, "rm/b");
        add(Ok.class, "rm/c");
        add(Ok.class, "rm/d");
        ReportPluginManager report = new ReportPluginManager(
            new PluginConfiguration("<plugin id=\"r\" category=\"c\" resultType=\"Table\"/>"), "none", null);
        model.addPlugin(report);
        // Four removal routes: support id, the report's unique id "r/c" (id and category), the
        // manager object, and removeSupportPlugin with the manager taken from the plugin map; each
        // fires a removed event.
        model.removePlugin("rm/b");
        model.removePlugin("r/c");
        model.removePlugin(a);
        model.removeSupportPlugin((IPluginManager) ((AnalyzerModel) model).getPluginMap().get("rm/c"));
        assertTrue(heard.events.containsAll(List.of("removed rm/b", "removed r/c", "removed rm/a", "removed rm/c")));
        assertArrayEquals(new String[] {"rm/d"}, model.getSupportPluginNames());
        // Removing r/c left no report category.
        assertEquals(List.of(), model.getReportCategories());
        runAndWait(model::analyze);
        assertEquals(List.of("Ok"), ran);
        // rm/a was removed before the run, so it gathered no results.
        assertEquals(0, a.getResultsVector().size());

        model.removeAllPlugins();
        assertEquals(0, model.getSupportPluginNames().length);
        // removeAllPlugins also announces every plug-in still present.
        assertTrue(heard.events.contains("removed rm/d"));
    }

    @Test
    void theEngineLogHandsOnWhatIsPrintedAndAddedPlugins() throws Exception {
        StringBuffer out = new StringBuffer();
        StringBuffer err = new StringBuffer();
        List<String> loaded = new Vector<>();
        model.getEngineLog().addLogListener(new IEngineLogLIstener() {
            public void onOutput(String message) {
                out.append(message);
            }

            public void onError(String message) {
                err.append(message);
            }

            public void onPluginLoadedRemoved(String message) {
                loaded.add(message);
            }
        });
        // After startEngineLog, text printed to System.out and System.err reaches the listener's
        // onOutput and onError; " größe" checks that non-ASCII text arrives unchanged.
        model.startEngineLog();
        System.out.print("to out");
        System.err.print("to err");
        System.out.print(" größe");
        assertEquals("to out größe", out.toString());
        assertEquals("to err", err.toString());

        // Adding a plug-in logs a message that lists its dependencies run together with no
        // separator, hence "log/xlog/y".
        add(Ok.class, "log/a", "log/x", "log/y");
        model.addPlugin(new ReportPluginManager(
            new PluginConfiguration("<plugin id=\"r\" category=\"c\" resultType=\"Table\"/>"), "none", null));
        // A second add with the id log/a is neither logged nor heard, so only two load messages
        // exist (log/a and r/c).
        add(Ok.class, "log/a");
        assertEquals(2, loaded.size());
        assertEquals(1, heard.count("added log/a"));
        assertTrue(loaded.get(0).startsWith("Added plug-in : log/a\n"));
        assertTrue(loaded.get(0).contains("Plugin Dependencies : \nlog/xlog/y"));
        assertTrue(loaded.get(1).startsWith("Added plug-in : r/c\n"));
    }

    @Test
    void theResultPriorityIsErrorStopOkInfo() {
        SupportPluginManager m = new SupportPluginManager(Ok.class.getName(), "priority");
        // A manager that has not run answers -1.
        assertEquals(-1, m.getResult());
        // each code added outranks the ones before it
        int[] codes = {3, 0, 2, 1};
        // Codes 3, 0, 2, 1 each replace the result in turn, which ranks 1 over 2 over 0 over 3.
        for (int i = 0; i < codes.length; i++) {
            m.notifyResultAdded(new Result(codes[i], new Vector(List.of("row" + i))));
            assertEquals(codes[i], m.getResult());
        }
        // a result equals only a result of the same rows
        Result row = new Result(0, new Vector(List.of("row")));
        assertFalse(row.equals("row"));
        assertFalse(row.equals(null));

        // an error of the run before does not count in the next run
        SupportPluginManager again = new SupportPluginManager(FailsOnce.class.getName(), "again");
        // Runs the manager directly without the model; getResult reflects only the latest run, 1
        // then 0.
        again.analyze();
        assertEquals(1, again.getResult());
        again.analyze();
        assertEquals(0, again.getResult());
    }
}
