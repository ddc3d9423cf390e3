/*
 * Pairs a property key with an RxJava Observable that supplies its values. provide() returns the
 * key and a Lombok getter exposes the observable. equals, hashCode and toString are written out by
 * hand in Lombok's style and cover both fields.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

@AllArgsConstructor
public final class ObservableStyleSetter<T> implements Provider2<T> {

    private final PropertyKey<T> property;
    @NotNull
    @Getter
    private final Observable<T> source;

    @Override
    public PropertyKey<T> provide() {
        return property;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ObservableStyleSetter)) return false;
        final ObservableStyleSetter<?> other = (ObservableStyleSetter<?>) o;
        // Both the key and the source must match, with two nulls counted as equal; fields are read
        // through provide() and getSource().
        final Object this$property = provide();
        final Object other$property = other.provide();
        if (this$property == null ? other$property != null : !this$property.equals(other$property)) return false;
        final Object this$source = getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, or 43 for
        // null. With both fields null: (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $property = provide();
        result = result * PRIME + ($property == null ? 43 : $property.hashCode());
        final Object $source = getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ObservableStyleSetter(property=" + provide() + ", source=" + getSource() + ")";
    }
}
