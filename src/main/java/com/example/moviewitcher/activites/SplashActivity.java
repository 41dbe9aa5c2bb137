/*
 * Startup screen that starts the ad SDKs and Firebase, then fetches one Firestore settings
 * document before moving on to HomeActivity. On success the document's fields are copied into the
 * app's SharedPreferences through a shared editor so other screens can read them. On failure
 * nothing is saved and HomeActivity is opened with a "vpn" extra set to true. Both paths first
 * seed a default player choice and finish the splash, so Back does not return to it.
 */
package com.example.moviewitcher.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.InitializationConfiguration;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.errors.SdkInitializationError;

import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    public SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The editor is created once and reused by saveSettings and set, so those methods work
        // only after onCreate has run.
        sharedpreferences = getSharedPreferences(SharedPrefHelper.PREF_NAME, MODE_PRIVATE);
        editor = sharedpreferences.edit();

        AppLovinSdk.initializeSdk(this);
        // FirebaseApp must be initialized before FirebaseFirestore.getInstance is called below.
        FirebaseApp.initializeApp(this);
        initUnityAds();
        // Navigation waits on this asynchronous read, so the splash stays visible until one of the
        // two listeners runs.
        FirebaseFirestore.getInstance().document("Settings/settings").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Settings are saved before the default player is seeded and before the
                        // next screen starts, so HomeActivity sees fresh values.
                        saveSettings(documentSnapshot);
                        initSettings();
                        openMainActivity();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        initSettings();
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class).putExtra("vpn", true));
                        finish();
                    }
                });
    }

    /**
     * The listener only logs the outcome, so the Unity result never holds up or changes
     * navigation.
     */
    private void initUnityAds() {
        InitializationConfiguration configuration = InitializationConfiguration.builder()
                .setGameId("YOUR_UNITY_GAME_ID")
                .setInitializationListener(new IInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        System.out.println("Unity Mediation is successfully initialized.");
                    }

                    @Override
                    public void onInitializationFailed(SdkInitializationError errorCode, String msg) {
                        System.out.println("Unity Mediation Failed to Initialize : " + msg);
                    }
                })
                .build();
        UnityMediation.initialize(configuration);
    }

    private void openMainActivity() {
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    public void saveSettings(DocumentSnapshot documentSnapshot) {
        // Settings read by other screens, saved on their own so a bad search_settings map below
        // does not drop them. A missing flag is saved as false, a missing string removes the key.
        editor.putBoolean("comments_active", Boolean.TRUE.equals(documentSnapshot.getBoolean("comments_active")));
        if (documentSnapshot.getLong("comments_limit") != null)
            editor.putInt("comments_limit", documentSnapshot.getLong("comments_limit").intValue());
        editor.putBoolean("movie_details_ad", Boolean.TRUE.equals(documentSnapshot.getBoolean("movie_details_ad")));
        editor.putBoolean("servers_ad", Boolean.TRUE.equals(documentSnapshot.getBoolean("servers_ad")));
        editor.putString(SharedPrefHelper.ADS_PROVIDER, documentSnapshot.getString("ads_provider"));
        editor.putString("load_servers_type", documentSnapshot.getString("load_servers_type"));
        editor.apply();
        try {
            // A missing map, or a missing is_search_active that fails unboxing, throws here and
            // the toast is shown. Puts made before the throw stay pending in the shared editor
            // until its next apply or commit.
            Map<String, Object> searchMap = (Map<String, Object>) documentSnapshot.get("search_settings");
            editor.putString("algolia_api_key", (String) searchMap.get("api_key"));
            editor.putString("algolia_app_id", (String) searchMap.get("app_id"));
            editor.putString("algolia_browse_api_key", (String) searchMap.get("browse_api_key"));
            editor.putBoolean("is_search_active", (Boolean) searchMap.get("is_search_active"));
            editor.apply();
        } catch (Exception ignored) {
            Toast.makeText(this, "خطأ في تحديث البيانات", Toast.LENGTH_SHORT).show();
        }
    }

    private void initSettings() {
        // Writes the first player option only when no choice exists, so a value the user picked in
        // settings is kept.
        if (SharedPrefHelper.getStringData(this, "default_player") == null) SharedPrefHelper.saveStringData(this, "default_player", "السؤال كل مرة");
    }

    /**
     * Serializes the list to a JSON string with Gson and stores it under key through set.
     */
    public <T> void setServersList(String key, List<T> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        set(key, json);
    }
    public void set(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, and it also writes any puts still pending in the shared
        // editor.
        editor.commit();
    }
}
