/*
 * Shows two switches for the call and sms flags stored in the hits preferences, both defaulting to
 * true. A switch appears on only when the global enabled preference from PrefLoader is 1 and its
 * own flag is true. Toggling a switch writes its flag back through one shared editor.
 */
package solnovik.photocallerscreen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import solnovik.photocallerscreen.R;
import solnovik.photocallerscreen.Utilities.PrefLoader;

public class Setting_activity extends AppCompatActivity {

    Switch callenabled;
    Switch smsenabled;
    boolean callbool;
    boolean smsbool;
    SharedPreferences sharedPreference;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        sharedPreference = getApplicationContext().getSharedPreferences("hits", Context.MODE_PRIVATE);
        // The editor is made once and reused by both switch listeners.
        editor = sharedPreference.edit();


   bindview();

    }

    private void bindview(){

        callenabled = findViewById(R.id.callenabled);
        smsenabled = findViewById(R.id.smsenabled);

        callbool = sharedPreference.getBoolean("call", true);
        smsbool = sharedPreference.getBoolean("sms", true);

        // Showing a switch off because enabled is not 1 leaves its stored flag unchanged, since
        // the listeners are attached only afterwards.
        if (PrefLoader.LoadPref("enabled", Setting_activity.this) == 1 && callbool) {

            callenabled.setChecked(true);

        } else
            callenabled.setChecked(false);

        if (PrefLoader.LoadPref("enabled", Setting_activity.this) == 1 && smsbool) {

            smsenabled.setChecked(true);

        } else
            smsenabled.setChecked(false);

        // Stores the switch's current checked state under call.
        callenabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (callenabled.isChecked()){
                    editor.putBoolean("call",true);
                    editor.commit();
                    editor.apply();
                }else {
                    editor.putBoolean("call",false);
                    editor.commit();
                    editor.apply();
                }
            }
        });

        // Stores the switch's current checked state under sms, independently of the call flag.
        smsenabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (smsenabled.isChecked()){
                    editor.putBoolean("sms",true);
                    editor.commit();
                    editor.apply();
                }else {
                    editor.putBoolean("sms",false);
                    editor.commit();
                    editor.apply();
                }

            }
        });

    }
}
