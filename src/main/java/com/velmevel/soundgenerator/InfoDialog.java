/*
 * Shows a dialog built from three raw HTML resources and a headline taken from the generator's
 * proState, with a done button that starts the generator's billing flow. The generator is held
 * through a weak reference, so once it is collected the text can no longer be loaded and the done
 * button does nothing. onCreate must succeed for the button to respond, because the click listener
 * is attached as its last step.
 */
package com.velmevel.soundgenerator;

import android.app.Dialog;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private WeakReference<SoundGenerator> generatorRef = null;

    public InfoDialog(SoundGenerator gen) {
        super(gen, ArrayIds.dialogTheme);
        if (gen != null) {
            generatorRef = new WeakReference<>(gen);
        }
    }

    private SoundGenerator getGenerator() {
        if (generatorRef == null) {
            return null;
        }
        return generatorRef.get();
    }

    protected Button getDoneButton() {
        return findViewById(ResourceIds.doneButton);
    }

    /**
     * Reads the resource through the generator's resources and joins its lines without separators;
     * a missing generator or any read failure returns null.
     */
    public String readRawText(int rId) {
        try (InputStream inp = getGenerator().getResources().openRawResource(rId);
             BufferedReader bfr = new BufferedReader(new InputStreamReader(inp))) {
            StringBuilder str = new StringBuilder();
            while (true) {
                String ln = bfr.readLine();
                if (ln == null) {
                    return str.toString();
                }
                str.append(ln);
            }
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // If the generator is gone the click is ignored and the dialog stays open; otherwise
            // the billing flow is requested before the dialog closes.
            if (view != null && view == getDoneButton()) {
                SoundGenerator soundGenerator = getGenerator();
                if (soundGenerator != null) {
                    soundGenerator.launchBillingFlowOnUiThread();
                    InfoDialog.this.dismiss();
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            setContentView(LayoutIds.upgradeDialog);
            SoundGenerator soundGenerator = getGenerator();
            TextView textView = findViewById(ResourceIds.infoText);
            textView.setText(HtmlCompat.fromHtml(readRawText(StringIds.upgradeInfo), HtmlCompat.FROM_HTML_MODE_LEGACY));
            textView.setLinkTextColor(0xFFF5B23D);
            textView.setTextColor(0xFFBBBBBB);
            Linkify.addLinks(textView, Linkify.ALL);
            textView = findViewById(ResourceIds.bodyText);
            String text = readRawText(StringIds.upgradeBody);
            // A null generator throws here; like any failure in this method, it leaves the
            // remaining views and the button listener unset and prints the stack trace.
            String headline = soundGenerator.proState.headline;
            if (headline != null) {
                // Without a headline its view stays empty.
                headline = "<h3>" + headline + "</h3>";
            }
            textView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            textView.setLinkTextColor(0xFFF5B23D);
            textView.setTextColor(0xFFCECECE);
            Linkify.addLinks(textView, Linkify.ALL);
            // The headline is placed inside the h3 as it is, so markup in it is rendered as HTML
            // too.
            textView = findViewById(ResourceIds.headlineText);
            textView.setText(headline != null ? HtmlCompat.fromHtml(headline, HtmlCompat.FROM_HTML_MODE_LEGACY) : "");
            textView.setTextColor(0xFFEEEEEE);
            Linkify.addLinks(textView, Linkify.ALL);
            textView = findViewById(ResourceIds.footerText);
            textView.setText(HtmlCompat.fromHtml(readRawText(StringIds.upgradeFooter), HtmlCompat.FROM_HTML_MODE_LEGACY));
            textView.setLinkTextColor(0xFFF5B23D);
            textView.setTextColor(0xFFBBBBBB);
            Linkify.addLinks(textView, Linkify.ALL);
            getDoneButton().setOnClickListener(this);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
