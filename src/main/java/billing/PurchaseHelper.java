/*
 * Runs a purchase as a chain of asynchronous steps. startPurchase builds a new billing client and
 * connects; the setup callback calls queryAndLaunch; the product-details callback posts launch to
 * the main thread. The store then reports results to onPurchasesUpdated on this helper, which is
 * registered as the client's listener. purchaseType and launchedProductId, set by the latest
 * startPurchase, are what recordFullAppPass checks each reported purchase against. Every failure
 * along the chain ends in tryLater's toast.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * Buys one product through Google Play Billing: connects, looks the product up, and launches the
 * purchase flow. The purchases the billing client reports go to MainActivity's own handling
 * (handlePurchase) when it started the purchase; for another activity this helper grants them by
 * the same product rules, then tells the activity if it listens for purchases. The seven-day
 * "fullAppConsumable" pass keeps its purchase date and is consumed. When the store can't be
 * reached or doesn't know the product, the user is asked to try again later.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {

    /** The seven-day full-app pass MainActivity sells: a consumable in-app product. */
    public static final String TYPE_FULL_APP_CONSUMABLE = "fullAppConsumable";

    /**
     * Holds the application context when there is one, so the toast and preference writes don't
     * depend on the calling activity.
     */
    private final Context context;
    private final Activity activity;
    /**
     * Billing callbacks can arrive off the main thread, so the flow launch and the toasts are
     * posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingClient billingClient;
    /**
     * Defaults to in-app until startPurchase sets it.
     */
    private String purchaseType = BillingClient.ProductType.INAPP;
    private String launchedProductId;

    public PurchaseHelper(Context context, Activity activity) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.activity = activity;
    }

    /**
     * Starts buying productId. type is a Play product type ("inapp", "subs") or
     * "fullAppConsumable" (bought as "inapp" and consumed once granted).
     */
    public void startPurchase(final String productId, String type) {
        purchaseType = type == null ? BillingClient.ProductType.INAPP : type;
        // Only "subs" is queried as a subscription. "inapp", the pass type and any other value are
        // all queried as in-app products.
        final String productType = BillingClient.ProductType.SUBS.equals(purchaseType)
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        launchedProductId = productId;
        // An empty or null id never reaches the store; the user only sees the try-later message.
        if (productId == null || productId.isEmpty()) {
            tryLater();
            return;
        }
        // Each purchase gets a new client, with this helper as its listener, so purchase results
        // come back to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d("PurchaseHelper", "setup failed: " + billingResult.getResponseCode());
                    tryLater();
                    // The client is closed after a failed setup, since no query will follow.
                    endConnection();
                    return;
                }
                queryAndLaunch(productId, productType);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnection is only logged; the helper does not reconnect.
                Log.d("PurchaseHelper", "billing service disconnected");
            }
        });
    }

    private void queryAndLaunch(final String productId, final String productType) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                ProductDetails found = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (ProductDetails details : list) {
                        // The response is matched by product id. An error code, an empty list or a
                        // different product all lead to the try-later message.
                        if (productId.equals(details.getProductId())) {
                            found = details;
                            break;
                        }
                    }
                }
                if (found == null) {
                    tryLater();
                    endConnection();
                    return;
                }
                final ProductDetails details = found;
                // Posted to the main thread because launchBillingFlow takes the activity and opens
                // the store's purchase screen.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        launch(details);
                    }
                });
            }
        });
    }

    private void launch(ProductDetails details) {
        try {
            BillingFlowParams.ProductDetailsParams.Builder item = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details);
            // A subscription needs an offer token, and the first offer is used. In-app products
            // have no subscription offers, so no token is set for them.
            if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                item.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(item.build()))
                    .build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            // A non-OK launch result shows the try-later message. A purchase made in the flow is
            // reported separately, through onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) tryLater();
        } catch (Exception e) {
            e.printStackTrace();
            tryLater();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow grants nothing, but its result is still passed on to the
        // activity.
        boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null;
        if (activity instanceof MainActivity) {
            // MainActivity grants purchases itself (handlePurchase); only the pass's date is kept here.
            if (ok) {
                for (Purchase purchase : purchases) {
                    recordFullAppPass(purchase);
                }
            }
            ((MainActivity) activity).onPurchasesUpdated(billingResult, purchases);
            return;
        }
        if (ok) {
            for (Purchase purchase : purchases) {
                // Each purchase in the report is granted by handlePurchase's product rules.
                handlePurchase(purchase);
            }
        }
        if (activity instanceof PurchasesUpdatedListener) {
            ((PurchasesUpdatedListener) activity).onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * For an activity without its own purchase handling: the product rules of
     * MainActivity.handlePurchase. A purchased product is acknowledged; any product but an
     * "article" one makes the user premium, and a lifetime "premium" one is kept as "purchased".
     */
    void handlePurchase(Purchase purchase) {
        // Pending purchases, which enablePendingPurchases allows, grant nothing here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        List<String> products = purchase.getProducts();
        // Only the first product of a purchase decides what is granted.
        String productId = products.isEmpty() ? null : products.get(0);
        // The pass is consumed instead of acknowledged, since consuming also acknowledges it. A
        // purchase that is already acknowledged is not sent again.
        if (!recordFullAppPass(purchase) && !purchase.isAcknowledged() && billingClient != null) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> Log.d("PurchaseHelper", "acknowledged: " + result.getResponseCode()));
        }
        // Any id without "article" turns premium on both for this run (ApiClient.isPremium) and in
        // the stored "premiumapp" flag.
        if (productId != null && !productId.isEmpty() && !productId.contains("article")) {
            ApiClient.isPremium = true;
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean("premiumapp", true).apply();
        }
        // Examples: "premium_lifetime" sets both flags, "assistant_premium" sets premiumapp but
        // not purchased, and "article_pack" sets neither.
        if (productId != null && productId.contains("premium") && !productId.contains("article")
                && !productId.contains("assistant")) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean("purchased", true).apply();
        }
    }

    /**
     * The seven-day pass this helper launched: keeps its purchase date (MainActivity makes the
     * user premium for seven days from it) and consumes it so it can be bought again.
     */
    private boolean recordFullAppPass(Purchase purchase) {
        // A purchase counts as the pass only when the last launch was of the pass type and the
        // purchase contains the launched product. Any other purchase returns false, and
        // handlePurchase acknowledges it instead.
        if (!TYPE_FULL_APP_CONSUMABLE.equals(purchaseType) || launchedProductId == null
                || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || !purchase.getProducts().contains(launchedProductId)) {
            return false;
        }
        // The date uses the pattern yyyy-MM-dd HH:mm:ss in local time. apply writes to disk in the
        // background, but the values can be read at once.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("ConsumablePremiumFullApp", true)
                .putString("fullAppConsumablePurchaseDate",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                .apply();
        if (billingClient != null) {
            // The consume result is only logged; the preference flags are already set even if
            // consuming fails.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> Log.d("PurchaseHelper", "consumed: " + result.getResponseCode()));
        }
        return true;
    }

    private void tryLater() {
        // Also called from billing callbacks, so the toast is always posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.purchase_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void endConnection() {
        try {
            // Does nothing when no client was built; errors while closing are only logged.
            if (billingClient != null) billingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
