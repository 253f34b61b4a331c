package raltalix.videobar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import raltalix.videobar.play.R;

/**
 * Four contact buttons: the first row is SMS then email, the second row is WhatsApp then
 * Instagram.
 */
public class ContactFragment extends Fragment {
    private PackageManager packageManager;
    private Context context;
    private View[] buttons = new View[4];

    private void openInstagram() {
        try { // Check if Instagram is installed
            // If the app is absent, this throws and the catch opens the profile with no package
            // set. A failed launch also ends up in that fallback.
            packageManager.getPackageInfo("com.instagram.android", 0);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example.profile"));
            intent.setPackage("com.instagram.android");
            startActivity(intent);
        } catch (final Exception e) {
            // Instagram not available, open the profile link without it
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example.profile"));
            startActivity(intent);
        }
    }

    private void openWhatsApp() {
        try { // Check if WhatsApp is installed
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            // The same message is carried under both body and sms_body.
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15550100123?body=Please+send+me+Live+TV+version&sms_body=Please+send+me+Live+TV+version"));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
            Toast.makeText(context, "Send \"Please send me Live TV version\" to me", Toast.LENGTH_SHORT).show();
        } catch (final PackageManager.NameNotFoundException e1) {
            // WhatsApp not installed
            Toast.makeText(context, "WhatsApp not installed!!\r\nSend a text to +15550100123", Toast.LENGTH_SHORT).show();
        } catch (final Exception e2) {
            // Some other error occurred
            Toast.makeText(context, "Some error occurred!!\r\nSend a text to +15550100123", Toast.LENGTH_SHORT).show();
        }
    }

    private void openEmail() {
        // The address is given both in the mailto URI and in EXTRA_EMAIL.
        final Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@contact.example", null));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Videeze - Live TV Contact");
        email.putExtra(Intent.EXTRA_TEXT, "Please send me Live TV version");
        startActivity(Intent.createChooser(email, "Send email for Live TV version"));
    }

    private void openSms() {
        final Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:+15550100123"));
        smsIntent.putExtra("sms_body", "Please send me Live TV version");
        smsIntent.putExtra("body", "Please send me Live TV version");
        // If no app can handle SMS, nothing happens and no message is shown.
        if (smsIntent.resolveActivity(packageManager) != null) {
            startActivity(smsIntent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        context = getContext() == null
                ? (getActivity() == null ? inflater.getContext() : getActivity())
                : getContext();
        // Every open method uses packageManager, so they only work after this view has been
        // created.
        packageManager = context.getPackageManager();
        // The casts need the root and both row views to be LinearLayoutCompat. The rows must be
        // the root's children at indices 1 and 2.
        final ViewGroup rootView = (LinearLayoutCompat) inflater.inflate(R.layout.fragment_tv, container, false);
        final ViewGroup firstRow = (LinearLayoutCompat) rootView.getChildAt(1), secondRow = (LinearLayoutCompat) rootView.getChildAt(2);
        buttons[0] = firstRow.getChildAt(0);
        buttons[1] = firstRow.getChildAt(1);
        buttons[2] = secondRow.getChildAt(0);
        buttons[3] = secondRow.getChildAt(1);
        return rootView;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created. The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener handles all four buttons by comparing view identity against the buttons
        // array.
        final View.OnClickListener clickListener = v -> {
            if (v == buttons[0]) { // sms
                openSms();
            } else if (v == buttons[1]) { // email
                openEmail();
            } else if (v == buttons[2]) { // whatsapp
                openWhatsApp();
            } else if (v == buttons[3]) { // instagram
                openInstagram();
            }
        };
        buttons[0].setOnClickListener(clickListener);
        buttons[1].setOnClickListener(clickListener);
        buttons[2].setOnClickListener(clickListener);
        buttons[3].setOnClickListener(clickListener);
    }
}
