package org.pelrador.torch;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStreamReader;

public class Website extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(readUrl(this));
    }

    // The address that MainActivity or NotifyService wrote to url.txt before starting a screen.
    static String readUrl(Context context) {
        String filecontent = "";
        try {
            InputStreamReader reader = new InputStreamReader(context.openFileInput("url.txt"));
            char[] buffer = new char[MainActivity.READ_BLOCK_SIZE];
            int size = 0;
            while ((size = reader.read(buffer)) > 0) {
                filecontent += String.copyValueOf(buffer, 0, size);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filecontent;
    }
}
