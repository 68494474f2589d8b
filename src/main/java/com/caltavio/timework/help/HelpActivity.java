/*
 * Fills the help screen's text views from string-array resources and wires the toolbar and the
 * floating button. Each of the thirteen writeText calls in onCreate pairs one view with one array
 * and appends that array's strings to the text the layout already gave the view. The up arrow acts
 * as the back button, and the floating button shows a long snackbar with the centerpo string.
 */
package com.caltavio.timework.help;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.caltavio.timework.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Action" button gets a null listener, so tapping it only dismisses the
                // snackbar.
                Snackbar.make(view, getResources().getString(R.string.centerpo), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Views are paired with arrays by id, not by where the call sits, so F8thText gets comm7
        // on the last call and FXIIthSVG gets commXII.
        writeText((TextView) findViewById(R.id.F1stText), this.getResources().getStringArray(R.array.comm0));// customized text by writeText.
        writeText((TextView) findViewById(R.id.F2ndText), this.getResources().getStringArray(R.array.comm1));
        writeText((TextView) findViewById(R.id.F3rdText), this.getResources().getStringArray(R.array.comm2));
        writeText((TextView) findViewById(R.id.F4thText), this.getResources().getStringArray(R.array.comm3));
        writeText((TextView) findViewById(R.id.F5thText), this.getResources().getStringArray(R.array.comm4));
        writeText((TextView) findViewById(R.id.F6thText), this.getResources().getStringArray(R.array.comm5));
        writeText((TextView) findViewById(R.id.F7thText), this.getResources().getStringArray(R.array.comm6));
        writeText((TextView) findViewById(R.id.FXIIthSVG), this.getResources().getStringArray(R.array.commXII));
        writeText((TextView) findViewById(R.id.txSVG), this.getResources().getStringArray(R.array.comm8));
        writeText((TextView) findViewById(R.id.F9thSVG), this.getResources().getStringArray(R.array.comm9));
        writeText((TextView) findViewById(R.id.FXthSVG), this.getResources().getStringArray(R.array.commX));
        writeText((TextView) findViewById(R.id.FXIthSVG), this.getResources().getStringArray(R.array.commXI));
        writeText((TextView) findViewById(R.id.F8thText), this.getResources().getStringArray(R.array.comm7));

    }
    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that the up navigation was handled here.
        onBackPressed();
        return true;
    } //arrow back custom

    /**
     * Each element is added followed by a space, so {"a", "b"} on an empty view gives "a b "; an
     * empty array leaves the text unchanged, and a second call would add the strings again.
     */
    private void writeText(TextView textV, String[] commText){
        int i;
        for (i=0; i<commText.length;i++){
            textV.setText(textV.getText().toString()+commText[i]+" ");
        }
    }
}
