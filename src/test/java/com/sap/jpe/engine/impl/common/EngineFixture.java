/*
 * Gives the engine tests a way to start the engine the way the host does, after emptying its
 * folders, its database tables, its timeout listeners and its start properties. It can also
 * compile Java source text into a numbered folder, pack classes and text entries into a jar held
 * in memory, write a plugins.xml, and poll a condition until it holds. A test normally calls
 * reset, writes packages into PLUGINS, calls start and then uses await for work that finishes on
 * other threads. Every compiled file goes under BUILD, the parent of the engine home.
 */
package com.sap.jpe.engine.impl.common;

import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.IConstants;
import com.sap.jpe.engine.impl.deploy.DBClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.tools.ToolProvider;

import host.Host;

/**
 * Starts the engine as the host does, on an emptied home folder and database, and builds
 * plug-in packages from source text. Everything lies under the build's output folder.
 */
public class EngineFixture {

    public static final File PLUGINS = new File(IConstants.JPE_PLUGINS);
    public static final File TEMP = new File(IConstants.JPE_TEMP);
    static final File BUILD = new File(IConstants.JPE_HOME).getParentFile();
    /**
     * Counts calls to compile, so each call writes into a new folder such as test-plugins/1, then
     * test-plugins/2. The counter is static and is never reset during a run.
     */
    private static int builds = 0;

    /** Stops the engine, empties its folders and tables and clears the start settings. */
    public static void reset() throws Exception {
        // Services are bound before the timeout lookup below, the same way start binds them before
        // the engine runs.
        Host.bindServices();
        EngineStarter.stop();
        TimeoutManager timeouts = (TimeoutManager) new InitialContext().lookup("timeout");
        // Unregisters every timeout listener, so that schedules registered by an earlier test
        // cannot fire during the next one.
        for (TimeoutListener listener : timeouts.listRegisteredTimeoutListeners()) {
            timeouts.unregisterTimeoutListener(listener);
        }
        // These two properties change how the next start behaves, and StartTest sets them, so they
        // are cleared here to keep them out of other tests.
        System.clearProperty("sp.clear");
        System.clearProperty("supportplatform.offline");
        new File(System.getProperty("user.dir"), "additional_lib.txt").delete();
        for (File dir : new File[] {PLUGINS, TEMP}) {
            dir.mkdirs();
            // Only the direct entries are deleted. mkdirs above makes sure listFiles has a folder
            // to read.
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        // Deleting the rows of these tables lets each test begin with no deployed packages, saved
        // results, statuses or schedules.
        Connection conn = new DBClient().getConnection();
        for (String table : new String[] {"JPE_PLUGINS", "JPE_REPORTSAVES", "JPE_REPORTRESULTS",
                "JPE_LASTRUNSTATUS", "JPE_SUPPORTSAVES", "JPE_SUPPORTRESULTS", "JPE_SCHEDULING"}) {
            conn.createStatement().executeUpdate("DELETE FROM " + table);
        }
        conn.close();
    }

    /** Starts the engine as host.Host does. */
    public static IAnalyzerModel start() throws Exception {
        Host.bindServices();
        return EngineStarter.start();
    }

    /** Compiles Java sources against the engine (and the given class folders) into a new folder. */
    public static File compile(File[] classpath, String... sources) throws IOException {
        File dir = new File(BUILD, "test-plugins/" + (++builds));
        File src = new File(dir, "src");
        File classes = new File(dir, "classes");
        src.mkdirs();
        classes.mkdirs();
        // The classpath starts with the folder or jar that holds the engine API classes, found
        // through the code source of IAnalyzerModel. The given folders are added after it.
        StringBuilder cp = new StringBuilder(new File(IAnalyzerModel.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath());
        for (File f : classpath) {
            cp.append(File.pathSeparator).append(f.getPath());
        }
        // The six fixed compiler options come first, followed by one path per source.
        String[] args = new String[sources.length + 6];
        args[0] = "-d";
        args[1] = classes.getPath();
        args[2] = "-classpath";
        args[3] = cp.toString();
        args[4] = "-nowarn";
        args[5] = "-Xlint:none";
        for (int i = 0; i < sources.length; i++) {
            // The first "class Name" in each source names its file. Index i goes into the folder
            // name, so two sources that both declare Check get src/Check0/Check.java and
            // src/Check1/Check.java. A source with no class declaration makes group throw
            // IllegalStateException.
            Matcher m = Pattern.compile("class\\s+(\\w+)").matcher(sources[i]);
            m.find();
            File file = new File(src, m.group(1) + i + "/" + m.group(1) + ".java");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), sources[i]);
            args[i + 6] = file.getPath();
        }
        // With null streams the compiler uses the standard input, output and error streams. Any
        // exit code other than zero means a source failed to compile.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0) {
            throw new IllegalStateException("test sources do not compile");
        }
        return classes;
    }

    /**
     * A package: the classes of the folder, dist/JPE-INF/plugins.xml (left out when null) and the
     * given entries (path to text).
     */
    public static byte[] jar(File classes, String pluginsXml, Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            if (classes != null) {
                // Each entry name is the path relative to the classes folder, with '/' as the
                // separator as jar entry names require. For example, start\Check.class on Windows
                // becomes start/Check.class.
                for (File f : Files.walk(classes.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                    jar.putNextEntry(new JarEntry(classes.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                    jar.write(Files.readAllBytes(f.toPath()));
                }
            }
            // The class files, plugins.xml and the extra entries are added in that order. A name
            // that appears twice makes JarOutputStream throw a ZipException.
            if (pluginsXml != null) {
                jar.putNextEntry(new JarEntry("dist/JPE-INF/plugins.xml"));
                jar.write(pluginsXml.getBytes());
            }
            for (Map.Entry<String, String> e : entries.entrySet()) {
                jar.putNextEntry(new JarEntry(e.getKey()));
                jar.write(e.getValue().getBytes());
            }
        }
        // The bytes are read only after try-with-resources has closed the jar stream, because
        // closing writes the jar's central directory.
        return bytes.toByteArray();
    }

    /** plugins.xml of the given type listing plug-ins as name=class pairs. */
    public static String pluginsXml(String type, String... nameClassPairs) {
        StringBuilder xml = new StringBuilder("<plugins><plugintype>" + type + "</plugintype>");
        for (String pair : nameClassPairs) {
            // Each pair splits at "=". For example, "report=start.Report" becomes a plugin named
            // report, version 1.0, with class start.Report. A pair with no "=" throws
            // ArrayIndexOutOfBoundsException, and the values are inserted without XML escaping.
            String[] p = pair.split("=");
            xml.append("<plugin name=\"" + p[0] + "\" version=\"1.0\"><class name=\"" + p[1] + "\"/></plugin>");
        }
        return xml.append("</plugins>").toString();
    }

    /**
     * Writes the bytes over any file that already has that name and returns that file.
     */
    public static File write(File dir, String name, byte[] bytes) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Waits up to ten seconds for the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart, which gives the ten seconds. The final check after
        // the loop is what decides the result, so a condition that turns true on the last wait
        // still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
