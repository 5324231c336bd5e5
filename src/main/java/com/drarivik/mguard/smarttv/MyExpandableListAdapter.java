/*
 * Sorts scanned apps into four fixed groups for an expandable list: trojan, malware, caution and
 * safety. The constructor copies the first list into the trojan group and both the unknown and
 * safety lists into the safety group; malware and caution start empty. Groups are read by their
 * position in listx, and the GROUPID constants happen to equal those positions 0 to 3. Child rows
 * bind icon, label, install time and a checkbox that writes straight to AppMettle.isUiSelected, so
 * selection lives in the data objects rather than in the recycled views. deleteItem removes one
 * child and refreshes the list.
 */
package com.drarivik.mguard.smarttv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    
    /**
     * Holds the ListDatax groups in display order; it is a raw List, so each read casts.
     */
    private List listx;
    Activity activity;
    /**
     * These three lists are only read in the constructor; their items are copied into each group's
     * own list, so later changes to the caller's lists do not appear in the adapter.
     */
    private List lmalwareinfo;
    private List lunknowinfo;
    private List lsafetyinfo;
    private static final int GROUPID_MALWARE = 1;
    private static final int GROUPID_CAUTION = 2;
    private static final int GROUPID_TROJAN = 0;
    private static final int GROUPID_SAFETY = 3;
   
    public MyExpandableListAdapter(Activity activity,List lmalware, List lunknow, List lsafety) {
        this.lmalwareinfo = lmalware;
        this.lunknowinfo = lunknow;
        this.lsafetyinfo = lsafety;
        this.activity = activity;
        listx = new ArrayList<ListDatax>();
        
        // Every element is cast to AppMettle, so a list holding any other type throws
        // ClassCastException here.
        ListDatax ldtrojan = new ListDatax(this, GROUPID_TROJAN, AppMettle.MalwType.Trojan);
        for(AppMettle m : (List<AppMettle>) lmalware){
            ldtrojan.lappinfo.add(m);
        }
        
        // Unknown apps are added before safe ones, so they appear first in the safety group.
        ListDatax ldsafety = new ListDatax(this, GROUPID_SAFETY, AppMettle.MalwType.Safety);
        for(AppMettle m : (List<AppMettle>) lunknow){
            ldsafety.lappinfo.add(m);
        }
        for(AppMettle m : (List<AppMettle>) lsafety){
            ldsafety.lappinfo.add(m);
        }
        
        listx.add(ldtrojan);
        // These groups stay empty but are still shown, with a count of "(0)".
        listx.add(new ListDatax(this, GROUPID_MALWARE, AppMettle.MalwType.Malware));
        listx.add(new ListDatax(this, GROUPID_CAUTION, AppMettle.MalwType.Caution));
        listx.add(ldsafety);     
    }

    @Override
    public AppMettle getChild(int groupPosition, int childPosition) {
        return (AppMettle) ((ListDatax)listx.get(groupPosition)).lappinfo.get(childPosition);      
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false, since
        // deleteItem shifts positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
   
        // A holder is created only when a row is inflated; recycled rows reuse theirs and are
        // fully rebound below.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.kn_malware_app_item, null);
            ChildViewHolder holder = new ChildViewHolder(this, convertView);

            convertView.setTag(holder);
        }
        final ChildViewHolder holder = (ChildViewHolder)convertView.getTag();
        final AppMettle child = this.getChild(groupPosition, childPosition);
        String datetime = activity.getString(R.string.install_datetime);
        holder.security_app_icon.setImageDrawable(child.getIcon(activity));
        holder.security_app_name.setText(child.getLabel(activity));
        holder.security_app_summary.setText(datetime + child.getDatetime());
        // INVISIBLE keeps the checkbox's space in the layout; system apps and isMoSecurity apps
        // both hide it, so neither can be selected from the list.
        holder.security_app_chk.setVisibility(child.isSystemApp() ? View.INVISIBLE : View.VISIBLE);
        if(child.isMoSecurity()){//mo加固的不能点击
            holder.security_app_chk.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind so that a recycled row writes to the app it shows
        // now, not to the one it showed before.
        holder.security_app_chk.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                child.isUiSelected = holder.security_app_chk.isChecked();
            }
        });
        // The checked state is restored after the listener is set; setChecked does not trigger a
        // click listener, so restoring it never writes back to isUiSelected.
        holder.security_app_chk.setChecked(child.isUiSelected);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ListDatax)listx.get(groupPosition)).lappinfo.size();
    }


    @Override
    public ListDatax getGroup(int groupPosition) {
        return ((ListDatax)listx.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return listx.size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
        ListDatax ldata = this.getGroup(groupPosition);

        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.kn_malware_app_group, null);
            GroupViewHolder holder = new GroupViewHolder(this, convertView);
            convertView.setTag(holder);
        }
        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        holder.setColor(ldata);
        holder.security_app_text_title.setText(activity.getString(ldata.idname));
        // The count in brackets is the group's size, e.g. "(5)" for five apps.
        holder.security_app_text_number.setText("(" + ldata.lappinfo.size() + ")");
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
    
    /**
     * 设置数据的更新
     * @param groupPosition
     * @param childPosition
     */
    public void deleteItem(int groupPosition, int childPosition){
        ((ListDatax)listx.get(groupPosition)).lappinfo.remove(childPosition);
        // childPosition indexes that group's own list; an out-of-range index throws, and
        // notifyDataSetChanged redraws both the rows and the group counts.
        notifyDataSetChanged();
    }

    static class ChildViewHolder {
        final MyExpandableListAdapter adapter;
        public ImageView security_app_icon;
        public CheckBox security_app_chk;
        public TextView security_app_name;
        public TextView security_app_summary;
        public ChildViewHolder(MyExpandableListAdapter adapter, View convertView) {
            this.adapter = adapter;
            security_app_icon = (ImageView)convertView.findViewById(R.id.security_app_icon);
            security_app_chk = (CheckBox)convertView.findViewById(R.id.security_app_chk);
            security_app_name = (TextView)convertView.findViewById(R.id.security_app_name);
            security_app_summary = (TextView)convertView.findViewById(R.id.security_app_summary);
        }
        
    }

    static class GroupViewHolder {
        final MyExpandableListAdapter adapter;
        public TextView security_app_text_title;
        public TextView security_app_text_number;
        public GroupViewHolder(MyExpandableListAdapter adapter, View v) {
            this.adapter = adapter;
            security_app_text_title = (TextView)v.findViewById(R.id.security_app_text_title);
            security_app_text_number = (TextView)v.findViewById(R.id.security_app_text_number);
        }
        public void setColor(ListDatax listdata){
            // The group's color resource is resolved through the adapter's activity and applied to
            // both the title and the count.
            security_app_text_title.setTextColor(adapter.activity.getResources().getColor(listdata.idcolor));
            security_app_text_number.setTextColor(adapter.activity.getResources().getColor(listdata.idcolor));
        }
    }

    /**
     * One group: its id, the string and color resource ids taken from its MalwType, and its own
     * list of AppMettle items.
     */
    static class ListDatax {
        final MyExpandableListAdapter adapter;
        public int idx;//id
        public int idname;
        public int idcolor;
        public List lappinfo;
        public ListDatax(MyExpandableListAdapter adapter, int id, AppMettle.MalwType mtype){
            this.adapter = adapter;
            this.idx = id;
            this.idcolor = mtype.color;
            this.idname = mtype.name;
            lappinfo = new ArrayList();
        }
    }
}
