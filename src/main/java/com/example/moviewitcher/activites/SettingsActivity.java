/*
 * Settings screen that opens info screens, offers a share chooser, and lets the user pick a
 * default player, a seek step and a day/night appearance. Each picker is a single-choice
 * AlertDialog whose checked index lives in a field. Picking an item saves that item's label
 * through SharedPrefHelper, updates the matching summary TextView and closes the dialog. On
 * creation setPlayerSetting and setAppearanceSetting read the stored labels back and turn them
 * into the checked indexes and summary texts. Because of that round trip, the stored strings and
 * the dialog arrays must stay identical.
 */
package com.example.moviewitcher.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.SharedPrefHelper;
import com.google.android.material.appbar.MaterialToolbar;

public class SettingsActivity extends AppCompatActivity {
    private RelativeLayout callUs, shareApp, freeRes, privacyPolicy, aboutApp;
    private RelativeLayout playerSetting, playerSeekSetting,appearanceSetting;
    private TextView editDefaultPlayerSettingText,playerSeekSettingText,editAppearanceSettingText;
    /**
     * Each array is rebuilt every time its dialog opens, and the dialog listeners index it with
     * the clicked position.
     */
    private String[] listItems2,listItems3,appearanceListItems;

    /**
     * Index into the player list (0 to 2); the default 0 preselects the first option when nothing
     * usable is stored.
     */
    private int checkedItem2  = 0;
    /**
     * Index into the seek list (0 to 5), filled from the stored seek_time by setPlayerSetting.
     */
    private int checkedItem3 = 0;
    /**
     * Index into the appearance list (0 to 2), mapped to a night mode in openAppAppearanceDialog.
     */
    private int appearanceCheckedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();

        //connect variables to views
        callUs             = findViewById(R.id.call_us_setting);
        shareApp           = findViewById(R.id.share_setting);
        freeRes            = findViewById(R.id.free_responsibility_setting);
        privacyPolicy      = findViewById(R.id.privacy_policy_setting);
        aboutApp           = findViewById(R.id.about_app_setting);
        playerSetting      = findViewById(R.id.player_setting);
        playerSeekSetting  = findViewById(R.id.player_seek_time_setting);
        editDefaultPlayerSettingText      =   findViewById(R.id.player_setting_text);
        playerSeekSettingText      =   findViewById(R.id.player_seek_time_setting_text);
        appearanceSetting    = findViewById(R.id.appearance_setting);
        editAppearanceSettingText  = findViewById(R.id.appearance_setting_text);

