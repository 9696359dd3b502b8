/*
 * Hosts the Cocos2d-x game view and connects Google Play in-app purchases to Lua. Lua messages
 * routed through DevotionSonata call initBilling once, then call launchPurchase with a request
 * string whose text before the first "|" is the product id. The purchase path runs from
 * launchPurchase to onQueryPurchasesResponse. That step either consumes an owned purchase, replays
 * a cached receipt, or queries product details so onProductDetailsResponse can open the billing
 * flow. onPurchasesUpdated then caches the receipt and consumes it, and a successful consume
 * reports back to Lua. Every callback reads the shared pQueryproductId, so a new request
 * overwrites the prefix that later callbacks use. Leaving the game through back, finish or toBack
 * ends the process.
 */
package ble.stq.tal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.support.Main;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class CommotionWaddleActivity extends Cocos2dxActivity implements ProductDetailsResponseListener, PurchasesResponseListener, PurchasesUpdatedListener {

    /**
     * Holds the last request passed to launchPurchase and starts empty. Receipts are cached and
     * reported as "request|json", and the part of the request before the first "|" is the product
     * id that gets looked up.
     */
    private String pQueryproductId = "";
    /**
     * Stays null until initBilling runs. launchPurchase does nothing while this is null or not
     * ready, and the later callbacks use it without checking.
     */
    private BillingClient billingClient;
    /**
     * Points to this same instance and is set at the end of onCreate. Callbacks use it to read the
     * integer resources that serve as Lua event ids.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate, so they happen ahead of the engine setup.
        // isLoaded only shows toasts, and its result is ignored.
        Main.Start(this);
        isLoaded();
        // 从保存状态恢复时，以新任务重新启动应用并结束当前进程
        if(savedInstanceState != null){
            // When getLaunchIntentForPackage returns null, no restart is posted and creation
            // continues normally.
            final Intent intent = getApplication().getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                //开启新的Task的Activity
                //退出当前的Activity
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh
                        // launch activity, and the process is then killed, so no state from the
                        // restored instance carries over.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        CommotionWaddleActivity.this.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        CommotionWaddleActivity.this.finish();
                    }
                }, 1);
            }
        }
        // This runs even when a restart was posted, because the posted Runnable only fires after
        // onCreate returns.
        super.onCreate(savedInstanceState);
        this.activity = this;
    }

    /**
     * Each call builds a new client with this activity as the purchase listener and pending
     * purchases enabled, replaces the field, and starts connecting.
     */
    public void initBilling(){
        billingClient = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        connectBillingClient();
    }

    /**
     * The setup result is ignored, and readiness is checked later through isReady. On disconnect
     * this reconnects at once, with no delay and no limit on retries.
     */
    private void connectBillingClient(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) { }

            @Override
            public void onBillingServiceDisconnected() {
                connectBillingClient();
            }
        });
    }

    /**
     * The request is stored even when the client is not ready, in which case nothing else happens
     * and Lua gets no callback. Owned INAPP purchases are checked first, so an earlier unconsumed
     * purchase of the same product is finished instead of bought again.
     */
    public void launchPurchase(String pQueryID){
        pQueryproductId = pQueryID;
        if(billingClient!=null && billingClient.isReady()){
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(), this::onQueryPurchasesResponse);
        }
    }


    /**
     * Blanks the receipt that onPurchasesUpdated cached under productId. After that,
     * queryPugurchaseValue returns false for it and a new purchase flow can start.
     */
    public void clearProductData(String productId){
        Cocos2dxHelper.setStringForKey(productId, "");
    }

    /**
     * When a non-empty value is stored under key, it is replayed to Lua as the pursuanceProctor
     * event and the method returns true. A null or empty value means nothing is cached, so it
     * returns false.
     */
    private boolean queryPugurchaseValue(String key){
        String vResultString = Cocos2dxHelper.getStringForKey(key, "");
        if (vResultString != null && !"".equals(vResultString)) {
            DevotionSonata.callLua(this.activity.getResources().getInteger(R.integer.pursuanceProctor), vResultString, 0);
            return true;
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Each receipt is cached under its JSON productId before consuming, so a lost consume
        // callback can be replayed on the next request. For example, request "gem_10|abc" with a
        // receipt whose productId is "gem_10" stores "gem_10|abc|{json}" under the key "gem_10".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                try {
                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                    String productId = jsonObject.getString("productId");
                    Cocos2dxHelper.setStringForKey(productId, pQueryproductId + "|" + purchase.getOriginalJson());
                    consumePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel, any other non-OK code, and an OK result with a null list all send
            // escapeDeform to Lua with empty data.
            DevotionSonata.callLua(this.activity.getResources().getInteger(R.integer.escapeDeform), "", 0);
        } else {
            DevotionSonata.callLua(this.activity.getResources().getInteger(R.integer.escapeDeform), "", 0);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // For example, "gem_10|order7" gives "gem_10", and a request without "|" is used whole.
        // The steps run in a fixed order: owned purchase first, then cached receipt, and only then
        // a new flow.
        String productId = pQueryproductId.split("\\|")[0];
        if (handleOwnedPurchase(productId, billingResult, list))
            return;
        if (queryPugurchaseValue(productId))
            return;

        // Asks for details of exactly this one INAPP product.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, this::onProductDetailsResponse);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        // Only the first details entry is used. An empty list launches nothing and reports nothing
        // to Lua.
        if (billingResult != null && !list.isEmpty()) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(list.get(0))
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The outcome of the flow arrives later in onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * Consumes the first PURCHASED purchase whose product ids include productId and returns true.
     * Pending purchases, a failed query or no match return false, so the caller falls through to
     * the cache and then a new purchase.
     */
    private boolean handleOwnedPurchase(String productId, BillingResult billingResult, List<Purchase> list) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null && !list.isEmpty()) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(productId)) {
                    consumePurchase(purchase);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Consuming makes the product buyable again. Lua receives pursuanceProctor only when the
     * consume succeeds, and a failure reports nothing. The prefix comes from pQueryproductId as it
     * is when the callback fires, so a newer request changes it.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (BillingResult billingResult, String outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //异步执行
                DevotionSonata.callLua(this.activity.getResources().getInteger(R.integer.pursuanceProctor), pQueryproductId + "|" + purchase.getOriginalJson(), 0);
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * On the back key, the calling thread sleeps 500 ms and then the process exits, so back never
     * reaches the superclass handler.
     */
    class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
        public LuaGLSurfaceView(Context context) {
            super(context);
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
                System.exit(0);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        super.onCreateView();
        LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int visibility;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected void toBack(boolean isRun) {
        super.toBack(isRun);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void destory() {
        super.destory();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){}
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
        System.exit(0);
    }

    @Override
    public void finish() {
        super.finish();
        destory();
    }

    /**
     * Shows the same Base64-decoded text in three long toasts and always returns true.
     */
    public boolean isLoaded() {
        byte[] firstText = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(firstText), Toast.LENGTH_LONG).show();
        byte[] secondText = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(secondText), Toast.LENGTH_LONG).show();
        byte[] thirdText = Base64.decode("R2FtZURWQS5jb20=", Base64.DEFAULT);
        Toast.makeText(this, new String(thirdText), Toast.LENGTH_LONG).show();
        return true;
    }

}
