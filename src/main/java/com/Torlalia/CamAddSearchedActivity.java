/*
 * Shows the cameras found by a network search as a list and lets the user pick one to add. On
 * every resume the list is copied from the shared MyApplication.camSearchList into infoList, which
 * backs the adapter. Each row shows the name and id, plus a detail panel that opens and closes
 * from the row's image. Only one detail panel stays open at a time. Tapping a row passes that
 * CamSearchedInfo to CamAddSaveActivity as a searched (non-manual) add.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class CamAddSearchedActivity extends Activity {

    ListView list;

    SearchedInfoListAdapter adapter;

    /**
     * Local copy of the search results that the adapter reads. Positions in the ListView index
     * straight into it.
     */
    private List<CamSearchedInfo> infoList = Collections
            .synchronizedList(new ArrayList<CamSearchedInfo>());

    /**
     * Two display strings from R.array.yes_or_no. Index 0 is shown for a non-zero flag and index 1
     * for zero.
     */
    String[] yesOrNo;

    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_searchedlist);

        app = (MyApplication) getApplication();
        app.addActivity(this);

        yesOrNo = getResources().getStringArray(R.array.yes_or_no);

        list = (ListView) findViewById(R.id.searched_list);
        adapter = new SearchedInfoListAdapter(this);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final Intent i = new Intent(CamAddSearchedActivity.this,
                        CamAddSaveActivity.class);
                i.putExtra("munual_add", false);
                // The item is sent as a Serializable extra under "searched_info", which
                // CamAddSaveActivity reads back together with "munual_add" set to false.
                i.putExtra("searched_info", (Serializable) infoList.get(position));
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

        MyLog.p("-------MyApplication.camSearchList.size()--------->"
                + MyApplication.camSearchList.size());
    }

    /**
     * Every click closes this screen. The refresh button first opens CamSearchingActivity, so a
     * new search replaces this list.
     */
    public void onClick(View v) {
        MyLog.p("--------onclick --------->" + v);
        switch (v.getId()) {
        case R.id.title_refresh:
            Intent i = new Intent(this, CamSearchingActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume makes the list show results added to the shared list while this
        // screen was in the background.
        freshSearchedList();

    }

    private void freshSearchedList() {
        // The list is cleared and the adapter notified before refilling it. The second notify then
        // shows the new contents.
        infoList.clear();
        adapter.notifyDataSetChanged();
        for (CamSearchedInfo info : MyApplication.camSearchList) {
            infoList.add(info);
        }
        adapter.notifyDataSetChanged();
    }
    
    class SearchedInfoListAdapter extends BaseAdapter {
        
        private LayoutInflater infoInflater = null;

        public SearchedInfoListAdapter(Context context) {
            infoInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever the list is refilled.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final InfoViewHolder detailHolder;

            // Rows are recycled. A new row builds its holder once and stores it in the view's tag,
            // and a reused row gets its holder back from the tag.
            if(convertView==null) {
                convertView = infoInflater.inflate(R.layout.searched_list_info, null);
                final InfoViewHolder curDetailHolder = new InfoViewHolder();

                curDetailHolder.aliasText = ((TextView) convertView.findViewById(R.id.cam_searched_alias));
                curDetailHolder.idText = ((TextView) convertView.findViewById(R.id.cam_searched_id));
                curDetailHolder.image = ((ImageView) convertView.findViewById(R.id.up_down));
                curDetailHolder.detailLayout = ((LinearLayout) convertView.findViewById(R.id.search_list_detail_info_layout));

                curDetailHolder.firmwareText = ((TextView) convertView.findViewById(R.id.search_firmware));
                curDetailHolder.httpsText = ((TextView) convertView.findViewById(R.id.search_https));
                curDetailHolder.ipText = ((TextView) convertView.findViewById(R.id.search_ip));
                curDetailHolder.modelText = ((TextView) convertView.findViewById(R.id.search_model));
                curDetailHolder.modeText = ((TextView) convertView.findViewById(R.id.search_idtype));
                curDetailHolder.portText = ((TextView) convertView.findViewById(R.id.search_port));
                curDetailHolder.samenetText = ((TextView) convertView.findViewById(R.id.search_samesubnet));
                curDetailHolder.webversionText = ((TextView) convertView.findViewById(R.id.search_webversion));

                convertView.setTag(curDetailHolder);
            }

            detailHolder = (InfoViewHolder) convertView.getTag();
            // Every bind collapses the detail panel, so a recycled row never shows details left
            // open by the item it showed before.
            detailHolder.detailLayout.setVisibility(View.GONE);

            // An empty name is replaced in the list entry itself, so the "no name" text also
            // becomes the alias offered on the save screen.
            if (infoList.get(position).name.length() == 0) {
                infoList.get(position).name = getString(R.string.no_name);
                detailHolder.aliasText.setText(getString(R.string.no_name));
            } else {
                detailHolder.aliasText.setText(infoList.get(position).name);
            }

            detailHolder.idText.setText(infoList.get(position).id);

            detailHolder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (detailHolder.detailLayout.getVisibility() == View.VISIBLE) {
                        detailHolder.detailLayout.setVisibility(View.GONE);
                    } else {
                        detailHolder.detailLayout.setVisibility(View.VISIBLE);
                    }

                    // The previously toggled row's panel is collapsed when it belongs to a
                    // different row. The two are compared through the panel views' toString text.
                    if ((curHolder != null)
                            && (!curHolder.detailLayout.toString().equals(
                                    detailHolder.detailLayout.toString()))) {
                        curHolder.detailLayout.setVisibility(View.GONE);
                    }

                    curHolder = detailHolder;
                }
            });

            detailHolder.firmwareText.setText(infoList.get(position).firmware_version);

            if (infoList.get(position).https_flag == 0) {
                detailHolder.httpsText.setText(yesOrNo[1]);
            } else {
                detailHolder.httpsText.setText(yesOrNo[0]);
            }

            detailHolder.ipText.setText(infoList.get(position).currect_ip);
            // model is used as an index into R.array.camModel, so it must lie within that array's
            // bounds.
            detailHolder.modelText.setText(""+getResources().getStringArray(
                    R.array.camModel)[infoList.get(position).model]);
            detailHolder.portText.setText("" + infoList.get(position).port);

            if (infoList.get(position).same_subnet == 0) {
                detailHolder.samenetText.setText(yesOrNo[1]);
            } else {
                detailHolder.samenetText.setText(yesOrNo[0]);
            }   

            // An id_type of 0 shows the "no" entry, and any other value shows "yes".
            if (infoList.get(position).id_type == 0) {
                detailHolder.modeText.setText(yesOrNo[1]);
            } else {
                detailHolder.modeText.setText(yesOrNo[0]);
            }   

            detailHolder.webversionText.setText(infoList.get(position).web_version);

            return convertView;
        }


        /**
         * The holder whose detail panel was toggled last. One reference is shared by all rows so
         * that opening a new panel can close the old one.
         */
        private InfoViewHolder curHolder = null;
        public final class InfoViewHolder{
            private TextView aliasText;
            private TextView idText;
            private ImageView image;

            private TextView ipText;
            private TextView portText;
            private TextView webversionText;
            private TextView firmwareText;

            private TextView modelText;
            private TextView samenetText;
            private TextView httpsText;
            private TextView modeText;

            private LinearLayout detailLayout;

        }


    }
}
