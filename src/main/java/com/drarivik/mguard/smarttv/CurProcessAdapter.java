/*
 * Adapter over the ScanEntry list built by ProcessLoadThread. ProcessFrag sorts that same list in
 * place through getModels and drops rows through removeContent or remove. Each row shows the
 * package icon, label, process type, CPU and memory, plus a kill button that calls the fragment's
 * closeProcess with the row position.
 */
package com.drarivik.mguard.smarttv;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.model.ScanEntry;
import com.ixvatra.security.util.SizeFormatter;

import java.util.List;

class CurProcessAdapter extends BaseAdapter {
    final ProcessFrag fragment;
    /**
     * Held as given, not copied, so sorting, removal and the CPU/memory thread all act on this one
     * list.
     */
    public List mContent;
    private PackageManager mPackageMgr;
    
    public CurProcessAdapter(ProcessFrag frag,Context context, List list){
        fragment = frag;
        mContent = list;
        mPackageMgr = context.getPackageManager();
    }
    
    public List getModels(){
        return mContent;
    }
    /**
     * Removes the row and notifies the ListView at once.
     */
    public void removeContent(int position) {
        mContent.remove(position);
        notifyDataSetChanged();
    }
    
    /**
     * Does not notify, so the caller must call notifyDataSetChanged afterwards, as closeProcess
     * does.
     */
    public void remove(int position){
        mContent.remove(position);
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public ScanEntry getItem(int index) {
        ScanEntry model = null;
        // A position out of range returns null instead of throwing.
        try{
            model = (ScanEntry)mContent.get(index);
        } catch( IndexOutOfBoundsException e ) {
            // NOOP
        }
        return model;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup group) { 
        ViewHolder viewHolder;
        // Rows alternate the two backgrounds by parity: rows 0 and 2 get the first color, row 1
        // the second.
        int[] colorList = {0xfff2f2f2,0xfff8f8f8};
        int index = i%2;
        String size;
        // A row is inflated only when none is passed for reuse; its child views are cached in a
        // ViewHolder tag so later binds skip findViewById.
        if (view == null) {
            view = fragment.mTopActivity.getLayoutInflater().inflate(R.layout.kn_process_manager_list_item, null, false);
            viewHolder = new ViewHolder(this);
            viewHolder.icon = ((ImageView) view.findViewById(R.id.imageview_icon));
            viewHolder.title = ((TextView) view.findViewById(R.id.textview_title));
            viewHolder.procTypeText = ((TextView) view.findViewById(R.id.proc_type_text));
            viewHolder.cpuText = ((TextView) view.findViewById(R.id.cpu_size_text));
            viewHolder.memText = ((TextView) view.findViewById(R.id.mem_size_text));
            viewHolder.killBt = ((Button) view.findViewById(R.id.kill_bt));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        // The listener is set again on each bind because a recycled row may now stand at another
        // position i.
        viewHolder.killBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment.closeProcess(i);
            }
        });
        
        ScanEntry model = getItem(i);
        Drawable icon = null;
        // The path holds a package name; if the package is not found the icon is set to null,
        // which clears an icon left from a recycled row.
        try {
            icon = mPackageMgr.getApplicationIcon(model.getPath());
        } catch (PackageManager.NameNotFoundException e) {
            // NOOP
        }
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.title.setText(model.getName());
        if ( model.isDone() ) {
            size = SizeFormatter.formatSizeCompact(model.getSize());
            viewHolder.memText.setText(String.format(fragment.getString(R.string.pm_memory_info_format2), size));
            viewHolder.cpuText.setText(String.format(fragment.getString(R.string.pm_cpu_info_format2), model.getModifiedTime() + "%"));
        } else { 
            // 尚未获取到CPU和内存信息
            viewHolder.memText.setText(String.format(fragment.getString(R.string.pm_memory_info_format2), "0"));
            viewHolder.cpuText.setText(String.format(fragment.getString(R.string.pm_cpu_info_format2), "0%"));
        }
        // createProcessModel gives priority 2 to non-system packages; every other priority gets
        // the second label.
        if (model.priority==2) {
            viewHolder.procTypeText.setText(fragment.mTopActivity.getString(R.string.process_type1));
        } else {
            viewHolder.procTypeText.setText(fragment.mTopActivity.getString(R.string.process_type2));
        }
        view.setBackgroundColor(colorList[index]);

        return view;
    }
}
