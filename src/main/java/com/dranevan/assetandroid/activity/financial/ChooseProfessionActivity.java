/*
 * Lets the user pick a profession and saves it to the user's profile. Top-level industries come
 * from the local database; when that is empty, they are fetched from "/common/professions",
 * stored, and read back. Tapping an industry opens a bottom dialog that lists its sub-industries
 * and the professions of the selected one, with the first sub-industry preselected. Typing in the
 * search box queries the database and shows either the matches or an add panel, which opens
 * CommonEditActivity with request code 604 for free text. Every chosen or typed profession goes
 * through saveProfession, which on success stores the returned user info in the session and
 * finishes with RESULT_OK.
 */
package com.dranevan.assetandroid.activity.financial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.financial.Profession;
import com.dranevan.assetandroid.common.ui.adapter.ProfessionAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择职业
 */

public class ChooseProfessionActivity extends ToolbarActivity {

    private EditText searchEditText;
    private ImageView clearIcon;
    private TextView addCareerText;
    private LinearLayout addCareerLayout;
    private RecyclerView careerList;
    /**
     * These two lists live inside the bottom dialog and stay null until the first
     * showSubIndustryDialog call builds them.
     */
    private RecyclerView subIndustryList;
    private RecyclerView dialogProfessionList;
    private RecyclerView searchResultList;

    /**
     * Each adapter is a ProfessionAdapter built with a different last constructor argument: 1 for
     * the main list, 2 for sub-industries, 3 for dialog professions and 4 for search.
     */
    private ProfessionAdapter mainAdapter;
    private ProfessionAdapter subIndustryAdapter;
    private ProfessionAdapter dialogProfessionAdapter;
    private ProfessionAdapter searchAdapter;

    private Dialog bottomDialog;

    /**
     * The backing lists below are replaced by fresh database lists in reloadProfessions,
     * showSubIndustryDialog and selectSubIndustry, so each replacement must be handed back to its
     * adapter through setProfessions.
     */
    private ArrayList<Profession> allProfessions = new ArrayList<>();
    private ArrayList<Profession> subIndustries = new ArrayList<>();
    private ArrayList<Profession> professions = new ArrayList<>();
    private ArrayList<Profession> searchResults = new ArrayList<>();

    /**
     * Every caller passes exactly one true: the browse list by default, the add panel when a
     * search finds nothing, and the results list when it finds matches.
     */
    private void setPanelVisibility(boolean careerVisible,boolean addVisible,boolean searchVisible){
        careerList.setVisibility(careerVisible?View.VISIBLE:View.GONE);
        addCareerLayout.setVisibility(addVisible?View.VISIBLE:View.GONE);
        searchResultList.setVisibility(searchVisible?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_choose_profession);
        super.onCreate(savedInstanceState);
        initializeToolbar(R.id.tb_choose_career,0);
        this.setFullScreenWithToolbar();
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.initComonEventListener();
    }

