// Stand-in for Cobblemon's ObservableSubscription: one subscriber of an EventObservable.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.function.Consumer;

public class ObservableSubscription<T> {
    final EventObservable<T> observable;
    final Priority priority;
    final Consumer<? super T> handler;
    ObservableSubscription(EventObservable<T> observable, Priority priority, Consumer<? super T> handler) {
        this.observable = observable; this.priority = priority; this.handler = handler;
    }
    public void unsubscribe() { observable.subscriptions.remove(this); }
}
