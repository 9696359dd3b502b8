/*
 * A transcript driver, not a check: each message line is echoed after "> ", followed by the bridge
 * and attribution log lines it caused, then whether a web overlay sits over the game view. The
 * messages property must name a readable file.
 */
package ble.stq.tal;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the app and this launcher plays the Lua scripts' part, sending each line of the
 * file named by -Dmessages as Lua does. The default test command does not run it; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Index of the first log entry not yet printed. It only grows, so each printLogs call prints
     * just the entries added since the last call.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        CommotionWaddleActivity activity = Robolectric.buildActivity(CommotionWaddleActivity.class).setup().get();
        DevotionSonata.eclecticismAdoptContinent(1);
        // Prints what start-up logged before the first message is sent.
        printLogs();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            System.out.println("> " + line);
            DevotionSonata.corpulentRavishingCourtesy(line);
            printLogs();
            WebView webView = activity.getMFrameLayout().findViewById(R.id.discontinuous);
            System.out.println("screen: game view" + (webView == null ? "" : ", web overlay loading " + shadowOf(webView).getLastLoadedUrl()));
        }
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            // Only Lua bridge and attribution lines are shown; entries under other tags are
            // skipped but still counted as printed.
            if (item.tag.equals(Cocos2dxLuaJavaBridge.TAG) || item.tag.equals(AppsFlyerLib.TAG)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
