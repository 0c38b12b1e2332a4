/*
 * A base view model that subscribes RxJava Singles on the io scheduler and delivers their results
 * on the Android main thread. It holds every subscription until the view model is cleared, which
 * disposes them all.
 */
package com.renmetix.app.settools.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

open class BaseViewModel : ViewModel() {
    val errorMessage = MutableLiveData<String>()
    private val disposables = CompositeDisposable()

    /**
     * The observer's callbacks run on the main thread, so they may set LiveData values directly.
     */
    fun <T> addDisposable(single: Single<T>, observer: DisposableSingleObserver<T>) {
        disposables.add(single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
