// Stand-in for rxlife's RxLife: binds an Observable to a LifecycleOwner via Observable.to(...).
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    /** Use as observable.to(RxLife.toMain(owner)); delivery is on the main thread until owner is destroyed. */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
