/*
 * Holds shared reactive streams: a text-sequence subject seeded with TextSequence.EMPTY, a boolean
 * publish subject, and a display stream that maps the class_408 screen check to FLEX or NONE,
 * emitting only when that check changes.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import net.minecraft.class_408;

import org.appliedenergistics.yoga.YogaDisplay;

public class DisplayStateProvider {

    private final ObservedValue<TextSequence> stateBehavior = new ObservedValue<>(TextSequence.EMPTY);

    public Subject<TextSequence> getStateSubject() {
        return stateSubject;
    }

    /**
     * Field initializers run in textual order, so stateBehavior must stay above this line;
     * otherwise getSubject would be called on null.
     */
    private final Subject<TextSequence> stateSubject = stateBehavior.getSubject();

    public Subject<Boolean> getScreenOpenSubject() {
        return screenOpenSubject;
    }

    private final Subject<Boolean> screenOpenSubject = PublishSubject.create();

    public Observable<YogaDisplay> getDisplayStream() {
        return displayStream;
    }

    private final Observable<YogaDisplay> displayStream =
        ScreenObserver.isScreenInstance(class_408.class)
            .distinctUntilChanged()
            .map(hasChatScreen -> hasChatScreen ? YogaDisplay.FLEX : YogaDisplay.NONE);

}
