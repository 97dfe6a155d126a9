/*
 * Tests the engine start and package deployment using real plug-in classes, which are compiled
 * from the text blocks below and packed by EngineFixture. Each test begins with reset, writes
 * packages into the plugins folder or passes them to the deploy manager, and starts the engine one
 * or more times. The tests cover deploying the folder and reloading from the database, the
 * sp.clear and offline properties, archives that get skipped, the deploy manager calls, additional
 * libraries seen by plug-in classes, and the descriptions built by PluginCollector.
 */
package com.sap.jpe.engine.impl.common;

import static com.sap.jpe.engine.impl.common.EngineFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.IAnalyzerModel;
import com.sap.jpe.engine.api.common.deploy.IDeployment;
import com.sap.jpe.engine.impl.deploy.SPStorage;
import com.sap.jpe.engine.impl.pluginloading.AdditionalLibraries;
import com.sap.jpe.engine.impl.pluginloading.PluginCollector;
import com.sap.jpe.engine.impl.pluginloading.PluginDescription;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start, the deploy manager, additional libraries and package descriptions.
 */
class StartTest {

    /**
     * %s is filled by String.format with a Java expression that is added to the description.
     * "\"\"" gives "check ", and startlib.Lib.name() gives "check from lib".
     */
    static final String CHECK = """
        package start;
        public class Check implements com.sap.jpe.engine.api.plugins.ISupportPlugin {
            public String getDescription() { return "check " + %s; }
            public java.util.Vector getColumnNames() { return new java.util.Vector(); }
            public void analyze(com.sap.jpe.engine.api.common.IPluginAction action) { }
        }""";

    static final String REPORT = """
        package start;
        public class Report implements com.sap.jpe.engine.api.plugins.IReportPlugin {
            public void analyze(com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration rc,
                    com.sap.jpe.engine.api.common.IReportPluginAction action) { }
            public void analyze(com.sap.jpe.engine.api.configuration.runtime.IRuntimeConfiguration rc,
                    java.util.HashMap results, com.sap.jpe.engine.api.common.IReportPluginAction action) { }
        }""";

    @BeforeEach
    void clean() throws Exception {
        reset();
    }

    /**
     * Each call compiles again into a new numbered folder.
     */
    static byte[] supportPackage() throws Exception {
        return jar(compile(new File[0], String.format(CHECK, "\"\"")), pluginsXml("supportplugins", "checks/one=start.Check"), Map.of());
    }

    static byte[] reportPackage() throws Exception {
        return jar(compile(new File[0], REPORT), pluginsXml("reportplugins", "report=start.Report"),
            Map.of("dist/JPE-INF/xml/Report.xml", "<plugin id=\"Report\" category=\"Cat\" resultType=\"Table\"/>"));
    }

    @Test
    void startDeploysTheFolderAndLoadsAgainFromTheDatabase() throws Exception {
        // Starting with an empty folder loads no plug-ins.
        IAnalyzerModel empty = start();
        assertEquals(0, empty.getSupportPluginNames().length);

        write(PLUGINS, "support.jar", supportPackage());
        write(PLUGINS, "report.jar", reportPackage());
        IAnalyzerModel model = start();
        assertEquals(List.of("report.jar", "support.jar"), model.getDeployManager().getDeployedPackages().stream().sorted().toList());
        // After deploying, each jar in the folder is kept only under a .bak name.
        assertEquals(List.of("report.jar.bak", "support.jar.bak"), Arrays.stream(PLUGINS.list()).sorted().toList());
        assertArrayEquals(new String[] {"checks/one"}, model.getSupportPluginNames());
        assertEquals(List.of("Report/Cat"), model.getListOfReportPlugins("Cat"));

        // With the folder emptied, the next start still finds both plug-ins, which shows they are
        // loaded from the database.
        for (File f : PLUGINS.listFiles()) {
            f.delete();
        }
        model = start();
        assertArrayEquals(new String[] {"checks/one"}, model.getSupportPluginNames());
        assertEquals(List.of("Report/Cat"), model.getListOfReportPlugins("Cat"));
    }

    @Test
    void clearUndeploysEverythingAndOfflineSkipsTheDatabase() throws Exception {
        write(PLUGINS, "support.jar", supportPackage());
        start();
        // The start with sp.clear set is expected to undeploy the package and leave the plugins
        // folder empty, with no .bak file either.
        System.setProperty("sp.clear", "true");
        IAnalyzerModel model = start();
        assertEquals(List.of(), model.getDeployManager().getDeployedPackages());
        assertEquals(0, model.getSupportPluginNames().length);
        assertEquals(0, PLUGINS.list().length);

        // reset clears sp.clear. With offline set, the start loads nothing, leaves the jar with
        // its own name and stores nothing.
        reset();
        System.setProperty("supportplatform.offline", "true");
        write(PLUGINS, "support.jar", supportPackage());
        assertEquals(0, start().getSupportPluginNames().length);
        assertArrayEquals(new String[] {"support.jar"}, PLUGINS.list());
        assertEquals(List.of(), new SPStorage().getDeployedPackages());
    }

    @Test
    void archivesWithoutPluginsXmlOrOfUnknownTypeAreSkipped() throws Exception {
        // A jar with no plugins.xml and a jar of an unknown plug-in type load nothing. The report
        // package next to them still loads, and its category is found with lowercase "cat".
        write(PLUGINS, "none.jar", jar(null, null, Map.of("readme.txt", "no plug-ins")));
        write(PLUGINS, "other.jar", jar(compile(new File[0], String.format(CHECK, "\"\"")), pluginsXml("otherplugins", "x=start.Check"), Map.of()));
        write(PLUGINS, "report.jar", reportPackage());
        IAnalyzerModel model = start();
        assertEquals(0, model.getSupportPluginNames().length);
        assertEquals(List.of("Report/Cat"), model.getListOfReportPlugins("cat"));
        // an archive that could not be stored stays to be tried again
        assertTrue(new File(PLUGINS, "none.jar").exists());
    }

