/*
 * Holds configuration as a sorted map from dotted property names to string values. The map is
 * filled from Preferences trees, ResourceBundles, INI files or sections, or another configuration,
 * and written back out as properties, INI or XML text. Loaders write into the one map, joining
 * nested names with dots, so reads and exports all work on the same flat keys. The exporters
 * rebuild structure from those keys by splitting at the first dot, and the XML exporter recurses
 * level by level. Typed getters parse the stored string on each call and fall back to the caller's
 * default when the key is absent or parsing fails.
 */
package com.taldevia.configuration;

import com.taldevia.configuration.ini.InitFile;
import com.taldevia.configuration.ini.InitProperty;
import com.taldevia.configuration.ini.InitSection;
import com.taldevia.util.collection.CollectionUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The configuration is a property based object with methods to load and
 * export different format. The different formats are:
 * <ul>
 * <li>ResourceBundle (load)</li>
 * <li>INI (load)</li>
 * <li>Preferences (load)</li>
 * <li>XML (export)</li>
 * <li>INI (export)</li>
 * <li>Properties (export)</li>
 * </ul>
 */
public class Configuration {

    /**
     * Joins nesting levels into one key, e.g. section db and key host become db.host; names are
     * split again at the first occurrence of this string.
     */
    public static final String PROPERTY_NAME_SEPARATOR = ".";

    /**
     * Number of spaces per nesting level in the XML export.
     */
    private static final int DEFAULT_INDENTATION_SIZE = 4;

    /**
     * Single store behind every loader, getter and exporter; as a TreeMap it keeps keys in natural
     * String order, which fixes the order of toString and getPropertyList output, and it rejects a
     * null key.
     */
    private final Map<String, String> propertyMap = new TreeMap<String, String>();

    public Configuration() {
        propertyMap.clear();
    }

    /**
     * Copies every mapping of the given configuration into this instance's own map, so later puts
     * on either object do not show in the other.
     */
    public Configuration(Configuration aConfiguration) {
        load(aConfiguration);
    }

    public Configuration(Preferences aPreference) throws BackingStoreException {
        load(null, aPreference);
    }

    public Configuration(ResourceBundle aResourceBundle) {
        load(aResourceBundle);
    }

    public Configuration(InitFile anInitFile) {
        load(anInitFile);
    }

    public Configuration(InitSection anInitEntry) {
        load(anInitEntry);
    }

    public Configuration(InitSection anInitEntry, boolean isIncludeSectionNameAsPropertyPrefix) {
        load(anInitEntry, isIncludeSectionNameAsPropertyPrefix);
    }

    /**
     * Merges rather than replaces: existing keys absent from the source stay, and a key present in
     * both takes the source's value.
     */
    public void load(Configuration aConfiguration) {
        propertyMap.putAll(aConfiguration.propertyMap);
    }

    /**
     * Walks the Preferences tree depth first, and each child's keys become prefix.child.key.
     * Example: with a null prefix, child app holding port and grandchild db holding host give
     * app.port and app.db.host. Keys stored on the node passed in are not read, only those of its
     * descendants.
     */
    public void load(String aPrefix, Preferences aPreference) throws BackingStoreException {
        for (String aSection : aPreference.childrenNames()) {
            Preferences aSectionPreference = aPreference.node(aSection);

            String aSectionName = aSection;
            if (aPrefix != null) {
                aSectionName = aPrefix + PROPERTY_NAME_SEPARATOR + aSection;
            }

            for (String anEntry : aSectionPreference.keys()) {
                setProperty(aSectionName + PROPERTY_NAME_SEPARATOR + anEntry, aSectionPreference.get(anEntry, null));
            }

            // Passing the dotted name down is what gives grandchildren their full path.
            load(aSectionName, aSectionPreference);
        }
    }

    /**
     * Every key the bundle enumerates is copied, overwriting any value already stored under the
     * same name.
     */
    public void load(ResourceBundle aResourceBundle) {
        for (String aProperty : Collections.list(aResourceBundle.getKeys())) {
            setProperty(aProperty, aResourceBundle.getString(aProperty));
        }
    }

    /**
     * Each section is loaded with its name as prefix, so equal property names in different
     * sections stay apart.
     */
    public void load(InitFile anInitFile) {
        for (String aSection : anInitFile.getSectionNameList()) {
            load(anInitFile.getEntry(aSection), true);
        }
    }

    public void load(InitSection anInitEntry) {
        load(anInitEntry, false);
    }

