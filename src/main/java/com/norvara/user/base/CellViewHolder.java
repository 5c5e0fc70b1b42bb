/*
 * Holds one list row's child views, looked up once when the holder is created, so binding code can
 * set the icon, title, subtitle, arrow and three divider lines without searching the row again.
 */
package com.norvara.user.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;

public class CellViewHolder extends RecyclerView.ViewHolder {

    public View cellView;
    public LinearLayout contentLayout;
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView arrowImage;
    public View divider, divider2, divider3;

    public CellViewHolder(View itemView) {
        super(itemView);
        // Each lookup returns null if the row layout lacks that id, and the casts require the
        // views to have the declared types.
        this.cellView = itemView.findViewById(R.id.mycell);
        this.contentLayout = (LinearLayout) itemView.findViewById(R.id.rv_content);

        this.icon = (ImageView) itemView.findViewById(R.id.rv_img);
        this.titleText = (TextView) itemView.findViewById(R.id.rv_text);
        this.subtitleText = (TextView) itemView.findViewById(R.id.rv_subtxt);
        this.arrowImage = (ImageView) itemView.findViewById(R.id.rv_right);
        this.divider = itemView.findViewById(R.id.mycell_line);
        this.divider2 = itemView.findViewById(R.id.mycell_line2);
        this.divider3 = itemView.findViewById(R.id.mycell_line3);
    }

}
