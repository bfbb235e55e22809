/*
 * Configuration subclass filled from a ResourceBundle, one property per bundle key, whose export
 * is the flat key=value text of toString; its private constructor serves getNewInstance, so
 * sub-configurations keep this type.
 */
package com.taldevia.configuration;

import java.util.Collections;
import java.util.ResourceBundle;

public class ConfigurationProperties extends Configuration {

    private ConfigurationProperties() {
        super();
    }

    public ConfigurationProperties(Configuration aConfiguration) {
        super(aConfiguration);
    }

    public ConfigurationProperties(ResourceBundle aResourceBundle) {
        for (String aProperty : Collections.list(aResourceBundle.getKeys())) {
            setProperty(aProperty, aResourceBundle.getString(aProperty));
        }

    }

    protected Configuration getNewInstance() {
        return new ConfigurationProperties();
    }

    public String export() {
        return toString();
    }
}
