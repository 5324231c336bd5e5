/*
 * Caches a row's icon, label, type, CPU, memory and kill-button views, which CurProcessAdapter
 * stores as the row's tag.
 */
package com.drarivik.mguard.smarttv;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    ImageView icon;
    TextView title;
    TextView procTypeText;
    TextView cpuText;
    TextView memText;
    Button killBt;
 
    final CurProcessAdapter adapter;

    protected ViewHolder(CurProcessAdapter adapter) {
        this.adapter = adapter;
    }
}
