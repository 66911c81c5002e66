// Stand-in for Cobblemon's Observable: prioritised subscriptions (Kotlin Function1 or a void Consumer).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Observable<T> {
    ObservableSubscription<T> subscribe(Priority priority, Function1<? super T, Unit> handler);
    ObservableSubscription<T> subscribe(Priority priority, Consumer<T> handler);
}