    /**
     * Example: section db with property host=h sets db.host=h when the flag is true and host=h
     * when it is false; a later property with the same resulting name overwrites the earlier one.
     */
    public void load(InitSection aSection, boolean isIncludeSectionNameAsPropertyPrefix) {
        InitProperty[] aPropertyList;
        // Nothing is set when CollectionUtil.isEmptyOrNull returns true for the section's property
        // list.
        if (!CollectionUtil.isEmptyOrNull(aPropertyList = aSection.getPropertyList())) {
            for (InitProperty aProperty : aPropertyList) {
                String aPropertyName = aProperty.getName();
                if (isIncludeSectionNameAsPropertyPrefix) {
                    aPropertyName = aSection.getName() + Configuration.PROPERTY_NAME_SEPARATOR + aPropertyName;
                }
                setProperty(aPropertyName, aProperty.getValue());
            }
        }
    }

    /**
     * Returns the same text as toString, with one key=value line per key, or null when there are
     * no properties.
     */
    public String exportAsProperties() {
        return toString();
    }

    /**
     * Writes one [name] header per top-level name, with keys relative to it; sections come in
     * HashSet order, not sorted. Example: a=1, db.host=h and db.pool.max=5 give a=1 first, then
     * [db], host=h, pool.max=5 and a blank line. Returns null when the map is empty.
     */
    public String exportAsIni() {
        if (getPropertyMap().size() > 0) {
            StringBuffer aStringBuffer = new StringBuffer(300);

            /*
             * <section>
             */
            for (String aSection : getPropertyPrefixNameList()) {
                // A key without a separator goes above every header, where it belongs to no
                // section; a name with no dotted key gets no header.
                if (getPropertyMap().containsKey(aSection)) {
                    aStringBuffer.insert(0, aSection + "=" + getPropertyMap().get(aSection) + "\n");
                }
                if (getPropertyList(aSection).length == 0) {
                    continue;
                }
                aStringBuffer.append("[");
                aStringBuffer.append(aSection);
                aStringBuffer.append("]");
                aStringBuffer.append("\n");

                /*
                 * <property>
                 */
                for (String aProperty : getPropertyList(aSection)) {
                    // Only the section prefix is stripped, so deeper levels stay dotted within the
                    // section, as in pool.max.
                    aStringBuffer.append(getSubPropertyName(aSection + Configuration.PROPERTY_NAME_SEPARATOR, aProperty));
                    aStringBuffer.append("=");
                    aStringBuffer.append(getPropertyMap().get(aProperty));
                    aStringBuffer.append("\n");
                }
                aStringBuffer.append("\n");
            }
            return aStringBuffer.toString();
        }
        return null;
    }

    /**
     * Emits one top-level node element per top-level name, in HashSet order, by calling the
     * recursive helper at indentation 0, and returns null when the map is empty. A name with no
     * dotted keys yields a node holding an empty map.
     */
    public String exportAsXml() {
        if (getPropertyMap().size() > 0) {
            StringBuffer aStringBuffer = new StringBuffer(300);
            for (String aSection : getPropertyPrefixNameList()) {
                aStringBuffer.append(exportAsXml("", aSection, getPropertyList(aSection), 0));
            }
            return aStringBuffer.toString();
        }
        return null;
    }

