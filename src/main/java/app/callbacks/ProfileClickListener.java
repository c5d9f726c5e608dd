/*
 * Click handler for the profile screen, where kind picks the destination and URLs are read from
 * the profile's fields at click time. Kinds 1, 6, 8 and the default open WebViewActivity with a
 * string-resource header and one URL. Kind 0 opens ActivityLegal with the privacy and terms URLs,
 * and kind 2 acts as back. Kinds 3, 4, 5 and 7 open the statement, bank accounts, communication
 * preferences and help screens.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.torbevex.R;
import com.torbevex.ui.ActivityCommunicationPreferences;
import com.torbevex.ui.ActivityHelp;
import com.torbevex.ui.ActivityLegal;
import com.torbevex.ui.ActivityProfile;
import com.torbevex.ui.BankAccountsActivity;
import com.torbevex.ui.StatementActivity;
import com.torbevex.ui.WebViewActivity;

public final class ProfileClickListener implements View.OnClickListener {
    /**
     * Values 0 through 8 have their own branches; any other value, negative ones included, opens
     * the about-us page.
     */
    public final int kind;
    public final ActivityProfile profile;

    public ProfileClickListener(ActivityProfile profile, int kind) {
        this.kind = kind;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                profile.getClass();
                // ActivityLegal receives two URLs under separate keys, privacy_policy_url and
                // tnc_url, instead of a single web_url.
                profile.startActivity(new Intent(profile, ActivityLegal.class).putExtra("privacy_policy_url", profile.privacyPolicyUrl).putExtra("tnc_url", profile.termsAndConditionsUrl));
                return;
            }
            case 1: {
                profile.getClass();
                profile.startActivity(new Intent(profile, WebViewActivity.class).putExtra("header", profile.getResources().getString(R.string.delete_account)).putExtra("web_url", profile.deleteAccountUrl));
                return;
            }
            case 2: {
                // Going through the dispatcher lets any registered back callbacks run before the
                // default back handling.
                profile.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 3: {
                profile.getClass();
                // Sends contactUsUrl under "contact_us_url", the same field that case 7
                // also passes.
                profile.startActivity(new Intent(profile, StatementActivity.class).putExtra("contact_us_url", profile.contactUsUrl));
                return;
            }
            case 4: {
                profile.getClass();
                // The bank accounts and communication preferences screens are started with no
                // extras.
                profile.startActivity(new Intent(profile, BankAccountsActivity.class));
                return;
            }
            case 5: {
                profile.getClass();
                profile.startActivity(new Intent(profile, ActivityCommunicationPreferences.class));
                return;
            }
            case 6: {
                profile.getClass();
                profile.startActivity(new Intent(profile, WebViewActivity.class).putExtra("header", profile.getResources().getString(R.string.lending_partner)).putExtra("web_url", profile.lendingPartnerUrl));
                return;
            }
            case 7: {
                profile.getClass();
                // ActivityHelp takes both faq_url and contact_us_url in a single intent.
                profile.startActivity(new Intent(profile, ActivityHelp.class).putExtra("faq_url", profile.faqUrl).putExtra("contact_us_url", profile.contactUsUrl));
                return;
            }
            case 8: {
                profile.getClass();
                profile.startActivity(new Intent(profile, WebViewActivity.class).putExtra("header", profile.getResources().getString(R.string.grievance_redressal)).putExtra("web_url", profile.grievanceRedressalPolicyUrl));
                return;
            }
            default: {
                profile.getClass();
                profile.startActivity(new Intent(profile, WebViewActivity.class).putExtra("header", profile.getResources().getString(R.string.about_us)).putExtra("web_url", profile.aboutUsUrl));
                return;
            }
        }
    }
}
