/*
 * Shows a semicolon-separated file from the "timeWork_free" folder on external storage as text and
 * lets the user share that file. onCreate takes the file name from the "svgF" extra into svgFile,
 * sets up the share button and only then calls loadFileInTV, which builds its path from svgFile.
 * loadFileInTV treats the first line as a header and each later line as a record, and picks fields
 * 1, 3, 6, 7 and 8 from each through getFieldByNumero. It appends them to one text view and then
 * adds the record count to the title. msgTop slides a banner in when sharing starts and out when
 * the user navigates up.
 */
package com.caltavio.timework.consultsvg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.caltavio.timework.KG_Util;
import com.caltavio.timework.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ConsultSvg extends AppCompatActivity {

    /**
     * Folder under the external storage root; shareBackup and loadFileInTV both join it with
     * svgFile to reach the same file.
     */
    private String filepath = "timeWork_free";
    /**
     * Stays null when the activity is started without extras.
     */
    String svgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_svg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            svgFile = extras.getString("svgF");
            TextView scourt = (TextView) findViewById(R.id.svg1Txt);
            // Appends the file name to whatever text the layout already gave the title view.
            scourt.setText(scourt.getText() + "  of " +svgFile);
        }

        FloatingActionButton sharer = (FloatingActionButton) findViewById(R.id.sharer);
        sharer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgTop(getString(R.string.eshare));
                // The banner is shown before the chooser opens and stays until msgTop is called
                // with effMsg.
                shareBackup();
            }
        });
        loadFileInTV();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // effMsg works as a hide command in msgTop, not as text to show.
        msgTop(this.getResources().getString(R.string.effMsg));
        return true;
    } //arrow back

    private void shareBackup(){
        File backUpFile;
        backUpFile = new File(Environment.getExternalStorageDirectory() + File.separator + filepath ,svgFile);
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");

            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { " " });// to
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.titlSvg));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "["+ backUpFile.getName()+"]" );
            // getUriForFile turns the path into a content URI under the fileProvAuthorities
            // authority; it throws when the file is outside the provider's configured paths, and
            // the catch shows that as a long toast.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.fileProvAuthorities), backUpFile);
            sendIntent.putExtra(Intent.EXTRA_STREAM,uri);

            startActivity(Intent.createChooser(sendIntent, getString(R.string.eshare)  ) );
        } catch (Exception cobe1) {
            KG_Util.msgL(this, cobe1.toString());
        }
    }

    private void loadFileInTV(){

        String ligne   ;

        TextView tv = (TextView) findViewById(R.id.svgDataTxt);

        File stockFile = new File(Environment.getExternalStorageDirectory() + File.separator + filepath,
                svgFile);
        BufferedReader br = null;
        try {

            int rec = 0;
            br = new BufferedReader(new FileReader(stockFile));

            // The header line is shown with fields 3 and 6 untrimmed and is not counted in rec.
            ligne = br.readLine();

            // A line whose first four characters are "null" is skipped, both here and in the loop.
            if(!ligne.substring(0, 4).equals("null")) {
                String titrtxt = getFieldByNumero(ligne,1)+"\n"+getFieldByNumero(ligne,3)+" | "+ getFieldByNumero(ligne, 6) +" | "+ getFieldByNumero(ligne, 7) +
                        " | "+ getFieldByNumero(ligne, 8)+"\n\n";
                tv.setText(tv.getText()+titrtxt);
            }

            while ((ligne = br.readLine()) != null) {
                if(!ligne.substring(0, 4).equals("null")) {
                    String dat1 = getFieldByNumero(ligne,3);
                    String dat2 = getFieldByNumero(ligne, 6);
                    // On data lines, fields 3 and 6 lose the fraction of a second after their '.',
                    // whatever its length; a field with none, such as *none, is shown as it is.
                    dat1 = dat1.split("\\.")[0];
                    dat2 = dat2.split("\\.")[0];
                    String txt = getFieldByNumero(ligne, 1) + "\n" + dat1 + " | " + dat2 +" | "+ getFieldByNumero(ligne, 7) +
                            " | "+ getFieldByNumero(ligne, 8)+"\n\n";
                    tv.setText(tv.getText() + txt);
                    rec++;
                }
            }
            br.close();
            TextView scourt = (TextView) findViewById(R.id.svg1Txt);
            // For example, twelve kept data lines add "[12 records.]" on a new line of the title.
            scourt.setText(scourt.getText() +"\n[" + String.valueOf(rec) + " records.]");

        }catch (Exception cobe) {
            msgL(cobe.toString());
        } finally {
            // closes the reader that an error left open; a second close does nothing
            try {
                if (br != null) br.close();
            } catch (Exception cobe2) {
            }
        }
    }

    /**
     * Returns the numero-th semicolon-separated field, counting from 1, e.g. "a;bb;c" with 2 gives
     * "bb", and "a;;c" with 2 gives the empty field "". Asking past the last field throws from
     * the loop, outside the try below.
     */
    private String getFieldByNumero(String ligne,int numero) {

        // indic marks the end of the current field; with no ';' the field runs to the end of the
        // line.
        int indic = ligne.indexOf(";");
        if (indic < 0)
            indic = ligne.length();

        String tamp = ligne;
        int i = 1;
        // Each pass steps over the ';' at indic and cuts tamp to start at the next field, so after
        // numero-1 passes tamp begins with the wanted field.
        while (i < numero) {
            i++;
            indic++;
            tamp = tamp.substring(indic);
            indic = tamp.indexOf(";");
            if (indic < 0) {
                indic = tamp.length();
            }
        }
        // amp stays null when the substring fails, after a long toast.
        String amp = null;
        try {
            amp = tamp.substring(0, indic);
        }catch(Exception cobe1){
          msgL(cobe1.toString());
        }
        return amp;
    } //getFieldBy

    private void msgTop(String mesg) {       //customed notifier
        TextView scourt   ;

        scourt =  (TextView) findViewById(R.id.bckSlider);
        // With effMsg the banner slides up and hides, but only if it is visible; any other text
        // slides it down and shows that text.
        if (mesg.equals(this.getResources().getString(R.string.effMsg))){
            if(scourt.getVisibility() == View.VISIBLE) {
                animElt(scourt, R.anim.anim_up_slider);
                scourt.setVisibility(View.INVISIBLE);
            }
        }else {
            animElt(scourt, R.anim.anim_down_slider);
            scourt.setText(mesg);
            scourt.setVisibility(View.VISIBLE);
        }
    } //messageSlider

    public void animElt(View tv,int animAppear ){
        // Loads the animation by resource id and starts it on the view; callers change the
        // visibility right after.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animAppear);
        tv.startAnimation(animation);
    }   //animation control

    private void msg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void msgL(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
