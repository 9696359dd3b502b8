/*
 * Robolectric tests that start the game activity and then act as the Lua side, sending text
 * messages to DevotionSonata and reading each reply from the log the stubbed Lua bridge writes.
 * The first test checks what start-up leaves behind. The others drive the stub billing store
 * through connecting, a dropped service, a paid, kept and cleared purchase, and a purchase already
 * owned. The stub store's paid flag and owned purchases are static, so a test turns paying on only
 * around the flows it wants paid.
 */
package ble.stq.tal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommotionWaddleActivityTest {
    private CommotionWaddleActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CommotionWaddleActivity.class).setup().get();
        // Handler 42 receives every reply, so each string the tests read from the bridge log
        // begins with "42 ".
        DevotionSonata.eclecticismAdoptContinent(42);
    }

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset after every test to keep paying from leaking
        // into the next.
        BillingClient.setPaidForTest(false);
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The last string sent to Lua, as "handlerId value", or null when none was logged since the
     * last clear.
     */
    static String lastToLua() {
        List<String> messages = logged(Cocos2dxLuaJavaBridge.TAG);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void appStartsAttributionMenuToastsAndFullScreenGameView() throws Exception {
        assertEquals(ImmutableList.of("init YOUR_APPSFLYER_DEV_KEY with conversion listener", "start",
                "validator listener registered"), logged(AppsFlyerLib.TAG));
        assertEquals(ImmutableList.of("overlay menu started"), logged("Main"));
        assertEquals(3, ShadowToast.shownToastCount());

        View gameView = activity.getMFrameLayout().getChildAt(0);
        assertTrue(gameView instanceof CommotionWaddleActivity.LuaGLSurfaceView);
        assertSame(activity.getMFrameLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Android's size-based config chooser keeps each requested bit size in a private field;
        // they are read by name in red, green, blue, alpha, depth, stencil order.
        Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooserField.setAccessible(true);
        Object chooser = chooserField.get(gameView);
        List<Integer> sizes = new ArrayList<>();
        for (String name : new String[]{"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"}) {
            Field size = chooser.getClass().getDeclaredField(name);
            size.setAccessible(true);
            sizes.add(size.getInt(chooser));
        }
        // That is 5-6-5 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        assertEquals(ImmutableList.of(5, 6, 5, 0, 16, 8), sizes);

        activity.onWindowFocusChanged(true);
        int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
    }

    @Test
    public void billingInitConnectsAndReconnectsWhenTheServiceDrops() {
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertNull(lastToLua());

        // "2|" starts billing. The stub store cancels the unpaid flow, and the reply is code 8
        // with empty data: replies are framed as code, "|||", data, "|||", 0, so empty data gives
        // "8||||||0".
        DevotionSonata.corpulentRavishingCourtesy("2|");
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertEquals("42 8||||||0", lastToLua());

        BillingClient.dropServiceForTest();
        // Only the reply given after the connection dropped is read.
        ShadowLog.clear();
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertEquals("42 8||||||0", lastToLua());
    }

    @Test
    public void paidPurchaseIsKeptConsumedAndDeliveredAgainUntilCleared() {
        DevotionSonata.corpulentRavishingCourtesy("2|");
        BillingClient.setPaidForTest(true);
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        // A paid purchase is kept under its product id as product|extra|purchase JSON. The token
        // is random, so only the start is checked, and the code 7 reply must carry the whole kept
        // value.
        String kept = Cocos2dxHelper.getStringForKey("gem", "");
        assertTrue(kept.startsWith("gem|extra|{\"productId\":\"gem\",\"purchaseToken\":"));
        assertEquals("42 7|||" + kept + "|||0", lastToLua());

        // Paying is off, yet the reply is unchanged: the kept value is delivered again without a
        // paid flow.
        BillingClient.setPaidForTest(false);
        ShadowLog.clear();
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertEquals("42 7|||" + kept + "|||0", lastToLua());

        // "3|gem" clears the kept purchase, so the next request gets code 8.
        DevotionSonata.corpulentRavishingCourtesy("3|gem");
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertEquals("42 8||||||0", lastToLua());
    }

    @Test
    public void ownedPurchaseIsConsumedAndDeliveredWithNoNewFlow() {
        BillingClient.setPaidForTest(true);
        // Another client buys gem straight from the stub store. Its listener does nothing, so the
        // purchase stays in the shared owned list, unconsumed.
        BillingClient otherClient = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        otherClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("gem").setProductType(BillingClient.ProductType.INAPP).build())).build(),
                (result, details) -> otherClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build()));
        // The stub answers on the caller's thread, so the purchase above is complete before paying
        // is turned off.
        BillingClient.setPaidForTest(false);

        DevotionSonata.corpulentRavishingCourtesy("2|");
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        assertTrue(lastToLua().startsWith("42 7|||gem|extra|{\"productId\":\"gem\""));
        ShadowLog.clear();
        DevotionSonata.corpulentRavishingCourtesy("1|gem|extra");
        // A second request gets code 8: the owned purchase is not delivered again.
        assertEquals("42 8||||||0", lastToLua());
    }
}
