package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Model of the counter demo views: counts the clicks and offers them as text. Every view bound to
 * one model shows the same count.
 */
public class ClickCounterModel {
    private final BehaviorSubject<Integer> clickCount = BehaviorSubject.createDefault(0);
    private final BehaviorSubject<TextSequence> buttonLabel = BehaviorSubject.createDefault(TextSequence.of("Click"));

    public Observable<TextSequence> getTextStream() {
        return this.clickCount.map(count -> TextSequence.of(count == 0 ? "Not clicked yet" : "Clicked"));
    }

    public BehaviorSubject<TextSequence> getButtonLabelSubject() {
        return this.buttonLabel;
    }

    public Observable<TextSequence> getClickCountStream() {
        return this.clickCount.map(count -> TextSequence.of(String.valueOf(count)));
    }

    public void onClick() {
        this.clickCount.onNext(this.clickCount.getValue() + 1);
    }
}
