/*
 * Presents the paid version and sends the user to its store page. Tapping the image reads the data
 * switch and, when it is on, copies the works into a transfer file. It then opens the store
 * listing through a market: URI and closes this screen. createDataTransfer must run before
 * saveWorks: it empties the dataTransfer folder or creates it, and creates an empty
 * transshare.txt. saveWorks then appends to that file each line of timeWork_free/works.txt, joined
 * by '|' to the value stored under that line in the sharedDossFile preferences. Both steps do
 * their work only when external storage is mounted writable.
 */
package com.caltavio.timework.paidapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.caltavio.timework.KG_Util;
import com.caltavio.timework.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PaidAppAccess extends AppCompatActivity   {

    /**
     * Assigned in saveWorks before recupDataSharedP reads it, so recupDataSharedP must only be
     * called from there.
     */
    private SharedPreferences shareDoss;
    private String filename = "works.txt";
    private String filepath = "timeWork_free";
    private String filetranspath = "dataTransfer";
    private String filetranshare = "transshare.txt";
    /**
     * Holds one string per work, keyed by the work's line text in works.txt.
     */
    public static final String SHARED_NAME = "sharedDossFile"; //Name of the XML file preferences of saved files

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        writeText((TextView) findViewById(R.id.F1stText), this.getResources().getStringArray(R.array.paid0));
        writeText((TextView) findViewById(R.id.F2ndText), this.getResources().getStringArray(R.array.paid1));
        TextView scBold = (TextView) findViewById(R.id.descriptPaid);
        scBold.setText(scBold.getText()+"\n\n");
        scBold.setText(scBold.getText()+getResources().getString(R.string.plus1)+"\n\n");
        scBold.setText(scBold.getText()+getResources().getString(R.string.plus2));
        scBold = (TextView) findViewById(R.id.descriptPaie);
        // Unlike descriptPaid, this view's layout text is replaced rather than extended.
        scBold.setText("\n"+getResources().getString(R.string.plus3)+"\n\n");
        scBold.setText(scBold.getText()+getResources().getString(R.string.plus4)+"\n");

        ImageView scimg = (ImageView) findViewById(R.id.imgPaid);
        scimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is read at tap time, so its state when the image is tapped decides
                // whether data is exported.
                Switch sfw = (Switch) findViewById(R.id.swtchData);
                ctrlSvgData(sfw.isChecked());

                final Intent appMarket = new Intent(Intent.ACTION_VIEW);
                appMarket.setData(Uri.parse("market://details?id=com.development.caltavio.wherenwhen"));
                startActivity(appMarket);
                // finish runs right after the store is launched, so going back does not return to
                // this screen.
                finish();
            }
        });
    }

    /**
     * When transfert is true, the transfer file is reset first, so that saveWorks appends to an
     * empty file.
     */
    private void ctrlSvgData(boolean transfert){
        // When false nothing is written and any earlier transfer file is left as it is.
        if (transfert){
            createDataTransfer();   // create a substitout file of works.txt
            saveWorks();    // write on it the works and the data associate to

        }

    }

    private void createDataTransfer(){
        Boolean importR;
        // The else branch runs only when the state equals MEDIA_MOUNTED; in any other state
        // nothing is created and no message appears.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// NOT mounted
            // Can't read or write- actions to state external exists or not
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) { // Exist and can readOnly
        } else if (!externalStorageAvailable()) {
            // Can't read or write - mounted but cant be write!
        } else if (isExternalStorageReadOnly()) {
            // Can only read
        } else
        {//--------process import
            File transhareSt;
            transhareSt = new File(Environment.getExternalStorageDirectory() +File.separator+  filetranspath,
                    filetranshare);
            importR = Boolean.FALSE;
            File folder = new File(Environment.getExternalStorageDirectory() +File.separator+ filetranspath);
            // importR takes mkdir's result, so a folder that cannot be made skips file creation.
            if (!folder.exists()){
                //create backupDIR
                importR = folder.mkdir();
            }else {//clear DIR
                // Deletes every entry in the folder, including an earlier transshare.txt, so the
                // file is recreated empty; File.delete reports failure only through its ignored
                // return value.
                String[] children = folder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(folder, children[i]).delete();
                }
                importR = Boolean.TRUE;
            }
            if (importR){
                boolean rep;
                try{//create file
                    if (!transhareSt.exists()) {
                        // createNewFile returns false if the file already exists, which is only
                        // reported by a short toast.
                        rep = transhareSt.createNewFile();
                        if (!rep) {
                            KG_Util.msg(this, "transhare creation issue...");
                        }
                    }
                }catch (Exception exx){
                    KG_Util.msgL(this, exx.toString());
                }
            }
        }//--------end of process import
    }//createDataTransfer

    private void saveWorks(){
        shareDoss =   PreferenceManager.getDefaultSharedPreferences(this);// this = activity
        // This second assignment replaces the first, so values are read from the sharedDossFile
        // preferences.
        shareDoss = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        String ffulline;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Can't read or write
            // actions to state external exists or not
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            // Can only read
        }else if (!externalStorageAvailable()) {
            KG_Util.msgL(this, "Environment.MEDIA_MOUNTED_READ_ONLY. NOT equals(Environment.getExternalStorageState())");
        }else if (isExternalStorageReadOnly()) {
            KG_Util.msgL(this, "external Storage NOT Available");
        }else{//{--EcideFile
            File stockFile = new File(Environment.getExternalStorageDirectory() +File.separator+ filepath,
                filename);
            BufferedReader br = null;
            FileWriter fw;
            BufferedWriter bw = null;
            Boolean existW = Boolean.TRUE;
            File folder = new File(Environment.getExternalStorageDirectory() +File.separator+ filepath);

            // If the folder or works.txt is missing nothing is written, and the transfer file
            // stays empty.
            if (folder.exists()){//--Ecrirecontent
                try {
                    if (stockFile.exists()) {
                        String data;
                        File transFile = new File(Environment.getExternalStorageDirectory() + File.separator
                                + filetranspath,
                                filetranshare);
                        br = new BufferedReader(new FileReader(stockFile));
                        // Opened in append mode, so the output is complete only when
                        // createDataTransfer has just emptied the file.
                        fw = new FileWriter(transFile.getAbsoluteFile(), true);      //bw will write the data of shared preference
                        bw = new BufferedWriter(fw);
                        while ((data = br.readLine()) != null) {
                            // Keeps lines that sort after a single space: "" gives a negative
                            // result and " " gives 0, so both are skipped, while " x" is kept.
                            if (data.compareTo(" ")>0) {
                                // For example, the line "Job A" with a stored value "v" becomes
                                // "Job A|v", and "Job A|" when no value is stored.
                                ffulline = String.format("%s%s%s", data, "|", recupDataSharedP(data));
                                if(!ffulline.equals("")){
                                    // ffulline always contains at least the '|', so every written
                                    // record ends in a newline.
                                    ffulline = ffulline + "\n";

                                }
                                bw.write(ffulline);
                            }
                        }
                        br.close();
                        // Closing bw flushes its buffer into fw before fw is closed.
                        bw.close();
                        fw.close();
                    }
                } catch (IOException exx) {
                    KG_Util.msgL(this, exx.toString());
                } finally {
                    // closes what an error left open; a second close does nothing
                    try {
                        if (br != null) br.close();
                        if (bw != null) bw.close();
                    } catch (IOException exc) {
                    }
                }
            }
        }
    }// saveWorks()

    /**
     * Returns an empty string for an absent key, so the line is still written with a trailing '|'.
     */
    private String recupDataSharedP(String keyWork){
        String valwrk;
        if (shareDoss.contains(keyWork)) {
            valwrk = shareDoss.getString(keyWork, null);
        } else {
            valwrk = "";
        }
        return valwrk;
    }

    private boolean externalStorageAvailable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static because it uses only Environment and no state of the activity.
     */
    private static boolean isExternalStorageReadOnly() {
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    } //arrow back

    /**
     * Same joining as in the help screen: each element is appended with a trailing space to the
     * view's current text.
     */
    private void writeText(TextView textV, String[] commText){
        int i;
        for (i=0; i<commText.length;i++){
            textV.setText(textV.getText().toString()+commText[i]+" ");
        }
    }

}
