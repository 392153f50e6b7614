package org.pelrador.torch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    static final int READ_BLOCK_SIZE = 50000;
    String appstartupURL = "https://www.vendor.example/_start.php?appid=";
    String appid;
    URL url;
    OutputStream outputStream;
    BufferedWriter bufferedWriter;
    BufferedReader bufferedReader;
    String appversion , ads, links, variables, play, whatsapp, redirect, locality, localityredirect, storesredirect, platlocality, platshow, mycountry , tapdaq;
    String reademail, readpassword, packagewithdot, bannerWebsite, interstitialWebsite, interstitialNotify;
    String finalResult ;
    String Result;
    String FinalHttpData = "" ;
    HashMap<String,String> hashMap = new HashMap<>();
    LoginParseClass loginParseClass = new LoginParseClass();
    StringBuilder stringBuilder = new StringBuilder();
    ConnectivityManager.NetworkCallback networkCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appid = getPackageName();

        readUser();
        subscribeTopic();
        getStartup();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }

    private void getStartup() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.unregisterNetworkCallback(this);
                    networkCallback = null;
                    LoginFunction(reademail , readpassword);
                }
            };
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } else {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {

                LoginFunction(reademail , readpassword);

            } else {

                Toast.makeText(MainActivity.this, "Internet slow, retrying in 5 seconds!", Toast.LENGTH_LONG).show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        MainActivity.this.startActivity(intent);
                        finish();
                    }
                }, 5000);
            }
        }

    }


    private void subscribeTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(appid).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
    }

    private void readUser() {
        String appfile = "userID.txt";
        try {
            FileOutputStream fileout = openFileOutput(appfile, MODE_PRIVATE);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(appid);
            outputWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String filecontent = "";
            FileInputStream fileInput = openFileInput(appfile);
            InputStreamReader reader = new InputStreamReader(fileInput);
            char[] buffer = new char[2000];
            int size = 0;

            try {
                while ((size = reader.read(buffer)) > 0) {
                    String readstring = String.copyValueOf(buffer, 0, size);
                    filecontent += readstring;
                    reademail = filecontent;
                    readpassword = "empty";
                }
                reader.close();


            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            reademail = "empty";
            readpassword = "empty";
        }
    }

    public void contact(View view) {
        String appfile = "whatsapp.txt";
        try {
            String filecontent = "";
            FileInputStream fileInput = openFileInput(appfile);
            InputStreamReader reader = new InputStreamReader(fileInput);
            char[] buffer = new char[READ_BLOCK_SIZE];
            int size = 0;

            while ((size = reader.read(buffer)) > 0) {
                String readstring = String.copyValueOf(buffer, 0, size);

                filecontent += readstring;



                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(filecontent));
                startActivity(intent);
                finish();

            }
            reader.close();
            if (filecontent.isEmpty()) throw new FileNotFoundException(appfile);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=15550100000" + "&text=" + "&source=" + "&data=" ));
            startActivity(intent);
            finish();
        }
    }

    public void LoginFunction(String email , String password) {

        class LoginFunctionClass extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(final String finalResult) {

                try {
                    super.onPostExecute(finalResult);
                    String [] parts = finalResult.split("~");
                    appversion = parts[0];
                    tapdaq = parts[1];
                    links = parts[2];
                    variables = parts[3];

                    try {
                        String[] splitlinks = links.split("@");
                        play = splitlinks[0];
                        whatsapp = splitlinks[1];
                        redirect = splitlinks[2];
                        locality = splitlinks[3];
                        storesredirect = splitlinks[4];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String [] splitvariables = variables.split("@");
                        platlocality = splitvariables[0];
                        platshow = splitvariables[1];
                        mycountry = splitvariables[2];
                        tapdaq = splitvariables[3];

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        String appfile = "play.txt";
                        FileOutputStream fileout = openFileOutput(appfile, MODE_PRIVATE);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                        outputWriter.write(play);
                        outputWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String whatsappfile = "whatsapp.txt";
                        FileOutputStream fileout = openFileOutput(whatsappfile, MODE_PRIVATE);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                        outputWriter.write(whatsapp);
                        outputWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String redirectfile = "redirect.txt";
                        FileOutputStream fileout = openFileOutput(redirectfile, MODE_PRIVATE);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                        outputWriter.write(redirect);
                        outputWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String localityfile = "locality.txt";
                        FileOutputStream fileout = openFileOutput(localityfile, MODE_PRIVATE);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                        outputWriter.write(locality);
                        outputWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String storefile = "storesredirect.txt";
                        FileOutputStream storefileout = openFileOutput(storefile, MODE_PRIVATE);
                        OutputStreamWriter storeoutputWriterlt = new OutputStreamWriter(storefileout);
                        storeoutputWriterlt.write(storesredirect);
                        storeoutputWriterlt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String platlocalityfile = "platlocality.txt";
                        FileOutputStream platlocalityfileout = openFileOutput(platlocalityfile, MODE_PRIVATE);
                        OutputStreamWriter platlocalityoutputWriterlt = new OutputStreamWriter(platlocalityfileout);
                        platlocalityoutputWriterlt.write(platlocality);
                        platlocalityoutputWriterlt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    try {
                        String platshowfile = "platshow.txt";
                        FileOutputStream platshowfileout = openFileOutput(platshowfile, MODE_PRIVATE);
                        OutputStreamWriter platshowoutputWriterlt = new OutputStreamWriter(platshowfileout);
                        platshowoutputWriterlt.write(platshow);
                        platshowoutputWriterlt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String mycountryfile = "mycountry.txt";
                        FileOutputStream mycountryfileout = openFileOutput(mycountryfile, MODE_PRIVATE);
                        OutputStreamWriter mycountryoutputWriterlt = new OutputStreamWriter(mycountryfileout);
                        mycountryoutputWriterlt.write(mycountry);
                        mycountryoutputWriterlt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        String tapdaqfile = "tapdaq.txt";
                        FileOutputStream tapdaqfileout = openFileOutput(tapdaqfile, MODE_PRIVATE);
                        OutputStreamWriter tapdaqoutputWriterlt = new OutputStreamWriter(tapdaqfileout);
                        tapdaqoutputWriterlt.write(tapdaq);
                        tapdaqoutputWriterlt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    try {

                        setIcon();

                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        if (pInfo.versionName.equals(appversion)) {


                            try {
                                String urlfile = "url.txt";
                                FileOutputStream urlfileout = openFileOutput(urlfile, MODE_PRIVATE);
                                OutputStreamWriter urloutputWriter = new OutputStreamWriter(urlfileout);
                                urloutputWriter.write(redirect);
                                urloutputWriter.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                            if (platlocality.contains("android")) {

                                Intent intent = new Intent(MainActivity.this, Sync.class);
                                MainActivity.this.startActivity(intent);
                                return;


                            } else if (platlocality.contains("webview")) {
                                Intent intent = new Intent(MainActivity.this, Website.class);
                                MainActivity.this.startActivity(intent);
                                return;


                            } else if (platlocality.contains("web")) {
                                Toast.makeText(MainActivity.this, "Opps there is an error! Check offers on our partner Website." , Toast.LENGTH_LONG) .show();
                                Toast.makeText(MainActivity.this, "عفوا هناك خطأ! تحقق من العروض على موقع شركائنا." , Toast.LENGTH_LONG) .show();
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/"));
                                startActivity(intent);
                                finish();
                                return;


                            } else if (platlocality.contains("chrome")) {

                                Intent intent = new Intent(MainActivity.this, Chrome.class);
                                MainActivity.this.startActivity(intent);
                                return;

                            }


                        } else {
                            Toast.makeText(MainActivity.this, "New Version Available: Update your app now" , Toast.LENGTH_LONG) .show();
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(play));
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();

                    Toast.makeText(MainActivity.this, "Issue with internet connection. Please check internet and relaunch the app.", Toast.LENGTH_LONG) .show();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    finish();

                }


            }

            @Override
            protected String doInBackground(String... parametrar) {

                hashMap.put("email",parametrar[0]);
                hashMap.put("password",parametrar[1]);
                finalResult = loginParseClass.postRequest(hashMap);
                return finalResult;

            }
        }

        LoginFunctionClass loginFunctionClass = new LoginFunctionClass();
        loginFunctionClass.execute(email,password);
    }


    private void setIcon() {

        if (locality.startsWith("SA") ) {
            ImageView logo = findViewById(R.id.logo);
            logo.setImageResource(R.drawable.ansar);
            PackageManager pm = this.getPackageManager();
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Danube"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.MainActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Ansar"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );
        } else if (locality.startsWith("AE") ||  locality.startsWith("QA") || locality.startsWith("BH")) {
            ImageView logo = findViewById(R.id.logo);
            logo.setImageResource(R.drawable.ansar);
            PackageManager pm = this.getPackageManager();
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Ansar"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.MainActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Danube"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );
        } else {
            ImageView logo = findViewById(R.id.logo);
            logo.setImageResource(R.drawable.logo);
            PackageManager pm = this.getPackageManager();
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.MainActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Danube"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );
            pm.setComponentEnabledSetting(
                    new ComponentName("org.pelrador.torch", "org.pelrador.torch.Ansar"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP

            );



        }
        Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();

    }

    public class LoginParseClass{

        public String postRequest(HashMap<String, String> params)  {
            try
            {

                url = new URL(appstartupURL + appid);

                HttpURLConnection httpURLConnectionObject = (HttpURLConnection)url.openConnection();
                httpURLConnectionObject.setReadTimeout(12000);
                httpURLConnectionObject.setConnectTimeout(12000);
                httpURLConnectionObject.setRequestMethod("POST");
                httpURLConnectionObject.setDoInput(true);
                httpURLConnectionObject.setDoOutput(true);
                outputStream = httpURLConnectionObject.getOutputStream();
                bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(FinalDataParse(params));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                if (httpURLConnectionObject.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnectionObject.getInputStream()));
                    FinalHttpData = bufferedReader.readLine();
                    bufferedReader.close();
                }

                else
                {
                    FinalHttpData = "Error: MA285";
                }
                httpURLConnectionObject.disconnect();

            }
            catch(Exception e) {
                e.printStackTrace();
                FinalHttpData = ""; }

            return FinalHttpData;
        }

        public String FinalDataParse(HashMap<String, String> params) throws UnsupportedEncodingException {
            stringBuilder.setLength(0);

            for (Map.Entry<String, String> entry : params.entrySet()) {

                stringBuilder.append("&");

                stringBuilder.append(URLEncoder.encode( entry.getKey(), "UTF-8"));

                stringBuilder.append("=");

                stringBuilder.append(URLEncoder.encode( entry.getValue(), "UTF-8"));

            }

            Result = stringBuilder.toString();

            return Result;

        }
    }

}
