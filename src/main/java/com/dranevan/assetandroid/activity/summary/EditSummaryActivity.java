/*
 * Creates a new summary or edits an existing one. A summary has a cover image, a title and
 * rich-text content that mixes text and pictures. In edit mode the summary arrives as JSON in the
 * intent: its title and cover are shown, and its content is split on an io thread and streamed
 * segment by segment into the editor. Submitting runs as a chain. checkAndSubmit validates the
 * input, checkTextSecurity screens the text, uploadImagesAndSubmit gathers local files,
 * uploadImages uploads them and writes back the server names and URLs, and submitSummary POSTs or
 * PUTs the result, then opens the detail screen. Cover state is shared between the cover picker
 * result and the upload step: coverName holds a server-side cover, while coverUri and coverPath
 * hold a locally picked one.
 */
package com.dranevan.assetandroid.activity.summary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.gamereport.FinancialSheetGameActivity;
import com.dranevan.assetandroid.bean.summary.DefaultCover;
import com.dranevan.assetandroid.bean.summary.Inspiration;
import com.dranevan.assetandroid.bean.summary.RespAddSummary;
import com.dranevan.assetandroid.common.richtext.RichTextEditor;
import com.dranevan.assetandroid.common.richtext.util.BitmapScaler;
import com.dranevan.assetandroid.common.richtext.util.EditorSizeUtil;
import com.dranevan.assetandroid.common.richtext.util.HtmlImageParser;
import com.dranevan.assetandroid.common.richtext.util.ImageFileUtil;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.click.DebouncedClickListener;
import com.dranevan.assetandroid.common.ui.image.ImagePicker;
import com.dranevan.assetandroid.common.ui.others.KeyboardObserver;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.BitmapUtil;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建与编辑摘要
 */
public class EditSummaryActivity extends ToolbarActivity {

    // 封面
    private ImageView coverView;
    private ImageView changeCoverView;
    // 标题输入框
    private EditText titleEdit;
    // 富文本编辑框
    private RichTextEditor contentEditor;
    /**
     * Hint bar under the editor. It is shown while the keyboard is up for the content editor, and
     * hidden when the title gains focus or the keyboard goes down.
     */
    private LinearLayout hintLayout;

    /**
     * Subscription of the running image-insert pipeline, kept so onDestroy can stop its
     * main-thread callbacks.
     */
    private Disposable insertImageDisposable;

    /**
     * Bounds measured once in onCreate and passed to BitmapScaler, so every inserted picture is
     * scaled against the same editor size.
     */
    private int editorWidth, editorHeight;
    /**
     * Set by the title's focus listener. While it is true, the keyboard listener neither shows the
     * hint bar nor auto-scrolls.
     */
    private boolean titleFocused = false;

    /**
     * Parsed from the SUMMARY_EDIT_STR extra, only in edit mode. Its id forms the PUT URL and its
     * content fills the editor; in create mode it stays null.
     */
    private RespAddSummary editingSummary;
    private Handler handler;
    private NestedScrollView scrollView;
    private TextView inspirationText;
    private TextView submitButton;
    /**
     * The bubble with the inspiration text and the small arrow above it are shown as a pair, and
     * both are dismissed together before a new pair appears and in onDestroy.
     */
    private PopupWindow inspirationPopup;
    private PopupWindow arrowPopup;
    private boolean submitting = false;
    /**
     * imageProgressDialog is built once and reused for every picture insert; loadingDialog is only
     * created in edit mode, and showLoadingDialog also serves the submit chain.
     */
    private ProgressDialog imageProgressDialog;
    private ProgressDialog loadingDialog;
    /**
     * Subscription of the edit-mode content load, disposed in onDestroy.
     */
    private Disposable contentDisposable;
    /**
     * 表明是何种编辑操作，0默认的新建，1编辑
     */
    private int editFlag;
    //图片上传结果，远程coverName
    private String coverName;
    //图片选择结果，本地coverUri
    private String coverUri;
    /**
     * File path of a locally chosen cover. uploadImagesAndSubmit uploads this file, while coverUri
     * is only used for the preview.
     */
    private String coverPath;