    @Override
    public void initView(){
        super.initView();
        searchEditText = (EditText)this.findViewById(R.id.choose_career_et_search);
        clearIcon = (ImageView) this.findViewById(R.id.choose_career_iv_clear);
        addCareerText = (TextView) this.findViewById(R.id.choose_career_tv_add_career);
        addCareerLayout = (LinearLayout) this.findViewById(R.id.choose_career_ll_add_career);
        careerList = (RecyclerView)this.findViewById(R.id.choose_career_rv_career);
        searchResultList = findViewById(R.id.choose_career_rv_search);


        careerList.setLayoutManager(new LinearLayoutManager(this));
        // Tapping an industry passes its content string to showSubIndustryDialog, which uses it as
        // the key for the sub-industry query.
        mainAdapter = new ProfessionAdapter(this, this.allProfessions, 1);
        mainAdapter.setClickListener(new ProfessionAdapter.OnProfessionClickListener() {
            @Override
            public void onProfessionClick(int position, String content) {
                ChooseProfessionActivity.this.showSubIndustryDialog(content);
            }
        });
        careerList.setAdapter(mainAdapter);

        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new ProfessionAdapter(this, this.searchResults, 4);
        searchAdapter.setClickListener(new ProfessionAdapter.OnProfessionClickListener() {
            @Override
            public void onProfessionClick(int position, String content) {
                ChooseProfessionActivity.this.saveProfession(content);
            }
        });
        searchResultList.setAdapter(searchAdapter);

        // Only afterTextChanged acts, so each edit runs one full database search on the whole
        // current text.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns to the browse list but leaves the clear icon as it was; only
                // the clear button hides the icon.
                if(s.toString().length()==0){
                    ChooseProfessionActivity.this.setPanelVisibility(true,false,false);
                }else{
                    clearIcon.setVisibility(View.VISIBLE);

                    // Old results are dropped before querying, so the adapter never mixes matches
                    // from two different keywords.
                    if(searchResults.size()>0){
                        searchResults.clear();
                    }

                    // openDatabase is called before every DatabaseManager query in this class.
                    DatabaseManager.getInstance().openDatabase();
                    ArrayList<Profession> professions = DatabaseManager.getInstance().searchProfessions(s.toString());
                    // A term with no match in the database shows the add panel, which lets the
                    // user enter the profession by hand.
                    if(professions.size() == 0){
                        ChooseProfessionActivity.this.setPanelVisibility(false,true,false);
                    }else {
                        ChooseProfessionActivity.this.searchResults.addAll(professions);
                        // The adapter receives the typed keyword together with the matching
                        // results.
                        ChooseProfessionActivity.this.searchAdapter.setKeyword(s.toString());
                        ChooseProfessionActivity.this.searchAdapter.notifyDataSetChanged();
                        ChooseProfessionActivity.this.setPanelVisibility(false,false,true);
                    }
                }
            }
        });
        this.setPanelVisibility(true,false,false);
        // Both listeners route to onClick below.
        clearIcon.setOnClickListener(this);
        addCareerText.setOnClickListener(this);
    }

    @Override
    public void initData(){
        super.initData();
        // loadProfessions notifies mainAdapter, so it must run after initView has created the
        // adapter.
        this.loadProfessions();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.choose_career_iv_clear:
                // Setting empty text fires afterTextChanged, which switches back to the browse
                // list.
                searchEditText.setText("");
                this.clearIcon.setVisibility(View.GONE);
                break;
            case R.id.choose_career_tv_add_career:
                this.openCommonEdit();
                break;
            default:
                break;
        }
    }

    private void openCommonEdit(){
        Intent i =  new Intent(this,CommonEditActivity.class);
        // The request code 604 is matched in onActivityResult.
        this.startActivityForResult(i,604);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode,resultCode, data);
        // Only a confirmed result from CommonEditActivity that carries data is handled; a cancel
        // or back press is ignored.
        if(requestCode == 604 && resultCode == Activity.RESULT_OK && data!=null){
            String commonData = data.getStringExtra("COMMON_DATA");
            if(commonData.length()>0){
                this.saveProfession(commonData);
            }
        }
    }


    /**
     * The loading dialog shown here is dismissed in one of three places: below on a cache hit, in
     * reloadProfessions after a fetch, or in the fetch failure callback.
     */
    private void loadProfessions(){
        this.showLoadingDialog();
        DatabaseManager.getInstance().openDatabase();
        ArrayList<Profession> dbProfessions = DatabaseManager.getInstance().listIndustries();
        if(dbProfessions==null || dbProfessions.size()==0){
            this.fetchProfessions();
        }else {
            this.allProfessions.addAll(dbProfessions);
            this.mainAdapter.notifyDataSetChanged();
            this.dismissLoadingDialog();
        }
    }

    private void fetchProfessions(){
        // The response is parsed as a JSON array of Profession objects and saved. The list is then
        // reread through reloadProfessions, so the screen shows what listIndustries returns rather
        // than the raw response.
        ApiClient.getInstance().enqueue(1, "/common/professions", null, null, new ApiClient.ResponseCallback(){
            @Override
            public void onSuccess(String content){
                JSONArray jsonProfessions = JSONArray.parseArray(content);
                ArrayList<Profession> professions = new ArrayList<>();
                for(int i=0;i<jsonProfessions.size();i++){
                    JSONObject profession = jsonProfessions.getJSONObject(i);
                    Profession p = JSON.toJavaObject(profession,Profession.class);
                    professions.add(p);
                }

                DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().saveProfessions(professions);
                ChooseProfessionActivity.this.reloadProfessions();
            }
            @Override
            public void onFailure(int errorCode, int statusCode, String errorMessage){
                ChooseProfessionActivity.this.dismissLoadingDialog();
                ChooseProfessionActivity.this.showShortToast(ChooseProfessionActivity.this,"加载数据失败");
            }
        });
    }

    /**
     * allProfessions is replaced with a new list, so mainAdapter has to be re-pointed with
     * setProfessions; clearing the old list first empties what the adapter held until then.
     */
    private void reloadProfessions(){
        DatabaseManager.getInstance().openDatabase();
        //显示主界面
        if(this.allProfessions.size()>0){
            this.allProfessions.clear();
        }
        this.allProfessions = DatabaseManager.getInstance().listIndustries();
        this.mainAdapter.setProfessions(this.allProfessions);
        this.dismissLoadingDialog();
    }

    /**
     * The professions column starts with the first sub-industry's professions. When the industry
     * has no sub-industries, the professions list is cleared and left empty.
     */
    private void showSubIndustryDialog(String industry){
        if(this.subIndustries.size()>0){
            this.subIndustries.clear();
        }
        DatabaseManager.getInstance().openDatabase();
        this.subIndustries = DatabaseManager.getInstance().listSubIndustries(industry);

        if(this.professions.size()>0){
            this.professions.clear();
        }
        if(this.subIndustries.size()>0){
            String firstSubIndustry = subIndustries.get(0).getSub_industry();
            DatabaseManager.getInstance().openDatabase();
            this.professions = DatabaseManager.getInstance().listProfessionsBySubIndustry(firstSubIndustry);
        }


        // The dialog, its two lists and their adapters are built once, on the first call. Later
        // calls reuse them and only refresh the data.
        if(this.bottomDialog == null || this.subIndustryList ==null || this.dialogProfessionList == null || this.subIndustryAdapter == null || this.dialogProfessionAdapter == null){
            //初始化dialog
            this.bottomDialog = new Dialog(this, R.style.BottomDialog);
            View dialogProfession = LayoutInflater.from(this).inflate(R.layout.dialog_choose_profession,null);
            bottomDialog.setContentView(dialogProfession);
            // The size is derived from the main list, for example a 1080px-wide list at density 3
            // gives 1080 - 195 = 885px, and the height matches the list. The size is computed only
            // when the dialog is first built.
            int[] size = this.computeDialogSize();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogProfession.getLayoutParams();
            params.width= size[0];
            params.height= size[1];
            dialogProfession.setLayoutParams(params);

            //初始化子行业
            subIndustryList = dialogProfession.findViewById(R.id.dialog_choose_rv_sub_industry);
            subIndustryList.setLayoutManager(new LinearLayoutManager(this));
            subIndustryAdapter = new ProfessionAdapter(this, this.subIndustries, 2);
            subIndustryAdapter.setClickListener(new ProfessionAdapter.OnProfessionClickListener() {
                @Override
                public void onProfessionClick(int position, String content) {
                    ChooseProfessionActivity.this.selectSubIndustry(content);
                }
            });
            subIndustryList.setAdapter(subIndustryAdapter);

            //初始化职业
            dialogProfessionList = dialogProfession.findViewById(R.id.dialog_choose_rv_profession);
            dialogProfessionList.setLayoutManager(new LinearLayoutManager(this));
            dialogProfessionAdapter = new ProfessionAdapter(this, this.professions, 3);
            dialogProfessionAdapter.setClickListener(new ProfessionAdapter.OnProfessionClickListener() {
                @Override
                public void onProfessionClick(int position, String content) {
                    ChooseProfessionActivity.this.saveProfession(content);
                }
            });
            dialogProfessionList.setAdapter(dialogProfessionAdapter);

            // 设置相关属性
            bottomDialog.setCanceledOnTouchOutside(true);
            // Bottom and end gravity with the reduced width leaves the 65dp strip on the start
            // side of the main list uncovered.
            bottomDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.END);
            bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }

        Window window = bottomDialog.getWindow() ;
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window behind is not dimmed; instead the main list fades to 0.2 alpha, and the
        // dismiss listener restores it.
        lp.dimAmount=0f;//设置透明度
        window.setAttributes(lp);

        careerList.setAlpha(0.2f);
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                careerList.setAlpha(1.0f);
            }
        });
        // The references were replaced above, so both adapters must be re-pointed before showing
        // the dialog.
        this.subIndustryAdapter.setProfessions(this.subIndustries);
        this.dialogProfessionAdapter.setProfessions(this.professions);
        bottomDialog.show();
    }

    private int[] computeDialogSize(){
        // This needs the main list to be laid out already, otherwise the width and height are 0,
        // or the width turns negative after subtracting 65dp.
        int width = careerList.getMeasuredWidth() - DisplayUtil.dpToPx(this,65);
        int height = careerList.getHeight();
        return new int[]{width,height};
    }

    /**
     * Replaces the right column with the professions of the tapped sub-industry, and re-points the
     * adapter to the new list.
     */
    private void selectSubIndustry(String subIndustry){
        if(this.professions.size()>0){
            this.professions.clear();
        }
        DatabaseManager.getInstance().openDatabase();
        this.professions = DatabaseManager.getInstance().listProfessionsBySubIndustry(subIndustry);
        this.dialogProfessionAdapter.setProfessions(this.professions);
    }

    /**
     * waitStart is balanced by waitStop in both callbacks.
     */
    private void saveProfession(String profession){
        waitStart();
        Map<String,String> requestBody = new HashMap<>();
        requestBody.put("profession", profession);
        // Posts {"profession": value}. The response map is round-tripped through a JSON string to
        // build the ASUserInfo that is stored in UserSession.
        ApiClient.getInstance().request(HttpMothod.POST, "/user/profile", requestBody, new ApiClient.JsonCallback(){
            @Override
            public void onSuccess(Map result){
                String json = JSON.toJSONString(result);
                ASUserInfo userInfo = JSON.parseObject(json,ASUserInfo.class);
                UserSession.getInstance().saveUserInfo(userInfo);
                ChooseProfessionActivity.this.waitStop();
                // The launching intent is returned unchanged as the result data.
                Intent i =  ChooseProfessionActivity.this.getIntent();
                ChooseProfessionActivity.this.setResult(Activity.RESULT_OK, i);
                ChooseProfessionActivity.this.finish();
            }
            @Override
            public void onFailure(int errorCode, int statusCode, Map errorMessage){
                // Uses the server's "msg" when it is present and non-empty, otherwise a fixed
                // network message. The activity stays open so the user can try again.
                String message =(errorMessage !=null && errorMessage.get("msg")!=null)?errorMessage.get("msg").toString(): null;
                if(message == null || message.length()<=0){
                    message = "设置失败,请检查网络";
                }
                ChooseProfessionActivity.this.showLongToast(ChooseProfessionActivity.this,message);
                ChooseProfessionActivity.this.waitStop();
            }
        });
    }

}
