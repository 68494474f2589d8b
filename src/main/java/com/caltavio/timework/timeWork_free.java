/*
 * Tracks work items with their elapsed times in an Android activity that keeps each work as a
 * ';'-joined record of eight fields in shared preferences under a generated key. A text file on
 * external storage lists those keys in display order. Each load reads that file, keeps the records
 * whose status tag passes the current filter and fills a RecyclerView. Selecting a row and then
 * choosing a menu item moves the work between running, suspended and ended, adding the time since
 * its last resume to its stored duration. New works are appended to the file, or, once the loaded
 * count passes the limit, written over the first ended record, whose old values are first copied
 * to a backup file. Most changes end by reloading with the current filter, which rebuilds the
 * list, the counters and the selection from storage.
 */
package com.caltavio.timework;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.caltavio.timework.consultsvg.ConsultSvg;
import com.caltavio.timework.help.HelpActivity;
import com.caltavio.timework.paidapp.PaidAppAccess;
import com.caltavio.timework.settings.SettingsNewWork;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The loaded list, the selection state (selected, lastItem, keySelected) and the reuse state
 * (ancKeyDossE, topListe, indicat) are fields shared by the click, menu, dialog and reload paths.
 * Every load method clears the selection before it rebuilds the list.
 */
public class timeWork_free extends AppCompatActivity {

    /**
     * Holds work records as key to "description;creation text;start;last suspend;last
     * resume;end;duration;tag". initActivity points it at the default preferences, and each
     * chargeWorks call then repoints it at the SHARED_NAME file, so after onCreate the records are
     * read from and written to that file.
     */
    private SharedPreferences shareDoss;
    /**
     * Key of the selected row's record. It is set to R.string.none or "N/A" when nothing is
     * selected, and workIconsTag and casRename only act when it is present in shareDoss.
     */
    String keySelected;
    /**
     * URI text of the last known save file, or "-1" while none has been made or found.
     */
    String svgFile;
    public static final String SHARED_NAME = "sharedDossFile";
    /**
     * Settings file holding "maxW", the record limit stored as a string, and "thLD", the theme
     * letter "D" or "L".
     */
    public static final String SHARED_PARM = "sharedParmFile";
    boolean selected;

    /**
     * Counts only the records that the last load accepted, so with a status filter it counts
     * matching records only. lignePlus increments it before comparing it with maxDoss.
     */
    int nbrJobs = 0;
    /**
     * Limit on loaded records before a new work must reuse an ended record; captLimitData reads it
     * from the "maxW" setting.
     */
    private int maxDoss;
    /**
     * Adapter position of the selected row, or -1 after a click deselects it. clearerOfSelection
     * leaves it as it is, so it only means a selection while selected is true.
     */
    int lastItem = -1;
    /**
     * Index in actionTimersList of the record held in ancKeyDossE, so majDataDoss can retag that
     * row as running.
     */
    int topListe = -1;
    private String noKey;
    /**
     * Key of the first ended record met by the last load, or noKey when there is none; a new work
     * over the limit is written into this record.
     */
    private String ancKeyDossE;
    /**
     * Key followed by the record, joined with ';', built by lignePlus and split at its first ';'
     * by enregProc.
     */
    String fullRecord;
    /**
     * Whole record of the work being renamed, captured by casRename so that correctName can keep
     * every field after the name.
     */
    String valToChange;
    /**
     * The works file lists one record key per line; it sits in the folder filepath under the
     * external storage root, as do the next two files.
     */
    private String  filename;
    /**
     * Scratch copy used when the works file is rewritten without a key or with a key moved to the
     * end; it is then renamed over the works file.
     */
    private String  fileTemp;
    /**
     * Backup file that gets one line per ended record overwritten by a new work, in the layout
     * fields, tag, then key.
     */
    private String  fileAncSav;
    private String  filepath;
    /**
     * True when the new work in lignePlus has to overwrite the record in ancKeyDossE instead of
     * getting a new key.
     */
    boolean indicat;
    /**
     * Number of running records among those loaded; clearerOfSelection resets it to zero, addEnreg
     * recounts it and workIconsTag adjusts it on each status change.
     */
    int nbrRunners = 0;
    /**
     * Filter letter of the last load, "A", "S", "E" or "R", which chooseLoader uses to reload the
     * same view after a change.
     */
    String loadingTag = "A";
    /**
     * True when the limit is passed and no ended record can be reused, in which case lignePlus
     * stores nothing.
     */
    boolean wrkOut = false;
    private List<ActionTimer> actionTimersList = new ArrayList<>();
    private RecyclerViewAdapterCool mAdapter;
    private RecyclerView RV;
    private AdView mAdView;
    /**
     * Set by majDataDoss after an overwrite so that changeNameWork moves keyToGetDown to the end
     * of the works file, which makes the reused work appear as the newest row.
     */
    boolean changeFileNeeded = false;
    String keyToGetDown = null;
    Menu menuBase;
    /**
     * Theme letter, "D" for dark or "L" for light, which actualThm uses to pick colours and the
     * dialogs use to pick their style.
     */
    public String thmGlb;

    static final int CALL_PAIDAPP_REQUEST = 2;
    /**
     * Request code that onRequestPermissionsResult matches before it reloads the list.
     */
    final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 11;
    boolean accessStorageOK;
    /**
     * Scroller used by putRecycler, built in onCreate once the layout manager exists.
     */
    RecyclerView.SmoothScroller smoothScroller;

    public static final String PAID_APP_VIEW = "com.caltavio.timework.paidapp";
    public static final String SETTINGS_VIEW = "com.caltavio.timework.settings";
    public static final String HELP_VIEW = "com.caltavio.timework.help";
    public static final String FILTRE_ALL = "*All";

    /**
     * Sets the file names and the folder name, and marks the save file as unknown with "-1".
     */
    public timeWork_free() {
        this.svgFile = "-1";
        this.filename = "works.txt";
        this.fileTemp = "worksTrans.txt";
        this.fileAncSav = "worksAncSav.txt";
        this.filepath = "timeWork_free";
        this.selected = false;
        this.accessStorageOK = false;
    }

    /**
     * Scratch object that addEnreg, lignePlus and saveAncValues overwrite in turn; only addEnreg
     * and lignePlus add it to the list.
     */
    ActionTimer AT;

