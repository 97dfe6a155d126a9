/*
 * Tests reading runtime and plug-in configurations from XML strings. RuntimeConfiguration parses
 * id, locale, result type, nested elements and values, and writes them back through toXML in a
 * form that parses to the same XML. PluginConfiguration rejects definitions that lack id,
 * category, result type or valid pane and element data with MissingInformationException. It
 * returns panes and UI elements sorted by their order attribute at each nesting level.
 */
package com.sap.jpe.engine.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jpe.engine.api.common.exception.MissingInformationException;
import com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement;
import com.sap.jpe.engine.api.configuration.runtime.IRuntimeElement;
import com.sap.jpe.engine.api.configuration.runtime.IValue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Reading runtime and plug-in configurations from XML.
 */
class ConfigurationTest {

    /**
     * A group element holding a direct value and a nested element with its own value; resultType
     * is written in lower case.
     */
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
        // The lower-case "table" comes back as "Table".
        assertEquals("Table", rc.getResultType().toString());
        IRuntimeElement server = rc.getElement("server");
        IValue name = server.getValues()[0];
        assertEquals(List.of("name", "h1", "string"), List.of(name.getId(), name.getValue(), name.getType()));
        IRuntimeElement port = server.getNestedElements()[0];
        assertEquals("80", port.getValues()[0].getValue());

        RuntimeConfiguration again = new RuntimeConfiguration(rc.toXML());
        // Writing, reparsing and writing again gives identical XML, and the nested port value
        // survives the round trip.
        assertEquals(rc.toXML(), again.toXML());
        assertEquals("80", again.getElement("server").getNestedElements()[0].getValues()[0].getValue());
        // Empty input yields a null id rather than an exception.
        assertNull(new RuntimeConfiguration("").getId());
    }

    @Test
    void unusualRuntimeConfigurationsAreReadAsTheyStand() {
        // "de_DE" is split into language de and country DE.
        assertEquals(new Locale("de", "DE"), new RuntimeConfiguration("<configuration locale=\"de_DE\"/>").getLocale());
        // Empty input still writes a bare configuration element; the XML declaration is stripped
        // so only the element is compared.
        assertEquals("<configuration/>", new RuntimeConfiguration("").toXML().replaceAll("<\\?xml.*?>", ""));
        // Truncated XML yields a null id rather than an exception.
        assertNull(new RuntimeConfiguration("<configuration id=\"x\"").getId());

        RuntimeConfiguration rc = new RuntimeConfiguration("<configuration><element id=\"e\" type=\"t\">"
            + "<value id=\"a\" type=\"string\">1</value><value>2</value><value type=\"int\">3</value>"
            + "<value id=\"list\" type=\"list\"> <value id=\"n1\" type=\"int\">4</value> <value id=\"n2\" type=\"int\">5</value> </value>"
            + "</element></configuration>");
        IValue[] values = rc.getElement("e").getValues();
        // Four values: one with id and type, one with neither (both null), one with only a type,
        // and a list whose nested values skip the whitespace text between them.
        assertEquals(4, values.length);
        assertEquals(List.of("a", "string"), List.of(values[0].getId(), values[0].getType()));
        assertNull(values[1].getId());
        assertNull(values[1].getType());
        assertNull(values[2].getId());
        assertEquals("int", values[2].getType());
        assertEquals(List.of("n1", "n2"), List.of(values[3].getNestedValues()).stream().map(IValue::getId).toList());
    }

    @Test
    void aPluginConfigurationNeedsIdCategoryResultTypeAndPaneOrders() throws Exception {
        // Each case lacks one part: the id, the category, the resultType, a pane order, a
        // non-negative pane order, more than an id on an element, or well-formed XML.
        for (String xml : new String[] {
                "<plugin category=\"c\" resultType=\"Table\"/>",
                "<plugin id=\"i\" resultType=\"Table\"/>",
                "<plugin id=\"i\" category=\"c\"/>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\"/></ui></plugin>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\" order=\"-1\"/></ui></plugin>",
                "<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\" order=\"1\"><element id=\"e\"/></pane></ui></plugin>",
                "<plugin"}) {
            // The XML is passed as the assertion message so a failure names the case.
            assertThrows(MissingInformationException.class, () -> new PluginConfiguration(xml), xml);
        }
        PluginConfiguration config = new PluginConfiguration("<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui>"
            + "<pane id=\"c\" order=\"3\"/><pane id=\"a\" order=\"1\"/><pane id=\"b\" order=\"2\"/></ui></plugin>");
        // The unique id joins id and category with "/".
        assertEquals("i/c", config.getUniqueId());
        // Panes declared with orders 3, 1, 2 come back as a, b, c.
        assertEquals(List.of("a", "b", "c"), List.of(config.getUIPanes()).stream().map(p -> p.getId()).toList());

        // the elements of a pane and the nested ones of an element come sorted by their order
        config = new PluginConfiguration("<plugin id=\"i\" category=\"c\" resultType=\"Table\"><ui><pane id=\"p\" order=\"1\">"
            + "<element id=\"a\" type=\"t\" order=\"2\"/><element id=\"b\" type=\"t\" order=\"1\"/><element id=\"c\" type=\"t\" order=\"0\">"
            + "<element id=\"a\" type=\"t\" order=\"2\"/><element id=\"b\" type=\"t\" order=\"1\"/><element id=\"c\" type=\"t\" order=\"0\"/>"
            + "</element></pane></ui></plugin>");
        IUIElement[] elements = config.getUIPanes()[0].getUIElements();
        // Orders 2, 1, 0 give c, b, a both for the pane's elements and for the nested elements of
        // c, which reuse the same ids.
        assertEquals(List.of("c", "b", "a"), List.of(elements).stream().map(IUIElement::getId).toList());
        assertEquals(List.of("c", "b", "a"), List.of(elements[0].getNestedElements()).stream().map(IUIElement::getId).toList());
    }
}
