/*
 * Holds the argument of a CSS :lang() pseudo-class condition together with its source location.
 * getValue returns the stored text, the condition type is always LANG_CONDITION, and there is no
 * local name. toString rebuilds the selector text.
 */
package org.htmlunit.cssparser.parser.condition;

import java.io.Serializable;

import org.htmlunit.cssparser.parser.AbstractLocatable;
import org.htmlunit.cssparser.parser.Locator;

/**
 * A conditional :lang(lang). e.g. :lang(fr)
 */
public class LangCondition extends AbstractLocatable implements Serializable, Condition {

    private final String lang_;

    /**
     * Creates a new LangCondition object.
     */
    public LangCondition(final String lang, final Locator locator) {
        // Stored as given; null is allowed and toString handles it.
        lang_ = lang;
        setLocator(locator);
    }

    /**
     * Returns the lang.
     *
     * @return The lang
     */
    @Override
    public String getValue() {
        return lang_;
    }

    /**
     * @return LANG_CONDITION
     * @see org.htmlunit.cssparser.parser.condition.Condition#getConditionType()
     */
    @Override
    public ConditionType getConditionType() {
        return ConditionType.LANG_CONDITION;
    }

    @Override
    public String getLocalName() {
        // A :lang condition carries no element name, so this is always null.
        return null;
    }

    /**
     * Builds ":lang(fr)" for "fr", and ":lang()" when the value is null.
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append(":lang(");
        final String lang = getValue();
        if (null != lang) {
            result.append(lang);
        }
        result.append(")");
        return result.toString();
    }
}