    @Test
    void deployManagerStoresAndUndeploysPackages() throws Exception {
        IDeployment deploy = start().getDeployManager();
        byte[] support = supportPackage();
        // A package with no plugins.xml is refused.
        assertFalse(deploy.deployPackage("none.jar", jar(null, null, Map.of("a.txt", "a"))));
        // Counting the sptemp files in the temp folder before and after the deploy shows that the
        // temporary copy does not remain.
        int temps = sptempFiles();
        assertTrue(deploy.deployPackage("support.jar", support));
        assertEquals(temps, sptempFiles(), "the package's temporary copy is deleted");
        byte[] report = reportPackage();
        assertTrue(deploy.deployPackage("report.jar", report));
        assertEquals(List.of("report.jar", "support.jar"), deploy.getDeployedPackages().stream().sorted().toList());
        assertArrayEquals(support, deploy.getBinaryPackageContent("support.jar"));
        // The package property XML holds the plugins.xml text.
        assertTrue(((String) deploy.getPackageProperties("support.jar").get("XML")).contains("checks/one"));

        // The properties are changed on a copy of the stored map and then written back. An unknown
        // package is refused.
        Map props = new HashMap(deploy.getPackageProperties("support.jar"));
        props.put("owner", "me");
        assertTrue(deploy.setPackageProperties("support.jar", props));
        assertEquals("me", deploy.getPackageProperties("support.jar").get("owner"));
        assertFalse(deploy.setPackageProperties("unknown.jar", props));

        IAnalyzerModel model = start();
        assertArrayEquals(new String[] {"checks/one"}, model.getSupportPluginNames());
        // The test expects report.jar.bak in the plugins folder after this start, even though the
        // package was deployed through the manager.
        assertTrue(new File(PLUGINS, "report.jar.bak").exists());

        assertTrue(model.getDeployManager().undeployPackage("report.jar"));
        // Undeploying leaves the package bytes in TEMP under the package name, and the next start
        // drops both the report plug-ins and the .bak file.
        assertArrayEquals(report, Files.readAllBytes(new File(TEMP, "report.jar").toPath()));
        model = start();
        assertEquals(List.of(), model.getReportCategories());
        assertFalse(new File(PLUGINS, "report.jar.bak").exists());
    }

    static int sptempFiles() {
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("sptemp")).length;
    }

    @Test
    void additionalLibrariesAreVisibleToPluginClasses() throws Exception {
        // The library is compiled on its own, packed into lib.jar in the working folder and listed
        // in additional_lib.txt after a comment line. The plug-in is compiled against it.
        File lib = compile(new File[0], "package startlib; public class Lib { public static String name() { return \"from lib\"; } }");
        write(new File(System.getProperty("user.dir")), "lib.jar", jar(lib, null, Map.of()));
        Files.writeString(new File(System.getProperty("user.dir"), "additional_lib.txt").toPath(), "# the library\nlib.jar\n");
        write(PLUGINS, "support.jar", jar(compile(new File[] {lib}, String.format(CHECK, "startlib.Lib.name()")),
            pluginsXml("supportplugins", "checks/lib=start.Check"), Map.of()));
        IAnalyzerModel model = start();
        // The description can only read "check from lib" if the plug-in class could load the
        // library class at run time.
        assertEquals("check from lib", model.getSupportPluginDescription("checks/lib"));

        String dir = System.getProperty("user.dir");
        assertEquals(new File(dir, "lib.jar").toURI().toURL(),
            new AdditionalLibraries(dir + "/additional_lib.txt", Thread.currentThread()).getLibUrlsFromFile()[0]);
        // The test expects no exception when the list file does not exist.
        new AdditionalLibraries(new File(dir, "missing"), Thread.currentThread());
    }

    @Test
    void collectorDescribesEachDeployedPackage() throws Exception {
        // Plug-in a is declared twice. b has no version and no sort priority.
        String xml = "<plugins><plugintype>supportplugins</plugintype>"
            + "<plugin name=\"a\" version=\"2.0\" sortpriority=\"7\"><class name=\"start.A\"/></plugin>"
            + "<plugin name=\"a\" version=\"2.0\" sortpriority=\"7\"><class name=\"start.A\"/></plugin>"
            + "<plugin name=\"b\"><class name=\"start.B\"/></plugin></plugins>";
        assertTrue(start().getDeployManager().deployPackage("p.jar", jar(null, xml, Map.of())));
        // a package stored without plugins.xml is passed over
        assertTrue(new SPStorage().deployPackage("q.jar", jar(null, null, Map.of("a.txt", "a")), new HashMap()));
        Vector packages = new PluginCollector().getPluginDescFromXMLFile();
        assertEquals(1, packages.size());
        Vector p = (Vector) packages.get(0);
        assertEquals("p.jar", p.get(0));
        assertEquals(xml, ((Map) p.get(1)).get("XML"));
        // The description holds the name, the properties map and then one PluginDescription per
        // plug-in. A size of 4 means the duplicate a was counted once, plus b.
        assertEquals(4, p.size());
        PluginDescription a = (PluginDescription) p.get(2);
        PluginDescription b = (PluginDescription) p.get(3);
        // The sortpriority attribute comes back as the number 7. b has no version attribute, so
        // its version is null.
        assertEquals(List.of("a", "2.0", "start.A", 7), List.of(a.getName(), a.getVersion(), a.getClassName(), a.getSortPriority()));
        assertEquals("b", b.getName());
        assertEquals("start.B", b.getClassName());
        assertNull(b.getVersion());
    }
}
