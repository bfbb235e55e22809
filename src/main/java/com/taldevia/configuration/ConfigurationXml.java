/*
 * Configuration subclass that loads a Preferences tree into dotted keys and exports the flat map
 * as nested XML. Loading walks child nodes depth first, turning each node path into a dotted
 * prefix. Export splits keys at the first dot into top-level names, then recurses, emitting a node
 * element per level with a map of entry elements for the keys directly under it. getNewInstance
 * keeps sub-configurations in this class.
 */
package com.taldevia.configuration;

import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ConfigurationXml extends Configuration {

    /**
     * Spaces per XML nesting level; kept here because the base class's constant and getIndentation
     * are private.
     */
    private static final int DEFAULT_INDENTATION_SIZE = 4;

    private ConfigurationXml() {
        super();
    }

    public ConfigurationXml(Configuration aConfiguration) {
        super(aConfiguration);
    }

    /**
     * Reads the child nodes of the tree; keys of the given node itself are not loaded.
     */
    public ConfigurationXml(Preferences aPreference) throws BackingStoreException {
        loadChildNodes(null, aPreference);
    }

    /**
     * Makes getSubConfiguration return a ConfigurationXml with the same export.
     */
    protected Configuration getNewInstance() {
        return new ConfigurationXml();
    }

    /**
     * Depth-first walk: with a null prefix, child app holding port and grandchild db holding host
     * give app.port and app.db.host; the passed node's own keys are skipped.
     */
    private void loadChildNodes(String aPrefix, Preferences aPreference) throws BackingStoreException {
        for (String aSection : aPreference.childrenNames()) {
            Preferences aSectionPreference = aPreference.node(aSection);

            String aSectionName = aSection;
            if (aPrefix != null) {
                aSectionName = aPrefix + PROPERTY_NAME_SEPARATOR + aSection;
            }

            for (String anEntry : aSectionPreference.keys()) {
                // With null as the default, a key that has no value when read is stored as null.
                setProperty(aSectionName + PROPERTY_NAME_SEPARATOR + anEntry, aSectionPreference.get(anEntry, null));
            }

            // Recursing with the dotted name builds the full path for deeper nodes.
            loadChildNodes(aSectionName, aSectionPreference);
        }
    }

    /**
     * Writes one node per top-level name in HashSet order, starting at indentation 0; returns null
     * when no property is set.
     */
    public String export() {
        if (getPropertyMap().size() > 0) {
            StringBuffer aStringBuffer = new StringBuffer(300);
            for (String aSection : getPropertyPrefixNameList()) {
                aStringBuffer.append(export("", aSection, getPropertyList(aSection), 0));
            }
            return aStringBuffer.toString();
        }
        return null;
    }

    /**
     * Writes a node whose map lists the keys directly under aSection, then nests a node for each
     * deeper name. Example: db.host=h and db.pool.max=5 give node db with entry host=h, containing
     * node pool with entry max=5 one level deeper.
     */
    private String export(String aFullPropertyPath, String aSection, String[] aPropertyList, int anIndentation) {
        StringBuffer aStringBuffer = new StringBuffer(300);

        aStringBuffer.append("\n");
        aStringBuffer.append(getIndentation(anIndentation));
        aStringBuffer.append("<");
        aStringBuffer.append("node ");
        aStringBuffer.append("name");
        aStringBuffer.append("=");
        aStringBuffer.append("\"");
        aStringBuffer.append(escapeXml(aSection));
        aStringBuffer.append("\"");
        aStringBuffer.append(">");

        aStringBuffer.append("\n");
        aStringBuffer.append(getIndentation(anIndentation + 1));
        aStringBuffer.append("<");
        aStringBuffer.append("map");
        aStringBuffer.append(">");

        for (String aProperty : aPropertyList) {
            // Cuts the key after the first occurrence of the section name plus dot; a nested call
            // gets only the last level, so section pool turns db.pool.max into max.
            String aSubPropertyName = getSubPropertyName(aSection + Configuration.PROPERTY_NAME_SEPARATOR, aProperty);
            String aSubPropertySectionName = getPropertyPrefixName(aSubPropertyName);
            // True only when no dot remains, so only direct keys become entries here.
            if (aSubPropertySectionName.equals(aSubPropertyName)) {
                aStringBuffer.append("\n");
                aStringBuffer.append(getIndentation(anIndentation + 2));
                aStringBuffer.append("<");
                aStringBuffer.append("entry");
                aStringBuffer.append(" ");
                aStringBuffer.append("key");
                aStringBuffer.append("=");
                aStringBuffer.append("\"");
                aStringBuffer.append(escapeXml(aSubPropertyName));
                aStringBuffer.append("\"");
                aStringBuffer.append(" ");
                aStringBuffer.append("value");
                aStringBuffer.append("=");
                aStringBuffer.append("\"");
                aStringBuffer.append(escapeXml(getProperty(aProperty)));
                aStringBuffer.append("\"");
                aStringBuffer.append("/>");
            }
        }

        aStringBuffer.append("\n");
        aStringBuffer.append(getIndentation(anIndentation + 1));
        aStringBuffer.append("</");
        aStringBuffer.append("map");
        aStringBuffer.append(">");

        // Full dotted path of this node, e.g. db, then db.pool, needed to find the keys of child
        // nodes.
        if (aFullPropertyPath == null || aFullPropertyPath.trim().length() <= 0) {
            aFullPropertyPath = aSection;
        } else {
            aFullPropertyPath += (Configuration.PROPERTY_NAME_SEPARATOR + aSection);
        }

        // Distinct names one level below this node, e.g. host and pool under db, from which the
        // child nodes are chosen.
        for (String aProperty : getPropertyPrefixNameList(aFullPropertyPath, aPropertyList)) {
            String aSubPropertyName = getSubPropertyName(aSection + Configuration.PROPERTY_NAME_SEPARATOR, aProperty);
            String aSubPropertySectionName = getPropertyPrefixName(aSubPropertyName);

            String[] aSubPropertyList = getPropertyList(aFullPropertyPath + Configuration.PROPERTY_NAME_SEPARATOR
                    + aSubPropertySectionName);
            // Only a name with deeper keys gets a node; a direct entry is already in the map above.
            if (aSubPropertyList.length > 0) {
                aStringBuffer.append(export(aFullPropertyPath, aSubPropertySectionName, aSubPropertyList, anIndentation + 1));
            }
        }

        aStringBuffer.append("\n");
        aStringBuffer.append(getIndentation(anIndentation));
        aStringBuffer.append("</");
        aStringBuffer.append("node");
        aStringBuffer.append(">");

        return aStringBuffer.toString();
    }

    /**
     * Returns four spaces per level, e.g. level 2 gives eight.
     */
    private static String getIndentation(int anIndentation) {
        char[] aCharArray = new char[anIndentation * DEFAULT_INDENTATION_SIZE];
        Arrays.fill(aCharArray, ' ');
        return new String(aCharArray);
    }

}
