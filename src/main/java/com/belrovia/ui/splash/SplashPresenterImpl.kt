/*
 * Fetches the version record on the io scheduler and delivers the result on the main thread.
 * Success goes to view.update; any error is printed and falls through to view.checkLogin so the
 * app still routes. Requests are held in one CompositeDisposable that clear() empties without
 * closing it, so later requests can still be added.
 */
package com.belrovia.ui.splash

import android.content.Context

import com.belrovia.network.NetworkClient
import com.belrovia.network.response.AppVersionCheck

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SplashPresenterImpl(private val view: SplashView, private val context: Context) :
    SplashPresenter {
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun getAppVersionCheck() {
        // This check always passes, since the container is made with the presenter.
        if (compositeDisposable != null) {
            compositeDisposable!!.add(
                NetworkClient.getNetworkClient(context)
                    .getAppVersionCheck()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        this::getAppVersionSuccess
                    ) { throwable: Throwable ->
                        gteAppVersionFailure(
                            throwable
                        )
                    }

            )
        }
    }

    private fun getAppVersionSuccess(appVersionCheck: AppVersionCheck) {
        view.update(appVersionCheck)
    }


    /**
     * Any failure, including a network error, leads to routing as if no update were required.
     */
    private fun gteAppVersionFailure(throwable: Throwable) {
        throwable.printStackTrace()
        view.checkLogin()
    }

    /**
     * clear() disposes the current subscriptions but still accepts new ones, unlike dispose(), so
     * the check works again after the next resume.
     */
    fun clear() {
        compositeDisposable?.clear()
    }

}
