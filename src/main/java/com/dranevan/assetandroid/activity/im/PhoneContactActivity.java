/*
 * Lists the device's phone contacts, matched with server data, in a list sorted by
 * PinyinComparator with a side index bar and a search box. A background thread reads every phone
 * row from the contacts provider into allContacts and hashes them. It compares that hash with the
 * one stored in preferences: a changed hash saves the raw contacts locally and uploads them before
 * fetching, while an unchanged one fetches straight away. Fetched contacts are saved through
 * DatabaseManager, which also backs search and per-row updates. Row actions invite unregistered
 * contacts or send friend requests.
 */
package com.dranevan.assetandroid.activity.im;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.im.AsPhoneUser;
import com.dranevan.assetandroid.bean.im.AsPhoneUserResp;
import com.dranevan.assetandroid.common.pinyinsort.PhoneContactAdapter;
import com.dranevan.assetandroid.common.pinyinsort.PinyinComparator;
import com.dranevan.assetandroid.common.pinyinsort.WaveSideBarView;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.im.imutil.HashUtil;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneContactActivity extends ToolbarActivity implements PhoneContactAdapter.InviteListener {

    private WaveSideBarView sideBar;
    private RecyclerView contactList;
    private PhoneNumberUtil phoneNumberUtil;

    private EditText searchEdit;
    private TextView cancelSearchView;

    private PhoneContactAdapter contactAdapter;
    /**
     * Raw contacts read from the device on the worker thread, used for hashing, local saving and
     * upload.
     */
    ArrayList<AsPhoneUser> allContacts=new ArrayList<>();
    /**
     * Rows handed to the adapter; positions in this list are the positions the side bar scrolls
     * to.
     */
    ArrayList<AsPhoneUser> displayedContacts=new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_contact);
        super.onCreate(savedInstanceState);
        initComonEventListener();
        // Dismissed either when refreshContactList finishes or when an upload or fetch fails.
        showLoadingDialog();
    }

    @Override
    public void initView() {
        super.initView();
        contactAdapter=new PhoneContactAdapter(PhoneContactActivity.this);
        contactAdapter.setInviteListener(PhoneContactActivity.this);
        contactList=(RecyclerView) findViewById(R.id.phone_contact_rv);

        contactList.setLayoutManager(new LinearLayoutManager(this));

        contactList.setAdapter(contactAdapter);

        sideBar=(WaveSideBarView) findViewById(R.id.phone_contact_sideView);
        // Scrolls so the first shown contact whose index equals the tapped tag sits at the top
        // (offset 0); a tag with no contact does nothing.
        sideBar.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexListener() {
            @Override
            public void onSelectIndexItem(String tag) {
                for(int i=0;i<displayedContacts.size();i++){
                    if(displayedContacts.get(i).getIndex().equals(tag)){
                        LinearLayoutManager layoutManager=(LinearLayoutManager)contactList.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });

        searchEdit=(EditText) findViewById(R.id.phone_contact_et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every edit reruns the database search with the full text, re-sorts the results and
            // refreshes the whole list; no filtering is done in memory.
            @Override
            public void afterTextChanged(Editable editable) {
                displayedContacts.clear();
                DatabaseManager.getInstance().openDatabase();
                displayedContacts.addAll(DatabaseManager.getInstance().searchPhoneUsers(editable.toString()));
                Collections.sort(displayedContacts,new PinyinComparator());
                contactAdapter.setUsers(displayedContacts);
                contactAdapter.notifyDataSetChanged();
            }
        });

        cancelSearchView=(TextView) findViewById(R.id.phone_contact_tv_search_cancel);
        cancelSearchView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id=view.getId();
        // Only a non-empty box is cleared; setting empty text fires afterTextChanged above with an
        // empty query.
        if(id==R.id.phone_contact_tv_search_cancel&&!TextUtils.isEmpty(searchEdit.getText())){
            searchEdit.setText("");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Reading, hashing and the first request run off the UI thread; syncContacts and
        // refreshContactList post their database and adapter work back with runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                loadPhoneContacts();
                syncContacts();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(displayedContacts!=null){
            displayedContacts.clear();
            displayedContacts=null;
        }
    }

    private void loadPhoneContacts(){
        phoneNumberUtil= PhoneNumberUtil.getInstance();
        Cursor cursor=null;
        try{
            // The Phone data URI gives one row per number, so a contact with two numbers becomes
            // two entries.
            cursor=this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null,null);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    AsPhoneUser user=new AsPhoneUser();
                    user.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    String phoneStr= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Numbers without a country code are read as belonging to the default locale's
                    // region and stored in national format. A number that fails to parse is kept
                    // as read.
                    try{
                        // Example: with a US default locale, "+1 202-555-0143" keeps its own
                        // country code and formats as "(202) 555-0143".
                        Phonenumber.PhoneNumber protoBufPhones=phoneNumberUtil.parse(phoneStr, Locale.getDefault().getCountry());
                        phoneStr=phoneNumberUtil.format(protoBufPhones, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    }catch (NumberParseException e){
                        e.printStackTrace();
                    }
                    user.setMobile(phoneStr);
                    allContacts.add(user);
                    Logger.getInstance().logDebug("contact: name"+user.getName()+" == mobile"+user.getMobile());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            phoneNumberUtil=null;
            if(cursor!=null)
                cursor.close();
        }
    }

    private void syncContacts(){

        // The stored hash is written only in uploadContacts' success callback, so it reflects the
        // last contact set the server accepted.
        String uniqueFromPreference= (String) PreferenceUtil.getPreference(PhoneContactActivity.this,null,"contact_unique","");
        final String currentUnique=computeContactHash();
        //contacts haven't been uploaded
        if(!TextUtils.equals(uniqueFromPreference, currentUnique)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //make them temp persistent
                    DatabaseManager.getInstance().openDatabase();
                    DatabaseManager.getInstance().savePhoneUsers(allContacts);
                }
            });
            //upload to server
            uploadContacts(currentUnique);
        }else{
            // An unchanged hash means this contact set was already uploaded, so only the server's
            // list is fetched.
            fetchContacts();
        }
    }

    /**
     * Concatenates each contact's name and number in cursor order and hashes the result, so
     * reordering, renaming or changing a number changes the hash. Example: Ann/123 and Bo/45 hash
     * the string "Ann123Bo45"; a null name appends "null".
     */
    private String computeContactHash(){
        StringBuilder builder=new StringBuilder();
        for(AsPhoneUser user:allContacts){
            builder.append(user.getName()).append(user.getMobile());
        }
        String ret=HashUtil.hash(builder.toString());
        return ret;
    }

    private void uploadContacts(final String cuurentUnique){
        Map<String,Object> params=new HashMap<>();
        params.put("contacts",allContacts);
        ApiClient.getInstance().request(HttpMothod.POST, "/contacts", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                allContacts=null;
                // The hash is saved only after a successful upload, so a failed upload keeps the
                // old hash and the next visit uploads again.
                PreferenceUtil.putPreference(PhoneContactActivity.this,null,"contact_unique",cuurentUnique);
                fetchContacts();
            }

            @Override
            public void onFailure(int code, int reason, Map resp) {
                dismissLoadingDialog();
                showShortToast(PhoneContactActivity.this, "加载数据失败");
            }
        });
    }

    private void fetchContacts(){
        // Each AsPhoneUserResp in the returned array is wrapped as an AsPhoneUser and saved
        // locally. The shown list is then rebuilt from the database rather than from this
        // response.
        ApiClient.getInstance().enqueue(1, "/contacts", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {

                JSONArray contactArray= JSONArray.parseArray(responseStr);
                ArrayList<AsPhoneUser> fetchedUsers=new ArrayList<>();
                for(int i=0;i<contactArray.size();i++){
                    JSONObject jsonObject=contactArray.getJSONObject(i);
                    AsPhoneUserResp user= JSON.toJavaObject(jsonObject,AsPhoneUserResp.class);
                    fetchedUsers.add(new AsPhoneUser(user));
                }

                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().savePhoneUsers(fetchedUsers);
                refreshContactList();
            }

            @Override
            public void onFailure(int statusCode, int errCode, String errMsg) {
                dismissLoadingDialog();
                showShortToast(PhoneContactActivity.this, "加载数据失败");

            }
        });
    }

    private void refreshContactList(){
        DatabaseManager.getInstance().openDatabase();
        // Reads back what the fetch just saved and sorts it before handing it to the adapter on
        // the UI thread.
        displayedContacts =DatabaseManager.getInstance().listPhoneUsers();

        Collections.sort(displayedContacts,new PinyinComparator());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactAdapter.setUsers(displayedContacts);
                contactAdapter.notifyDataSetChanged();
                // On success, this is where the loading dialog shown in onCreate is dismissed.
                dismissLoadingDialog();
            }
        });
    }



    /**
     * Sends the contact's number and name as a sign-up invitation. On success a copy of the row
     * with registerflag -1 replaces it in the adapter and the database, so onInvite ignores
     * further taps on it.
     */
    private void inviteContact(final AsPhoneUser user, final int pos){
        Map<String,String> params=new HashMap<>();
        params.put("mobile",user.getMobile());
        params.put("first_name",user.getName());
        ApiClient.getInstance().request(HttpMothod.POST, "/invitation/sign-up/phone", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                AsPhoneUser createdUser= AsPhoneUser.copyInsatnce(user);
                createdUser.setRegisterflag(-1);
                contactAdapter.updateUser(createdUser,pos);
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().savePhoneUser(createdUser);
            }

            @Override
            public void onFailure(int code, int reason, Map resp) {
                // Shows the server's msg field when present and non-empty, otherwise a fixed
                // fallback text.
                String msg=(resp==null||resp.get("msg")==null)?"":resp.get("msg").toString();
                if(TextUtils.isEmpty(msg)){
                    msg="请求异常";
                }
                showShortToast(PhoneContactActivity.this, msg);
            }
        });
    }

    /**
     * Sends a friend request for the contact's uid. Success marks a copy with isfriendflag -1 in
     * the adapter and database, which likewise makes onInvite do nothing for that row.
     */
    private void addFriend(final AsPhoneUser user, final int pos){
        Map<String,Object> params=new HashMap<>();
        params.put("uid",user.getUid());
        ApiClient.getInstance().request(HttpMothod.POST, "/friends/invites", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                showShortToast(PhoneContactActivity.this, getResourceStr(R.string.applied));
                AsPhoneUser createdUser= AsPhoneUser.copyInsatnce(user);
                createdUser.setIsfriendflag(-1);
                contactAdapter.updateUser(createdUser,pos);
                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().savePhoneUser(createdUser);
            }

            @Override
            public void onFailure(int code, int reason, Map resp) {
                showShortToast(PhoneContactActivity.this,"请求异常");
            }
        });
    }

    @Override
    public void onInvite(AsPhoneUser user, int pos) {
        // not signed up: send an invitation; signed up but not a friend: send a friend request
        if(user.getRegisterflag()==0){
            inviteContact(user,pos);
        }else if(user.getRegisterflag()==1&&
                user.getIsfriendflag()==0){
            addFriend(user,pos);
        }
    }
}