        //listeners
        callUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this , CallUsActivity.class));
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        freeRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this , FreeResActivity.class));
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        aboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this , AboutActivity.class));
            }
        });

        playerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleChoiceDialog2();
            }
        });
        playerSeekSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleChoiceDialog3();
            }
        });
        appearanceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppAppearanceDialog();
            }
        });
        // Runs after the views are bound because both methods write into the summary TextViews,
        // and both set the checked indexes before any dialog can open.
        setPlayerSetting();
        setAppearanceSetting();
    }

    /**
     * Shows the appearance picker. A click applies the night mode at once through
     * AppCompatDelegate, saves the label and closes the dialog without a confirm step, while the
     * negative button only dismisses.
     */
    private void openAppAppearanceDialog(){
        androidx.appcompat.app.AlertDialog.Builder alertDialog =  new androidx.appcompat.app.AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setTitle("اختر المظهر");
        appearanceListItems = new String[]{"مظهر النظام", "ليلي", "فاتح"};
        alertDialog.setSingleChoiceItems(appearanceListItems, appearanceCheckedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appearanceCheckedItem = which;
                // Position 0 follows the system, 1 forces night and any other position falls into
                // the else branch, which forces day.
                if (which == 0){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }else if (which == 1){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                }
                editAppearanceSettingText.setText(appearanceListItems[which]);
                // The label text is saved, not the index, so setAppearanceSetting can only restore
                // it if its case strings match these items exactly.
                SharedPrefHelper.saveStringData(SettingsActivity.this, "default_appearance", appearanceListItems[which]);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog customAlertDialog = alertDialog.create();
        // The dialog's buttons are only available once it is shown, so the negative button's
        // colour is set in onShow rather than before show().
        customAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                customAlertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textColor));
            }
        });
        customAlertDialog.show();
    }

    /**
     * Restores only the checked index and summary text, not the night mode. A missing key makes
     * the switch on null throw, which is swallowed, and an unknown label matches no case, so index
     * 0 and the layout's text stay.
     */
    private void setAppearanceSetting(){
        try {
            switch (SharedPrefHelper.getStringData(this, "default_appearance")) {
                case "مظهر النظام" -> {
                    appearanceCheckedItem = 0;
                    editAppearanceSettingText.setText("مظهر النظام");
                }
                case "ليلي" -> {
                    appearanceCheckedItem = 1;
                    editAppearanceSettingText.setText("ليلي");
                }
                case "فاتح" -> {
                    appearanceCheckedItem = 2;
                    editAppearanceSettingText.setText("فاتح");
                }
            }
        }catch (Exception ignored){

        }
    }
    private void setPlayerSetting(){
        try {
            // When the key is absent the switch on null throws, and the catch falls back to the
            // first option for both the index and the summary text.
            String settings = SharedPrefHelper.getStringData(this, "default_player");
            switch (settings) {
                case "السؤال كل مرة" -> {
                    checkedItem2 = 0;
                    editDefaultPlayerSettingText.setText("السؤال كل مرة");
                }
                case "المشغل السريع" -> {
                    checkedItem2 = 1;
                    editDefaultPlayerSettingText.setText("المشغل السريع");
                }
                case "مشغل MX Player" -> {
                    checkedItem2 = 2;
                    editDefaultPlayerSettingText.setText("مشغل MX Player");
                }
            }
        } catch (Exception e) {
            checkedItem2 = 0;
            editDefaultPlayerSettingText.setText("السؤال كل مرة");
        }

        // Runs only when a seek time is stored. For example "15" gives seek 2 and then
        // checkedItem3 2. A value outside the list, such as "25", leaves seek at -1 and
        // checkedItem3 unchanged, yet the summary still shows "25" with the suffix.
        if (SharedPrefHelper.getStringData(this, "seek_time" ) != null){
            String seekTime = SharedPrefHelper.getStringData(this,"seek_time");
            int seek = -1;
            switch (seekTime){
                case "5":{
                    seek = 0;
                    break;
                }case "10":{
                    seek = 1;
                    break;
                }case "15":{
                    seek = 2;
                    break;
                }case "20":{
                    seek = 3;
                    break;
                }case "30":{
                    seek = 4;
                    break;
                }case "60":{
                    seek = 5;
                    break;
                }
            }
            switch (seek){
                case 0:{
                    checkedItem3 = 0;
                    break;
                }case 1:{
                    checkedItem3 = 1;
                    break;
                }case 2:{
                    checkedItem3 = 2;
                    break;
                }case 3:{
                    checkedItem3 = 3;
                    break;
                }case 4:{
                    checkedItem3 = 4;
                    break;
                }case 5:{
                    checkedItem3 = 5;
                    break;
                }
            }
            // Builds the summary text from the stored number plus a fixed suffix, the same format
            // that openSingleChoiceDialog3 writes.
            playerSeekSettingText.setText(seekTime + " ثواني");
        }
    }

    // custom AlertDialog
    private void openSingleChoiceDialog2(){
        // Shows the player picker. A click saves and applies at once, while cancelling leaves both
        // the stored value and checkedItem2 untouched.
        androidx.appcompat.app.AlertDialog.Builder alertDialog =  new androidx.appcompat.app.AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setTitle("اختر ");
        listItems2 = new String[]{"السؤال كل مرة", "المشغل السريع","مشغل MX Player"};
        alertDialog.setSingleChoiceItems(listItems2, checkedItem2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedItem2 = which;
                // The saved label must match a case in setPlayerSetting, or the choice reads back
                // as the default.
                SharedPrefHelper.saveStringData(SettingsActivity.this, "default_player" , listItems2[checkedItem2]);
                editDefaultPlayerSettingText.setText(listItems2[which]);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();
    }
    /**
     * Shows the seek-step picker and saves the plain number string. Picking position 3 saves "20"
     * and shows "20" with the suffix, which setPlayerSetting maps back to index 3.
     */
    private void openSingleChoiceDialog3(){
        androidx.appcompat.app.AlertDialog.Builder alertDialog =  new androidx.appcompat.app.AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setTitle("اختر ");
        listItems3 = new String[]{"5", "10","15","20","30","60"};
        alertDialog.setSingleChoiceItems(listItems3, checkedItem3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedItem3 = which;
                SharedPrefHelper.saveStringData(SettingsActivity.this, "seek_time" , listItems3[checkedItem3]);
                playerSeekSettingText.setText(listItems3[which] + " ثواني");
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();
    }



    //share app
    public void share() {
        // Builds a plain-text share message from the app name and a web address. Any exception is
        // swallowed, so on failure no chooser appears.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String sAux = "\n" + "ِ"+getResources().getString(R.string.app_name)+"\n";
            sAux+="\n";
            sAux += "https://www.movieapp.example" ;
            intent.putExtra(Intent.EXTRA_TEXT, sAux);
            // createChooser always shows the app picker, even when the user has set a default
            // share target.
            startActivity(Intent.createChooser(intent, getString(R.string.choose_app_to_share)));
        } catch (Exception ignored) { }
    }

    /**
     * The toolbar's navigation button finishes this activity, returning to whichever screen opened
     * it.
     */
    private void initToolbar(){
        MaterialToolbar toolbar = findViewById(R.id.material_toolbar);
        toolbar.setTitle("الاعدادات");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
