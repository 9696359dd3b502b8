/*
 * Robolectric tests of the other message paths into DevotionSonata: the forms for registering the
 * Lua handler and for sending, the analytics event and the web overlay. Results are read from the
 * logs of the stubbed Lua bridge and attribution SDK.
 */
package ble.stq.tal;

import static ble.stq.tal.CommotionWaddleActivityTest.lastToLua;
import static ble.stq.tal.CommotionWaddleActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DevotionSonataTest {
    private CommotionWaddleActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CommotionWaddleActivity.class).setup().get();
        // Start-up logs attribution calls, so clearing the log leaves only what each test causes.
        ShadowLog.clear();
    }

    @Test
    public void unknownIdComesBackToTheRegisteredHandlerInEveryForm() {
        // Each registration form replaces the last, so the reply's handler id goes 11, 12, 13. Id
        // 99 has no action of its own and is echoed with its data. The pipe form splits only at
        // the first pipe, which keeps "a|b" whole.
        DevotionSonata.eclecticismAdoptContinent("lua", 0, 11);
        DevotionSonata.corpulentRavishingCourtesy("{\"id_str\":\"99\",\"data_str\":\"a|b\"}");
        assertEquals("11 99|||a|b|||0", lastToLua());
        DevotionSonata.eclecticismAdoptContinent("lua", 12);
        DevotionSonata.corpulentRavishingCourtesy("99|a|b");
        assertEquals("12 99|||a|b|||0", lastToLua());
        DevotionSonata.eclecticismAdoptContinent(13);
        // Every send overload reaches the handler with id 99 and its last argument as the data.
        DevotionSonata.corpulentRavishingCourtesy(99, "c");
        assertEquals("13 99|||c|||0", lastToLua());
        DevotionSonata.corpulentRavishingCourtesy(0, 99, "d");
        assertEquals("13 99|||d|||0", lastToLua());
        DevotionSonata.corpulentRavishingCourtesy(99, "name", "extra", 0, "e");
        assertEquals("13 99|||e|||0", lastToLua());
    }

    @Test
    public void analyticsEventIsLoggedWithTheJsonPairsOnlyWhenFlaggedZero() {
        // The format is 4|flag|event|optional JSON values. Only flag 0 is logged, no JSON part
        // gives null values, and JSON that does not parse drops the whole event.
        DevotionSonata.corpulentRavishingCourtesy("4|0|level_up");
        DevotionSonata.corpulentRavishingCourtesy("4|0|purchase|{\"price\":\"0.99\"}");
        DevotionSonata.corpulentRavishingCourtesy("4|1|ignored");
        DevotionSonata.corpulentRavishingCourtesy("4|0|broken|{price");
        assertEquals(ImmutableList.of("event level_up null", "event purchase {price=0.99}"), logged(AppsFlyerLib.TAG));
        assertNull(lastToLua());
    }

    @Test
    public void webOverlayLoadsTheUrlOverTheGameAndClosesOnItsButton() {
        FrameLayout frame = activity.getMFrameLayout();
        // Messages 5 and 6 both lay a WebView over the game as the frame's second child and load
        // the given URL; its close button removes it.
        for (int id : new int[]{5, 6}) {
            DevotionSonata.corpulentRavishingCourtesy(id + "|https://example.com/" + id);
            assertEquals(2, frame.getChildCount());
            WebView webView = frame.findViewById(R.id.discontinuous);
            assertEquals("https://example.com/" + id, shadowOf(webView).getLastLoadedUrl());
            frame.findViewById(R.id.introspection).performClick();
            assertEquals(1, frame.getChildCount());
        }
    }
}
