package jp.priritor.asat.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.priritor.asat.utils.MetaDataProxy;

/**
 * Opens the browser at the "/app/virgin" URL, which sends it back to the game's URL scheme.
 */
class Virgin {

    static void openBrowserVirgin(Context context) {
        String urlScheme = MetaDataProxy.getInstance(context).getStringValue("asat_url_scheme", null);
        String url = AsatUrlCreator.virgin(context, urlScheme);
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }
}
