/*
 * Shows a themed dialog whose two text views are filled from raw resources: onCreate inflates the
 * layout, reads each resource through readRawText, renders it as HTML, colors it and links
 * detected addresses. The context given to the constructor is kept only until onCreate finishes,
 * so raw text can be read only before then.
 */
package com.velmevel.soundgenerator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dialog that displays application information.
 */
public class AboutDialog extends Dialog {

    private Context context;

    //standard constructor

    public AboutDialog(Context context) {
        super(context, ArrayIds.dialogTheme);
        this.context = context;
    }

    //read text from the given raw resource

    public String readRawText(int index) {
        //pre-set the result to null
        String results = null;
        // Lines are appended without their line breaks, which HTML rendering ignores anyway; any
        // failure, including a null context after onCreate, is swallowed and the method returns
        // null.
        try (InputStream inputStream = context.getResources().openRawResource(index);
             InputStreamReader inputReader = new InputStreamReader(inputStream);
             BufferedReader buffReader = new BufferedReader(inputReader)) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = buffReader.readLine()) != null) {
                text.append(line);
            }
            results = text.toString();
        } catch (Throwable t) {
        }
        return (results);
    }

    //called by the Android framework

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception stops filling the views and is swallowed, so the dialog can show with one
        // or both texts empty.
        try {
            setContentView(LayoutIds.aboutDialog);
            TextView view;
            String text;
            view = findViewById(ResourceIds.messageText);
            text = readRawText(StringIds.aboutHead);
            view.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            view.setLinkTextColor(0xFFF5B23D);
            view.setTextColor(0xFFDDDFDE);
            Linkify.addLinks(view, Linkify.ALL);
            view = findViewById(ResourceIds.detailText);
            text = readRawText(StringIds.aboutBody);
            view.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            view.setLinkTextColor(0xFFF5B23D);
            view.setTextColor(0xFFDDDFDE);
            Linkify.addLinks(view, Linkify.ALL);
            context = null;
        } catch (Throwable t) {
        }
    }
}