    /**
     * Sets up the ad banner, asks for storage permission if it is missing, then builds the adapter
     * before initActivity, because captTheme inside it writes the theme into mAdapter. Only after
     * that does it load every record and attach the tap and swipe handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init step
        MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));

        AdRequest adRequest;
        // Google MobileAds banner
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without write permission the request dialog is shown; its answer arrives in
        // onRequestPermissionsResult, which loads the list when the permission is granted.
        accessStorageOK = ctrlPerm();
        if (!accessStorageOK ) {
            AccessSystemSettings();
        }
        // initialization of instantiated action-list to work with
        mAdapter = new RecyclerViewAdapterCool(actionTimersList,getApplicationContext());
        // positioning all in the recyclerView
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Rows are stacked from the bottom, so the last key in the works file, the newest work,
        // sits next to the bottom bar.
        mLayoutManager.setStackFromEnd(true);

        RV = (RecyclerView)findViewById(R.id.RVmain);
        RV.setLayoutManager(mLayoutManager);
        RV.setItemAnimator(new DefaultItemAnimator());
        RV.setAdapter(mAdapter);
        RV.addItemDecoration(new ItemDecorator(this));
        // swipe on an item asks for its removal
        ItemTouchHelperAdapter itemAdapter = new ItemTouchHelperAdapter() {
                    // Returning false means dragging never reorders rows; only the swipe to
                    // dismiss is acted on.
                    @Override
                    public boolean onItemMove(int fromPosition, int toPosition) {
                        return false;
                    }
                    @Override
                    public void onItemDismiss(int position) {
                        // The swiped row is not removed here. confirmDSTRCT decides, and both of
                        // its buttons reload the list, so a cancelled swipe brings the row back.
                        confirmDSTRCT(position);
                    }
                };

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(itemAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(RV);
        // launch activities initialization
        initActivity();

        // opens the store page of the other application
        final Button btnTest = (Button) findViewById(R.id.btnTest);
        // Opens a store page through the market: scheme; startActivity throws
        // ActivityNotFoundException when no installed app handles that scheme.
        btnTest.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + "com.development.caltavio.wherenwhen"));
        startActivity(intent);
        }
        });

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - Click "SVG your works list" about
        final TextView tv = (TextView) findViewById(R.id.tvComments);
        // The viewer opens only when the bar text is non-empty and is contained in svgFile, which
        // holds once savAncAndAct or confirmSVGDE has put the save URI into this bar with msgU.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String svgDir;
                try {
                    svgDir = tv.getText().toString();
                    if (!svgDir.isEmpty()) {
                        if (!svgFile.equals("-1")) {
                            if (svgFile.contains(svgDir)) {
                                consultSVG(svgFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    msgL(e.toString());
                }
             }
        });// - - - - - - - - - - - - - - - - - - - - - - - - - - - Click "SVG your works list" fin

        // all the topical works in the listView
        chargeWorks(FILTRE_ALL);
        // SNAP_TO_END aligns the target row with the bottom edge, which matches the
        // bottom-anchored layout.
        smoothScroller = new LinearSmoothScroller(getApplicationContext()) {

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_END;
            }

        };

        // Row taps go to trtOnClick together with the layout manager, so that it can find the view
        // of the previously selected row.
        RV.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                trtOnClick(view, position, mLayoutManager);
            }
        }));
        animElt(findViewById(R.id.centerPot), R.anim.anim_down);

    }

    // checks whether the external storage write permission is granted
    private boolean ctrlPerm() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Deletes a file in the app folder and returns a resource message: fileEOK when deleted,
     * fileEKO when delete returns false, fileEPerr on an exception and fileNE when no such file
     * exists, as for the name "KO" that searchFileFrom returns when nothing matches.
     */
    private String suppressFile(String name) {
        String resultFnl;
        File fileAS = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, name);
        if (fileAS.exists()) {
            try {
                if (fileAS.delete())
                    resultFnl = getResources().getString(R.string.fileEOK);
                else
                    resultFnl = getResources().getString(R.string.fileEKO);
            } catch (Exception e) {
                resultFnl = getResources().getString(R.string.fileEPerr);
            }
        } else {
            resultFnl = getResources().getString(R.string.fileNE);
        }
        return resultFnl;
    }

    /**
     * Returns the name of the last file, in listFiles order, whose name starts with patt, or "KO"
     * when none does. listFiles returns null for a missing folder; the loop then throws, which
     * shows "problem" in the bar and keeps "KO".
     */
    private String searchFileFrom(String patt) {

        String result = "KO";

        try {
            String path = String.format("%s%s%s", Environment.getExternalStorageDirectory(), File.separator, filepath);
            File dirList = new File(path);
            File[] listLog = dirList.listFiles();

            // the last matching file is kept
            for (File aListLog : listLog) {
                if (aListLog.getName().startsWith(patt)) {
                    result = aListLog.getName();
                }
            }
        } catch(Exception e) {
            msgU("problem");
        }
        return result;
    }

    /**
     * captLimitData and captTheme must run before any load, because lignePlus reads maxDoss and
     * noKey, and actualThm reads thmGlb.
     */
    private void initActivity() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Widget_PopupMenu_Small);

        // df is given the UTC zone here; the dates shown elsewhere come from captureTime and
        // Timestamp text, which use the default zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        captLimitData();
        captTheme();

        shareDoss = PreferenceManager.getDefaultSharedPreferences(this);
        tvListeners();
        registerForContextMenu(RV);
    }

    //========================================================================================User defined methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries a "Permission" extra; when it asks for external storage the
        // permission request is shown, and the list is reloaded at once if access is already
        // granted.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String whatToDo = data.getStringExtra("Permission");
                if (whatToDo.equals("WRITE_EXTERNAL_STORAGE required"))
                    requestingAuth();
            }
            if (ctrlPerm()) loadAllProc();
        }
    }

    // Following code is to prompt user for permission (external storage) if not already yet granted:
    private void requestingAuth() {
        String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissionArray, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A granted storage permission loads every record; a refusal leaves the list as it was.
        if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAllProc();
            }
        }
    }

    /**
     * The theme is read again on each resume, so a change made in the settings screen recolours
     * the background when the user comes back.
     */
    @Override
    protected void onResume() {

        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences shrdThm = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
        String labelThm = shrdThm.getString("thLD", "0");
        defineTheme(labelThm);
    }

    /**
     * Stores the theme letter and paints the main layout with background colour code 1 of that
     * theme.
     */
    private void defineTheme(String label) {

        thmGlb = label;
        View view = findViewById(R.id.constLayout);
        int col = getResources().getColor(actualThm(1));
        view.setBackgroundColor(col);
    }

    //----------------------------------- Definitions Donnees gestion limites et Theme de chargement --------

    private void captLimitData() {

        // On first run the resource limit is copied into "maxW" as a string; after that the stored
        // value wins. Integer.parseInt throws NumberFormatException on a stored value that is not
        // a number.
        maxDoss = getResources().getInteger(R.integer.maxNbrRecords);
        noKey = getResources().getString(R.string.noK);
        ancKeyDossE = noKey;
        String stgMax;
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sDOSS = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
        if (!sDOSS.contains("maxW")) {
            stgMax = String.valueOf(maxDoss);
            sDOSS.edit().putString("maxW", stgMax).commit();
        }
        stgMax = sDOSS.getString("maxW", "0");
        maxDoss = Integer.parseInt(stgMax);
    }

    /**
     * Seeds "thLD" with "D", so the dark theme applies until the settings change it; the letter is
     * passed on to the adapter for row colours.
     */
    private void captTheme() {
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sDOSS = getSharedPreferences(SHARED_PARM, Context.MODE_PRIVATE);
        if (!sDOSS.contains("thLD")) {
            sDOSS.edit().putString("thLD", "D").commit();
        }
        thmGlb = sDOSS.getString("thLD", "0");
        mAdapter.thm = thmGlb;
    }

    /**
     * Maps a colour code to a colour resource for the current theme: 1 background, 2 accent, 3
     * running, 4 ended, 5 suspended, 6 selected row, 7 neutral bar, 8 toolbar. The running, ended
     * and suspended colours are the same in both themes, and any other theme letter or code
     * returns 0.
     */
    private int actualThm(int send) {

        int col = 0; // for the NULL
        switch (thmGlb) {
            case "D": // DARK
                switch(send) {
                    case 1: col = R.color.fond; break;
                    case 2: col = R.color.colorAccent; break;
                    case 3: col = R.color.run; break;
                    case 4: col = R.color.end; break;
                    case 5: col = R.color.sus; break;
                    case 6: col = R.color.select; break;
                    case 7: col = R.color.cBlack; break;
                    case 8: col = R.color.toolbCol; break;
                }
                break;
            case "L": // LIGHT
                switch(send) {
                    case 1: col = R.color.fondLight; break;
                    case 2: col = R.color.colorAccentLight; break;
                    case 3: col = R.color.run; break;
                    case 4: col = R.color.end; break;
                    case 5: col = R.color.sus; break;
                    case 6: col = R.color.selectLight; break;
                    case 7: col = R.color.cBlackLight; break;
                    case 8: col = R.color.toolbColLight; break;
                }
                break;
        }
        return col;
    }

    // a click on the selected line deselects it, a click on another line selects it
    public void trtOnClick(View v, int position, LinearLayoutManager lLM) {
        // Mise en preambule afin de tjrs afficher ce message
        msgTop(getResources().getString(R.string.effMsg));
        TextView tv = (TextView) findViewById(R.id.tvComments);
        // Clicking the selected row deselects it; if it is running, the elapsed time is saved
        // through majDuree and the total is shown. lastItem outlives a cleared selection, so it
        // only counts while selected holds.
        if (lastItem == position && selected) {
            try {
                animElt(v, R.anim.touch_up);
            } catch (Exception e) {
            }
            v.setBackgroundColor(getResources().getColor(actualThm(1)));
            int zeColor = getResources().getColor(actualThm(2));
            colorizeTVcomments(zeColor);

            // recuperation status pour timer arret
            String etat = actionTimersList.get(position).getTag();
            if (etat.equals("R")) {
                // The last resume time is field 5; majDuree adds now minus it, so a resume at
                // 10:00:00 and a click at 10:45:30 add "0j 0h 45m 30s" to the stored duration.
                long repriseMs = stringToMilliseconds(actionTimersList.get(position).getTimeREP());
                // formatage du temps passe formaté dans la variable totalDuree
                String totalDuree = majDuree(position, captNow().toString(), repriseMs, etat);
                // mefDuree drops a zero-day prefix, so "0j 2h 5m 0s" is shown as " 2h 5m 0s".
                String gloA = mefDuree(totalDuree);
                msgTop(getResources().getString(R.string.timer) + gloA);
            }
            // majDuree reloaded the list, which already cleared the selection; these lines also
            // reset lastItem, which the reload leaves as it is.
            lastItem = -1;
            selected = false;
            keySelected = getResources().getString(R.string.none);
        } else {
            // The previously selected row can be scrolled out of view, in which case
            // findViewByPosition returns null; the exception is caught and the old selection is
            // simply dropped.
            if (lastItem > -1) {
                try {
                    lLM.findViewByPosition(lastItem).setBackgroundColor(getResources().getColor(actualThm(1)));
                    animElt(lLM.findViewByPosition(lastItem), R.anim.touch_up);
                } catch (Exception e) {
                    selected = false;
                }
            }
            animElt(v, R.anim.touch_down);
            v.setBackgroundColor(getResources().getColor(actualThm(6)));
            selected = true;
            TextView btnTest = (TextView) findViewById(R.id.btnTest);
            animElt(tv, R.anim.anim_right);
            animElt(btnTest, R.anim.anim_right);
            //
            String tag = actionTimersList.get(position).getTag();
            // The bar colour shows the status of the newly selected work: running, ended or
            // suspended.
            switch (tag) {
                case "R":
                    colorizeTVcomments(getResources().getColor(actualThm(3)));
                    break;
                case "E":
                    // EtatS == ENDED FINI
                    colorizeTVcomments(getResources().getColor(actualThm(4)));
                    break;
                case "S":
                    colorizeTVcomments(getResources().getColor(actualThm(5)));
                    break;
                default:
                    // anomalie
                    selected = false;
                    keySelected = getResources().getString(R.string.none);
                    Snackbar.make(findViewById(R.id.mCoordinatorLayout), getResources().getString(R.string.anomaly), Snackbar.LENGTH_LONG).show();
                    //
                    // rectification anomalie Tag differents valeurs S
                    String cdeD = actionTimersList.get(position).getSpecialCom();
                    // A tag other than R, E or S is repaired by rewriting fields 1 to 7 of the
                    // stored record unchanged, with "S" as the new tag.
                    if (shareDoss.contains(cdeD)) {
                        String mg = shareDoss.getString(cdeD, null);
                        String nT = KG_Util.getFieldByNumero(mg, 1);
                        String sq = ";";
                        String gT = nT+sq+KG_Util.getFieldByNumero(mg, 2)+sq+KG_Util.getFieldByNumero(mg, 3)+sq+KG_Util.getFieldByNumero(mg, 4)+sq+KG_Util.getFieldByNumero(mg, 5)+sq+KG_Util.getFieldByNumero(mg, 6)+sq+KG_Util.getFieldByNumero(mg, 7)+sq+"S";
                        writeDatas(cdeD, gT);
                    }
            }
            // Whatever the tag, the row stays the one remembered as lastItem, and its name and key
            // become the selection.
            lastItem = position;
            tv.setText(actionTimersList.get(position).getActionDesc());
            keySelected = actionTimersList.get(position).getSpecialCom();
        }
    }

    // Listeners
    public void tvListeners() {
        final ImageButton centerPot = (ImageButton) findViewById(R.id.centerPot);
        centerPot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.centerPot) {
                    aiguillage();
                }
            }
        });

        final TextView load1 = (TextView) findViewById(R.id.load1);
        load1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animElt(load1, R.anim.anim_up);
                if (v.getId() == R.id.load1) loadAllProc();
            }
        });

        final TextView load2 = (TextView) findViewById(R.id.load2);
        load2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animElt(load2, R.anim.anim_up);
                if (v.getId() == R.id.load2) loadSuspProc();
            }
        });

        final TextView load3 = (TextView) findViewById(R.id.load3);
        load3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animElt(load3, R.anim.anim_up);
                if (v.getId() == R.id.load3) loadEndedProc();
            }
        });

        final TextView load4 = (TextView) findViewById(R.id.load4);
        load4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animElt(load4, R.anim.anim_up);
                if (v.getId() == R.id.load4) loadRunningProc();
            }
        });
    }

    // transformation date en recherchee chaine en timestamp
    private long stringToMilliseconds(String chainEps) {
        java.sql.Timestamp tst = java.sql.Timestamp.valueOf(chainEps);
        return tst.getTime();
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds and drops the remaining
     * milliseconds: 90061000 gives "1j 1h 1m 1s", and 1500 gives "0j 0h 0m 1s".
     */
    private String transformTime(long tempsPasse) {
        // en : millisecondes
        String laDuree;
        // secondes = 1000
        int sss = 1000;
        int mmm = sss * 60;
        int hhh = mmm * 60;
        int jjj = hhh * 24;
        int reste;
        int j0 = (int) (tempsPasse / jjj);
        reste = (int) (tempsPasse - ((long) j0 * jjj));
        int h0 = reste / hhh;
        reste-=(h0*hhh);
        int m0 = reste/mmm;
        reste-=(m0*mmm);
        int s0 = reste/sss;
        //
        laDuree = String.format("%sj %sh %sm %ss",String.valueOf(j0),String.valueOf(h0),String.valueOf(m0),String.valueOf(s0));
        return(laDuree);
    }

    /**
     * Reverses transformTime and expects exactly "Nj Nh Nm Ns" with one space after each unit,
     * because each step skips two characters past the unit letter. For example "1j 2h 3m 4s" gives
     * 86400000 + 7200000 + 180000 + 4000 = 93784000.
     */
    private long timeRetrieve(String duree) {
        long result;
        String dd;
        // nbr of days seek
        String d2 = "j";
        int ij = duree.indexOf(d2);
        dd = duree.substring(0,ij);
        long jj = Integer.parseInt(dd);
        jj *= 86400000;
        // nbr of hours
        String h = "h";
        String hs = duree.substring(ij+2);
        int ih = hs.indexOf(h);
        dd = hs.substring(0,ih);
        int hh = Integer.parseInt(dd);
        hh *= 3600000;
        // nbr of minutes
        String mi = "m";
        String ms = hs.substring(ih+2);
        int im = ms.indexOf(mi);
        dd = ms.substring(0,im);
        int mm = Integer.parseInt(dd);
        mm *= 60000;
        // nbr of secondes
        String ss = "s";
        String ssd = ms.substring(im+2);
        int is = ssd.indexOf(ss);
        dd = ssd.substring(0,is);
        int sd = Integer.parseInt(dd);
        sd *= 1000;
        //
        result = jj+hh+mm+sd;
        return(result);
    }

    /**
     * Adds the time since the last resume (field 5) to the stored duration and moves field 5 to
     * timeACTLE, so the same stretch is never counted twice. Example: duration "0j 1h 0m 0s" with
     * a resume 30 minutes before timeACTLE gives "0j 1h 30m 0s". The record is rewritten with tag
     * etat and the new total is returned.
     */
    private String majDuree(int position, String timeACTLE, long repriseMs, String etat) {
        long actuelMs = stringToMilliseconds(timeACTLE);
        // formatage du temps passe et copieur vers dossier execution
        String retourTem = transformTime(diffBetweenTwoMilliseconds(actuelMs, repriseMs));
        // Field 7 is the stored total; the stretch since field 5 is added to it by calcNewDuree.
        String durInCrs = actionTimersList.get(position).getDuree();
        String ndD = calcNewDuree(durInCrs,retourTem);
        //
        String cdeD = actionTimersList.get(position).getSpecialCom();
        if (shareDoss.contains(cdeD)) {
            String mg = shareDoss.getString(cdeD, null);
            String nT = KG_Util.getFieldByNumero(mg, 1);
            String sq = ";";
            String gT = nT +sq+KG_Util.getFieldByNumero(mg, 2)+sq+KG_Util.getFieldByNumero(mg, 3)+sq+KG_Util.getFieldByNumero(mg, 4)+sq+timeACTLE+sq+KG_Util.getFieldByNumero(mg,6)+sq+ndD+sq+etat;
            writeDatas(cdeD, gT);
        }
        // chooseLoader reloads with the current filter, which clears the selection and replaces
        // every object in actionTimersList, so anything read from the list after this comes from
        // the rebuilt records.
        mAdapter.notifyItemChanged(lastItem);
        //
        chooseLoader();
        return ndD;
    }

    /**
     * Rebuilds actionTimersList from the works file: each line is a key, and the record stored
     * under that key is added when it passes the filter. The list is cleared first, so a load that
     * stops early leaves an empty list.
     */
    private void chargeWorks(String filtre) {

        shareDoss = PreferenceManager.getDefaultSharedPreferences(this);
        // The second assignment is the one that counts: records are read from and written to the
        // SHARED_NAME preferences file.
        shareDoss = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        clearRV();

        String state = Environment.getExternalStorageState();
        // With storage unmounted or read-only the method returns without a message, so the list
        // stays empty.
        if (!Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(Environment.getExternalStorageState())) {
            return;
        }
        if (!externalStorageAvailable()) {
            msgL("Environment.MEDIA_MOUNTED_READ_ONLY. NOT equals(Environment.getExternalStorageState())");
        } else {
            if (isExternalStorageReadOnly()) {
                msgL("external Storage NOT Available");
            } else {
                File extStoreOther = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, filename);
                // Create folder one level up
                boolean mkStore = true;
                File extStoreSetApp = new File(Environment.getExternalStorageDirectory() + File.separator + filepath);
                // The folder and an empty works file are created on first use, so a first launch
                // loads nothing without any error.
                if (!extStoreSetApp.exists()) {
                    mkStore = extStoreSetApp.mkdir();
                }
                // verification if folder is created
                if (mkStore) {
                    try {
                        if (!extStoreOther.exists()) {
                            if (!extStoreOther.createNewFile()) {
                                msgL("File creation issue...");
                            }
                        }
                        BufferedReader br = new BufferedReader(new FileReader(extStoreOther));
                        String curEntry = null;

                        while ((curEntry = br.readLine()) != null) {
                            // compareTo(" ") > 0 skips empty lines and a line holding only a
                            // single space; any other line is taken as a key.
                            if (curEntry.compareTo(" ") > 0)
                                recupDataDoss(curEntry, filtre);
                        }
                        br.close();
                    } catch (IOException ioe) {
                        // A read failure is taken as missing storage access and leads to a
                        // permission request.
                        AccessSystemSettings();
                    }
                }
            }
        }
    }

    /**
     * Only asks for the storage permission; the list is reloaded when the answer arrives.
     */
    private void AccessSystemSettings() {
            requestingAuth();
        }


    /**
     * Field 8 of the record is its status tag; FILTRE_ALL accepts any record, and a letter accepts
     * only an exact match, so a record ending in ";R" passes "R" but not "S".
     */
    public boolean controlFiltre(String enreg, String type) {
        // "E"(nded) ou "S"(uspended) ou "R"(unning job) ou FILTRE_ALL: total dossier
        boolean result = false;

        if (type.equals(FILTRE_ALL)) {
            result = true;
        } else {
            String typeMk = KG_Util.getFieldByNumero(enreg, 8);
            if (type.equals(typeMk)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A key from the works file that has no record in shareDoss, or whose record is filtered out,
     * is skipped, so it neither counts in nbrJobs nor shows a row.
     */
    public void recupDataDoss(String compteM, String opt) {

        if (compteM != null) {
            String meuAff = "";
            if (shareDoss.contains(compteM)) {
                meuAff = shareDoss.getString(compteM, null);
                // Filtre soit All soit par type
                if (!controlFiltre(meuAff, opt)) {
                    meuAff = "";
                }
            }
            if (!meuAff.equals("")) {
                addEnreg(compteM, meuAff);
            }
        }
    }

    /**
     * The first record in file order whose tag equals tagE is remembered as the key to reuse when
     * the list is full. Later ended records do not replace it until majDataDoss or the next load
     * releases it.
     */
    private void addEnreg(String ancKeyE, String meuAff0) {
        if (ancKeyDossE.equals(noKey)) {
            String typeENr = KG_Util.getFieldByNumero(meuAff0,8);
            if (typeENr.equals(getResources().getString(R.string.tagE))) {
                ancKeyDossE = ancKeyE;
                topListe = nbrJobs;
            }
        }
        // incrementation nombre de dossiers en cours
        nbrJobs++;
        // Affichage resultat num record en cours
        TextView counter = (TextView) findViewById(R.id.counter);
        counter.setText(String.valueOf(nbrJobs));
        AT = new ActionTimer(KG_Util.getFieldByNumero(meuAff0, 1),//"ACTION desc"
                KG_Util.getFieldByNumero(meuAff0, 2),//"time ACTION "
                ancKeyE,//"Special Com"
                KG_Util.getFieldByNumero(meuAff0, 3),//"TIME DEB "
                KG_Util.getFieldByNumero(meuAff0, 4),//"TIME SUS"
                KG_Util.getFieldByNumero(meuAff0, 5),//"TIME REP "
                KG_Util.getFieldByNumero(meuAff0, 6),//"TIME END "
                KG_Util.getFieldByNumero(meuAff0, 7),//duree
                KG_Util.getFieldByNumero(meuAff0, 8));//"R unning"/"S uspended"/"E nded" status
        String tag = AT.getTag();
        actionTimersList.add(AT);
        // Running works are counted while loading, so nbrRunners always matches the rows loaded by
        // this filter.
        if (tag.equals("R")) {
            nbrRunners++;
        }
    }

    /**
     * The tvComments bar serves both as the name of the selected work and as a message line.
     */
    private void msgU(String msg) {
        TextView tvTT = (TextView)findViewById(R.id.tvComments);
        tvTT.setText(msg);
    }

    /**
     * The key is "Doss" followed by the current Timestamp text, which has a space between date and
     * time; trim only removes outer spaces. Two works created in the same millisecond would get
     * the same key.
     */
    public String writeDoss(){

        String meuUk = captNow().toString();
        String meuUkr = "Doss"+meuUk;
        return(meuUkr.trim());
    }

    private Timestamp captNow() {
        return new Timestamp(System.currentTimeMillis());
    }

    private boolean externalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Check for SD card...
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean isExternalStorageReadOnly() {
        return  (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()));
    }

    /**
     * Resets the count and its display, and releases the reusable key, so each load finds the
     * first ended record afresh.
     */
    private void clearRV() {
        actionTimersList.clear();
        nbrJobs = 0;
        ancKeyDossE = noKey;
        ((TextView) findViewById(R.id.counter)).setText("0");
    }

    /**
     * Creates a work from the name typed in changeNameWork: a new running record under a new key,
     * or, once the loaded count passes maxDoss, an overwrite of the ended record remembered in
     * ancKeyDossE.
     */
    public void lignePlus(String message) {
        String hHms;
        String dhHhMmS;
        // ';' separates the record's fields, so a ';' typed in the name is stored as ','.
        message = message.replace(";", ",");
        // Worked case: with maxDoss 10 and 10 rows loaded, nbrJobs becomes 11. If an ended key is
        // known, indicat is set and that record is reused; if not, wrkOut is set, nbrDossKO is
        // shown and nothing is stored.
        nbrJobs++;
        // Nombre max enregistrements fixe (sans scroll), atteint renvoi code pour changer
        // dossier en cours d'utilisation et cela grace à une variable qui renseigne sur
        // son existence ou pas.
        // Si > renvoieO M0 existant et le garde pour y deposer changement de temps de travail...
        if ((nbrJobs > maxDoss) && !ancKeyDossE.equals(noKey)) {
            indicat = true;
            wrkOut = false;
        } else {
            indicat = false;
            wrkOut = (nbrJobs > maxDoss);
        }
        if (wrkOut) {
            msgL(getResources().getString(R.string.nbrDossKO));
        } else {
            // Determiner Heure Minutes et secondes
            hHms = captureTime();
            // affectation du temps ACTUEL en Date avec msec temp. Test
            dhHhMmS = captNow().toString();
            // mission chgmt fichier si saturation de la pile
            if (!indicat) {
                // Affichage resultat collecte time activité
                msgTop(hHms);
                //----------------------------------------------->>créa Objet
                AT = new ActionTimer(message,//ACTION (user entry)
                        hHms,//"time ACTION "
                        writeDoss(),//"Special Com"
                        dhHhMmS,//"TIME DEB"
                        "*none",//"TIME SUS"
                        dhHhMmS,//"TIME REP"
                        "*none",//"TIME END "
                        "0j 0h 0m 0s",//laDuree
                        "R");//" R unning"/"S uspended"/"E nded" status
                // Fields are joined in constructor order with the key first, because enregProc
                // splits at the first ';' into the works-file line and the preferences record.
                actionTimersList.add(AT);//
                // Enregistrement fichier
                // Deux objets va STRING + le nom dossier
                fullRecord = AT.getSpecialCom() + ";" + AT.getActionDesc() + ";" + AT.getNowTime() + ";" +
                        AT.getTimeDEB() + ";" + AT.getTimeSUS() + ";" + AT.getTimeREP() + ";" + AT.getTimeEND() + ";" +
                        AT.getDuree() + ";" + AT.getTag();
                enregProc();
            } else {
                // enregistrer data dans dossier ancien ancKeyDossE
                majDataDoss(message, hHms, dhHhMmS, "*none", "0j 0h 0m 0s");
            }
        }
    }

    /**
     * The new record starts and resumes now, has "*none" for suspend and end and a duration of
     * zero, and is tagged running. Nothing happens unless the reusable key still has a record;
     * otherwise the old values are appended to the backup file before being overwritten.
     */
    private void majDataDoss(String message, String hHms, String dhHhMmS, String per, String dur) {
        String sq = ";";
        String newRecord = message+sq+hHms+sq+dhHhMmS+sq+per+sq+dhHhMmS+sq+per+sq+dur+sq+"R";
        if (shareDoss.contains(ancKeyDossE)) {
            saveAncValues(ancKeyDossE);
            writeDatas(ancKeyDossE, newRecord);
            // Retags the matching row in memory; the reload after the dialog replaces the list
            // anyway.
            actionTimersList.get(topListe).setTag("R");
            // The reused key is handed to chgFileOnKey through changeNameWork and released here,
            // so a second new work cannot overwrite the same record.
            keyToGetDown = ancKeyDossE;
            ancKeyDossE = noKey;
            indicat = false;
            changeFileNeeded = true;
        }
    }

    /**
     * Saves the work built in lignePlus: its key is appended as a line to the works file, and the
     * rest of fullRecord is stored in shareDoss under that key.
     */
    private void enregProc() {

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(Environment.getExternalStorageState())) {
            msgL("Environment.MEDIA_MOUNTED_READ_ONLY. NOT equals(Environment.getExternalStorageState())");
            return;
        }
        if (!externalStorageAvailable()) {
            msgL("external Storage NOT Available");
        } else {
            if (!isExternalStorageReadOnly()) {
                try {
                    File extStoreOther = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, filename);

                    // Create folder one level up
                    boolean mkStore = true;
                    File extStoreSetApp = new File(Environment.getExternalStorageDirectory() + File.separator + filepath);
                    if (!extStoreSetApp.exists()) {
                        mkStore = extStoreSetApp.mkdir();
                    }

                    if (mkStore) {
                        // the key goes to the works file, the rest of the record to the preferences
                        int hD = fullRecord.indexOf(";");
                        String fullPart = fullRecord.substring(0, hD) + "\n";
                        String prefixen = fullRecord.substring(0, hD);
                        String postfixen = fullRecord.substring(hD + 1, fullRecord.length());

                        BufferedWriter out = null;
                        FileWriter fstream = null;

                        try
                        {
                            if (!extStoreOther.exists()) {
                                if (!extStoreOther.createNewFile()) {
                                    msgL("File creation issue...");
                                }
                            }
                            // The works file is opened in append mode, so existing keys keep their
                            // order and the new key becomes the last, newest row.
                            fstream = new FileWriter(extStoreOther.getAbsoluteFile(), true);
                            out = new BufferedWriter(fstream);
                            out.write(fullPart);
                        }
                        catch (IOException e)
                        {
                            AccessSystemSettings();
                        }

                        finally
                        {
                            try
                            {
                                if(out != null) {
                                    out.close();
                                }
                                if(fstream != null) {
                                    fstream.close();
                                }
                                // The preference write sits in the finally block, so the record is
                                // stored even when the file append failed, unless closing the
                                // streams throws.
                                enregDataDoss(prefixen, postfixen);
                            }
                            catch (IOException e3)
                            {
                                e3.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Alerter sur le fait que le FILE pr le timer n'est pas install
                    msg(e.toString());
                }
            }
        }
    }

    private void enregDataDoss(String bfR, String afR) {

        writeDatas(bfR, afR);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background;
     * exceptions are shown in the bar.
     */
    public void writeDatas(String dossier, String message) {

        try {
            shareDoss.edit().putString(dossier, message).apply();
        } catch (Exception e) {
            msgU(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The inflated menu is kept in menuBase for later use.
        menuBase = menu;
        return true;
    }

    //Methode de selections de la ligne choisie dans liste
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!selected) {
            if (item.toString().equals(getResources().getString(R.string.rename))) {
                String infR = getResources().getString(R.string.no_selection) + getResources().getString(R.string.befR);
                Snackbar.make(findViewById(R.id.mCoordinatorLayout), infR, Snackbar.LENGTH_LONG).show();
            } else {
                if (item.toString().equals(getResources().getString(R.string.partag))) {
                    String infM = getResources().getString(R.string.no_selection) + getResources().getString(R.string.befP);
                    Snackbar.make(findViewById(R.id.mCoordinatorLayout), infM, Snackbar.LENGTH_LONG).show();
                } else {
                    distribute(item);
                }
            }
        } else {
            if (item.toString().equals(getResources().getString(R.string.rename))) {
                casRename();
            } else {
                if (item.toString().equals(getResources().getString(R.string.partag))) {
                    casPartag();
                } else if (deSelectOK(item)) {
                    //
                    workIconsTag(item);
                } else {
                    selected = false;
                    distribute(item);
                }
            }
        }
        return true;
    }

    /**
     * Handles the navigation items: about, save, help, paid app and settings. Any other item
     * reaching here, such as a status item chosen with no selection, shows the no_selection
     * snackbar; the last selected row is repainted with the plain background first.
     */
    private void distribute(MenuItem item) {

        LinearLayoutManager lLM = (LinearLayoutManager) RV.getLayoutManager();
        try {
            lLM.findViewByPosition(lastItem).setBackgroundColor(getResources().getColor(actualThm(1)));
        } catch (Exception e) {
        }
        if (item.toString().equals(getResources().getString(R.string.about))) {
            dspAbout();
        } else {
            if (item.toString().equals(getResources().getString(R.string.sauveg))) {
                confirmSVGDE();
            } else {
                if (item.toString().equals(getResources().getString(R.string.aide))) {
                    workHelp();
                } else {
                    if (item.toString().equals(getResources().getString(R.string.paidApp))) {
                        workPaidApp();
                    } else {
                        if (item.toString().equals(getResources().getString(R.string.act_settings))) {
                            workSettings();
                        } else {
                            String msgSnack = getResources().getString(R.string.no_selection);
                            Snackbar.make(findViewById(R.id.mCoordinatorLayout), msgSnack, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    // si ces codes ici passes ne sont pas precedemment rencontres le retour est VRAI et il faut DE-Selectionner...
    private boolean deSelectOK(MenuItem item) {
        // Rename and share are handled before this is called, so true here means a status item.
        return !item.toString().equals(getResources().getString(R.string.about)) &&
        !item.toString().equals(getResources().getString(R.string.sauveg)) &&
        !item.toString().equals(getResources().getString(R.string.aide)) &&
        !item.toString().equals(getResources().getString(R.string.paidApp)) &&
        !item.toString().equals(getResources().getString(R.string.act_settings));
    }

    private void dspAbout() {

        AlertDialog.Builder aBuid;
        aBuid = new AlertDialog.Builder(timeWork_free.this, R.style.Theme_Design_BottomSheetDialog);
        aBuid.setIcon(R.mipmap.ic_29_f);
        aBuid.setTitle(getResources().getString(R.string.app_name) + "\n"+ getResources().getString(R.string.cie));

        aBuid.setMessage("by " + getResources().getString(R.string.author));
        aBuid.show();
    }

    /**
     * Each navigation screen is started with an explanatory string resource under its own extra
     * key.
     */
    private void workPaidApp() {
        Intent parmA = new Intent(this, PaidAppAccess.class);
        parmA.putExtra(PAID_APP_VIEW, getResources().getString(R.string.paidInfo));
        startActivity(parmA);
    }

    private void workHelp() {
        Intent aideA = new Intent(this, HelpActivity.class);
        aideA.putExtra(HELP_VIEW, getResources().getString(R.string.helpInfo));
        startActivity(aideA);
    }

    private void workSettings() {
        Intent parmA = new Intent(this, SettingsNewWork.class);
        parmA.putExtra(SETTINGS_VIEW, getResources().getString(R.string.settings));
        startActivity(parmA);
    }

    /**
     * The name is the record text before the first ';'. deSelect runs as soon as the dialog is
     * shown; the dialog keeps the key as its own parameter and the record in valToChange.
     */
    private void casRename() {
        if (shareDoss.contains(keySelected)) {
            String enreg = shareDoss.getString(keySelected, null);
            valToChange = enreg;
            int i = enreg.indexOf(";");
            String nomT = enreg.substring(0, i);
            renameWork(keySelected, nomT);
            deSelect();
        }
    }

    /**
     * Builds a plain-text summary of the selected work for a share chooser. For a running work
     * majDuree first stores the time up to now, which reloads the list, so the summary reads the
     * rebuilt row at the same index lastItem.
     */
    private void casPartag() {
        String etEntd = actionTimersList.get(lastItem).getTag();
        String dateRefec;
        switch (etEntd) {
            case "R":
                long repriseMs = stringToMilliseconds(actionTimersList.get(lastItem).getTimeREP());
                majDuree(lastItem, captNow().toString(), repriseMs, "R");
                dateRefec = actionTimersList.get(lastItem).getTimeEND();
                etEntd = getResources().getString(R.string.encours);
                break;
            case "E":
                dateRefec = actionTimersList.get(lastItem).getTimeEND();
                Date date = new Date(stringToMilliseconds(dateRefec));
                // Only ended works show their end time reformatted, in French long form; running
                // and suspended works pass the raw field.
                SimpleDateFormat formatt = new SimpleDateFormat("EEEE, d MMM yyyy HH:mm:ss", Locale.FRANCE);
                dateRefec = formatt.format(date);
                etEntd = getResources().getString(R.string.termine);
                break;
            case "S":
                dateRefec = actionTimersList.get(lastItem).getTimeEND();
                etEntd = getResources().getString(R.string.suspend);
                break;
            default:
                dateRefec = null;
                etEntd = null;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String partaged = actionTimersList.get(lastItem).getActionDesc();
        String aCompr = partaged + "\n" + actionTimersList.get(lastItem).getNowTime() + "\n" + etEntd + "\n" +
                getResources().getString(R.string.timer) + " " + actionTimersList.get(lastItem).getDuree() + "\n" +
                getResources().getString(R.string.begin) + " " + actionTimersList.get(lastItem).getTimeDEB() + "\n" +
                getResources().getString(R.string.lastS) + " " + actionTimersList.get(lastItem).getTimeSUS() + "\n" +
                getResources().getString(R.string.lastR) + " " + actionTimersList.get(lastItem).getTimeREP() + "\n" +
                getResources().getString(R.string.end) + " " + dateRefec;
        // The selection is cleared before the chooser opens, so returning from it leaves no row
        // selected.
        deSelect();
        intent.putExtra(Intent.EXTRA_TEXT, aCompr);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }

    private void deSelect() {
        clearerOfSelection();
        selected = false;
        mAdapter.notifyItemChanged(lastItem);
    }

    /**
     * Applies a status menu item to the selected record and rebuilds it field by field. End stores
     * the end time and adds the time since the last resume to a running work; resume stamps a new
     * resume time; suspend stamps the suspend time and also adds the time since the last resume
     * for a running work.
     */
    private void workIconsTag(MenuItem item) {

        String nouvTag = null;
        String duree;
        String meM;
        String goToC;
        boolean tagChange = false;
        // Obtention id du menu selectionne
        int id = item.getItemId();
        int col;
        if (shareDoss.contains(keySelected)) {
            col =  getResources().getColor(actualThm(7));
            meM = shareDoss.getString(keySelected, null);
            // The old tag is the text after the last ';', the one-letter status.
            int di = meM.lastIndexOf(";");
            String ancTag = meM.substring(di +1,meM.length());

            String sq = ";";
            // record without its tag character
            goToC = meM.substring(0,meM.length()-1);
            // 3 premiers elements
            meM = KG_Util.getFieldByNumero(goToC, 1)+sq+KG_Util.getFieldByNumero(goToC, 2)+sq+KG_Util.getFieldByNumero(goToC, 3)+sq;
            //
            switch (id) {
                // Ended = effacement
                case R.id.miEND:
                    // Ending a running work with duration "0j 1h 0m 0s", last resumed at 10:00:00
                    // and ended at 10:20:00 stores "0j 1h 20m 0s" with field 6 set to the end
                    // time. A suspended work keeps its duration, because that time was added when
                    // it was suspended.
                    if (!ancTag.equals("E")) {
                        String tmS = KG_Util.getFieldByNumero(goToC,5);
                        meM += KG_Util.getFieldByNumero(goToC, 4) + sq + tmS + sq;
                        String snAc = captNow().toString();
                        meM += snAc + sq;
                        if (ancTag.equals("R")) {
                            long dateReprENr = stringToMilliseconds(tmS);
                            // formatage du temps passe et copieur vers dossier execution
                            long dateACTUENr = stringToMilliseconds(snAc);
                            String rpl = transformTime(diffBetweenTwoMilliseconds(dateACTUENr, dateReprENr));
                            duree = KG_Util.getFieldByNumero(goToC,7);
                            goToC = meM + calcNewDuree(duree, rpl) + sq;
                            if (nbrRunners > 0) {
                                nbrRunners--;
                            }
                        } else {
                            goToC = meM + KG_Util.getFieldByNumero(goToC,7) + sq;
                        }
                        tagChange = true;
                    }
                    // Ending an already ended work leaves goToC as the old record minus its tag,
                    // so appending "E" writes the same record back.
                    col = getResources().getColor(actualThm(4));
                    nouvTag = "E";
                    goToC += "E";
                    break;
                // Reprise = action running
                case R.id.miReprise:
                    // Resuming only stamps field 5 with now; the duration is unchanged, because
                    // the time from this point is added when the work is next suspended, ended or
                    // refreshed.
                    if (!ancTag.equals("R")) {
                        meM += KG_Util.getFieldByNumero(goToC, 4) + sq + captNow().toString() + sq + KG_Util.getFieldByNumero(goToC, 6) + sq;
                        goToC = meM + KG_Util.getFieldByNumero(goToC, 7) + sq;
                        nbrRunners++;
                        tagChange = true;
                    }
                    col = getResources().getColor(actualThm(3));
                    nouvTag = "R";
                    goToC += "R";
                    if (ancTag.equals("E")) {
                        msgTop(getResources().getString(R.string.snackEnded));
                    } else {
                        // nbrRunners counts the running works loaded by the current filter plus
                        // this one, so more than one means another work is already running.
                        if (nbrRunners > 1) {
                            msgTop(getResources().getString(R.string.snackAlready));
                        }
                    }
                    break;
                // Suspend = action arretée
                case R.id.miSuspend:
                    if (!ancTag.equals("S")) {
                        String now = captNow().toString();
                        String tmR = KG_Util.getFieldByNumero(goToC, 5);
                        // Suspending sets field 4 to now and keeps fields 5 and 6. The stretch
                        // measured from field 5 is added to a running record only: an ended
                        // record had it added when it was ended.
                        meM += now + sq + tmR + sq + KG_Util.getFieldByNumero(goToC, 6) + sq;
                        long dateReprENr = stringToMilliseconds(tmR);
                        // formatage du temps passe et copieur vers dossier execution
                        long dateACTUENr = stringToMilliseconds(now);
                        String rpl = transformTime(diffBetweenTwoMilliseconds(dateACTUENr, dateReprENr));
                        duree = KG_Util.getFieldByNumero(goToC, 7);
                        // Worked case: a work running since 09:00:00 and suspended at 09:10:00
                        // with "0j 0h 5m 0s" stored becomes "0j 0h 15m 0s".
                        goToC = meM + (ancTag.equals("R") ? calcNewDuree(duree, rpl) : duree) + sq;
                        if ((ancTag.equals("R")) && (nbrRunners>0)) {
                            nbrRunners--;
                        }
                        tagChange = true;
                    }
                    col = getResources().getColor(actualThm(5));
                    nouvTag = "S";
                    goToC += "S";
                    if (ancTag.equals("E")) {
                        msgTop(getResources().getString(R.string.snackEnded));
                    }
                    break;
                default:
                    break;
            }

            // The record is written back even when the tag is unchanged; only a real change adds
            // "old > new" to the bar text.
            writeDatas(keySelected, goToC);
            selected = false;
            TextView tv = (TextView)findViewById(R.id.tvComments);

            colorizeTVcomments(col);
            animElt(tv, R.anim.anim_left);
            animElt(findViewById(R.id.counter), R.anim.anim_left);
            animElt(findViewById(R.id.btnTest), R.anim.anim_left);

            if (tagChange) {
                String gloA = tv.getText() + " : " + ancTag + " > " + nouvTag;
                tv.setText(gloA);
            }

            mAdapter.notifyItemChanged(lastItem);
            //
            chooseLoader();
        }
    }

    /**
     * Adds two "Nj Nh Nm Ns" texts as milliseconds and formats the sum, so "0j 1h 0m 0s" plus "0j
     * 0h 30m 0s" gives "0j 1h 30m 0s".
     */
    private String calcNewDuree(String yDur, String actL) {
        long dur = timeRetrieve(yDur);
        long aco = timeRetrieve(actL);
        // formatage du temps passe et copieur vers dossier execution
        String duur = transformTime(dur+aco);
        return duur;
    }

    /**
     * Proposes a default name from the doss resource, the first two letters of the day name in
     * lower case and the time digits, so a day name beginning "Mo" and the time 14:03:27 give the
     * doss value followed by "_mo140327". A parse failure leaves the name null and asks for
     * storage permission.
     */
    public void aiguillage() {

        String hHm = captureTime();
        String nomDefaut;
        int hc;
        try {
            hc = hHm.indexOf(":");
            // aiguillage Doss_
            nomDefaut = getResources().getString(R.string.doss)+"_" + hHm.substring(0,2).toLowerCase() + hHm.substring(hc - 2, hc) + hHm.substring(hc+1,hc+3) + hHm.substring(hc+4,hc+6);

        } catch (Exception e) {
            AccessSystemSettings();
            nomDefaut = null;
        }
        TextView tT = (TextView)findViewById(R.id.tvComments);
        tT.setText(nomDefaut);
        changeNameWork(tT);
    }

    //******************************************************************
    //
    //  LISTENERS ------------------------------------------------------------------------------//------ LISTENERS 1-4
    //
    //*******************************************************************

    private void chooseLoader() {
        switch (loadingTag) {
            case "A":
                loadAllProc();
                break;
            case "S":
                loadSuspProc();
                break;
            case "E":
                loadEndedProc();
                break;
            case "R":
                loadRunningProc();
                break;
        }
    }

    DateFormat df = DateFormat.getDateInstance();

    // load1 activities (browsers) section
    public void loadAllProc() {
        clearerOfSelection();
        chargeWorks(FILTRE_ALL);

        loadingTag = getResources().getString(R.string.tagA);
        mAdapter.notifyDataSetChanged();
        if (nbrJobs == 0){ msg(getResources().getString(R.string.nulAll));}
    }

    // load2 section
    public void loadSuspProc() {
        clearerOfSelection();
        chargeWorks("S");

        loadingTag = getResources().getString(R.string.tagS);
        mAdapter.notifyDataSetChanged();
        if (nbrJobs == 0){ msg(getResources().getString(R.string.nulSus));}
    }

    // load3 section
    public void loadEndedProc() {
        clearerOfSelection();
        chargeWorks("E");

        loadingTag = getResources().getString(R.string.tagE);
        mAdapter.notifyDataSetChanged();
        if (nbrJobs == 0){msg(getResources().getString(R.string.nulEnd));}
    }

    // load4 section
    public void loadRunningProc() {
        clearerOfSelection();
        chargeWorks("R");

        loadingTag = getResources().getString(R.string.tagR);
        mAdapter.notifyDataSetChanged();
        if (nbrJobs == 0){ msg(getResources().getString(R.string.nulRun));}
    }

    /**
     * keySelected becomes "N/A", which is not a stored key, so rename and status actions find
     * nothing. nbrRunners is reset because the coming load recounts it; lastItem is kept.
     */
    public void clearerOfSelection() {

        keySelected = "N/A";
        selected = false;
        nbrRunners = 0;
        try {
            RV.getLayoutManager().findViewByPosition(lastItem).setBackgroundColor(getResources().getColor(actualThm(1)));
        } catch (Exception e) {
        }
    }

    //---------------------------------------------------------------------------------------------//--------------- FIN LISTENERS 5-FIN
    private String mefDuree(String v0) {
        String res;
        String j = v0.substring(0,v0.indexOf("j"));
        if (j.equals("0")) {
            res = v0.substring(v0.indexOf("j")+1);
        } else { res = v0; }
        return res;
    }

    /**
     * Loads the animation resource each time and starts it on the view.
     */
    public void animElt(View target, int animType){
        target.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), animType));
    }

    private void msgTop(String meM) {

        // the effMsg value hides the slider, any other text is shown in it
        TextView msgSlider = (TextView)findViewById(R.id.msgSlider);
        if (meM.equals(getResources().getString(R.string.effMsg))) {
            if (msgSlider.getVisibility() == View.VISIBLE) {
                animElt(msgSlider, R.anim.anim_up_slider);
                msgSlider.setVisibility(View.INVISIBLE);
            }
        } else {
            animElt(msgSlider, R.anim.anim_down_slider);
            msgSlider.setText(meM);
            msgSlider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the name bar, the counter and the store button the same background, which reflects the
     * selected work's status.
     */
    private void colorizeTVcomments(int col) {
        TextView tvC = (TextView) findViewById(R.id.tvComments);
        TextView counter = (TextView) findViewById(R.id.counter);
        TextView btnTest = (TextView) findViewById(R.id.btnTest);
        tvC.setBackgroundColor(col);
        counter.setBackgroundColor(col);
        btnTest.setBackgroundColor(col);
    }

    /**
     * Scrolls smoothly toward the given adapter position, snapping it to the bottom edge.
     */
    private void putRecycler(int iiT) {
        smoothScroller.setTargetPosition(iiT);
        RV.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Keeps everything after the first ';' of the original record and puts the new name in front,
     * so "Old;rest" renamed to "New" becomes "New;rest".
     */
    private  void correctName(String k, String valChang) {

        int i = valToChange.indexOf(";");
        int j = valToChange.length();
        // generique s'adapte au cas prefixe reportant a plus de deux caracteres
        String prfM = valToChange.substring(i+1, j);
        // ';' separates the record's fields, so a ';' typed in the name is stored as ','.
        valChang = valChang.replace(";", ",");

        enregDataDoss(k,valChang+";"+prfM);
        TextView mg = (TextView)findViewById(R.id.tvComments);
        mg.setText(mg.getText()+" "+getResources().getString(R.string.renamed)+" "+valChang);
    }

    /**
     * The dialog style depends on the theme. A blank name is ignored; OK stores the new name and
     * reloads with the all filter, whatever the current filter was.
     */
    private void renameWork(final String key, String nomActuel){

        EditText input = new EditText(this);
        AlertDialog.Builder aBuid;
        if (thmGlb.equals("L")) {
            aBuid = new AlertDialog.Builder(timeWork_free.this, R.style.Theme_Design_BottomSheetDialog);
            input.setTextColor(getResources().getColor(R.color.cWhite));
            input.setHighlightColor(getResources().getColor(R.color.cBlack));
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_AppCompat);
            aBuid = new AlertDialog.Builder(ctw);
            input.setTextColor(getResources().getColor(R.color.line));
            input.setHighlightColor(getResources().getColor(R.color.commm));
        }
        aBuid.setTitle(getResources().getString(R.string.dostornm)+"\n"+ getResources().getString(R.string.design));

        input.setText(nomActuel);
        input.selectAll();
        aBuid.setView(input);
        input.requestFocus();
        aBuid.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable nomD = input.getText();
                if (!nomD.toString().trim().equals("")) {
                    timeWork_free.this.correctName(key, nomD.toString());
                    mAdapter.notifyItemChanged(lastItem);
                    loadAllProc();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        aBuid.show();
    }

    // creation of a new work
    private void changeNameWork(TextView tVt) {

        final TextView tdView = (TextView)findViewById(tVt.getId());
        EditText input = new EditText(this);
        AlertDialog.Builder aBuid;
        if (thmGlb.equals("L")) {
            aBuid = new AlertDialog.Builder(timeWork_free.this, R.style.Theme_Design_BottomSheetDialog);
            input.setTextColor(getResources().getColor(R.color.cWhite));
            input.setHighlightColor(getResources().getColor(R.color.cBlack));
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_AppCompat);
            aBuid = new AlertDialog.Builder(ctw);
            input.setTextColor(getResources().getColor(R.color.line));
            input.setHighlightColor(getResources().getColor(R.color.commm));
        }
        aBuid.setTitle(getResources().getText(R.string.creater)+"\n"+getResources().getText(R.string.design));

        input.setText(tVt.getText().toString());
        input.selectAll();
        aBuid.setView(input);
        input.requestFocus();
        aBuid.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable nomD = input.getText();
                if (!nomD.toString().trim().equals("")) {
                    // A name starting with "null" gets a capital N, so "nullTask" is stored as
                    // "NullTask".
                    if (nomD.toString().startsWith("null")) {
                        String sf = "N"+nomD.toString().substring(1);
                        nomD = new SpannableStringBuilder(sf);
                    }
                    tdView.setText(nomD.toString());
                    lignePlus(nomD.toString());
                    if (changeFileNeeded) {
                        chgFileOnKey(keyToGetDown);
                        changeFileNeeded = false;
                        keyToGetDown = null;
                    }
                    mAdapter.notifyDataSetChanged();
                    // Scrolls toward the end of the list, where the new work appears.
                    putRecycler(mAdapter.getItemCount());
                    msgU(nomD.toString());
                    loadAllProc();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                msgTop(getResources().getText(R.string.annule).toString());
            }
        });
        aBuid.show();
    }

    private void msg(String bM) {
        Toast.makeText(this, bM, Toast.LENGTH_SHORT).show();
    }

    private void msgL(String bM) {
        Toast.makeText(this, bM, Toast.LENGTH_LONG).show();
    }

    /**
     * Formats now for display in a French, Spanish or US pattern chosen from the system language;
     * this text becomes field 2 of a new record and the source of the default name.
     */
    public String captureTime() {
        SimpleDateFormat sdf = null;
        if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("fr")) {
            sdf = new SimpleDateFormat("EEEE, d MMM yyyy HH:mm:ss", Locale.FRANCE);
        } else {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("es")) {
                sdf = new SimpleDateFormat("EEEE, d MMM yyyy HH:mm:ss", new Locale("es", "ES"));
            } else {
                sdf = new SimpleDateFormat("EEEE MMM d, yyyy HH:mm:ss", Locale.US);
            }
        }
        String duis = sdf.format(new Date());
        return duis;
    }

    //    = = = = = = = = = = = = = = = ===================== Suppress actual time
    private long diffBetweenTwoMilliseconds(long fin, long debut) {
        return fin - debut;
    }

    /**
     * Shows every field of the swiped work and asks for confirmation. OK deletes the record and
     * its key; both answers reload the whole list, which also restores a row whose deletion was
     * cancelled.
     */
    private void confirmDSTRCT(final int nop) {
        final TextView tVt = (TextView)findViewById(R.id.tvComments);
        tVt.setText(actionTimersList.get(nop).getActionDesc());
        String chainE = actionTimersList.get(nop).getActionDesc() + "\n" +
                        actionTimersList.get(nop).getNowTime() + "\n" +
                        actionTimersList.get(nop).getTimeDEB() + "\n" +
                        actionTimersList.get(nop).getTimeSUS() + "\n" +
                        actionTimersList.get(nop).getTimeREP() + "\n" +
                        actionTimersList.get(nop).getTimeEND() + "\n" +
                        actionTimersList.get(nop).getDuree()   + "\n" +
                        actionTimersList.get(nop).getTag()     + "\n\n" +
                        getResources().getString(R.string.supprA);
        AlertDialog.Builder aBuid;
        if (thmGlb.equals("L")) {
            aBuid = new AlertDialog.Builder(timeWork_free.this, R.style.Theme_Design_BottomSheetDialog);
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.Theme_AppCompat);
            aBuid = new AlertDialog.Builder(ctw);
        }
        aBuid.setTitle(getResources().getString(R.string.supprB));
        aBuid.setMessage(chainE);
        aBuid.setPositiveButton(" OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                supprItem(nop, actionTimersList.get(nop).getSpecialCom());
                msgTop(getResources().getString(R.string.supprC));
                loadAllProc();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadAllProc();
                msgTop(getResources().getString(R.string.supprD));
            }
        });
        aBuid.show();
    }

    /**
     * commit() writes the removal to disk before the works file is rewritten; a key with no stored
     * record leaves both stores untouched.
     */
    private void supprItem(int posS, String cdElm) {
        if (shareDoss.contains(cdElm)) {
            shareDoss.edit().remove(cdElm).commit();
            mAdapter.notifyItemRemoved(posS);
            supprKeyInWorks(cdElm);
            mAdapter.notifyDataSetChanged();
        }
    }

    // rewrites the works file without the given key
    private void supprKeyInWorks(String AfSup) {

        // The scratch file is emptied first because it is later opened in append mode and must
        // start empty.
        File extFileTemp = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, fileTemp);
        if (extFileTemp.exists()) {
            extFileTemp.delete();
        }
        if (!extFileTemp.exists()) {
            try {
                if (!extFileTemp.createNewFile()) {
                    msgL("File creation issue...");
                }
            } catch (Exception k) {
                msgL(k.toString());
            }
        }
        File extFileOrigin = new File(Environment.getExternalStorageDirectory()+File.separator+filepath,filename);
        String ligne;

        try {
            BufferedReader brTst = new BufferedReader(new FileReader(extFileOrigin));

            FileWriter fstream0 = new FileWriter(extFileTemp.getAbsoluteFile(), true);
            BufferedWriter out0 = new BufferedWriter(fstream0);

            while ((ligne = brTst.readLine()) != null) {
                // Only lines equal to the whole key are left out; every other line is copied in
                // order.
                if (!ligne.equals(AfSup)) {
                    try {
                        out0.write(ligne + "\n");

                    } catch (IOException e) {
                        msgL(e.toString());
                    }
                }
            }
            // Close the input stream
            brTst.close();
            out0.close();
            fstream0.close();
        } catch (IOException e) {
            msgL("Change to autorisation SD Card access.");
        }
        File nouveauName = new File(Environment.getExternalStorageDirectory()+File.separator+filepath, filename);
        try {
            // The copy without the key is renamed over the works file; if renaming fails, the old
            // works file remains and a message is shown.
            if (!extFileTemp.renameTo(nouveauName)) {
                msgL("Rename fileTmp bug.");
            }
        } catch(Exception er) {
            msgL(er.toString());
        }
    }

    /**
     * Asks whether to write a new save file. The negative button instead looks up the existing
     * save file, puts its URI in the bar and shows a hint, after which a tap on the bar opens it
     * in the viewer. With no works loaded, only the nosvg message appears.
     */
    private void confirmSVGDE() {
        msgTop(getResources().getString(R.string.effMsg));
        if (nbrJobs > 0) {
            AlertDialog.Builder aBuid;
            if (thmGlb.equals("L")) {
                aBuid = new AlertDialog.Builder(timeWork_free.this, R.style.Theme_Design_BottomSheetDialog);
            } else {
                ContextThemeWrapper cts = new ContextThemeWrapper( timeWork_free.this, R.style.Theme_AppCompat);
                aBuid = new AlertDialog.Builder(cts);
            }
            aBuid.setTitle(R.string.launchSVG);
            aBuid.setPositiveButton("| Ok |", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    savAncAndAct();
                }
            }).setNegativeButton("No / re-seeing", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (svgFile.equals("-1")) {
                        // Save files are named workSv followed by digits starting with the year,
                        // so this prefix matches them while the year begins with 2.
                        String pref = String.format("%s2",getResources().getString(R.string.workSv));
                        String retFItem = searchFileFrom(pref);
                        //
                        if (!retFItem.equals("KO")) {
                            File extStoreOther = new File(Environment.getExternalStorageDirectory()+File.separator+filepath, retFItem);
                            svgFile = extStoreOther.toURI().toString();
                        } else {
                            svgFile = "-1";
                        }
                    }
                    //
                    if (!svgFile.equals("-1")) {
                            msgU(svgFile);
                            msgTop(getResources().getString(R.string.launchSVI));
                    }
                }
            });

            aBuid.show();
        } else {
            msgTop(getResources().getString(R.string.nosvg));
        }
    }

    /**
     * Writes a new save file: a header, then every line of the backup file, then each key of the
     * works file as its record followed by ";" and the key. The previous save file is deleted
     * first, so only one is kept.
     */
    private void savAncAndAct() {

        // The Timestamp text without punctuation or spaces is year, month, day, hour, minute,
        // second and fraction digits; the first 12 keep year to minute, so two saves in the same
        // minute give the same name.
        String cleI = addUniqueKey().substring(0,12);
        String saveF = getResources().getString(R.string.workSv) + cleI + ".txt";

        // the previous save file is removed
        String pref = String.format("%s2",getResources().getString(R.string.workSv));
        suppressFile(searchFileFrom(pref));

        File fLocation = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, saveF);
        try {
            if (!fLocation.createNewFile()) {
                msgL("FileSav creation issue...\nRepeat operation later.");
            }
        } catch (Exception e) {
            msgL(e.toString());
        }
        // ecriture en tete
        try {
            String enTete = getResources().getString(R.string.entete);

            FileWriter fstream0 = new FileWriter(fLocation.getAbsoluteFile(), true);
            BufferedWriter out0 = new BufferedWriter(fstream0);

            out0.write(enTete+"\n");
            out0.flush();
            fstream0.close();
            out0.close();
        } catch (Exception e) {
        }
        // recovery file ancien position
        try {
            File extFileAncSav = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, fileAncSav);
            // The reader opens first, so a missing fileAncSav leaves no writer open.
            BufferedReader inM = new BufferedReader(new FileReader(extFileAncSav));
            FileWriter fstream0 = new FileWriter(fLocation.getAbsoluteFile(), true);
            BufferedWriter out0 = new BufferedWriter(fstream0);
            String ligne = null;

            while ((ligne = inM.readLine()) != null ) {
                try {
                    out0.write(ligne + "\n");
                    out0.flush();
                } catch (IOException e0) {
                    msgL(e0.toString());
                }
            }
            inM.close();
            out0.close();
        } catch (IOException e0) {
            msgU(e0.toString());
        }
        File extStoreOther = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, filename);
        try {
            BufferedReader br0 = new BufferedReader(new FileReader(extStoreOther));
            FileWriter fstream = new FileWriter(fLocation.getAbsoluteFile(), true);
            BufferedWriter out = new BufferedWriter(fstream);
            //
            String strLine0;
            while ((strLine0 = br0.readLine()) != null ) {

                if ((strLine0.compareTo(" ")) > 0) {
                    // The record is rewritten with its key at the end, in the same layout as the
                    // backup file lines.
                    strLine0 = pickDataDoss(strLine0);
                    out.write(strLine0 + "\n");
                    out.flush();
                }
            }
            br0.close();
            fstream.close();
            out.close();
        } catch (IOException e) {
            msgL("Pb saving...");
        }
        msgTop(getResources().getString(R.string.launchSVH));
        svgFile = fLocation.toURI().toString();
        msgU(svgFile);
    }

    /**
     * Returns the stored record followed by ";" and the key, or null when the key has no record.
     */
    private String pickDataDoss(String compteM) {

        String meuAff = null;

        if (shareDoss.contains(compteM)) {
            meuAff = shareDoss.getString(compteM, null);
            meuAff += ";" + compteM ;
        }
        return meuAff;
    }

    /**
     * Appends the record about to be overwritten to the backup file as its eight fields followed
     * by the key, so savAncAndAct can include it later. The record is read under ancKeyDossE,
     * which majDataDoss passes as tmK too.
     */
    private void saveAncValues(String tmK) {
        String meM = shareDoss.getString(ancKeyDossE, null);
        //----------------------------------------------->>
        AT = new ActionTimer(KG_Util.getFieldByNumero(meM, 1),//"ACTION (user entry)"
                KG_Util.getFieldByNumero(meM, 2),//"time ACTION "
                tmK,//"Special Com"
                KG_Util.getFieldByNumero(meM, 3),//"TIME DEB "
                KG_Util.getFieldByNumero(meM, 4),//"TIME SUS"
                KG_Util.getFieldByNumero(meM, 5),//"TIME REP "
                KG_Util.getFieldByNumero(meM, 6),//"TIME END "
                KG_Util.getFieldByNumero(meM, 7),//duree
                KG_Util.getFieldByNumero(meM, 8));//"Tag" R or S --> E
        //----------------------------------------------->>
        File extFileAncSav = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, fileAncSav);
        if (!extFileAncSav.exists()) {
            try {
                if (!extFileAncSav.createNewFile()) {
                    msgL("FileAS creation issue...");
                }
            } catch (Exception e) {
                msgL(e.toString());
            }
        }
        String chaineExtract = AT.getActionDesc() + ";" + AT.getNowTime() + ";" + AT.getTimeDEB() + ";" + AT.getTimeSUS() + ";" + AT.getTimeREP() + ";" + AT.getTimeEND() + ";" + AT.getDuree() + ";" + AT.getTag() + ";" + AT.getSpecialCom() + "\n";
        // Creation file
        try {
            FileWriter fstream = new FileWriter(extFileAncSav.getAbsoluteFile(), true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(chaineExtract);
            out.close();
            fstream.close();
        } catch (Exception e) {
            msgL(e.toString());
        }
    }

    // moves the given key to the end of the works file
    private void chgFileOnKey(String needKey) {

        // Same rewrite as supprKeyInWorks, then needKey is appended once. It becomes the last,
        // newest row, and duplicate lines of that key collapse into one.
        File extFileTemp = new File(Environment.getExternalStorageDirectory() + File.separator + filepath, fileTemp);
        if (extFileTemp.exists()) {
            extFileTemp.delete();
        }
        if (!extFileTemp.exists()) {
            try {
                if (!extFileTemp.createNewFile()) {
                    msgL("File creation issue...");
                }
            } catch (Exception k) {
                msgL(k.toString());
            }
        }
        File extFileOrigin = new File(Environment.getExternalStorageDirectory()+File.separator+filepath,filename);
        String ligne;

        try {
            BufferedReader brTst = new BufferedReader(new FileReader(extFileOrigin));

            FileWriter fstream0 = new FileWriter(extFileTemp.getAbsoluteFile(), true);
            BufferedWriter out0 = new BufferedWriter(fstream0);

            while ((ligne = brTst.readLine()) != null ) {
                if (!ligne.equals(needKey)) {
                    try {
                        out0.write(ligne + "\n");
                      } catch (IOException e) {
                        msgL(e.toString());
                    }
                }
            }
            // Close the input stream
            brTst.close();
            try {
                out0.write(needKey + "\n");
            } catch (IOException e) {
                msgL(e.toString());
            } finally {
                // Close the output stream
                out0.close();
                fstream0.close();
            }

        } catch (IOException e) {
            msgL("Change to autorisation SD Card access.");
        }
        File nouveauName = new File(Environment.getExternalStorageDirectory()+File.separator+filepath, filename);
        try {
            if (!extFileTemp.renameTo(nouveauName)) {
                msgL("Rename fileTmp bug.");
            }
        } catch(Exception fs) {
            msgL(fs.toString());
        }
    }

    /**
     * For example "2h" style text is never produced: the output is digits only, taken from
     * captNow().toString().
     */
    private String addUniqueKey() {
        // timestamp without punctuation nor spaces
        Timestamp meuToh = captNow();
        String meSj = Pattern.compile("\\p{Punct}").matcher(meuToh.toString()).replaceAll("");
        return Pattern.compile("\\p{Space}+").matcher(meSj).replaceAll("");

    }

    /**
     * Only the file name after the last '/' of the URI is passed to the viewer under "svgF".
     */
    private void consultSVG(String svgUri) {
        String chaineLien = svgUri.substring(svgUri.lastIndexOf("/")+1);
        Intent intent0 = new Intent(this, ConsultSvg.class);
        intent0.putExtra("svgF", chaineLien);
        startActivity(intent0);
    }

    /**
     * Inner activity class that inflates the same menu_main resource when its options menu is
     * created.
     */
    public class MainActivity extends AppCompatActivity {
        //--------------------------------------------------------------------------------------
        @Override
        public boolean onCreateOptionsMenu(Menu menuBase) {
            // Inflate the menuBase; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menuBase);
            return true;
        }
    }
}
