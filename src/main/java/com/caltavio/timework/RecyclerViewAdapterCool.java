/*
 * Shows a list of ActionTimer records as RecyclerView rows. onCreateViewHolder inflates
 * recyclerview_row into a gkViewHolder. onBindViewHolder colors the row for the theme held in thm,
 * then loadGkViewholder fills the texts and picks backgrounds from the record's tag. thm must be
 * set before the first bind, because a switch on a null String throws.
 */
package com.caltavio.timework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RecyclerViewAdapterCool extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ActionTimer> actionTimersList;
    private Context ctxt;


    /**
     * "D" and "L" choose a color set. Any other non-null value leaves the row's colors as they
     * were.
     */
    public String thm;

    public RecyclerViewAdapterCool(List<ActionTimer> actionTimersList, Context ctxt) {
        this.actionTimersList = actionTimersList;
        this.ctxt = ctxt;

    }

    @Override
    public int getItemCount() {
        return  actionTimersList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_row, parent, false);
        return new gkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // This cast holds only because onCreateViewHolder creates gkViewHolder and nothing else.
        gkViewHolder gkViewholder = (gkViewHolder) holder;//HOLDER HAS TO BE CAST TO ACCESS XML VIEWS
        // Colors are set on every bind, so a row picks up a new thm value the next time it is
        // bound.
        switch (thm){
            case "D":
                gkViewholder.itemView.setBackgroundColor(ctxt.getResources().getColor(R.color.fond));
                ((TextView)gkViewholder.itemView.findViewById(R.id.actionDesc)).setTextColor(ctxt.getResources().getColor(R.color.txtBlack));
                ((TextView)gkViewholder.itemView.findViewById(R.id.nowTime)).setTextColor(ctxt.getResources().getColor(R.color.Blacki));
                ((TextView)gkViewholder.itemView.findViewById(R.id.specialCom)).setTextColor(ctxt.getResources().getColor(R.color.Blacki));
                ((TextView)gkViewholder.itemView.findViewById(R.id.endIndic)).setTextColor(ctxt.getResources().getColor(R.color.Blacki));
                ((TextView)gkViewholder.itemView.findViewById(R.id.dureeTV)).setTextColor(ctxt.getResources().getColor(R.color.txtDuree));
                break;
            case "L":
                gkViewholder.itemView.setBackgroundColor(ctxt.getResources().getColor(R.color.fondLight));
                ((TextView)gkViewholder.itemView.findViewById(R.id.actionDesc)).setTextColor(ctxt.getResources().getColor(R.color.lineLight));
                ((TextView)gkViewholder.itemView.findViewById(R.id.nowTime)).setTextColor(ctxt.getResources().getColor(R.color.BlackiLight));
                ((TextView)gkViewholder.itemView.findViewById(R.id.specialCom)).setTextColor(ctxt.getResources().getColor(R.color.BlackiLight));
                ((TextView)gkViewholder.itemView.findViewById(R.id.endIndic)).setTextColor(ctxt.getResources().getColor(R.color.BlackiLight));
                ((TextView)gkViewholder.itemView.findViewById(R.id.dureeTV)).setTextColor(ctxt.getResources().getColor(R.color.txtDureeLight));
                break;
        }
        loadGkViewholder(gkViewholder, position);
    }

    private void loadGkViewholder(gkViewHolder holder, int i) {
        ActionTimer rowInstance = actionTimersList.get(i);
        holder.actionDesc.setText(rowInstance.getActionDesc());
        holder.nowTime.setText(rowInstance.getNowTime());
        String none=ctxt.getResources().getString(R.string.none);
        String timeS=rowInstance.getTimeSUS();
        // Longer values are cut to 16 characters, for example a 19-character stamp loses its last
        // 3. Shorter values are shown whole.
        if(timeS.length()>16){timeS=timeS.substring(0,16);}
        String timeR=rowInstance.getTimeREP();
        if(timeR.length()>16){timeR=timeR.substring(0,16);}
        // The comment line is lastS, then timeS, then decoRepSup, then timeR.
        String dec=ctxt.getResources().getString(R.string.lastS)+timeS+ctxt.getResources().getString(R.string.decoRepSup)+timeR;
        holder.specialCom.setText(dec);

        // duree starts with the day count followed by "j"; a zero day count is left out
        String duree=rowInstance.getDuree();
        // Takes the text before the first "j". For "0j02:15" jours is "0" and the row shows the
        // timer prefix and "02:15". For "3j02:15" the whole string follows the prefix.
        String jours=duree.substring(0,duree.indexOf("j"));
        if (jours.equals("0")){
            duree=ctxt.getResources().getString(R.string.timer)+duree.substring(duree.indexOf("j")+1);
        }else{
            duree=ctxt.getResources().getString(R.string.timer)+rowInstance.getDuree();
        }
        holder.duree.setText(duree);
        holder.tag.setText(rowInstance.getTag());
        String tag = rowInstance.getTag();
        // For "R", "S" and "E" the tag view gets its own shape, and the description gets a
        // theme-specific shape. "S" and "E" share the eors shapes.
        if (tag.equals("R")) {
            holder.tag.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_run));
            switch (thm){
                case "L":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_run_rl));
                    break;
                case "D":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_run_rd));
                    break;
            }
        } else if (tag.equals("S")) {
            holder.tag.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_sus));
            switch (thm){
                case "L":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_eors_rl));
                    break;
                case "D":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_eors_rd));
                    break;
            }
        } else if (tag.equals("E")) {
            holder.tag.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_end));
            String timeE=rowInstance.getTimeEND();
            // Unlike timeS and timeR, this value is not length-checked before it is cut to 16
            // characters.
            timeE=ctxt.getResources().getString(R.string.end)+timeE.substring(0,16);
            // Only rows tagged "E" set the end text. Because of getItemViewType, a holder is
            // reused only for the same position.
            holder.timeEND.setText(timeE);
            switch (thm){
                case "L":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_eors_rl));
                    break;
                case "D":
                    holder.actionDesc.setBackground(ctxt.getResources().getDrawable(R.drawable.shape_round_eors_rd));
                    break;
            }
        }
        holder.getAdapterPosition();
    }

    @Override
    public long getItemId(int position) {
        // Each id is the position, so an id follows a slot in the list, not the record in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position gives every row its own view type, so holders are never shared
        // between different positions.
        return position;
    }
}
