/*
 * Looks up the six TextViews of one recyclerview_row once, when the holder is created, so the
 * adapter can set texts and backgrounds on each bind without searching again.
 */
package com.caltavio.timework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class gkViewHolder extends RecyclerView.ViewHolder {

    public TextView actionDesc;
    public TextView nowTime;
    public TextView specialCom;
    public  TextView duree;
    public TextView timeEND;
    public TextView tag;

    public gkViewHolder(View v) {
        super(v);

        actionDesc = (TextView) v.findViewById(R.id.actionDesc);
        nowTime = (TextView) v.findViewById(R.id.nowTime);
        specialCom = (TextView) v.findViewById(R.id.specialCom);
        // The layout ids differ from the field names here and for tag, which reads tagX.
        duree = (TextView) v.findViewById(R.id.dureeTV);
        tag = (TextView) v.findViewById(R.id.tagX);
        timeEND = (TextView) v.findViewById(R.id.endIndic);


    }
}
