package com.caltavio.timework;

import android.content.Context;
import android.widget.Toast;

public class KG_Util {

   public static void msg(Context c,String s){
       Toast.makeText(c,s, Toast.LENGTH_SHORT).show();
   }
    public static void msgL(Context c,String s){
        Toast.makeText(c,s, Toast.LENGTH_LONG).show();
    }

    // s = the ";"-separated string, n = 1-based position of the wanted field
    public static  String getFieldByNumero(String s, int n){
        // Example: for "a;bc;d" with n=2, the loop skips past index 2, leaving "bc;d", and then
        // cuts at the next ";", giving "bc".
        int i=s.indexOf(";");
        // Without a ";" the field runs to the end of the string; a ";" at index 0 ends an empty field.
        if (i < 0){ i=s.length();}
        int j=1;
        String reste=s;
        while (j < n ) {
            j++; i++;
            reste= reste.substring(i);
            i=reste.indexOf(";");
            if (i < 0){ i=reste.length(); }
        }
        s=null; try { s=reste.substring(0,i);} catch (Exception e) {}

        return s;
    }
}
