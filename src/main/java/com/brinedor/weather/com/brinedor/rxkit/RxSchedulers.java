/*
 * Bundles subscribeOn(io) and observeOn(mainThread) into one Transformer applied with compose, so
 * blocking work such as the provider call stays off the main thread while subscribers may touch
 * views.
 */
package com.brinedor.weather.com.brinedor.rxkit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * Does the work on the io scheduler and delivers the result on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
