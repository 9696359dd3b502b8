/*
 * Holds static helpers: a JSON lookup by integer key, reading an asset as UTF-8 text, and showing
 * a WebView overlay with a close button over the game's frame layout. showWebOverlay is reached
 * from DevotionSonata routing, with the Lua data as the URL.
 */
package ble.stq.tal;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscreteScabrous {

    /**
     * Returns the value whose key equals the decimal text of cacheKey, or "" when there is none.
     * For example, 5 with {"5":"abc"} gives "abc". Invalid JSON throws JSONException to the
     * caller.
     */
    public static String bulwarkWeight(int cacheKey, String cacheString) throws JSONException {
        JSONObject jsonObject = new JSONObject(cacheString);
        String cacheKeyStr = String.valueOf(cacheKey);

        String cacheValue = "";

        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(cacheKeyStr)) {
                cacheValue = jsonObject.getString(cacheKeyStr);

                break;
            }
        }
        return cacheValue;
    }


    /**
     * 从assets目录中读取文本文件
     *
     * @param name assets中的文件路径
     * @return 文件内容；读取失败时返回空字符串，name为null时返回null
     */
    public static String blunderSobriety(String name) {
        if (name == null) {
            return null;
        }
        // Needs PulleyBarbarousApplication.onCreate to have set the context first.
        AssetManager assetManager = PulleyBarbarousApplication.getContext().getAssets();
        InputStream is;
        try {
            is = assetManager.open(name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the asset in 1 KB chunks until read returns -1, then decodes all the bytes at
            // once, so multi-byte characters split across chunks still decode correctly.
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) != -1) {
                bos.write(temp, 0, i);
            }
            bos.close();
            is.close();
            return new String(bos.toByteArray(), "utf-8");

        } catch (IOException e) {

        }
        // Reached only when opening or reading the asset throws IOException.
        return "";
    }


    /**
     * Builds its views inside runOnUiThread because views must be created on the UI thread. Each
     * call inflates a new overlay, so repeated calls stack several of them.
     */
    public static void showWebOverlay(String url) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(Cocos2dxHelper.getActivity());
                final LinearLayout overlayLayout = (LinearLayout) inflater.inflate(R.layout.infidelappropriate, null); //子窗体布局
                WebView webView = overlayLayout.findViewById(R.id.discontinuous);
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportMultipleWindows(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setAppCacheEnabled(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);//支持缩放

                webView.loadUrl(url);
                webView.requestFocus();
                // With a plain WebViewClient set, link clicks load inside this WebView instead of
                // opening another app.
                webView.setWebViewClient(new WebViewClient());
                webView.setBackgroundColor(Color.WHITE);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                Button btnClose = overlayLayout.findViewById(R.id.introspection);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes only this overlay instance and skips the removal when the frame
                        // layout is null.
                        FrameLayout frameLayout = ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getMFrameLayout();
                        if (frameLayout != null && overlayLayout != null) {
                            frameLayout.removeView(overlayLayout);
                            overlayLayout.destroyDrawingCache();
                        }
                    }
                });
                FrameLayout frameLayout = ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getMFrameLayout();
                // Added last to the frame layout, so it draws above the game view.
                frameLayout.addView(overlayLayout);
            }
        });
    }
}
