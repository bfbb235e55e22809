/*
 * Exercises Configuration and its ConfigurationIni, ConfigurationProperties and ConfigurationXml
 * subclasses. It covers loading from an InitFile or one of its sections, a ResourceBundle,
 * Preferences or another Configuration, typed reads with their fallbacks, navigation by dotted
 * prefix, and export as properties, INI and XML. Three tests build their data through initFile,
 * which writes a two-section file into the per-test temporary folder. Exports whose section order
 * the tests do not fix are checked with assertParts, which accepts the parts in any order.
 */
package com.taldevia.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldevia.configuration.ini.InitFile;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ConfigurationTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the app.ini written by
     * initFile never clashes between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes sections db (url, pool.size) and net (port), with a blank line between them;
     * TemporaryFolder.newFile fails if the file already exists, so each test calls this at most
     * once.
     */
    private InitFile initFile() throws IOException {
        File aFile = folder.newFile("app.ini");
        Files.write(aFile.toPath(), Arrays.asList("[db]", "url=jdbc:x", "pool.size=5", "", "[net]", "port=80"));
        return new InitFile(aFile);
    }

    /**
     * Checks that the text is made of the given parts and nothing else, in any order.
     */
    private static void assertParts(String aText, String... aPartList) {
        // Comparing the summed part lengths with the text length rules out extra characters: with
        // parts of 12 and 8 characters, the text must be exactly 20 long.
        int aLength = 0;
        for (String aPart : aPartList) {
            assertTrue(aText, aText.contains(aPart));
            aLength += aPart.length();
        }
        assertEquals(aText, aLength, aText.length());
    }

    @Test
    public void loadsFromInitFileAndSection() throws Exception {
        InitFile anInitFile = initFile();
        // Keys are the section name, a dot and the key, listed in alphabetical order rather than
        // file order: url comes before pool.size in the file, yet db.pool.size is first.
        assertArrayEquals(new String[] {"db.pool.size", "db.url", "net.port"}, new Configuration(anInitFile).getPropertyList());
        assertArrayEquals(new String[] {"db.pool.size", "db.url", "net.port"}, new ConfigurationIni(anInitFile).getPropertyList());
        // Built from the db section alone, the keys carry no section prefix.
        assertArrayEquals(new String[] {"pool.size", "url"}, new Configuration(anInitFile.getEntry("db")).getPropertyList());
        // With the extra true argument, the section name prefixes each key again.
        assertEquals("jdbc:x", new Configuration(anInitFile.getEntry("db"), true).getProperty("db.url"));
    }

    @Test
    public void loadsFromResourceBundleAndConfiguration() throws Exception {
        // PropertyResourceBundle parses the properties text straight from the reader, so no file
        // is needed.
        ResourceBundle aResourceBundle = new PropertyResourceBundle(new StringReader("db.url=jdbc:x\nnet.port=80\n"));
        Configuration aConfiguration = new Configuration(aResourceBundle);
        assertEquals("jdbc:x", aConfiguration.getProperty("db.url"));
        assertEquals("80", new ConfigurationProperties(aResourceBundle).getProperty("net.port"));
        // The copy constructor gives an independent copy: changing db.url in the copy leaves the
        // source at jdbc:x, while the copy still holds every other entry.
        Configuration aCopy = new Configuration(aConfiguration);
        aCopy.setProperty("db.url", "changed");
        assertEquals("jdbc:x", aConfiguration.getProperty("db.url"));
        assertEquals("80", aCopy.getProperty("net.port"));
    }

    @Test
    public void loadsFromPreferencesAndExportsXml() throws Exception {
        // The nanoTime suffix gives each run its own node, so leftovers from earlier runs cannot
        // add keys; the finally block removes the node even when an assertion fails.
        Preferences aPreference = Preferences.userRoot().node("com/taldevia/configuration/test" + System.nanoTime());
        try {
            // A value on the test node itself is not listed: only child nodes give keys, named by
            // their path with dots, so net/proxy with host becomes net.proxy.host.
            aPreference.put("ignored", "x");
            aPreference.node("net").put("port", "80");
            aPreference.node("net/proxy").put("host", "localhost");
            assertArrayEquals(new String[] {"net.port", "net.proxy.host"}, new Configuration(aPreference).getPropertyList());
            // Each node starts on a new line, is indented four spaces per level, and holds its own
            // entries in a map element before its child nodes; no newline follows the last closing
            // tag.
            assertEquals("\n<node name=\"net\">\n    <map>\n        <entry key=\"port\" value=\"80\"/>\n    </map>\n"
                    + "    <node name=\"proxy\">\n        <map>\n            <entry key=\"host\" value=\"localhost\"/>\n"
                    + "        </map>\n    </node>\n</node>", new ConfigurationXml(aPreference).export());
        } finally {
            aPreference.removeNode();
        }
    }

    @Test
    public void exportsXmlWithDirectAndNestedKeys() throws Exception {
        // db has both a direct key, url, and a nested one, pool.size, so the db node needs a map
        // and also a child pool node.
        Configuration aConfiguration = new Configuration();
        aConfiguration.setProperty("db.url", "jdbc:x");
        aConfiguration.setProperty("db.pool.size", "5");
        aConfiguration.setProperty("net.port", "80");
        assertParts(aConfiguration.exportAsXml(),
                "\n<node name=\"db\">\n    <map>\n        <entry key=\"url\" value=\"jdbc:x\"/>\n    </map>\n"
                        + "    <node name=\"pool\">\n        <map>\n            <entry key=\"size\" value=\"5\"/>\n"
                        + "        </map>\n    </node>\n</node>",
                "\n<node name=\"net\">\n    <map>\n        <entry key=\"port\" value=\"80\"/>\n    </map>\n</node>");
        // An empty Configuration exports null rather than an empty string.
        assertNull(new Configuration().exportAsXml());

        Configuration anEscapedConfiguration = new Configuration();
        // Name and value hold XML special characters; the first dot splits d<b as the node name
        // from q&a as the entry key.
        anEscapedConfiguration.setProperty("d<b.q&a", "a=1&b=\"2\"<3>");
        for (String anXml : new String[] {anEscapedConfiguration.exportAsXml(), new ConfigurationXml(anEscapedConfiguration).export()}) {
            // The export is a run of node elements with no single root, so it is wrapped in one
            // before parsing; the parse and the attribute comparisons pass only if the special
            // characters were escaped and read back unchanged.
            Element aRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<root>" + anXml + "</root>"))).getDocumentElement();
            assertEquals("d<b", ((Element) aRoot.getElementsByTagName("node").item(0)).getAttribute("name"));
            Element anEntry = (Element) aRoot.getElementsByTagName("entry").item(0);
            assertEquals("q&a", anEntry.getAttribute("key"));
            assertEquals("a=1&b=\"2\"<3>", anEntry.getAttribute("value"));
        }
    }

    @Test
    public void typedValues() throws Exception {
        Configuration aConfiguration = new Configuration();
        aConfiguration.setProperty("name", "abc");
        // The int and boolean overloads store values that the typed getters read back.
        aConfiguration.setProperty("count", 42);
        aConfiguration.setProperty("flag", true);
        // 5000000000 is beyond the int range, so it can only be read as a long.
        aConfiguration.setProperty("big", "5000000000");
        aConfiguration.setProperty("lang", "fr");
        aConfiguration.setProperty("host", "127.0.0.1");
        assertEquals("abc", aConfiguration.getProperty("name", "def"));
        assertEquals("def", aConfiguration.getProperty("none", "def"));
        assertEquals(42, aConfiguration.getPropertyInt("count", 0));
        assertTrue(aConfiguration.getPropertyBoolean("flag", false));
        assertEquals(5000000000L, aConfiguration.getPropertyLong("big", 0));
        assertEquals(Locale.FRENCH, aConfiguration.getPropertyLocale("lang", Locale.ENGLISH));
        assertEquals(InetAddress.getLoopbackAddress(), aConfiguration.getPropertyInetAddress("host", null));
    }

    @Test
    public void typedValuesFallBackOnBadOrMissingValues() {
        Configuration aConfiguration = new Configuration();
        aConfiguration.setProperty("big", "5000000000");
        aConfiguration.setProperty("name", "abc");
        // 5000000000 overflows an int, so getPropertyInt returns the default 7 rather than a
        // truncated number.
        assertEquals(7, aConfiguration.getPropertyInt("big", 7));
        assertEquals(7L, aConfiguration.getPropertyLong("name", 7L));
        assertEquals(7, aConfiguration.getPropertyInt("none", 7));
        // A present but non-boolean value reads as false, not as the default; the default applies
        // only to a missing key.
        assertFalse(aConfiguration.getPropertyBoolean("name", true));
        assertTrue(aConfiguration.getPropertyBoolean("none", true));
    }

    @Test
    public void navigation() throws Exception {
        Configuration aConfiguration = new Configuration(initFile());
        // dbx shares the letters db but not the db. prefix, so it must stay out of the db
        // sub-configuration and key list, yet it appears as its own prefix name.
        aConfiguration.setProperty("dbx.url", "other");
        assertArrayEquals(new String[] {"pool.size", "url"}, aConfiguration.getSubConfiguration("db").getPropertyList());
        // An unknown prefix gives null rather than an empty configuration.
        assertNull(aConfiguration.getSubConfiguration("none"));
        // The prefixed key list keeps the full keys, while getSubConfiguration strips the prefix.
        assertArrayEquals(new String[] {"db.pool.size", "db.url"}, aConfiguration.getPropertyList("db"));
        // The result is compared as a set because the order of the prefix names is not fixed here.
        assertEquals(new HashSet<String>(Arrays.asList("db", "dbx", "net")),
                new HashSet<String>(Arrays.asList(aConfiguration.getPropertyPrefixNameList())));
        for (Configuration aSubclass : new Configuration[] {aConfiguration, new ConfigurationIni(aConfiguration),
                new ConfigurationProperties(aConfiguration), new ConfigurationXml(aConfiguration)}) {
            // Each subclass returns a sub-configuration of its own class, not a plain
            // Configuration.
            assertEquals(aSubclass.getClass(), aSubclass.getSubConfiguration("db").getClass());
        }
    }

    @Test
    public void exportsPropertiesAndIni() throws Exception {
        Configuration aConfiguration = new Configuration(initFile());
        // Keys in alphabetical order, one key=value line each, with no spaces around the equals
        // sign and a newline after every line.
        String aProperties = "db.pool.size=5\ndb.url=jdbc:x\nnet.port=80\n";
        assertEquals(aProperties, aConfiguration.exportAsProperties());
        assertEquals(aProperties, new ConfigurationProperties(aConfiguration).export());
        // One header per first key segment, then the keys without that segment, and a blank line
        // closing each section.
        assertParts(aConfiguration.exportAsIni(), "[db]\npool.size=5\nurl=jdbc:x\n\n", "[net]\nport=80\n\n");
        assertParts(new ConfigurationIni(aConfiguration).export(), "[db]\npool.size=5\nurl=jdbc:x\n\n", "[net]\nport=80\n\n");
        assertNull(new Configuration().exportAsIni());

        // A key without a section goes above the first header, so it is read back without one.
        aConfiguration.setProperty("top", "1");
        // Both export paths must place the key without a section first and give the same parts.
        for (String anIni : new String[] {aConfiguration.exportAsIni(), new ConfigurationIni(aConfiguration).export()}) {
            assertTrue(anIni, anIni.startsWith("top=1\n"));
            assertParts(anIni, "top=1\n", "[db]\npool.size=5\nurl=jdbc:x\n\n", "[net]\nport=80\n\n");
        }
    }
}
