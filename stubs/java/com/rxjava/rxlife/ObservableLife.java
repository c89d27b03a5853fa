// Stand-in for rxlife's ObservableLife: main-thread delivery that stops once the owner is DESTROYED.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return Disposable.disposed();
        }
        LifeObserver<T> observer = new LifeObserver<>(lifecycle, onNext, onError);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            observer.attach();
        } else {
            observer.main.post(observer::attach);
        }
        upstream.subscribe(observer);
        return observer;
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        final Handler main = new Handler(Looper.getMainLooper());
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();
        private final Lifecycle lifecycle;
        private final Consumer<? super T> onNext;
        private final Consumer<? super Throwable> onError;
        private volatile boolean disposed;

        LifeObserver(Lifecycle lifecycle, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
            this.lifecycle = lifecycle;
            this.onNext = onNext;
            this.onError = onError;
        }

        /** Runs on the main thread: watch the lifecycle for ON_DESTROY (or stop if it already came). */
        void attach() {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                dispose();
            } else if (!disposed) {
                lifecycle.addObserver(this);
            }
        }

        private boolean alive() {
            return !disposed && lifecycle.getCurrentState() != Lifecycle.State.DESTROYED;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream.set(d);
            if (disposed) {
                d.dispose();
            }
        }

        @Override
        public void onNext(T value) {
            // Values are always re-posted to the main looper, so they arrive on a later turn even
            // from a main-thread source. rxlife's own ObservableLife switches threads only when it
            // was made for the main thread.
            main.post(() -> {
                if (!alive()) {
                    return;
                }
                try {
                    onNext.accept(value);
                } catch (Throwable ex) {
                    dispose();
                    deliverError(ex);
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            main.post(() -> {
                if (alive()) {
                    deliverError(e);
                }
                detach();
            });
        }

        @Override
        public void onComplete() {
            main.post(this::detach);
        }

        private void deliverError(Throwable e) {
            try {
                onError.accept(e);
            } catch (Throwable ex) {
                RxJavaPlugins.onError(ex);
            }
        }

        private void detach() {
            lifecycle.removeObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (disposed) {
                return;
            }
            disposed = true;
            Disposable d = upstream.get();
            if (d != null) {
                d.dispose();
            }
            main.post(this::detach);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
