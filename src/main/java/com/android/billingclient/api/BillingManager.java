package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.security.utils.StringSecurity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BillingManager implements PurchasesUpdatedListener {

  private static final String BASE_64_ENCODED_PUBLIC_KEY = StringSecurity.getKey();

  private enum QueryType {
    INAPP,
    SUBS
  }

  private final Context mContext;
  private final CopyOnWriteArrayList<BillingUpdatesListener> mBillingUpdatesListener =
      new CopyOnWriteArrayList<>();
  @Nullable private BillingClient mBillingClient;
  @NonNull private int mProductDetailsFetchCode = -1;
  @NonNull private final Map<String, ProductDetails> mProductDetailsMap = new ConcurrentHashMap<>();
  @NonNull private int mQueryPurchaseCode = -1;
  @NonNull private final List<Purchase> mPurchases = new ArrayList<>();
  @NonNull private int mBillingClientResponseCode = -1;
  private Set<String> mTokensToBeConsumed;
  @NonNull
  private final ResultReceiver onPurchaseConsumedResultReceiver = new ResultReceiver(new Handler()) {
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

      // The token is read from the result bundle under this key. A null bundle would throw here.
      String token = resultData.getString("response_purchase_token_key");
      //Find the products granted
      List<String> products = null;

      // The held purchases are searched by token. A successful consume drops the matching
      // purchase, and the loop breaks at once after the removal. An unmatched token reports null
      // products.
      for(final Purchase purchase : mPurchases) {
        if (purchase.getPurchaseToken().equals(token)) {
          products = purchase.getProducts();
          if (resultCode == BillingClient.BillingResponseCode.OK) {
            mPurchases.remove(purchase);
          }
          break;
        }
      }

      // The pending-consume set may be null, and the token is removed whatever the result code.
      if(mTokensToBeConsumed != null) {
        mTokensToBeConsumed.remove(token);
      }

      sendOnConsumeFinished(resultCode, products, token);
    }
  };

  @NonNull
  private final ConcurrentLinkedQueue<BillingCommand> connectionRequests = new ConcurrentLinkedQueue<>();
  private volatile boolean isConnectionInProgress = false;

  public BillingManager(final Context context, final BillingUpdatesListener updatesListener) {
    this(context, updatesListener, false);
  }

  public BillingManager(
      final Context context,
      final BillingUpdatesListener updatesListener,
      final boolean testMode
      ) {
    Log.d("BillingManager", "Creating Billing client.");
    mContext = context;
    mBillingUpdatesListener.add(updatesListener);
    mBillingClient =
        BillingClient.newBuilder(mContext)
            .enablePendingPurchases()
            .setListener(this)
            .build();

    // In test mode, or with no listener, no connection is started here. The first command opens it
    // instead.
    if (!mBillingUpdatesListener.isEmpty() && !testMode) {
      Log.d("BillingManager", "Starting setup.");
      // Start setup. This is asynchronous and the specified listener will be called
      // once setup completes.
      // It also starts to report all the new purchases through onPurchasesUpdated() callback.
      startServiceConnection(BillingCommand.newBuilder()
          .executeOnSuccess(() -> {
            // Notify BillingClient is ready. All products can be fetched with queryProductDetailAsync.
            sendOnBillingClientConnectionEstablished();
            Log.d("BillingManager", "Setup successful. Querying inventory.");
            // Setup is reported finished only after the initial purchases query has completed,
            // using that query's response code.
            queryPurchasesAsync(
                (billingResult, purchases) -> sendOnBillingClientSetupFinished(billingResult.getResponseCode()));
          })
          .executeOnFailure((responseCode, debugMessage) -> sendOnBillingClientSetupFinished(responseCode))
          .commandType(3)
          .build()
      );
    }
  }

  @Override
  public void onPurchasesUpdated(
      @NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    handlePurchases(billingResult, purchases, false);
  }

  /**
   * Handling Purchases
   *
   * @param billingResult resultCode
   * @param modifiablePurchases purchases to be handled
   * @param fromQuery Query Purchases
   */
  private void handlePurchases(
      final BillingResult billingResult,
      List<Purchase> modifiablePurchases,
      final boolean fromQuery) {

    final ConcurrentLinkedQueue<Purchase> purchasesToAcknowledge =
        new ConcurrentLinkedQueue<>();
    final List<Purchase> finalPurchases = new ArrayList<>();
    try {
      switch (billingResult.getResponseCode()) {
        case BillingClient.BillingResponseCode.OK:
          Log.d("BillingManager", "onPurchasesUpdated() got resultCode: " + BillingClient.BillingResponseCode.OK);
          // A null list with OK is answered by a blocking re-query of subscriptions only. This
          // blocks the calling thread until the query callback counts the latch down.
          if (modifiablePurchases == null) {
            Log.d("BillingManager",
                "onPurchasesUpdated() null purchases: Doing a re-query as workaround.");
            final PurchasesResult purchasesResult =
                queryPurchasesInternal(QueryType.SUBS);
            modifiablePurchases = purchasesResult.getPurchasesList();
          }

          if (modifiablePurchases != null) {
            for (final Purchase purchase : modifiablePurchases) {

              /*
                Every purchase has to be verified, even in the
                case where a query to Google Play returns a list of purchases,
               so they have to be verified as well before they can be given.
               */

              final Purchase verifiedPurchase = verifyPurchase(purchase);
              if (verifiedPurchase != null) {
                // Do not pick purchases that are not verified
                finalPurchases.add(verifiedPurchase);
                // Verified purchases are appended to mPurchases without a duplicate check. Callers
                // that need a fresh list clear it first, as onQueryPurchasesFinished does.
                mPurchases.add(verifiedPurchase);
                // Do not acknowledge a purchase more than once
                if (!verifiedPurchase.isAcknowledged()) {
                  purchasesToAcknowledge.add(verifiedPurchase);
                }
              }
            }
          }

          sendOnPurchasesUpdated(billingResult, finalPurchases);
          break;
        case BillingClient.BillingResponseCode.USER_CANCELED:
          Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
          break;
        default:
          Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
      }
    } finally {
      // Acknowledge pending purchases, otherwise report the launch result right away.
      if (!purchasesToAcknowledge.isEmpty() || fromQuery) {
        handleAcknowledge(billingResult, finalPurchases, purchasesToAcknowledge);
      } else {

        // No purchases to acknowledge
        if (!mBillingUpdatesListener.isEmpty()) {
          sendOnLaunchResults(billingResult.getResponseCode(), finalPurchases);
        } else {
          Log.w("BillingManager", "onPurchasesUpdated() - BillingUpdatesListener is null - no way to return the response.");
        }
      }

    }
  }

  /**
   * Invoked by client when a purchase is finished to acknowledge.
   * @param launchResult Result from the purchase launch
   * @param finalPurchases Purchases list to be returned to the client via sendOnLaunchResult after acknowledge is made
   * @param purchasesToAcknowledge Purchases to be acknowledged
   */
  private void handleAcknowledge(
      final BillingResult launchResult,
      final List<Purchase> finalPurchases,
      final ConcurrentLinkedQueue<Purchase> purchasesToAcknowledge
      ) {
    // With an empty queue nothing is sent, even when fromQuery routed the call here. A query with
    // nothing left to acknowledge therefore reports no launch result.
    if (!purchasesToAcknowledge.isEmpty()) {
      final AtomicInteger pendingAcks = new AtomicInteger(purchasesToAcknowledge.size());
      for (final Purchase purchase : purchasesToAcknowledge) {
        final AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient
            .acknowledgePurchase(
                acknowledgePurchaseParams,
                billingResult1 -> {
                  // The last acknowledgement callback to arrive, not the last one issued, posts
                  // the launch result. With three purchases the counter goes 3, 2, 1, 0, and only
                  // the callback that reaches 0 reports. The result is posted whatever each
                  // acknowledgement's response code was.
                  if (pendingAcks.decrementAndGet() == 0) {
                    /*
                      All acks are done, switch to main thread and send the result of the purchase to the
                      calling controller
                    */
                    new Handler(Looper.getMainLooper()).post(() -> sendOnLaunchResults(launchResult.getResponseCode(), finalPurchases));
                  }

                  final int billingResponseCode = billingResult1.getResponseCode();
                  final String debugMessage = billingResult1.getDebugMessage();
                  Log.d(
                      "BillingManager",
                      "acknowledgePurchase: " + purchase
                          + ", responseCode: " + billingResponseCode + ", " + debugMessage);
                });
      }
    }
  }

  public void initiatePurchaseFlow(
      final Activity activity,
      final ProductInventory productInventory,
      final String productId,
      final String offerToken) {
    final Runnable purchaseFlowRunnable =
        getPurchaseFlowRunnable(activity, productInventory, productId, offerToken);
    startServiceConnection(BillingCommand.newBuilder()
        .executeOnSuccess(purchaseFlowRunnable)
        .executeOnFailure((responseCode, debugMessage) -> sendOnLaunchResults(responseCode, new ArrayList<>()))
        .commandType(8)
        .build());
  }

  /**
   * Returns previous purchase result by filter what's being changed
   *
   * @param productId ProductId
   * @param data data
   * @return old purchase details
   * @throws IllegalStateException if the response code returned is invalid
   */
  @Nullable
  private Purchase getOldPurchase(final String productId, final PurchasesResult data)
      throws IllegalStateException {
    if (data == null)
      return null;
    // A non-OK query result makes this throw, and the throw escapes the purchase-flow callback.
    if (data.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      throw new IllegalStateException("Invalid Response Code " + data.getResponseCode());
    }

    for (Purchase purchase : data.getPurchasesList()) {
      for (String productIdFromPurchase : purchase.getProducts()) {
        // This returns the first purchase holding any product other than productId, not a purchase
        // for productId. A purchase whose only product is productId is skipped. The result is used
        // as the subscription being replaced.
        if (!productId.equals(productIdFromPurchase))
          return purchase;
      }
    }
    return null;
  }

  /**
   * Generate the run-time for initiating purchase flow
   *
   * @param activity Parent activity is used for starting Google Play Activities
   * @param productInventory Source of the products to query
   * @param skuId Unique product Id for subscription
   * @param oldSkuId Offer token of the product
   * @return Runnable which executes the purchase flow
   */
  private Runnable getPurchaseFlowRunnable(
      final Activity activity,
      final ProductInventory productInventory,
      final String skuId,
      final String oldSkuId) {
    return () -> {
      Log.d("BillingManager", "Launching purchase flow for : " + skuId);
      queryProductDetailsAndPurchasesAsync(
          productInventory.getProducts(),
          (productDetailsHolder, purchasesResult) -> {
            ProductDetails productDetails = null;
            if (productDetailsHolder != null) {
              productDetails = productDetailsHolder.findProductDetails(skuId);
            }
            Purchase oldPurchase = getOldPurchase(skuId, purchasesResult);
            if (productDetails != null) {
              Log.d("BillingManager",
                  "ProductDetails and old purchases fetched from Purchase flow. Replace old Product? "
                      +(oldPurchase != null)+", with : "+ skuId);
              final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
              final BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                  BillingFlowParams.ProductDetailsParams.newBuilder()
                      .setProductDetails(productDetails)
                      .setOfferToken(oldSkuId);
              productDetailsParamsList.add(productDetailsParamsBuilder.build());
              final BillingFlowParams.Builder billingFlowParamsBuilder =
                  BillingFlowParams.newBuilder()
                      .setProductDetailsParamsList(productDetailsParamsList);
              // When another subscription is found it is replaced with time proration, using its
              // purchase token.
              if (oldPurchase != null) {
                final BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                        .setSubscriptionReplacementMode(
                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                        .build();
                billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
              }

              final BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
              final BillingResult billingResult =
                  mBillingClient.launchBillingFlow(activity, billingFlowParams);
              final int responseCode = billingResult.getResponseCode();
              // Only a failed launch is reported here. A successful launch reports later through
              // onPurchasesUpdated.
              if (responseCode != BillingClient.BillingResponseCode.OK) {
                sendOnLaunchResults(responseCode, mPurchases);
              }
            } else {
              // Missing product details are reported with response code 5 together with the
              // currently held purchases.
              sendOnLaunchResults(5, mPurchases);
            }
          });
    };
  }

  /** Destroy the manager instance */
  public void destroy() {
    Log.d("BillingManager", "Destroying the manager.");
    mBillingUpdatesListener.clear();
    // The client is dropped only when it is ready. A client that is not ready keeps its reference,
    // and later calls still reach it.
    if (mBillingClient != null && mBillingClient.isReady()) {
      mBillingClient.endConnection();
      mBillingClient = null;
    }
  }


  /**
   * Fetches ProductDetails for the given products.
   * @param products List of products to fetch
   * @param productDetailsResponseListener Listener to be called once result fetched
  */
  public void queryProductDetailsAsync(
      @NonNull final List<com.android.billingclient.api.QueryProductDetailsParams.Product> products,
      @Nullable final ProductDetailsResponseListener productDetailsResponseListener) {
    final Runnable getProductDetailRequest = () -> {
        final long startTime = System.currentTimeMillis();
        Log.i("BillingManager", "Querying Skus ...");
        final QueryProductDetailsParams.Builder detailsParams =
            QueryProductDetailsParams.newBuilder();
        detailsParams.setProductList(products);
        mBillingClient
            .queryProductDetailsAsync(detailsParams.build(), (billingResult, productDetailsList) -> {

                final long timeElapsed = System.currentTimeMillis() - startTime;
                Log.i("BillingManager", "Querying Skus elapsed time : "+timeElapsed+"ms");

                // The cache is cleared before the result is checked, so a failed fetch leaves it
                // empty rather than stale.
                mProductDetailsMap.clear();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Process the result.
                    for (final ProductDetails productDetails : productDetailsList) {
                      mProductDetailsMap.put(productDetails.getProductId(), productDetails);
                    }
                }
                // The cache and the fetch code are updated before the listener is called, so the
                // listener already sees the new state.
                mProductDetailsFetchCode = billingResult.getResponseCode();
                // Do not change the order of execution here
                if (productDetailsResponseListener != null) {
                  productDetailsResponseListener.onProductDetailsResponse(
                      billingResult, productDetailsList);
                }
            });
    };
    startServiceConnection(BillingCommand.newBuilder()
        .executeOnSuccess(getProductDetailRequest)
        .executeOnFailure((responseCode, debugMessage) -> {
          if (productDetailsResponseListener != null) {
            productDetailsResponseListener.onProductDetailsResponse(BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build(), new ArrayList<>());
          }
        })
        .commandType(4)
        .build());
  }

  /**
   * Query both purchases and product details, and trigger a callback once done
   * @param productsToQueryDetail ProductList for fetching ProductDetails
   * @param purchaseCallback Callback to be passed once both ProductDetails and Purchases are queried
   */
  public void queryProductDetailsAndPurchasesAsync(
      final List<QueryProductDetailsParams.Product> productsToQueryDetail,
      final BiConsumer<BillingManager.ProductDetailsHolder, PurchasesResult> purchaseCallback) {
    Callable<ProductDetailsHolder> productDetailCallable =
        () -> {
          final ProductDetailsHolder productDetailsHolder = new ProductDetailsHolder(
              BillingResult.newBuilder()
                  .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                  .setDebugMessage("Error")
                  .build(),
              new ArrayList<>());
          // The callable blocks its pool thread until the async callback counts down. An interrupt
          // is swallowed and returns the ERROR placeholder.
          final CountDownLatch productDetailLatch = new CountDownLatch(1);
          queryProductDetailsAsync(productsToQueryDetail, (billingResult, productDetailsList) -> {
                productDetailsHolder.setBillingResult(billingResult);
                productDetailsHolder.setProductDetails(productDetailsList != null ? productDetailsList : new ArrayList<>());
                productDetailLatch.countDown();
              });
          try {
            productDetailLatch.await();
          } catch (InterruptedException e) {
          }
          return productDetailsHolder;
        };
    Callable<PurchasesResult> purchaseHistoryCallable =
        () -> {
          final PurchasesResult purchasesResult = new PurchasesResult(
              BillingResult.newBuilder()
                  .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                  .setDebugMessage("Error")
                  .build(), null);
          final CountDownLatch callbackLatch = new CountDownLatch(1);
          queryPurchasesAsync((billingResult, purchases) -> {
                purchasesResult.setBillingResultAndPurchases(billingResult, purchases);
                callbackLatch.countDown();
              }
          );

          try {
            callbackLatch.await();
          } catch (InterruptedException e) {
          }
          return purchasesResult;
        };

    // Three threads are needed: the coordinator occupies one while waiting on the two query
    // callables. With fewer threads the coordinator could wait forever.
    final ExecutorService queryExecutor = Executors.newFixedThreadPool(3);
    queryExecutor.submit(() -> {
          final Future<ProductDetailsHolder> productDetailsHolderFuture = queryExecutor.submit(productDetailCallable);
          final Future<PurchasesResult> purchasesResultFuture = queryExecutor.submit(purchaseHistoryCallable);
          ProductDetailsHolder productDetailsHolder = null;
          PurchasesResult purchasesResult;
          try {
            productDetailsHolder = productDetailsHolderFuture.get();
            // If either future fails, the callback gets null for the purchases result, and product
            // details only if they were already obtained.
            purchasesResult = purchasesResultFuture.get();
          } catch (ExecutionException | InterruptedException e) {
            purchaseCallback.accept(productDetailsHolder, null);
            return;
          } catch (Throwable e) {
            purchaseCallback.accept(productDetailsHolder, null);
            throw e;
          }
          purchaseCallback.accept(productDetailsHolder, purchasesResult);
        }
    );
  }

  public int getBillingClientResponseCode() {
    return mBillingClientResponseCode;
  }

  /**
   * Returns the purchase if its signature is valid, otherwise null.
   * @param result Purchase to verify
   */
  private Purchase verifyPurchase(final Purchase result) {
    final boolean signatureValid = verifyValidSignature(result.getOriginalJson(), result.getSignature());
    if (!signatureValid) {
      Log.i("BillingManager", "Got a purchase: " + result + "; but signature is bad. Skipping...");
      return null;
    } else {
      Log.d("BillingManager", "Got a verified purchase: " + result);
      return result;
    }
  }

  /**
   * Reads purchases list from result and it goes through signature verification and updates the
   * Subscription products.
   *
   * @param result PurchasesResult which contains Purchase queried list
   */
  private void onQueryPurchasesFinished(PurchasesResult result) {
    // Have we been disposed of in the meantime? If so, or bad result code, then quit
    if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.w("BillingManager","Billing client was null or result code ("
          + result.getResponseCode() + ") was bad - quitting");
      return;
    }

    Log.d("BillingManager", "Query inventory was successful.");
    // A successful query replaces the held purchases rather than merging with them.
    mPurchases.clear();
    // Passing true sends the result through handleAcknowledge even when no acknowledgement is
    // pending.
    handlePurchases(result.getBillingResult(), result.getPurchasesList(),true);
  }

  /**
   * Checks if subscriptions are supported for current client
   *
   * @return true if subscriptions are supported
   */
  public boolean areSubscriptionsSupported() {
    final BillingResult billingResult = mBillingClient
            .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    final int responseCode = billingResult.getResponseCode();
    if (responseCode != BillingClient.BillingResponseCode.OK) {
      Log.w("BillingManager",
          "areSubscriptionsSupported() got an error response: " + responseCode);
    }
    return responseCode == BillingClient.BillingResponseCode.OK;
  }

  /**
   * Queries purchases of the given type and waits for the result.
   *
   * @param queryType Purchase type query request parameter.
   * @return Purchase result; use getResponseCode for understanding if something went wrong
   *     during the query.
   */
  private PurchasesResult queryPurchasesInternal(@NonNull final QueryType queryType) {
    final long startTime = System.currentTimeMillis();
    if (mBillingClient != null) {
      final CountDownLatch billingLatch = new CountDownLatch(1);
      final PurchasesResult purchasesResult = new PurchasesResult(
            BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                .setDebugMessage("Error while querying purchases.")
                .build(), null);
      if (QueryType.INAPP == queryType) {
        final QueryPurchasesParams params = QueryPurchasesParams
            .newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        mBillingClient.queryPurchasesAsync(
            params,
            (billingResult, list) -> {
              final long timeElapsed = System.currentTimeMillis() - startTime;
              Log.i("BillingManager", "Querying purchases elapsed time: "+timeElapsed+"ms");
              purchasesResult.setBillingResultAndPurchases(billingResult, list);
              if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e("BillingManager", "queryPurchases() got an error response code: " + billingResult.getResponseCode());
              }
              billingLatch.countDown();
            });
      } else if (QueryType.SUBS == queryType) {
        // When subscriptions are unsupported, the latch is released without a query, and the
        // caller receives the ERROR placeholder result.
        if (areSubscriptionsSupported()) {
          final QueryPurchasesParams params = QueryPurchasesParams
              .newBuilder()
              .setProductType(BillingClient.ProductType.SUBS)
              .build();
          mBillingClient.queryPurchasesAsync(
              params,
              (billingResult, list) -> {
                final long timeElapsed = System.currentTimeMillis() - startTime;
                Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: "+timeElapsed+"ms");
                // A non-OK subscription result is not stored, so the caller sees the ERROR
                // placeholder rather than the real code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  purchasesResult.setBillingResultAndPurchases(billingResult, list);
                } else {
                  Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                }
                billingLatch.countDown();
              });
        } else {
          Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
          billingLatch.countDown();
        }
      }

      try {
        // This waits with no timeout. An interrupt is swallowed, and the current result is
        // returned as it stands.
        billingLatch.await();
      } catch (InterruptedException e) {
      }
      return purchasesResult;
    } else {
      // Without a client the result is reported as USER_CANCELED with a null purchase list.
      final BillingResult billingResult = BillingResult.newBuilder()
          .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED)
          .setDebugMessage("Purchase Cancelled By User")
          .build();
      return new PurchasesResult(billingResult, null);
    }
  }

  /**
   * Queries subscription purchases asynchronously and reports them to the listener.
   *
   * @param listener Callback receiving the billing result and the purchases
   */
  public void queryPurchasesAsync(final PurchasesUpdatedListener listener) {
    final Runnable inAppPurchases = () -> {
        // Despite the variable name, this queries subscriptions only.
        final PurchasesResult purchasesResult = queryPurchasesInternal(QueryType.SUBS);
        onQueryPurchasesFinished(purchasesResult);
        // The query code is recorded after onQueryPurchasesFinished has already notified
        // listeners.
        mQueryPurchaseCode = purchasesResult.getBillingResult().getResponseCode();
        if (listener != null) {
          listener.onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
        }
    };

    startServiceConnection(BillingCommand.newBuilder()
        .executeOnSuccess(inAppPurchases)
        .executeOnFailure((responseCode, debugMessage) -> {

          BillingResult errorResult =
              BillingResult.newBuilder()
                  .setResponseCode(responseCode)
                  .setDebugMessage(debugMessage)
                  .build();
          mQueryPurchaseCode = responseCode;
          onQueryPurchasesFinished(new PurchasesResult(errorResult, null));
          if (listener != null) {
            listener.onPurchasesUpdated(errorResult, new ArrayList<>());
          }
        })
        .commandType(2)
        .build());
  }

  public void startServiceConnection(final BillingCommand billingCommand) {
    connectionRequests.offer(billingCommand);
    // Only the first caller starts a connection. Later callers just enqueue, and their command
    // runs when the pending setup callback drains the queue.
    if (!isConnectionInProgress) {
      isConnectionInProgress = true;
      mBillingClient.startConnection(
          new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
              Log.d(
                  "BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());
              mBillingClientResponseCode = billingResult.getResponseCode();
              // Run all queued commands once the connection is established
              while (!connectionRequests.isEmpty()) {
                final BillingCommand billingCommand = connectionRequests.poll();
                if (billingCommand != null) {
                  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("BillingManager",
                        "Executing onSuccess for Command Type : "
                            + billingCommand.getCommandDescription());
                    final Runnable executeOnSuccess = billingCommand.getExecuteOnSuccess();
                    if (executeOnSuccess != null) {
                      try {
                        executeOnSuccess.run();
                      } catch (Exception e) {
                        Log.e("BillingManager", "Exception while executing executeOnSuccess Runnable.", e);
                        // A throwing success runnable is turned into a failure with code 5 and the
                        // exception message, so callers still get exactly one outcome for the
                        // command.
                        BillingCommand.OnFailureRunnable onFailureRunnable = billingCommand.getExecuteOnFailure();
                        if (onFailureRunnable != null) {
                          Log.d("BillingManager",
                              "Executing onFailure for Command Type : "
                                  + billingCommand.getCommandDescription());
                          onFailureRunnable.run(
                              5, "Developer Error: " + e.getMessage());
                        }
                      }
                    }
                  } else {
                    BillingCommand.OnFailureRunnable onFailureRunnable = billingCommand.getExecuteOnFailure();
                    Log.d("BillingManager",
                        "Executing onFailure for Command Type : "
                            + billingCommand.getCommandDescription());
                    if (onFailureRunnable != null)
                      onFailureRunnable.run(
                          billingResult.getResponseCode(),
                          billingResult.getDebugMessage());
                  }
                }
              }
              // The flag is cleared only after the whole queue has been drained. A command offered
              // during draining is still polled by this loop, because isEmpty is checked again on
              // each pass.
              isConnectionInProgress = false;
            }

            @Override
            public void onBillingServiceDisconnected() {
              // On disconnect every queued command fails with code -1, and the flag is cleared so
              // the next command starts a fresh connection.
              isConnectionInProgress = false;
              while (!connectionRequests.isEmpty()) {
                final BillingCommand billingCommand = connectionRequests.poll();
                if (billingCommand != null) {
                  BillingCommand.OnFailureRunnable onFailureRunnable = billingCommand.getExecuteOnFailure();
                  Log.d("BillingManager",
                      "Service Disconnected, Executing onFailure for Command Type : "
                          + billingCommand.getCommandDescription());
                  if (onFailureRunnable != null) {
                    onFailureRunnable.run(
                        -1,
                        "Billing Service is disconnected");
                  }
                }
              }
            }
          });
    }
  }

  /**
   * Verifies that the purchase was signed correctly for this developer's public key.
   *
   * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
   * replace this method with "constant true" if they decompile/rebuild your app.
   */
  private boolean verifyValidSignature(final String signedData, final String signature) {
    // Some sanity checks to see if the developer (that's you!) really followed the
    // instructions to run this sample (don't put these checks on your app!)
    String base64Key = BASE_64_ENCODED_PUBLIC_KEY;
    // The key must not contain the template marker, or verification throws instead of returning
    // false.
    if (base64Key.contains("CONSTRUCT_YOUR")) {
      throw new RuntimeException("Please update your app's public key at: "
          + "BASE_64_ENCODED_PUBLIC_KEY");
    }

    try {
      return Security.verifyPurchase(base64Key, signedData, signature);
    } catch (IOException e) {
      Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
      return false;
    }
  }

  /** Notifies the listeners when setup goes well. */
  private void sendOnBillingClientConnectionEstablished() {
    for (final BillingUpdatesListener listener: mBillingUpdatesListener) {
      fireListener(listener, BillingUpdatesListener::onBillingClientConnectionEstablished);
    }
  }

  /**
   * Notifies the listener after setup goes well. Also reports bad result of
   * setup in case of error.
   */
  private void sendOnBillingClientSetupFinished(final int responseCode) {
    for (final BillingUpdatesListener listener: mBillingUpdatesListener) {
      fireListener(listener, billingUpdatesListener1 -> billingUpdatesListener1.onBillingClientSetupFinished(responseCode));
    }
  }

  private void sendOnConsumeFinished(
      final int responseCode,
      final List<String> products,
      final String token
  ) {
    for (final BillingUpdatesListener listener: mBillingUpdatesListener) {
      fireListener(listener, billingUpdatesListener1 -> billingUpdatesListener1.onConsumeFinished(responseCode, products, token));
    }
  }

  private void sendOnPurchasesUpdated(
      BillingResult billingResult, final List<Purchase> purchases) {
    for (final BillingUpdatesListener listener: mBillingUpdatesListener) {
      fireListener(listener, billingUpdatesListener1 -> billingUpdatesListener1.onPurchasesUpdated(billingResult, purchases));
    }
  }

  private void sendOnLaunchResults(final int launchCode, final List<Purchase> updatedPurchases) {
    for (final BillingUpdatesListener listener : mBillingUpdatesListener) {
      fireListener(listener,
          billingUpdatesListener1 -> billingUpdatesListener1.onPurchaseFlowFinished(launchCode, updatedPurchases));
    }
  }

  /**
   * Processes the consumer depending on the Lifecycle state of the listener.
   * If the state of the listener is already greater or equals to the trigger state, the
   * consumer is dispatched right away. Other wise it is added as a lifeCycle observer and
   * fired when lifecycle increases enough.
   *
   * If the lifecycle is destroyed, the consumer is dropped.
   *
   * @param listener Listener of the consumer
   * @param consumer func to be called
   */
  private void fireListener(
      final BillingUpdatesListener listener,
      final Consumer<BillingUpdatesListener> consumer
  ) {
    final Lifecycle lifecycle = listener.getLifecycle();
    // Delivery happens at once when the listener has reached its trigger state. Otherwise the
    // listener is called on the first state change that reaches it.
    if (lifecycle.getCurrentState().isAtLeast(listener.lifecycleTriggerState())) {
      consumer.accept(listener);
    } else {
      // A destroyed lifecycle never gets an observer, so the event is dropped.
      if (lifecycle.getCurrentState().compareTo(Lifecycle.State.DESTROYED) != 0) {
        lifecycle.addObserver(new LifecycleEventObserver() {
          @Override
          public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (source.getLifecycle().getCurrentState().isAtLeast(listener.lifecycleTriggerState())) {
              // The observer removes itself before delivering, so each event fires at most once.
              lifecycle.removeObserver(this);
              consumer.accept(listener);
            }
          }
        });
      }
    }
  }

  /** Interface definition for a callback to be invoked regarding developer defined billing states. */
  public interface BillingUpdatesListener extends LifecycleOwner {

    /** The lifecycle state the listener must reach before events are delivered to it. */
    Lifecycle.State lifecycleTriggerState();
      /**
       * Called by BillingClient when connection to Play Store billing service is
       * established.
       */
      void onBillingClientConnectionEstablished();

      /**
       * Called by BillingClient when connection to Play Store billing service is
       * established and the setup is completed.
       */
      void onBillingClientSetupFinished(int responseCode);

      /**
       * Notifies that consuming a purchase has finished.
       * @param products Products of the consumed purchase
       */
      void onConsumeFinished(
          int responseCode,
          final List<String> products,
          final String purchaseToken);

      /** Notifies when purchases are updated. */
      void onPurchasesUpdated(BillingResult result,final List<Purchase> purchases);

      /**
       * Notifies when the purchase flow has finished obtaining the purchases
       * @param products Purchases list
       */
      void onPurchaseFlowFinished(int launchResultCode, List<Purchase> products);
  }

  public static class ProductDetailsHolder {
    @Nullable
    private BillingResult billingResult;
    @Nullable
    private List<ProductDetails> productDetails;

    public ProductDetailsHolder(@Nullable BillingResult billingResult, @Nullable List<ProductDetails> productDetails) {
      this.billingResult = billingResult;
      this.productDetails = productDetails;
    }

    public void setBillingResult(@Nullable BillingResult billingResult) {
      this.billingResult = billingResult;
    }

    public void setProductDetails(@Nullable List<ProductDetails> productDetails) {
      this.productDetails = productDetails;
    }

    public @Nullable BillingResult getBillingResult() {
      return billingResult;
    }

    @SuppressWarnings("WeakerAccess")
    public @Nullable ProductDetails findProductDetails(final String productId) {
      // A lookup returns null unless the stored result is OK. The result must be set first, or
      // this throws on null.
      if(productDetails != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        for(final ProductDetails product : productDetails) {
          if(productId.equals(product.getProductId())) {
            return product;
          }
        }
      }
      return null;
    }
  }
}