    /**
     * titleText and contentText are captured in checkAndSubmit, because the security check and
     * upload finish asynchronously before submitSummary reads titleText.
     */
    private String titleText;
    private String contentText;
    /**
     * Content rebuilt with uploaded image URLs in place of local paths; this is what goes to the
     * server as "content".
     */
    private String remoteContent;

    /**
     * Filled asynchronously by loadInspirations. inspirationIndex walks through the list, one
     * entry per popup.
     */
    private List<Inspiration> inspirations = new ArrayList<>();
    private int inspirationIndex = 0;
    /**
     * Editor segments captured in uploadImagesAndSubmit. Upload results are written into these
     * same Segment objects, which is how submitSummary's buildRemoteContent sees the remote URLs.
     */
    private List<RichTextEditor.Segment> contentParts;
    private long gameId = 0l; // 0表示没有

    /**
     * loadEditData runs after the views are found, because it writes into the title, the cover and
     * the editor. It can also replace the intent's GAME_ID with the summary's game_id.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_edit3);
        initializeToolbar(R.id.summary_edit_tb, 0);
        coverView = findViewById(R.id.summary_edit_iv_cover);
        changeCoverView = findViewById(R.id.summary_edit_iv_change);
        titleEdit = findViewById(R.id.summary_edit_et_title);
        contentEditor = findViewById(R.id.summary_edit_rte_content);
        hintLayout = findViewById(R.id.summary_edit_ll_hint);

        // 从财务报表过来，传入游戏id
        gameId = getIntent().getLongExtra("GAME_ID",0);

        // 设置按钮不可点击的样式
        findViewById(R.id.summary_edit_ll_finanical).setAlpha(gameId == 0 ? .5f : 1f);

        // 标题栏按钮
        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        submitButton = findViewById(R.id.tb_tv_submit);
        // Debounced so that rapid taps do not start several overlapping validation and upload
        // chains.
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                checkAndSubmit();
            }
        });

        coverView.setOnClickListener(this);
        findViewById(R.id.summary_edit_ll_picture).setOnClickListener(this);
        findViewById(R.id.summary_edit_ll_inspiration).setOnClickListener(this);
        findViewById(R.id.summary_edit_ll_finanical).setOnClickListener(this);

        bindTitleFocus();
        bindKeyboardListener();
        loadInspirations();
        initProgressDialog();
        editorWidth = EditorSizeUtil.getEditorWidth(this);
        editorHeight = EditorSizeUtil.getEditorHeight(this);

        // Tapping the empty area under the editor closes the soft keyboard.
        findViewById(R.id.summary_edit_ll_rte_bottom).setOnClickListener(this);
        loadEditData();
        handler = new Handler();
        inspirationText = findViewById(R.id.summary_edit_tv_inspiration);
        scrollView = findViewById(R.id.nsv);
        // Only afterTextChanged does anything: it keeps the cursor line visible while the user
        // types near the bottom of the screen.
        contentEditor.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The page scrolls once the cursor's bottom edge is within 1000 px of the screen
                // bottom. On a 2000 px screen, a cursor bottom at y 1200 exceeds 1000, so the
                // scroll view flings and moves 800 px down; at y 900 nothing happens.
                final int screenHeight = getScreenHeight();
                int y = getCursorBottomY();
                if (y > screenHeight - 1000) {
                    int distance = 800;
                    scrollView.fling(distance);
                    scrollView.smoothScrollBy(0, distance);
                }
            }
        });
    }

    /**
     * 编辑模式下加载已有摘要的标题、封面和内容
     */
    private void loadEditData() {
        // Exceptions during edit setup, such as a malformed SUMMARY_EDIT_STR, are caught and
        // printed here.
        try {
            Intent intent = getIntent();
            // Only flag 1 means editing. Any other value, including the default 0, means a new
            // summary, which is later POSTed.
            editFlag = intent.getIntExtra("SUMMARY_EDIT_FLAG", 0);
            if (editFlag == 1) {

                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("数据加载中...");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

                // Parsing happens after the dialog is shown, so the dialog stays up until the
                // content stream in loadContentInBackground completes or fails.
                editingSummary = JSON.parseObject(intent.getStringExtra("SUMMARY_EDIT_STR"), RespAddSummary.class);

                // 编辑里有game_id，优先采用这个
                gameId = editingSummary.getGame_id();
                findViewById(R.id.summary_edit_ll_finanical).setAlpha(gameId == 0 ? .5f : 1f);

                titleEdit.setText(editingSummary.getTitle());
                // Only a non-empty cover URL loads a preview. Setting coverName marks the cover as
                // already on the server, so checkAndSubmit passes and no cover upload is needed
                // unless a new local cover is picked.
                if (coverView != null && editingSummary.getCoverUrl() != null && editingSummary.getCoverUrl().length() > 0) {
                    //通过编辑传过来的封面，远程coverName
                    coverName = editingSummary.getCoverName();
                    coverUri = null;
                    Picasso.get().load(editingSummary.getCoverUrl()).into(coverView);
                }
                // Deferred to the editor's message queue, so content insertion starts only after
                // onCreate has finished setting up the screen.
                contentEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContentIntoEditor();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the editor first, so the loaded segments are not appended after existing entries.
     */
    private void loadContentIntoEditor() {
        contentEditor.clear();
        loadContentInBackground(editingSummary.getContent());
    }

    /**
     * HtmlImageParser splits the content on an io thread. The segments then arrive in order on the
     * main thread, and each one is appended at the editor's last index, keeping the original
     * order.
     */
    private void loadContentInBackground(final String content) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitContentParts(emitter,content);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                    insertContent((String) o);
            }

            @Override
            public void onComplete() {
                // Completion closes the loading dialog and appends one more empty text entry at
                // the end of the editor.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (contentEditor != null) {
                    contentEditor.insertText(contentEditor.getLastIndex(), "");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                contentDisposable = d;
            }

            void insertContent(String content) {
                try {
                    if (contentEditor == null) {
                        return;
                    }
                    // A segment containing a "![](" marker and a ")" is treated as a picture: it
                    // is converted to HTML and inserted after an empty text entry. For example
                    // "![](a.jpg)" takes the HTML branch, while "hello" is inserted as plain text.
                    if (content.contains("![](") && content.contains(")")) {
                        String html = HtmlImageParser.toImageHtml(content);
                        contentEditor.insertText(contentEditor.getLastIndex(), "");
                        contentEditor.insertHtml(contentEditor.getLastIndex(), html);
                    } else {
                        contentEditor.insertText(contentEditor.getLastIndex(), content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the io thread. It emits every split segment in order and then completes; a failure
     * while splitting is passed on as onError, which closes the loading dialog.
     */
    protected void emitContentParts(ObservableEmitter<String> emitter, String content) {
        try {
            List<String> segments = HtmlImageParser.splitContent(content);
            for (int i = 0; i < segments.size(); i++) {
                emitter.onNext(segments.get(i));
            }
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Hides only when the input method is active and some view has focus, because the window token
     * is taken from the focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Tracks title focus. A focused title hides the hint bar and sets titleFocused; losing focus
     * shows the bar again.
     */
    private void bindTitleFocus() {
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    titleFocused = true;
                    hintLayout.setVisibility(View.INVISIBLE);
                } else {
                    titleFocused = false;
                    hintLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 键盘弹起弹落 显示隐藏
     */
    private void bindKeyboardListener() {
        // When the keyboard appears for the content editor, the hint bar is shown and the page
        // scrolls 400 px down after a 200 ms delay. When the keyboard hides, the bar hides again
        // whichever field had focus.
        KeyboardObserver.observe(this, new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height, int decOffset) {
                if (titleFocused) {
                    return;
                }
                hintLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int distance = 400;
                        scrollView.fling(distance);
                        scrollView.smoothScrollBy(0, distance);
                    }
                }, 200);
            }

            @Override
            public void onKeyboardHidden(int height, int decOffset) {
                hintLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Dispatches taps by view id. Any other id, such as the toolbar back button, falls through to
     * ToolbarActivity's handler.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.summary_edit_iv_cover) {
            openCoverPicker();
        } else if (id == R.id.summary_edit_ll_picture) {
            ImagePicker.pickImage(this);
        } else if (id == R.id.summary_edit_ll_inspiration) {
            showInspirationPopup();
        } else if (id == R.id.summary_edit_ll_finanical) {
            // With game id 0 the button is dimmed to half alpha, and taps on it do nothing.
            if (gameId != 0) {
                FinancialSheetGameActivity.start(this, gameId, null);
            }
        } else if (id == R.id.summary_edit_ll_rte_bottom) {
            hideKeyboard();
        } else {
            super.onClick(view);
        }
    }

    /**
     * 授权回调接口
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //打开相册
        if (requestCode == 5) {
            // The gallery opens only when the first result is granted. An empty result array, as
            // for an interrupted request, counts as denied and shows the album permission tip.
            boolean isPermitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (isPermitted) {
                ImagePicker.openGallery(this);
            } else {
                showLongToast(this, getResources().getString(R.string.app_tips_permissions_album));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 2 returns a picked content picture, whose URI is read from the intent data
        // in insertPickedImage.
        if (requestCode == 2) {
            //选择图片返回
            if (resultCode == Activity.RESULT_OK) {
                insertPickedImage(intent);
            }
        } else if (requestCode == 450) {
            //添加不同类型封面后返回，获取到封面信息
            if (resultCode == Activity.RESULT_OK) {
                // Result from AddCoverActivity, launched with 450 in openCoverPicker. When
                // IS_COVER_NET is true, COVER is a server-side cover name and COVER_PATH is loaded
                // by Picasso for the preview. Otherwise COVER is a local URI string and COVER_PATH
                // is the file that will be uploaded.
                boolean isChoiceCoverNet = intent.getBooleanExtra("IS_COVER_NET", false);
                String resultCoverName = intent.getStringExtra("COVER");
                String resultPath = intent.getStringExtra("COVER_PATH");
                if (isChoiceCoverNet) {
                    //来自远程服务器
                    coverName = resultCoverName;
                    coverUri = null;
                    Picasso.get().load(resultPath).into(coverView);
                } else {
                    //来自本地图片
                    coverName = null; //此时净化掉，表明本次没有获得远程coverName
                    // The URI only drives the preview; coverPath is what the upload step reads.
                    coverUri = resultCoverName;
                    coverPath = resultPath;
                    if (coverUri != null) {
                        Uri uri = Uri.parse(coverUri);
                        if (uri != null) {
                            coverView.setImageURI(uri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the insert dialog, then on an io thread resolves the picked URI to a file path, scales
     * the bitmap to the editor bounds, saves it to the cache and emits the cache path. On the main
     * thread the path is inserted as a picture. The dialog closes on both completion and error,
     * each with its own toast.
     */
    private void insertPickedImage(final Intent intent) {
        imageProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    contentEditor.measure(0, 0);
                    Uri selectedUri = intent.getData();
                    String orignalPath = ImageFileUtil.getPath(EditSummaryActivity.this, selectedUri);
                    Bitmap bitmap = BitmapScaler.scale(
                            orignalPath, editorWidth, editorHeight);
                    String path = ImageFileUtil.saveToCache(bitmap);
                    emitter.onNext(path);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object o) {
                        String path = (String) o;
                        insertImage(path);
                    }

                    @Override
                    public void onComplete() {
                        if (imageProgressDialog != null && imageProgressDialog.isShowing()) {
                            imageProgressDialog.dismiss();
                        }
                        Toast.makeText(EditSummaryActivity.this, "图片插入成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (imageProgressDialog != null && imageProgressDialog.isShowing()) {
                            imageProgressDialog.dismiss();
                        }
                        Toast.makeText(EditSummaryActivity.this, "图片插入失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        insertImageDisposable = d;
                    }

                    void insertImage(String path) {
                        // The picture is inserted with the editor's measured width as its display
                        // width.
                        contentEditor.insertImage(path, contentEditor.getMeasuredWidth());
                    }
                });
    }

    private void initProgressDialog() {
        imageProgressDialog = new ProgressDialog(this);
        imageProgressDialog.setMessage("正在插入图片...");
        imageProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void openCoverPicker() {
        startActivityForResult(new Intent(this, AddCoverActivity.class), 450);
    }

    /**
     * Validates cover, title and content in that order, and stops at the first missing one with
     * its toast. A cover counts as chosen if either coverName or coverPath is set. Content is
     * built with local image paths, so an editor holding only a picture still counts as non-empty.
     * Title and content are joined with a comma for the text check.
     */
    private void checkAndSubmit() {

        titleText = getEditTextStr(titleEdit);
        contentText = buildLocalContent(contentEditor.getSegments());

        if (TextUtils.isEmpty(coverName) && TextUtils.isEmpty(coverPath)) {
            showShortToast(this, "请选择总结封面");
        } else if (TextUtils.isEmpty(titleText)) {
            showShortToast(this, "请输入标题");
        } else if (TextUtils.isEmpty(contentText)) {
            showShortToast(this, "请输入内容");
        } else {
            checkTextSecurity(titleText + "," + contentText);
        }
    }

    /**
     * Builds the upload list in a fixed order: the local cover first, only when there is no
     * coverName, then each content picture whose local file still exists. urlActionList receives
     * the matching segments in the same order, so that upload results can later be mapped back by
     * index.
     */
    private void uploadImagesAndSubmit() {
        showLoadingDialog();
        ArrayList<File> files = new ArrayList<>();
        // 本地封面是否放在待上传文件的第一个
        boolean hasLocalCover = false;
        if (TextUtils.isEmpty(coverName)) {
            if (TextUtils.isEmpty(coverPath)) {
                showShortToast(this, "请选择总结封面");
                dismissLoadingDialog();
                return;
            } else {
                File file = new File(coverPath);
                // A cover file deleted since it was picked ends the chain here, before any upload.
                if (!file.exists()) {
                    showShortToast(this, "封面文件不存在了");
                    dismissLoadingDialog();
                    return;
                } else {
                    files.add(file);
                    hasLocalCover = true;
                }
            }
        }

        contentParts = contentEditor.getSegments();
        final ArrayList<RichTextEditor.Segment> urlActionList = new ArrayList<>();
        for (RichTextEditor.Segment part : contentParts) {
            if (part.localPath != null) {
                if (!part.localPath.contains("https://") && !part.localPath.contains("http://")) {
                    File file = new File(part.localPath);
                    if (file.exists()) {
                        files.add(file);
                        urlActionList.add(part);
                    }
                } else {
                    // 特殊处理，路径实际上是远程地址
                    part.remoteUrl = part.localPath;
                }
            }
        }
        // With nothing to upload, for example a remote cover with text only or with already-remote
        // pictures, the summary is sent directly.
        if (files.size() != 0) {
            uploadImages(files, hasLocalCover, urlActionList);
        } else {
            // 没有需要上传的图片，直接提交
            submitSummary();
        }
    }

    /**
     * Each file is first recompressed as JPEG at quality 70 through BitmapUtil, and the resulting
     * files go up in one multipart request under the field "files". The response is read as a JSON
     * array whose entries follow the order of the files.
     */
    private void uploadImages(ArrayList<File> files, final boolean hasLocalCover, final ArrayList<RichTextEditor.Segment> urlActionList) {
        ArrayList<File> newFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String path = BitmapUtil.saveBitmap(file.getPath(), null, Bitmap.CompressFormat.JPEG, 70, true, null);
            File newFile = new File(path);
            newFiles.add(newFile);
        }
        ApiClient.getInstance().uploadFiles("/summaries/v2/upload-img", newFiles,
                null, "files", ApiClient.MEDIA_TYPE_MULTIPART, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty or null response ends the chain with a toast, and nothing is
                        // submitted.
                        if (result == null || result.isEmpty()) {
                            dismissLoadingDialog();
                            showShortToast(EditSummaryActivity.this, "上传错误:无有效响应");
                            return;
                        }
                        // With a local cover, entry 0 gives the new coverName and entry i fills
                        // urlActionList[i-1]; without one, entry i fills urlActionList[i]. For a
                        // cover plus two pictures there are three entries: 0 is the cover, 1 and 2
                        // are the pictures. Entries beyond the list are ignored. The cover keeps
                        // the entry's name, and the pictures keep its url.
                        JSONArray routes = JSONArray.parseArray(result);
                        for (int i = 0; i < routes.size(); i++) {
                            DefaultCover cover = JSON.toJavaObject(routes.getJSONObject(i), DefaultCover.class);
                            if (hasLocalCover) {
                                if (i == 0) {
                                    coverName = cover.getName();
                                } else {
                                    int positionInParts = i - 1;
                                    if (positionInParts >= 0 && positionInParts < urlActionList.size()) {
                                        urlActionList.get(positionInParts).remoteUrl = cover.getUrl();
                                    }
                                }
                            } else {
                                if(i < urlActionList.size()) {
                                    urlActionList.get(i).remoteUrl = cover.getUrl();
                                }
                            }
                        }
                        submitSummary();
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, String message) {
                        showShortToast(EditSummaryActivity.this, "上传错误:" + message);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Serializes contentParts with their remote URLs. Edit mode sends a PUT to /summaries/v2/{id},
     * while create mode sends a POST to /summaries/v2. contentParts is set by
     * uploadImagesAndSubmit, which precedes this method on both of its paths.
     */
    private void submitSummary() {
        remoteContent = buildRemoteContent(contentParts);
        Map<String, Object> params = new HashMap<>();
        // The cover parameter is always the server-side name, from the existing summary, the
        // remote picker result or the upload.
        params.put("cover", coverName);
        params.put("title", titleText);
        params.put("content", remoteContent);

        // game_id is sent only for a nonzero id, from the GAME_ID extra or from the edited
        // summary.
        if (gameId != 0) { // 0表示没有游戏，在财务报表里的摘要传入的
            params.put("game_id", gameId);
        }

        HttpMothod httpMethod = 1 == editFlag ? HttpMothod.PUT : HttpMothod.POST;
        String url = 1 == editFlag ? "/summaries/v2/" + editingSummary.getId() : "/summaries/v2";
        ApiClient.getInstance().request(httpMethod, url, params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // The server's response map is re-serialized as JSON for the detail screen and the
                // EventBus post, and then this screen closes.
                String summaryDetailInfo = JSON.toJSONString(data);
                openDetailAfterSave(summaryDetailInfo);
                finish();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, int subCode, Map errorResult) {
                //API error
                submitButton.setClickable(true);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Text segments are appended as they are, and picture segments as "![](localPath)"; segments
     * with neither are skipped. For example, text "hi" followed by picture /a.jpg gives
     * "hi![](/a.jpg)". The result feeds only validation and the text check.
     */
    private String buildLocalContent(List<RichTextEditor.Segment> segments) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            for (RichTextEditor.Segment segment : segments) {
                if (segment.text != null) {
                    contentBuilder.append(segment.text);
                } else if (segment.localPath != null) {
                    // 图片
                    contentBuilder.append("![](");
                    contentBuilder.append(segment.localPath);
                    contentBuilder.append(")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    /**
     * Same format as buildLocalContent but with remoteUrl, so a picture segment without a remote
     * URL leaves no marker in the submitted content.
     */
    private String buildRemoteContent(List<RichTextEditor.Segment> segments) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            for (RichTextEditor.Segment segment : segments) {
                if (segment.text != null) {
                    contentBuilder.append(segment.text);
                } else if (segment.remoteUrl != null) {
                    // 图片
                    contentBuilder.append("![](");
                    contentBuilder.append(segment.remoteUrl);
                    contentBuilder.append(")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    /**
     * Notifies listeners twice, with the detail JSON on EventBus and a local refresh broadcast,
     * then opens the detail screen. IS_EDIT is added only in edit mode.
     */
    private void openDetailAfterSave(String summaryDetailInfo) {
        EventBus.getDefault().post(summaryDetailInfo);
        sendRefreshBroadcast();
        Intent intent = new Intent(this, SummaryDetail2Activity.class);
        intent.putExtra("SUMMARY_DETAIL", summaryDetailInfo);
        if (1 == editFlag) {
            intent.putExtra("IS_EDIT", true);
        }
        startActivity(intent);
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("com.dranevan.assetandroid_REFRESH_MOMENTS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Loaded once at creation. A failure is ignored, leaving the list empty, and the popup then
     * shows empty text.
     */
    private void loadInspirations() {
        ApiClient.getInstance().enqueue(1, "/summaries/v2/inspire-me", null, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                parseInspirations(result);
            }

            @Override
            public void onFailure(int statusCode, int subCode, String message) {
            }
        });
    }

    /**
     * Each array element is converted to an Inspiration and appended in server order.
     */
    private void parseInspirations(String result) {
        JSONArray jsonArray = JSONArray.parseArray(result);
        for (int i = 0; i < jsonArray.size(); i++) {
            Inspiration inspiration = JSON.toJavaObject(jsonArray.getJSONObject(i), Inspiration.class);
            inspirations.add(inspiration);
        }
    }

    /**
     * Builds a new bubble and arrow on each tap, closes any pair still showing, and places both at
     * window coordinates measured from the content cursor. The arrow goes at (x-12, y+20) and the
     * bubble at (x-24, y+36), where y is the bottom of the cursor's line. Neither popup takes
     * focus.
     */
    private void showInspirationPopup() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textView.setText(nextInspirationText());
        textView.setPadding(DisplayUtil.dpToPx(this, 8), DisplayUtil.dpToPx(this, 6), DisplayUtil.dpToPx(this, 8), DisplayUtil.dpToPx(this, 4));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(getResources().getDrawable(R.drawable.bubble));

        ImageView image = new ImageView(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(20, 10));
        image.setBackground(getResources().getDrawable(R.drawable.drop2));

        dismissInspirationPopups();
        arrowPopup = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowPopup.setFocusable(false);
        arrowPopup.setOutsideTouchable(true);
        arrowPopup.setBackgroundDrawable(null);

        inspirationPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inspirationPopup.setFocusable(false);
        inspirationPopup.setOutsideTouchable(true);
        inspirationPopup.setBackgroundDrawable(null);

        int[] contentCursorPosition = getCursorPosition();
        arrowPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, contentCursorPosition[0] - 12, contentCursorPosition[1] + 20);
        inspirationPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, contentCursorPosition[0] - 24, contentCursorPosition[1] + 36);

    }

    /**
     * Returns the current entry and then advances, wrapping to 0 after the last one. With three
     * inspirations, successive calls return entries 0, 1, 2, 0. An empty list returns "".
     */
    private String nextInspirationText() {
        String text = "";
        if (inspirations == null || inspirations.size() == 0) {
            return text;
        }
        if (inspirationIndex >= 0 && inspirationIndex < inspirations.size()) {
            text = inspirations.get(inspirationIndex).getContent();
        }
        inspirationIndex++;
        if (inspirationIndex == inspirations.size()) {
            inspirationIndex = 0;
        }
        return text;
    }

    /**
     * x is the editor's on-screen x plus the cursor's horizontal offset within its line. y is the
     * editor's on-screen y plus the bottom of the cursor's line, so the point sits just under the
     * text being edited.
     */
    private int[] getCursorPosition() {
        int[] editorLocation = new int[2];
        contentEditor.getEditorLocation(editorLocation);
        int offset = contentEditor.getSelectionStart();
        Layout layout = contentEditor.getLayout();
        int line = layout.getLineForOffset(offset);
        int baseline = layout.getLineBottom(line);
        int[] cursorLocation = new int[2];
        cursorLocation[0] = editorLocation[0] + Math.round(layout.getPrimaryHorizontal(offset));
        cursorLocation[1] = editorLocation[1] + Math.round(baseline);
        return cursorLocation;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Disposes both pipelines so their main-thread callbacks stop after destruction, and closes
     * any inspiration popups still shown.
     */
    @Override
    protected void onDestroy() {
        if (contentDisposable != null) {
            contentDisposable.dispose();
        }
        if (insertImageDisposable != null) {
            insertImageDisposable.dispose();
        }
        dismissInspirationPopups();
        super.onDestroy();
    }

    private void dismissInspirationPopups() {
        if (arrowPopup != null && arrowPopup.isShowing()) {
            arrowPopup.dismiss();
        }
        if (inspirationPopup != null && inspirationPopup.isShowing()) {
            inspirationPopup.dismiss();
        }
    }

    private void exitActivity() {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Back closes the screen through exitActivity.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Height in pixels of the default display, used as the reference for the auto-scroll
     * threshold.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;// 屏幕高度（像素）
    }

    /**
     * Same y calculation as getCursorPosition: editor top plus the bottom of the cursor's line.
     */
    private int getCursorBottomY() {
        int[] editorLocation = new int[2];
        contentEditor.getEditorLocation(editorLocation);
        int offset = contentEditor.getSelectionStart();
        Layout layout = contentEditor.getLayout();
        int line = layout.getLineForOffset(offset);
        int baseline = layout.getLineBottom(line);
        return editorLocation[1] + Math.round(baseline);
    }

    /**
     * Sends the combined title and content as a query parameter to the check endpoint. errcode 0
     * records the publish click and starts uploadImagesAndSubmit; any other errcode shows the
     * sensitive-content tip and stops. The dialog is dismissed first, because
     * uploadImagesAndSubmit shows it again.
     */
    private void checkTextSecurity(String content) {
        showLoadingDialog();
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + content);
        Map<String, String> params = new HashMap<>();
        // A null content sends the check without a content parameter.
        if (content != null) {
            params.put("content", content);
        }
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + params);
        String url = ApiClient.buildQueryUrl("/im/group/msgseccheck", params);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(result));
                int errorCode = jsonObject.getIntValue("errcode");
                dismissLoadingDialog();
                if (errorCode == 0) {
                    AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_publish.toString());
                    uploadImagesAndSubmit();
                } else {
                    showShortToast(EditSummaryActivity.this, getResourceStr(R.string.sensitive_tips));
                }
            }

            // A failed check request stops the chain and asks the user to retry; nothing is
            // uploaded.
            @Override
            public void onFailure(int statusCode, int subCode, Map errorResult) {
                dismissLoadingDialog();
                showShortToast(EditSummaryActivity.this, "检测内容安全失败,请重试");
            }
        });
    }

}
