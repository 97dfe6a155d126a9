package com.sap.jpe.engine.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.exception.MissingInformationException;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeElement;
import com.sap.jpe.engine.api.configuration.runtime.IValue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Reading runtime and plug-in configurations from XML.
 */
class ConfigurationTest {

    static final String RC = "<configuration id=\"Table/Cat\" locale=\"de\" resultType=\"table\">"
        + "<element id=\"server\" type=\"group\">"
        + "<value id=\"name\" type=\"string\">h1</value>"
        + "<element id=\"port\" type=\"number\"><value id=\"p\" type=\"int\">80</value></element>"
        + "</element></configuration>";

    @Test
    void aRuntimeConfigurationIsReadAndWrittenBack() {
        RuntimeConfiguration rc = new RuntimeConfiguration(RC);
        assertEquals("Table/Cat", rc.getId());
        assertEquals(new Locale("de"), rc.getLocale());
        assertEquals("Table", rc.getResultType().toString());
        IRuntimeElement server = rc.getElement("server");
        IValue name = server.getValues()[0];
        assertEquals(List.of("name", "h1", "string"), List.of(name.getId(), name.getValue(), name.getType()));
        IRuntimeElement port = server.getNestedElements()[0];
        assertEquals("80", port.getValues()[0].getValue());

        RuntimeConfiguration again = new RuntimeConfiguration(rc.toXML());
        assertEquals(rc.toXML(), again.toXML());
        assertEquals("80", again.getElement("server").getNestedElements()[0].getValues()[0].getValue());
        assertNull(new RuntimeConfiguration("").getId());
    }

    @Test
    void aPluginConfigurationNeedsIdCategoryResultTypeAndPaneOrders() throws Exception {
        for (String xml : new String[] {
                "<plugin category=\"c\" resultType=\"Table\"/>",
                "<plugin id=\"i\" resultType=\"Table\"/>",
                "<plugin id=\"i\" category=\"c\"/>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\"/></ui></plugin>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\" order=\"-1\"/></ui></plugin>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\" order=\"1\"><element id=\"e\"/></pane></ui></plugin>",
                "<plugin"}) {
            assertThrows(MissingInformationException.class, () -> new PluginConfiguration(xml), xml);
        }
        PluginConfiguration config = new PluginConfiguration("<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui>"
            + "<pane id=\"c\" order=\"3\"/><pane id=\"a\" order=\"1\"/><pane id=\"b\" order=\"2\"/></ui></plugin>");
        assertEquals("i/c", config.getUniqueId());
        assertEquals(List.of("a", "b", "c"), List.of(config.getUIPanes()).stream().map(p -> p.getId()).toList());
    }
}
