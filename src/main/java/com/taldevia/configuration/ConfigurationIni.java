/*
 * Configuration subclass whose constructor reads every section of an INI file into
 * section.property keys, and whose export writes those keys back as INI text, giving the same
 * output as exportAsIni. The private no-arg constructor exists for getNewInstance, so
 * getSubConfiguration on this class returns a ConfigurationIni.
 */
package com.taldevia.configuration;

import com.taldevia.configuration.ini.InitFile;
import com.taldevia.configuration.ini.InitProperty;
import com.taldevia.configuration.ini.InitSection;
import com.taldevia.util.collection.CollectionUtil;

public class ConfigurationIni extends Configuration {

    private ConfigurationIni() {
        super();
    }

    public ConfigurationIni(Configuration aConfiguration) {
        super(aConfiguration);
    }

    /**
     * Reads sections through getSectionList and skips any file or section whose list
     * CollectionUtil.isEmptyOrNull reports. For example, section db with port=1 becomes db.port=1,
     * and a repeated resulting name keeps the last value.
     */
    public ConfigurationIni(InitFile anInitFile) {

        InitSection[] aSectionList;
        if (!CollectionUtil.isEmptyOrNull(aSectionList = anInitFile.getSectionList())) {

            for (InitSection aSection : aSectionList) {
                InitProperty[] aPropertyList;
                if (!CollectionUtil.isEmptyOrNull(aPropertyList = aSection.getPropertyList())) {

                    for (InitProperty aProperty : aPropertyList) {
                        String aPropertyString = aSection.getName() + Configuration.PROPERTY_NAME_SEPARATOR + aProperty.getName();
                        setProperty(aPropertyString, aProperty.getValue());
                    }
                }
            }
        }
    }

    /**
     * Keeps sub-configurations in this subclass so they still offer this export.
     */
    protected Configuration getNewInstance() {
        return new ConfigurationIni();
    }

    /**
     * Sections appear in HashSet order, each listing its keys with the section name stripped and
     * deeper levels kept dotted, followed by a blank line; returns null when nothing is set.
     */
    public String export() {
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
}