    /**
     * Writes one node whose map holds the keys directly under aSection, then nests a node for each
     * deeper name by recursion with the path extended. Example: db.host=h and db.pool.max=5 give
     * node db with entry host, containing node pool with entry max. aPropertyList holds full keys,
     * and aFullPropertyPath is the parent's dotted path, empty at the top.
     */
    private String exportAsXml(String aFullPropertyPath, String aSection, String[] aPropertyList, int anIndentation) {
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
            // Strips through the first occurrence of the section name plus dot anywhere in the
            // full key; a nested call gets only the last level, so for section pool and key
            // db.pool.max the result is max.
            String aSubPropertyName = getSubPropertyName(aSection + Configuration.PROPERTY_NAME_SEPARATOR, aProperty);
            String aSubPropertySectionName = getPropertyPrefixName(aSubPropertyName);
            // The two are equal only when no dot remains, meaning the key sits directly in this
            // section; deeper keys are left for child nodes.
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
                // The value is fetched by its full key, and a null value is written as the text
                // null by escapeXml.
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

        // Extends the dotted path to this node: db at the top level, db.pool one level down; the
        // child key lookups below need this full path.
        if (aFullPropertyPath == null || aFullPropertyPath.trim().length() <= 0) {
            aFullPropertyPath = aSection;
        } else {
            aFullPropertyPath += (Configuration.PROPERTY_NAME_SEPARATOR + aSection);
        }

        // Distinct next-level names under this node, e.g. host and pool for db; both direct keys
        // and deeper groups appear here.
        for (String aProperty : getPropertyPrefixNameList(aFullPropertyPath, aPropertyList)) {
            String aSubPropertyName = getSubPropertyName(aSection + Configuration.PROPERTY_NAME_SEPARATOR, aProperty);
            String aSubPropertySectionName = getPropertyPrefixName(aSubPropertyName);

            // Looks up keys starting with path.name plus a dot, e.g. db.pool.; for a direct key
            // such as host this finds nothing.
            String[] aSubPropertyList = getPropertyList(aFullPropertyPath + Configuration.PROPERTY_NAME_SEPARATOR
                    + aSubPropertySectionName);
            // Only a name with deeper keys gets a node; a direct entry is already in the map above.
            if (aSubPropertyList.length > 0) {
                aStringBuffer.append(exportAsXml(aFullPropertyPath, aSubPropertySectionName, aSubPropertyList, anIndentation + 1));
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
     * Returns four spaces per level, e.g. level 2 gives eight; the shown callers start at 0 and
     * only add.
     */
    private static String getIndentation(int anIndentation) {
        char[] aCharArray = new char[anIndentation * DEFAULT_INDENTATION_SIZE];
        Arrays.fill(aCharArray, ' ');
        return new String(aCharArray);
    }

    /**
     * Stores the decimal text, e.g. 42 becomes "42", which getPropertyInt reads back.
     */
    public void setProperty(String aProperty, int aValue) {
        setProperty(aProperty, String.valueOf(aValue));
    }

    public void setProperty(String aProperty, boolean aValue) {
        setProperty(aProperty, String.valueOf(aValue));
    }

    /**
     * Replaces any previous value for the key; a null value is stored as is, while a null key
     * makes the TreeMap throw NullPointerException.
     */
    public void setProperty(String aProperty, String aValue) {
        propertyMap.put(aProperty, aValue);
    }

    /**
     * Returns null both when the key is absent and when null was stored.
     */
    public String getProperty(String aProperty) {
        return propertyMap.get(aProperty);
    }

    /**
     * The default is returned both for an absent key and for a key mapped to null.
     */
    public String getProperty(String aProperty, String aDefaultValue) {
        String aValue;
        if ((aValue = propertyMap.get(aProperty)) != null) {
            return aValue;
        }
        return aDefaultValue;
    }

    /**
     * Boolean.parseBoolean accepts only true in any letter case, so stored text such as yes or 1
     * yields false rather than the default; the default applies only when no value is stored.
     */
    public boolean getPropertyBoolean(String aProperty, boolean aDefaultValue) {
        String aValue;
        if ((aValue = getProperty(aProperty)) != null) {
            try {
                return Boolean.parseBoolean(aValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aDefaultValue;
    }

    /**
     * Returns the default after printing the stack trace when the text is not a decimal long, e.g.
     * 12a or 1.5, and also when the key is missing.
     */
    public long getPropertyLong(String aProperty, long aDefaultValue) {
        String aValue;
        if ((aValue = getProperty(aProperty)) != null) {
            try {
                return Long.parseLong(aValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aDefaultValue;
    }

    /**
     * The whole value becomes the language argument, so a value like en_US is not split into
     * language and country.
     */
    public Locale getPropertyLocale(String aProperty, Locale aDefaultValue) {
        String aValue;
        if ((aValue = getProperty(aProperty)) != null) {
            try {
                return new Locale(aValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aDefaultValue;
    }

    public InetAddress getPropertyInetAddress(String aProperty, InetAddress aDefaultValue) {
        String aValue;
        if ((aValue = getProperty(aProperty)) != null) {
            try {
                return InetAddress.getByName(aValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aDefaultValue;
    }

    /**
     * Values outside the int range, e.g. 3000000000, fail to parse and give the default, as does
     * non-numeric text.
     */
    public int getPropertyInt(String aProperty, int aDefaultValue) {
        String aValue;
        if ((aValue = getProperty(aProperty)) != null) {
            try {
                return Integer.parseInt(aValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aDefaultValue;
    }

    /**
     * Lists each key=value on its own line in sorted key order, writing a null value as null;
     * returns null, not an empty string, when no property is set.
     */
    @Override
    public String toString() {
        if (propertyMap.size() > 0) {
            StringBuffer aStringBuffer = new StringBuffer(300);
            for (String aKey : propertyMap.keySet()) {
                aStringBuffer.append(aKey);
                aStringBuffer.append("=");
                aStringBuffer.append(propertyMap.get(aKey));
                aStringBuffer.append("\n");
            }
            return aStringBuffer.toString();
        }
        return null;
    }

    /**
     * Copies every key under prefix plus a dot into a new instance of the runtime class, with the
     * prefix stripped; e.g. prefix db turns db.host and db.pool.max into host and pool.max.
     * Returns null when no key matches.
     */
    public Configuration getSubConfiguration(String aPropertyPrefix) {
        String[] aSubPropertyList;
        if ((aSubPropertyList = getPropertyList(aPropertyPrefix)) != null && aSubPropertyList.length > 0) {
            Configuration aConfiguration = getNewInstance();
            for (String aProperty : aSubPropertyList) {
                aConfiguration.setProperty(getSubPropertyName(aPropertyPrefix + Configuration.PROPERTY_NAME_SEPARATOR, aProperty),
                        getProperty(aProperty));
            }
            return aConfiguration;
        }
        return null;
    }

    /**
     * Creates the empty configuration of this class that getSubConfiguration fills.
     */
    protected Configuration getNewInstance() {
        return new Configuration();
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect this configuration
     * directly.
     */
    protected Map<String, String> getPropertyMap() {
        return propertyMap;
    }

    /**
     * Returns the text after the first occurrence of aPropertyPrefix anywhere in the name, or the
     * whole name when it does not occur. Example: db. with db.pool.max gives pool.max, and pool.
     * with db.pool.max gives max.
     */
    protected static String getSubPropertyName(String aPropertyPrefix, String aPropertyName) {
        int anIndex;
        if ((anIndex = aPropertyName.indexOf(aPropertyPrefix)) != -1) {
            return aPropertyName.substring(anIndex + aPropertyPrefix.length());
        }
        return aPropertyName;
    }

    /**
     * Escapes the characters that would end or break an XML attribute value; null gives "null".
     */
    protected static String escapeXml(String aValue) {
        // The ampersand is replaced first, so the ampersands in entities produced by the later
        // replacements are not escaped a second time.
        return String.valueOf(aValue).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns the text before the first dot, e.g. db for db.pool.max, or the whole name when it
     * has no dot.
     */
    protected static String getPropertyPrefixName(String aPropertyName) {
        int anIndex;
        if ((anIndex = aPropertyName.indexOf(Configuration.PROPERTY_NAME_SEPARATOR)) != -1) {
            return aPropertyName.substring(0, anIndex);
        }
        return aPropertyName;
    }

    /**
     * Each key loses prefix plus a dot and keeps only its next-level name; duplicates collapse in
     * the set, whose order is unspecified. Example: db with db.host and db.pool.max gives host and
     * pool.
     */
    protected static String[] getPropertyPrefixNameList(String aPrefix, String[] aPropertyList) {
        Set<String> aSet = new HashSet<String>();
        for (String aProperty : aPropertyList) {
            aSet.add(getPropertyPrefixName(getSubPropertyName(aPrefix + Configuration.PROPERTY_NAME_SEPARATOR, aProperty)));
        }
        return aSet.toArray(new String[aSet.size()]);
    }

    /**
     * Distinct first-level names of all keys, in unspecified order; a key without a dot
     * contributes itself.
     */
    public String[] getPropertyPrefixNameList() {
        Set<String> aSet = new HashSet<String>();
        for (String aKey : getPropertyMap().keySet()) {
            aSet.add(getPropertyPrefixName(aKey));
        }
        return aSet.toArray(new String[aSet.size()]);
    }

    /**
     * Returns the full keys that start with aPropertyPrefix plus a dot, in sorted order; db
     * matches db.host but neither db itself nor dbx.host. An empty array comes back when nothing
     * matches.
     */
    public String[] getPropertyList(String aPropertyPrefix) {
        List<String> anArrayList = new ArrayList<String>();
        Set<String> aSet = getPropertyMap().keySet();
        for (String aKey : aSet) {
            if (aKey.startsWith(aPropertyPrefix + Configuration.PROPERTY_NAME_SEPARATOR)) {
                anArrayList.add(aKey);
            }
        }
        return anArrayList.toArray(new String[anArrayList.size()]);
    }

    /**
     * Every key, in sorted order.
     */
    public String[] getPropertyList() {
        return getPropertyMap().keySet().toArray(new String[getPropertyMap().keySet().size()]);
    }

}
