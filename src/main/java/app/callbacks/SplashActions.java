package app.callbacks;

import android.content.Intent;
import android.net.Uri;

import com.torbevex.ui.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Splash actions. Kinds 0 and 1 close the whole task stack, kind 2 opens updateLink as a link,
 * and any other kind re-checks login.
 */
public final class SplashActions implements Function0<Unit> {
    public final int kind;
    public final SplashActivity activity;

    public SplashActions(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0: {
                activity.finishAffinity();
                break;
            }
            case 1: {
                activity.finishAffinity();
                break;
            }
            case 2: {
                String str = activity.updateLink;
                // A null updateLink yields a VIEW intent with no data.
                activity.startActivity(new Intent("android.intent.action.VIEW", str != null ? Uri.parse(str) : null));
                break;
            }
            default: {
                activity.checkLoginState();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
