/*
 * Opens the address stored in url.txt through a VIEW intent limited to the com.android.chrome
 * package, then finishes at once so nothing of its own stays open.
 */
package org.pelrador.torch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Chrome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Website.readUrl(this)));
        intent.setPackage("com.android.chrome");
        startActivity(intent);
        finish();
    }
}
