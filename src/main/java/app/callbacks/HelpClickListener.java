/*
 * Click handler for the help screen. Kinds 0 and 1 open WebViewActivity with a string-resource
 * header and the host's faqUrl or contactUsUrl. Any other kind acts as the back button through the
 * activity's dispatcher.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.torbevex.ui.ActivityHelp;
import com.torbevex.ui.WebViewActivity;

public final class HelpClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityHelp help;

    public HelpClickListener(ActivityHelp help, int kind) {
        this.kind = kind;
        this.help = help;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                help.getClass();
                // The URL field is read at click time, so a null faqUrl is put into the intent as
                // a null web_url extra.
                help.startActivity(new Intent(help, WebViewActivity.class).putExtra("header", help.getResources().getString(2131951891)).putExtra("web_url", help.faqUrl));
                return;
            }
            case 1: {
                help.getClass();
                help.startActivity(new Intent(help, WebViewActivity.class).putExtra("header", help.getResources().getString(2131951790)).putExtra("web_url", help.contactUsUrl));
                return;
            }
            default: {
                help.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
        }
    }
}
