// Stand-in for Cobblemon's EventObservable: post(event) calls subscribers by priority (HIGHEST first, then subscription order).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> implements Observable<T> {
    final List<ObservableSubscription<T>> subscriptions = new CopyOnWriteArrayList<>();

    public ObservableSubscription<T> subscribe(Priority priority, Function1<? super T, Unit> handler) {
        return subscribe(priority, (Consumer<T>) handler::invoke);
    }

    public ObservableSubscription<T> subscribe(Priority priority, Consumer<T> handler) {
        ObservableSubscription<T> sub = new ObservableSubscription<>(this, priority, handler);
        subscriptions.add(sub);
        return sub;
    }

    /** Stand-in only: delivers the event to every subscriber (cancelled events too, as listeners check isCanceled()). */
    public void post(T event) {
        List<ObservableSubscription<T>> ordered = new ArrayList<>(subscriptions);
        ordered.sort(Comparator.comparing(s -> s.priority));
        for (ObservableSubscription<T> sub : ordered) sub.handler.accept(event);
    }
}
