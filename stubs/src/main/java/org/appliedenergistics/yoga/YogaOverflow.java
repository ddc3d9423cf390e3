// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

public enum YogaOverflow {
    VISIBLE, HIDDEN, SCROLL
}
