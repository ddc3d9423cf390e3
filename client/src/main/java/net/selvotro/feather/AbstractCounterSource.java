/*
 * Declares a layout element that exposes four integer values, each one supplied by a subclass.
 */
package net.selvotro.feather;

public abstract class AbstractCounterSource extends AbstractLayoutElement
{
    public abstract int getFirstValue();
    public abstract int getSecondValue();
    public abstract int getThirdValue();
    public abstract int getFourthValue();
}
