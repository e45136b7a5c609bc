/*
 * Shows a group's members in a five-column grid, loading them from the /im/group/members endpoint
 * in pages of 100. Loading starts when the screen is created and continues as the list is
 * scrolled. The fields lastMemberId, hasMore and loading carry paging state between loadMembers
 * and the scroll listener: each response decides whether another page exists and which member id
 * the next request starts after. An optional admin member passed in the intent heads the first
 * page and is filtered out of every page by uid. Tapping a member hands its uid to the app's
 * profile handler, and either back view closes the screen.
 */
package com.dranevan.assetandroid.activity.im;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.adapter.GroupMemberAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.others.LoadMoreScrollListener;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberActivity extends ToolbarActivity {

    private RecyclerView memberRecycler;
    private GroupMemberAdapter adapter;
    /**
     * Id (from getId, not the uid) of the last member appended, sent as "last" so the next page
     * starts after it; it stays null until a full page arrives.
     */
    private String lastMemberId=null;
    private Handler handler;
    private boolean hasMore=false;
    /**
     * Set while a request is in flight so scroll events do not start a second one; both callbacks
     * clear it.
     */
    private boolean loading=false;
    private GroupMember adminMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        initializeToolbar(R.id.group_member_tb, 0);
        findViewById(R.id.group_member_tb_tv_back1).setOnClickListener(this);
        findViewById(R.id.group_member_tb_tv_back2).setOnClickListener(this);
        memberRecycler=(RecyclerView) findViewById(R.id.group_member_rv);

        memberRecycler.setLayoutManager(new GridLayoutManager(this,5));
        adapter=new GroupMemberAdapter(GroupMemberActivity.this);

        memberRecycler.setAdapter(adapter);

        adapter.setOnMemberClickListener(new GroupMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(int pos) {
                long uid=adapter.getMemberUid(pos);
                showUserProfile(uid);

            }
        });



        final String groupId=getIntent().getStringExtra("group_id");

        handler=new Handler();
        // Each load-more event re-checks paging state through the handler created above on the UI
        // thread. A request starts only when none is running, the last page was full and a
        // non-empty start id exists.
        memberRecycler.addOnScrollListener(new LoadMoreScrollListener() {

            @Override
            public void onLoadMore() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!loading&&hasMore&&lastMemberId!=null&&lastMemberId.length()>0){
                            loadMembers(groupId,lastMemberId);
                        }
                    }
                });
            }
        });

        // Without a group id nothing is requested and hasMore stays false, so scrolling never
        // loads either.
        if(groupId==null){
            showShortToast(this,"稍后重试");
        }else{
            loadMembers(groupId, null);
        }
        // The admin comes from a JSON extra and is read inside each page's callback, both to
        // prepend it and to filter it out.
        String adminMemberStr=getIntent().getStringExtra("group_admin");
        if(adminMemberStr!=null){
            adminMember= JSON.parseObject(adminMemberStr,GroupMember.class);
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.group_member_tb_tv_back1||id==R.id.group_member_tb_tv_back2){
            finish();
        }else{
            super.onClick(view);
        }
    }



    private void showUserProfile(long uid){
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this,uid,null);
    }

    private void loadMembers(final String groupId, final String lastId){
        Map<String,String> requestData=new HashMap<>();
        requestData.put("group_id",groupId);
        // The first page omits "last"; later pages send the id saved from the previous full page.
        if(lastId!=null)
            requestData.put("last",lastId);
        requestData.put("per_page",Integer.toString(100));
        String url=ApiClient.buildQueryUrl("/im/group/members", requestData);
        loading=true;
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                loading=false;
                // The response map is serialized and parsed back to get fastjson accessors for the
                // "members" array.
                String jsonStr=JSON.toJSONString(resp);
                JSONObject obj=JSONObject.parseObject(jsonStr);
                JSONArray memberArray=obj.getJSONArray("members");
                // An empty page returns before touching the adapter, hasMore or lastMemberId.
                if(memberArray.size()==0){
                    return;
                }

                ArrayList<GroupMember> groupMembers=new ArrayList<>();
                // the admin heads the first page only
                if(adminMember!=null&&lastId==null)
                    groupMembers.add(adminMember);
                for(int i=0;i<memberArray.size();i++){
                    JSONObject member=memberArray.getJSONObject(i);
                    GroupMember memberObj= JSON.toJavaObject(member,GroupMember.class);
                    // Members whose uid equals the admin's are skipped, so the admin is not shown
                    // a second time.
                    if(adminMember!=null){
                        if(memberObj.getUid()!=adminMember.getUid())
                            groupMembers.add(memberObj);
                    }else{
                        groupMembers.add(memberObj);
                    }

                }
                adapter.appendMembers(groupMembers);
                // A full page of 100 means more may follow. Example: 230 members arrive as 100,
                // 100 and 30, and the third page sets hasMore false so scrolling stops loading.
                if(memberArray.size()==100){
                    hasMore=true;
                    lastMemberId=groupMembers.get(groupMembers.size()-1).getId();
                }else{
                    hasMore=false;
                }
            }

            @Override
            public void onFailure(int code, int reason, Map resp) {
                loading=false;

            }
        });

    }
}
