/*
 * Lets the user tick phone contacts and send them the share text from the Intent's "fxDesc" extra
 * by SMS. onCreate starts ContactRequest reading the contacts; results come back through
 * contactList_handler or readComplete, and each arrival, like each removal, goes through
 * updateData to sortHandler. On the UI thread sortHandler sorts contactList by pinyin, rebuilds
 * map, contactIds and pinyins, sets a fresh ContactAdapter on the list and closes the loading
 * dialog. The letter bar and scrolling use pinyins to link rows with initials, and the share text
 * view hands the ticked contacts to SMSTool.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.ContactAdapter;
import com.tellevel.iframily.bean.ContactItemData;
import com.tellevel.iframily.bean.SMSData;
import com.tellevel.iframily.connection.ContactRequest;
import com.tellevel.iframily.connection.FusionCode;
import com.tellevel.iframily.helper.PinyinUtil;
import com.tellevel.iframily.helper.SMSTool;
import com.tellevel.iframily.widget.AppMsg;
import com.tellevel.iframily.widget.LoadingDialog;
import com.tellevel.iframily.widget.ShareContactSearchBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
@ContentView(R.layout.sharecontact)
public class ContactActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, ContactAdapter.RemoveContactCallBack, AdapterView.OnItemSelectedListener, ContactRequest.ReadContactListener {
    TextView tv_share;
    TextView header_title;
    Button btnBack;
    // 联系人列表
    public List<ContactItemData> contactList;
    private int scrollState;
    private Handler handler;
    /**
     * Parallel after each sort: index i of contactIds and of pinyins belongs to the i-th sorted
     * contact; pinyins stays null until the first sort.
     */
    private String[] contactIds, pinyins;
    /**
     * Keyed by contactId as a string and filled only by arraySort, so it matches contactIds.
     */
    private Map<String, ContactItemData> map = new HashMap<String, ContactItemData>();
    private ListView mLv;
    DisapearThread disapearThread;
    private ContactAdapter mAdapter;
    private ShareContactSearchBar searchBar;
    /**
     * Null before startLoadingDialog and again after stopLoadingDialog.
     */
    private LoadingDialog loadingDialog = null;
    //短信内容
    private SMSData smsData;
    //分享描述
    String fxDesc;
    String send;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView, so it has to come before initView's findViewById
        // calls.
        ViewUtils.inject(this);
        // Runs before the contact request so that mLv and the search bar exist when results
        // arrive.
        initView();
        fxDesc = getIntent().getStringExtra("fxDesc");
        // 启动子线程,读取所有联系人
        ContactRequest.requestContactList(contactList_handler, this);
        //弹出信息
        AppMsg appMsg = AppMsg.makeText(this, "请“允许”读取联系人",AppMsg.STYLE_INFO);
        appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        appMsg.setDuration(2500);
        appMsg.show();

        startLoadingDialog();
    }

    private void initView() {
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setVisibility(View.VISIBLE);
        header_title.setText(getString(R.string.contact_title));

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SMSData is built on each press; its content is null when the "fxDesc"
                // extra was absent.
                smsData = new SMSData();
                smsData.setSms_content(fxDesc);
                List<ContactItemData> cits = new ArrayList<ContactItemData>();
                // Before any contact list has arrived a press does nothing at all, not even the
                // notice.
                if (contactList != null) {
                    for (ContactItemData cit : contactList) {
                        if (cit.check) {
                            cits.add(cit);
                        }
                    }
                    if (cits.size() <= 0) {
                        AppMsg appMsg = AppMsg.makeText(ContactActivity.this, ContactActivity.this.getString(R.string.contact_sms_nouser), AppMsg.STYLE_INFO);
                        appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        appMsg.setDuration(2500);
                        appMsg.show();
                        return;
                    } else {
                        sendSMS(ContactActivity.this, cits, smsData);
                    }
                }
            }
        });
        mLv = (ListView) findViewById(R.id.contact_list);
        searchBar = (ShareContactSearchBar) findViewById(R.id.searchBar);
        searchBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
    }

    private void sendSMS(Context contex, List<ContactItemData> contact, SMSData content){
        // Hands the chosen contacts and the content to an SMSTool together with this activity, and
        // starts it.
        SMSTool smsTool = new SMSTool(this, contact, content);
        smsTool.start();
    }

    // 排序完成后刷新列表
    Handler sortHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // 数组排序, here on the UI thread: the list, the map and the arrays that the rows read change only on it
            // (no list when the contacts could not be read, e.g. without the right to: the list stays empty)
            if (contactList != null) arraySort();
            if (mAdapter == null) {
                mAdapter = new ContactAdapter(ContactActivity.this, mLv, map, contactIds);
                mAdapter.setRemoveInterface(ContactActivity.this);
                mLv.setAdapter(mAdapter);
                mLv.setOnItemSelectedListener(ContactActivity.this);
                mLv.setOnScrollListener(ContactActivity.this);
            } else {
                // an adapter keeps the order it was given, and so do its rows' pending answers: the new order takes a new one, at the same place
                int first = mLv.getFirstVisiblePosition();
                mLv.setAdapter(mAdapter = new ContactAdapter(ContactActivity.this, mLv, map, contactIds));
                mAdapter.setRemoveInterface(ContactActivity.this);
                mLv.setSelection(first);
            }
            // After the first rebuild loadingDialog is null, so later calls do nothing.
            stopLoadingDialog();
        }
    };

    /**
     * Each call posts one message from a short-lived thread; several quick calls give several
     * rebuilds, each sorting the list as it is at that moment.
     */
    private void updateData() {
        new Thread() {
            @Override
            public void run() {
                // 提示界面更新数据
                sortHandler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Sorts contactList in place with ComparatorContact, then walks it once to fill contactIds,
     * pinyins and map in that order. If two entries share a contactId, the map keeps the later one
     * while contactIds lists the id twice.
     */
    private synchronized void arraySort() {
        Collections.sort(contactList, new ComparatorContact());
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> pinyinList = new ArrayList<String>();
        pinyinList.clear();
        pinyins = null;
        map.clear();
        String contactid;
        String pinyin;
        for (int i = 0; i < contactList.size(); i++) {
            contactid = contactList.get(i).contactId + "";//用户ID
            pinyin = PinyinUtil.getPinYinHeadChar(contactList.get(i).name);//姓名拼音首字母
            idList.add(contactList.get(i).contactId + "");
            pinyinList.add(pinyin);
            map.put(contactid, contactList.get(i));
        }
        contactIds = idList.toArray(new String[0]);
        pinyins = pinyinList.toArray(new String[0]);
    }

    @Override
    public void readComplete(List<ContactItemData> contacts, List<ContactItemData> allContacts) {
        // Like contactList_handler, this replaces contactList and leaves the rebuild to
        // sortHandler.
        this.contactList = contacts;
        updateData();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void removeContact(ContactItemData cit) {
        // Matches by contactId; when several entries match, the last one is the one removed.
        ContactItemData item = null;
        for (ContactItemData c : contactList) {
            if (cit.contactId == c.contactId) {
                item = c;
            }
        }
        if (item != null) {
            int index = contactList.indexOf(item);
            contactList.remove(item);
            // The rebuild comes later on the UI thread; the selection moves up one row only when
            // the removed row was neither first nor last, e.g. removing index 2 of 5 selects row
            // 1, while removing index 4 leaves the selection alone.
            updateData();
            if (index > 0 && index < contactList.size())
                mLv.setSelection(index - 1);
        }
    }

    @Override
    public void updateContact(ContactItemData cit) {
        // Replaces the matching entry in place without a rebuild, so map and the list show it only
        // after the next updateData.
        ContactItemData item = null;
        for (ContactItemData c : contactList) {
            if (cit.contactId == c.contactId) {
                item = c;
            }
        }
        if (item != null) {
            int index = contactList.indexOf(item);
            contactList.set(index, cit);
        }
    }

    Handler contactList_handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // A first list triggers a second read for phone numbers, reported back to this same
            // handler; message 3 also carries a list, and every message ends in a rebuild.
            if (msg.what == FusionCode.RETURN_CONTACT_LIST) {
                contactList = (List<ContactItemData>) msg.obj;
                ContactRequest.requestAllPhone(this, ContactActivity.this, contactList);
            } else if (msg.what == 3) {
                contactList = (List<ContactItemData>) msg.obj;
            }
            updateData();
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Each time scrolling stops, any pending disapearThread run is dropped and queued again
        // 1500 ms later.
        if (scrollState == SCROLL_STATE_IDLE) {
            handler.removeCallbacks(disapearThread);
            handler.postDelayed(disapearThread, 1500);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Before the first sort pinyins is null and the exception from its length is caught
            // below; otherwise the letter bar highlights the first visible row's initial in upper
            // case.
            if (firstVisibleItem >= 0 && firstVisibleItem < pinyins.length) {
                if (pinyins[firstVisibleItem].length() >= 1) {
                    searchBar.setSelected(pinyins[firstVisibleItem].substring(0, 1).toUpperCase());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DisapearThread implements Runnable {
        @Override
        public void run() {
        }
    }

    public class LetterListViewListener implements ShareContactSearchBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String letter) {
            // Nothing happens until the first sort has filled pinyins.
            if (pinyins != null) {
                int num = 0;
                for (int i = 0; i < pinyins.length; i++) {
                    // For "a" num stays 0 on every pass, so the list jumps to the top; for other
                    // letters num counts initials whose getCnASCII value is below the letter's
                    // plus 32, and since pinyins follows the sorted order that count is the row to
                    // jump to.
                    if ("a".equals(letter)) {
                        num = 0;
                    } else {
                        if (PinyinUtil.getCnASCII(pinyins[i].substring(0, 1)) < (PinyinUtil.getCnASCII(letter) + 32)) num++;
                    }
                }
                mLv.setSelectionFromTop(num, 0);
            }
        }

    }

    public class ComparatorContact implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ContactItemData user0 = (ContactItemData) arg0;
            ContactItemData user1 = (ContactItemData) arg1;
            // Compares the full pinyin of both names in upper case, e.g. if getPingYin gives "li"
            // and "Wang", "LI" sorts before "WANG".
            int flag = PinyinUtil.getPingYin(user0.name).toUpperCase().compareTo(PinyinUtil.getPingYin(user1.name).toUpperCase());
            return flag;
        }
    }

    private void startLoadingDialog() {
        // Reuses the open dialog when there is one; stopLoadingDialog drops it, so the next start
        // builds a new one.
        if (loadingDialog == null) loadingDialog = LoadingDialog.createDialog(this);
        loadingDialog.show();
    }

    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
