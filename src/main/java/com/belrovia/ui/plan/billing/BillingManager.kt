/*
 * Wraps the Play Billing client for subscriptions. It connects on construction and, once setup
 * succeeds, fetches SkuDetails for three flavor-specific subscription IDs and passes them to the
 * listener. A caller starts a purchase by giving one of those SkuDetails to launchPurchaseFlow.
 * The result arrives in onPurchasesUpdated, which keeps only purchases whose RSA signature
 * verifies against the flavor's embedded public key and reports them with the response code.
 * verifiedPurchases is the shared state between these steps, and destroyBillingClient ends the
 * connection.
 */
package com.belrovia.ui.plan.billing

import android.app.Activity
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.belrovia.BuildConfig

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * The activity is used both to build the client and to launch purchase flows;
 * billingUpdatesListener receives every result this class reports.
 */
class BillingManager(val activity: Activity, val billingUpdatesListener: BillingUpdatesListener) :
    PurchasesUpdatedListener {
    /**
     * Base64 X.509 public keys for purchase signatures: this default one, plus per-flavor keys
     * that isValidSignature chooses.
     */
    private val BASE_64_ENCODED_PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvRof3lUd41vGSWoUxqSbdn2hvVPREw5GPHObG/DPEtJ1S6Wcxg1CfORna/cJa6LZNnA9+DTo1Rfhf0y7DQos5lct/4gBkYH7+o8qPJVzBdqL/hPXD2IBMifr0w5fk8tbZ5v/TovbbhGi/rZ6fCNtEqYAJLaNJicOT23IDVlKsANfk8Vdr/JtT9fc5U25Jh2bRJ56PUBBqt2Dc2gu2IMX3wSYAiUsku9XMqDaDxsp0z7fe+7fQsvBnNf2iBniVC6nZ1SDzOFo37/ju5DUEdVS8XGu8iMno9s2h5BEMKRMxl9VxMSleYx+wt6LvbN3BaF8si7M4A5wyLSHKV8qgWFddQIDAQAB"
    private val BASE_64_ENCODED_PUBLIC_KEY_BEGINNER_WORKOUT =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmOk0ab/pfPbZGYPJF0VcMUXsBdQTerCp+vPHD9HglwAB4+uBbrnPJrZeRGuEzlAh8zMFXT6SpUg08OicFqmybagDToOpNmsnAosfH7sOEOMGQhaHyYpB+TT/wXycqSzN64wB7/aKoHSxQjGLthydUpAGyj6o0DEUoAJ8Qqgo9miGWu099Ies/e9+7dJ7nbhLBHoRkaZzS2vZC/GvjLz43yy/xB2By3/sntqQpoUpd2+WviPR3j3WVv0Fg4Ts+k4dBJKpAGQQIISbx5QqEQOO0QvLnAo4hbvSaASOT3gmZSCs+p6D/wfRwSy7y84vNNpPQZss6KW8b2B/o5on77kygQIDAQAB"

    private val BASE_64_ENCODED_PUBLIC_KEY_FULL_BODY_WORKOUT =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipZFYlLYA7+TmRNZftpyO90axpoTDuuxAaNQQgwDPVNxAOiAB/E9ShzFI0YOO1b7vSQNJcnnJzA9PYpKM0s2YYAjdvpWrW/RcB00tM+Bv3RHlzLO+UDC5OeAX4vprAcNq1pfBgvbH4SBpt09GMRfzURSu7+1dwVh4Y63LNpnbnjoLcp/xKBdKjMQsycGsgpW+XHysDN5vDFYsyUesPydfuaAAkutGzeNwdhQ6eJFPswhELrG7VLGfmyCPQFNnQVtyfDCv6JifkvhMezzXFAsop8QkqAlzvB4p2ENul/ZtjPnrDLbameKqTCyeN7zeIliHa/KXb/Da6pioSbRV15H8QIDAQAB"

    private val SIGNATURE_ALGORITHM =
        "SHA1withRSA"
    private val KEY_FACTORY_ALGORITHM =
        "RSA"
    private val TAG = "BillingManager"

    /**
     * Purchases from the latest successful update whose signature verified; handlePurchases clears
     * and refills it.
     */
    private val verifiedPurchases: MutableList<Purchase> = ArrayList()
    private val billingClient: BillingClient

    /**
     * The purchase query only runs after a successful setup; a disconnect is only logged.
     */
    init {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.i(
                    TAG,
                    "onBillingSetupFinished, responseCode = ${billingResult.responseCode}"
                )
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }
        })
    }

    /**
     * The billing library calls this after a purchase flow. On OK with a non-null list, the
     * verified list is rebuilt; otherwise, for example when the user cancels, the previous list is
     * kept. The listener is called in every case with that list and the response code, so callers
     * must check the code rather than rely on the list alone.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        }

        /*
         * Here you can send user a proper message regarding their purchase success or failure using the
         * billingResult.getResponseCode().
         */
        billingUpdatesListener.onPurchaseUpdated(
            verifiedPurchases,
            billingResult.responseCode
        )
    }

    fun launchPurchaseFlow(skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Fetches subscription product details rather than owned purchases, and hands them to
     * onQueryPurchasesFinished.
     */
    private fun queryPurchases() {
        Log.i(TAG, "querying Purchases")
        val skuList: MutableList<String> = ArrayList()
        // The flavor picks the three subscription IDs; any flavor other than prenatalfree and
        // beginnerWorkout gets the full-body set.
        if (BuildConfig.FLAVOR == "prenatalfree") {
            skuList.add("power20.pregnancy.subscription")
            skuList.add("power20.pregnancy.subscription.halfyearly")
            skuList.add("power20.pregnancy.subscription.yearly")

        } else if (BuildConfig.FLAVOR == "beginnerWorkout") {
            skuList.add("power20.beginner.month")
            skuList.add("power20.beginner.sixmonth")
            skuList.add("power20.beginner.year")
        } else {
            skuList.add("power20.free.fullbodyworkout.monthly")
            skuList.add("power20.free.fullbodyworkout.sixmonthly")
            skuList.add("power20.free.fullbodyworkout.yearly")
        }

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        val purchasesResult: MutableList<SkuDetails> = ArrayList()

        // If subscriptions are unsupported, or the query returns a code other than OK, the
        // listener is not called at all.
        if (areSubscriptionsSupported()) {
            billingClient.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A null list with an OK code is treated as empty, so the listener then gets
                    // an empty list.
                    skuDetailsList?.let {
                        purchasesResult.addAll(
                            it
                        )
                    }
                    Log.i(TAG, "found ${purchasesResult.size} unverified products")
                    billingUpdatesListener.onQueryPurchasesFinished(purchasesResult)
                }
            }
        }
    }

    /**
     * A synchronous check on the connected client; any code other than OK counts as unsupported.
     */
    fun areSubscriptionsSupported(): Boolean {
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Each purchase is checked against its own originalJson and signature; purchases that fail are
     * dropped without any report.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        verifiedPurchases.clear()
        for (purchase in purchases) {

            val originalJson = purchase.originalJson
            val signature = purchase.signature
            val isValid = isValidSignature(originalJson, signature)
            if (isValid) {
                verifiedPurchases.add(purchase)
            }
        }
    }

    /**
     * Picks the key by flavor: "beginnerWorkout" and "FullbodyWorkout" each have their own key,
     * and any other flavor uses the default. The Base64 signature is decoded, and malformed input
     * returns false. The signed JSON is then verified as UTF-8 bytes with SHA1withRSA.
     * InvalidKeyException and SignatureException also end in false, while a missing algorithm is
     * rethrown as a RuntimeException.
     */
    private fun isValidSignature(
        signedData: String,
        signature: String
    ): Boolean {
        var key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY)
        if (BuildConfig.FLAVOR == "beginnerWorkout") {
            key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY_BEGINNER_WORKOUT)
        } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
            key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY_FULL_BODY_WORKOUT)
        }

        val signatureBytes: ByteArray = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        try {
            val signatureAlgorithm =
                Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(key)
            signatureAlgorithm.update(signedData.toByteArray())
            return if (!signatureAlgorithm.verify(signatureBytes)) {
                false
            } else true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
        } catch (e: SignatureException) {
        }
        return false
    }

    /**
     * Decodes the Base64 text into an X.509 key spec and builds an RSA key from it. A bad spec is
     * logged and rethrown as an IOException. Kotlin does not force callers to catch it, and
     * isValidSignature lets it propagate.
     */
    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        return try {
            val decodedKey: ByteArray =
                Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // "RSA" is guaranteed to be available.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "key specification: $e"
            Log.i(TAG, msg)
            throw IOException(msg)
        }
    }

    fun destroyBillingClient() {
        billingClient?.run { billingClient?.endConnection() }
    }

    /**
     * Consumes by purchase token; the listener is told only when the response is OK, and any other
     * code is ignored.
     */
    fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingUpdatesListener.onConsumeFinished(billingResult.responseCode, purchaseToken)
            }
        }
    }

    /**
     * onConsumeFinished reports consumption, onPurchaseUpdated reports verified purchases with the
     * response code, and onQueryPurchasesFinished reports the subscription details fetched after
     * setup.
     */
    interface BillingUpdatesListener {
        fun onConsumeFinished(responseCode: Int, token: String?): Unit
        fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int): Unit
        fun onQueryPurchasesFinished(purchases: List<SkuDetails>): Unit
    }
}
