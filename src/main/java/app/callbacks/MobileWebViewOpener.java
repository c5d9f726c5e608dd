/*
 * Action on MobileNumberActivity that opens WebViewActivity for the captured URL. Kind only picks
 * which of two string resources becomes the screen header: 0 takes the first, and any other kind
 * takes the second.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.MobileNumberActivity;
import com.torbevex.ui.WebViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MobileWebViewOpener implements Function0<Unit> {
    public final int kind;
    public final MobileNumberActivity activity;
    /**
     * Passed through unchanged as the web_url extra; a null URL is still put into the intent.
     */
    public final String url;

    public MobileWebViewOpener(MobileNumberActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0: {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("header", activity.getResources().getString(2131952324)).putExtra("web_url", url));
                break;
            }
            default: {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("header", activity.getResources().getString(2131952234)).putExtra("web_url", url));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
