package com.caltavio.timework.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caltavio.timework.R;
import com.caltavio.timework.paidapp.PaidAppAccess;
import com.caltavio.timework.timeWork_free;

public class SettingsNewWork extends AppCompatActivity {  // subclass of AppCompatActivity (backwards compatible)
    Context ctxt;
    RadioGroup RG;
    EditText tv;
    String inputValue;
    String maxAlphaDoss;
    int CALL_PAIDAPP_REQUEST = 0;
    public static final String PAID_APP_VIEW = "com.caltavio.timework.paidapp"; // parm. paidapp
    public static final String SHARED_PARM = "sharedParmFile";
    String proTimeDoss;
    //-------------------------------------
    //      上one, 初期化
    //-------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {  // called as each activity (window) in the app. is created
        super.onCreate(savedInstanceState);  // call the superclass method. The savedInstanceState is used to restore from a previous configuration
        ctxt = this;
        setContentView(R.layout.activity_settings_new_work);  // define which XML layout file to use
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);   // find the toolbar in the XML layout pointed to by setContentView(R.layout.activity_settings_new_work);
        setSupportActionBar(toolbar);  // this will set the given Toolbar as the "app bar" for the activity
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // display the little "arrow" to come back
        }
        catch (Exception e){
            msg("Use bottom arrow to come back");
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);  // display the 'home' icon
        // Runs before the theme listener is attached below, so the radio buttons it checks from
        // saved preferences do not write the theme back.
        initActivity();
        // Prise en compte du changement de nombre de dossiers
        tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Récupération de la valeur saisie
                    inputValue = tv.getText().toString();
                    // conditions
                    try {
                        // An entry above the max or below the min reverts to the stored value. The
                        // min check then parses that stored value. If either parse fails (empty or
                        // non-numeric text), the stored value is restored too.
                        if (Integer.parseInt(inputValue)> getResources().getInteger(R.integer.maxNbrRecords) ){
                            inputValue = maxAlphaDoss;
                            msgL("Max.: " + getResources().getInteger(R.integer.maxNbrRecords));}
                        if (Integer.parseInt(inputValue)< getResources().getInteger(R.integer.minNbrRecords) ){
                            inputValue = maxAlphaDoss;
                            msgL("Min.: " + getResources().getInteger(R.integer.minNbrRecords));}
                    } catch (NumberFormatException e) {
                        // saisie vide ou non numérique : on reprend l'ancienne valeur
                        inputValue = maxAlphaDoss;
                    }
                    // On remet
                    tv.setText(inputValue);
                    // Maj.
                    majNbrDoss();
                    // Returning true only for IME_ACTION_DONE consumes that key. Other editor
                    // actions fall through to default handling.
                    handled = true;
                }
                return handled;
            }
        });
        //-------------------------------------
        //  Affichage page paid app
        //-------------------------------------
        TextView myLink = (TextView) findViewById(R.id.urlTimeWork);
        myLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent pAA = new Intent(ctxt, PaidAppAccess.class);
                pAA.putExtra(PAID_APP_VIEW, getResources().getString(R.string.paidInfo));
                startActivity(pAA);
                CALL_PAIDAPP_REQUEST = -1;
            }
        });
        //-------------------------------------
        //  Listener pour le choix du theme
        //-------------------------------------
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each selection is saved at once with the synchronous commit(). An id other than
                // the two buttons writes nothing.
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
                switch(checkedId){
                    case R.id.btnLight :
                        sharedPreferences.edit().putString("thLD","L").commit();
                        break;
                    case R.id.btnDark :
                        sharedPreferences.edit().putString("thLD","D").commit();
                        break;}}
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(this, timeWork_free.class);
        // CLEAR_TOP reuses an existing timeWork_free instance and closes the activities above it,
        // rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Adds the FLAG_ACTIVITY_CLEAR_TOP flag to the specified Intent
        startActivity(intent);  // back to timeWork_free
        onBackPressed();
        return true;
    }
    /**
     * Stores maxW only in "P" mode, and only when the text differs from the value last stored,
     * which then becomes the value to compare with. Reverted or unchanged entries write nothing.
     */
    private void majNbrDoss(){
        // maj. si P seulement
        if(proTimeDoss.equals("P") && !inputValue.equals(maxAlphaDoss)) {
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("maxW",inputValue).commit();
            maxAlphaDoss = inputValue;
        }
    }
    //-------------------------------------
    //      主メソッド, spécifique activité
    //-------------------------------------
    private void initActivity() {
        RG = (RadioGroup) findViewById(R.id.groupRadio);
        tv = (EditText) findViewById(R.id.nbrMD);
        RadioButton lightB = (RadioButton) findViewById(R.id.btnLight);
        RadioButton darkB = (RadioButton) findViewById (R.id.btnDark);
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
        //-------------------------------------
        //  Lecture des paramètres
        //-------------------------------------
        try {
            // Both branches store R.string.proOrFree, so proT always matches that resource after
            // this block. The "0" default below is never used.
            if (!sharedPreferences.contains("proT")) {
                String proOrFree = this.getResources().getString(R.string.proOrFree);
                sharedPreferences.edit().putString("proT",proOrFree).commit();}
            else{
                String proOrFree = this.getResources().getString(R.string.proOrFree);
                sharedPreferences.edit().putString("proT", proOrFree).commit();
            }
            proTimeDoss = sharedPreferences.getString("proT", "0");
            // In "F" mode the count comes from R.string.minForFree instead of maxW. Removing the
            // key listener stops the field from being edited.
            if (proTimeDoss.equals("F")) {
                maxAlphaDoss = this.getResources().getString(R.string.minForFree);
                tv.setKeyListener(null);  // on ne peut pas update
            } else {maxAlphaDoss = sharedPreferences.getString("maxW", "0");}
            loadText(proTimeDoss);
            tv.setText(maxAlphaDoss);
            //-------------------------------------
            //  EL couleur theme
            //-------------------------------------
            try {
                // The theme defaults to dark ("D") on first run.
                if (!sharedPreferences.contains("thLD")) {  // La theme selected
                    sharedPreferences.edit().putString("thLD","D").commit();
                }
            String LtDk = sharedPreferences.getString("thLD", "0");
            // Any stored value other than "L" selects the dark button.
            if (LtDk.equals("L")){
                lightB.setChecked(true);
                darkB.setChecked(false);}
            else {
                lightB.setChecked(false);
                darkB.setChecked(true);}
            }
            catch (Exception e) {
                msgL("Pb theme");
            }
        }
        catch (Exception e) {
            msgL("Pb param.");
        }
    }
    //-------------------------------------
    //  切り替え text explic.
    //-------------------------------------
    private void loadText(String arg) {
        TextView tv = (TextView) findViewById(R.id.commentMaxDoss);
        switch (arg) {
            case "F" :
                writeText (tv, this.getResources().getStringArray(R.array.parm1)) ;
                break ;
            case "P" :
                writeText (tv, this.getResources().getStringArray(R.array.parm2)) ;
                break ;
        }
    }
    /**
     * Appends to the current text rather than replacing it. Each element is followed by a space,
     * so ["a","b"] on empty text gives "a b ".
     */
    private void writeText(TextView tv, String[] array) {
        String oriText;
        for (int i=0;i<array.length;i++) {
            oriText = tv.getText().toString();
            oriText = oriText + array[i] + " ";
            tv.setText(oriText);
        }
    }
    //-------------------------------------
    //  msg
    //-------------------------------------
    private void msg(String chaine) {
        Toast.makeText(this, chaine, Toast.LENGTH_SHORT).show();
    }
    /**
     * Long toast, used for range and parameter errors.
     */
    private void msgL(String chaine) {
        Toast.makeText(this, chaine, Toast.LENGTH_LONG).show();
    }
}
