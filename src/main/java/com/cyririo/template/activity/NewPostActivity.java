/*
 * Composes a new forum thread with a subject, a message that can contain inline smiley images, and
 * up to three photos, all sent as one multipart post. onCreate loads the smileys from assets,
 * builds the paged smiley grid and wires every button. The smiley bar and the photo bar share the
 * space under the text fields, and the toggles keep at most one of them open. Camera and gallery
 * photos are shrunk into temporary JPEG copies held in three ordered slots. Sending checks the
 * text, needs a login and uploads the slot files; success deletes the copies and returns
 * RESULT_OK.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.FaceGVAdapter;
import com.cyririo.template.adapter.FaceVPAdapter;
import com.cyririo.template.modules.SmileyGroupBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.PictureUtil;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewPostActivity extends BaseActivity {
    private FrameLayout head_back_btn;
    private FrameLayout head_action_btn;
    private TextView head_title;
    private EditText subject;
    private EditText message;
    private TextView head_text_action;
    private UProgressDialog progressDialog;
    /**
     * Raw body of the last post response after the BOM check. msg and erron below hold the message
     * and error code that CommonJsonUtil extracts from it, and only erron "0" counts as success.
     */
    private String response;
    private String msg;
    private String erron;
    /**
     * Each photo slot has an add button, a preview and a clear icon. When a slot is filled, its
     * add button is hidden and its preview and clear icon are shown; filling a slot reveals the
     * next slot's add button.
     */
    private ImageView add1;
    private ImageView add2;
    private ImageView add3;
    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;
    private ImageView ico_clear1;
    private ImageView ico_clear2;
    private ImageView ico_clear3;
    private String title;
    private String fid;
    /**
     * Number of filled slots, from 0 to 3. The camera button launches no camera at 3, and the slot
     * 1 and slot 2 clear handlers branch on this count to decide how far to shift later slots.
     */
    private int photoNum = 0;
    /**
     * Paths of the resized temporary copies, in slot order. An empty string marks an empty slot,
     * and the send handler uploads only non-empty paths whose file still exists.
     */
    private String uri1 = "";
    private String uri2 = "";
    private String uri3 = "";
    private RelativeLayout btn_camera;
    private RelativeLayout btn_img;
    private LinearLayout imgbar;
    /**
     * Mirrors whether imgbar is visible. Every handler that shows or hides the bar sets this flag
     * with it, so the toggle buttons read the real state.
     */
    private boolean imgBarShow = false;
    private RelativeLayout btn_smiley;
    /**
     * Same as imgBarShow, for chat_face_container, the smiley bar.
     */
    private boolean smileyBarShow = false;
    /**
     * True while the matching slot holds a photo. The camera handler fills the first slot whose
     * flag is false.
     */
    private boolean has1 = false;
    private boolean has2 = false;
    private boolean has3 = false;
    /**
     * Shows the selected count against the limit of three. Each handler that changes photoNum
     * rewrites this text afterwards.
     */
    CustomFontTextView tips;
    /**
     * 表情
     */
    private LinearLayout chat_face_container;
    /**
     * 表情图标每页6列4行
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Holds one dot per smiley page; the dot for the current ViewPager page is marked selected.
     */
    private LinearLayout mDotsLayout;
    private ViewPager mViewPager;
    /**
     * All smileys from every group, in asset order. Pages are cut from this list, and getFace
     * looks up each smiley's code text in it.
     */
    List<SmileyGroupBean.SmileyBean> smileyBeanList = new ArrayList<SmileyGroupBean.SmileyBean>();
    /**
     * Grid size per page: 6 × 4 = 24 cells. One cell is the delete key, so each page holds 23
     * smileys.
     */
    private int columns = 6;
    private int rows = 4;

    /**
     * Reads a whole asset as UTF-8 text in a single read sized by available(). Returns an empty
     * string if opening or reading throws.
     */
    private String getFromAssets(Context context, String fileName) {
        String result = "";
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Options for the camera: editing, cropping, rotation, the camera entry and preview are all
     * turned off. The gallery uses buildFunction instead, which adds the selection limit and the
     * preselected photos.
     */
    FunctionConfig functionConfig = new FunctionConfig.Builder()
            .setEnableEdit(false)
            .setEnableCrop(false)
            .setEnableRotate(false)
            .setEnableCamera(false)
            .setCropSquare(false)
            .setForceCrop(false)
            .setForceCropEdit(false)
            .setEnablePreview(false)
            .build();

    /**
     * Photos the picker treats as selected. Each gallery open passes this list as the preselection
     * and each gallery result replaces it. The camera appends to it, and the clear handlers remove
     * entries by slot index.
     */
    private List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

    /**
     * Options for the previews. With no memory or disk cache, each display call loads the file at
     * the given path again. RGB_565 uses two bytes per pixel instead of four.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // title is only shown in the header. fid is passed unchanged as the fid request parameter
        // when posting.
        title = getIntent().getStringExtra("title");
        fid = getIntent().getStringExtra("fid");
        // The smiley list must be complete before initViewPager runs, because the page count and
        // each page's cells come from smileyBeanList.
        String smileyStr = getFromAssets(this, "smiley/smiley.json");
        List<SmileyGroupBean> smileyGroupBeanList = JSONArray.parseArray(smileyStr, SmileyGroupBean.class);
        // Flattens the smiley groups from assets into one list for the grid.
        for (int i = 0; i < smileyGroupBeanList.size(); i++) {
            List<SmileyGroupBean.SmileyBean> tempList = smileyGroupBeanList.get(i).getSmiley();
            for (int j = 0; j < tempList.size(); j++) {
                smileyBeanList.add(tempList.get(j));
            }
        }
        // Views can only be looked up after setContentView. The listeners below use imgbar and
        // slot views that are found later in this method; this works because they run only after
        // onCreate returns.
        setContentView(R.layout.activity_newpost_layout);
        chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.addOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        initViewPager();
        tips = (CustomFontTextView) findViewById(R.id.tips);
        subject = (EditText) findViewById(R.id.subject);
        message = (EditText) findViewById(R.id.message);
        // Touching either text field closes whichever bar is open. Returning false leaves the
        // touch unconsumed, so the EditText still takes focus and places the cursor.
        subject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (chat_face_container.getVisibility() == View.VISIBLE) {
                        chat_face_container.setVisibility(View.GONE);
                        smileyBarShow = false;
                    }
                    if (imgbar.getVisibility() == View.VISIBLE) {
                        imgbar.setVisibility(View.GONE);
                        imgBarShow = false;
                    }
                }
                return false;
            }
        });
        message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (chat_face_container.getVisibility() == View.VISIBLE) {
                        chat_face_container.setVisibility(View.GONE);
                        smileyBarShow = false;
                    }
                    if (imgbar.getVisibility() == View.VISIBLE) {
                        imgbar.setVisibility(View.GONE);
                        imgBarShow = false;
                    }
                }
                return false;
            }
        });
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText(title);
        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the resized copies of all three slots before closing; an empty slot has
                // an empty path.
                new File(uri1).delete();
                new File(uri2).delete();
                new File(uri3).delete();
                finish();
            }
        });
        head_action_btn = (FrameLayout) findViewById(R.id.head_action_btn);
        head_action_btn.setVisibility(View.VISIBLE);
        head_text_action = (TextView) findViewById(R.id.head_text_action);
        head_text_action.setTypeface(Typeface.MONOSPACE);
        head_text_action.setText("发帖");
        head_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure: empty subject, empty
                // message, emoji in the subject, emoji in the message, then login. trim() makes
                // text of only spaces count as empty.
                if (subject.getText().toString().trim().equals("")) {
                    Toast.makeText(NewPostActivity.this, "请输入主题", Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().equals("")) {
                    Toast.makeText(NewPostActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (containsEmoji(subject.getText().toString())) {
                    System.out.println("1");
                    Toast.makeText(NewPostActivity.this, "请不要输入表情", Toast.LENGTH_SHORT).show();
                } else if (containsEmoji(message.getText().toString())) {
                    System.out.println("2");
                    Toast.makeText(NewPostActivity.this, "请不要输入表情", Toast.LENGTH_SHORT).show();
                } else if (HomeFragmentActivity.hasLogin) {
                    // Only a logged-in user reaches this branch. The token from
                    // HomeFragmentActivity goes with the subject, message and fid, and typeid is
                    // sent empty.
                    progressDialog = new UProgressDialog(NewPostActivity.this, "正在发送中..");
                    progressDialog.show();
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("typeid", "");
                    params.put("token", HomeFragmentActivity.token);
                    params.put("subject", subject.getText().toString());
                    params.put("message", message.getText().toString());
                    params.put("fid", fid);

                    // Collects the slot files in order and skips empty paths and missing files.
                    // With slots 1 and 3 filled and slot 2 empty, two files are sent.
                    List<File> fileList = new ArrayList<File>();
                    if (uri1 != null && !uri1.equals("")) {
                        File file = new File(uri1);
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    }
                    if (uri2 != null && !uri2.equals("")) {
                        File file = new File(uri2);
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    }
                    if (uri3 != null && !uri3.equals("")) {
                        File file = new File(uri3);
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    }
                    // All files go under one array-style field with the image/jpg type. If adding
                    // them throws FileNotFoundException, the exception is printed and the request
                    // is still sent.
                    if (fileList.size() > 0) {
                        File[] files = new File[fileList.size()];
                        for (int i = 0; i < fileList.size(); i++) {
                            files[i] = fileList.get(i);
                        }
                        try {
                            params.put("uploadedfile[]", files, "image/jpg", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The post runs asynchronously. The handlers below close the progress dialog
                    // on every outcome and show a retry toast when posting fails.
                    httpClient.post("https://api.bbs.forum.example/index.php?m=forum&c=forumNewThread&a=newThread", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println("newpost-->" + statusCode);
                            // Only status 200 is examined; any other status that reaches onSuccess
                            // gets the retry toast.
                            if (statusCode == 200) {
                                try {
                                    response = new String(responseBody, "UTF-8");
                                    // Drops a leading byte order mark so CommonJsonUtil receives
                                    // text that starts at the JSON itself.
                                    if (response.startsWith("\ufeff")) {
                                        response = response.substring(1);
                                    }
                                    System.out.println(response);
                                    msg = CommonJsonUtil.getMsg(response);
                                    erron = CommonJsonUtil.getErron(response);
                                    Toast.makeText(NewPostActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    // Error code "0" means success: the copies are deleted,
                                    // RESULT_OK is set for the caller and the screen closes. Any
                                    // other code keeps the form as it is, with the server message
                                    // already shown.
                                    if (erron.equals("0")) {
                                        try {
                                            new File(uri1).delete();
                                            new File(uri2).delete();
                                            new File(uri3).delete();
                                        } catch (Exception e) {

                                        }
                                        NewPostActivity.this.setResult(RESULT_OK);
                                        NewPostActivity.this.finish();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both branches of a 200 response, including the one that
                            // finishes the activity.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // On a network or HTTP error the dialog closes and the form stays filled,
                        // so the user can try again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Not logged in: opens the login screen and keeps the draft; nothing is sent.
                    Intent intent = new Intent();
                    intent.setClass(NewPostActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_camera = (RelativeLayout) findViewById(R.id.btn_camera);
        btn_img = (RelativeLayout) findViewById(R.id.btn_img);
        imgbar = (LinearLayout) findViewById(R.id.imgbar);
        btn_smiley = (RelativeLayout) findViewById(R.id.btn_smiley);
        // Toggles the smiley bar. Opening it closes the photo bar first, so only one bar is
        // visible.
        btn_smiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smileyBarShow) {
                    chat_face_container.setVisibility(View.GONE);
                    smileyBarShow = false;
                } else {
                    if (imgBarShow) {
                        imgbar.setVisibility(View.GONE);
                        imgBarShow = false;
                    }
                    chat_face_container.setVisibility(View.VISIBLE);
                    smileyBarShow = true;
                }
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button always opens the photo bar and closes the smiley bar, even
                // when all three slots are full and no camera is launched.
                smileyBarShow = false;
                chat_face_container.setVisibility(View.GONE);
                imgBarShow = true;
                imgbar.setVisibility(View.VISIBLE);
                if (photoNum < 3) {
                    // Request code 1 with the camera options. Only the first returned photo is
                    // used, and it goes into the lowest slot whose flag is false.
                    GalleryFinal.openCamera(1, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            if (resultList != null && resultList.size() > 0) {
                                // Camera results are appended, so photoInfos keeps photos in the
                                // order the slots were filled.
                                photoInfos.addAll(resultList);
                                if (!has1) {
                                    // Shrinks the shot and saves it in the temp folder as "image"
                                    // plus the current time string. The preview then shows the
                                    // saved copy, which is the file that gets uploaded.
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date);
                                    uri1 = AppTypeConfig.APPTEMPIMAGE + "image" + date + ".jpg";
                                    System.out.println("-->" + uri1);
                                    UILUtils.display("file://" + uri1, photo1, options);
                                    add1.setVisibility(View.GONE);
                                    photo1.setVisibility(View.VISIBLE);
                                    ico_clear1.setVisibility(View.VISIBLE);
                                    has1 = true;
                                    photoNum++;
                                    // Filling slot 1 shows the add button for slot 2; filling slot
                                    // 2 likewise shows slot 3's.
                                    add2.setVisibility(View.VISIBLE);
                                } else if (!has2) {
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date);
                                    uri2 = AppTypeConfig.APPTEMPIMAGE + "image" + date + ".jpg";
                                    System.out.println("-->" + uri2);
                                    UILUtils.display("file://" + uri2, photo2, options);

                                    add2.setVisibility(View.GONE);
                                    photo2.setVisibility(View.VISIBLE);
                                    ico_clear2.setVisibility(View.VISIBLE);
                                    has2 = true;
                                    photoNum++;
                                    add3.setVisibility(View.VISIBLE);
                                } else if (!has3) {
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date);
                                    uri3 = AppTypeConfig.APPTEMPIMAGE + "image" + date + ".jpg";
                                    System.out.println("-->" + uri3);
                                    UILUtils.display("file://" + uri3, photo3, options);
                                    add3.setVisibility(View.GONE);
                                    photo3.setVisibility(View.VISIBLE);
                                    ico_clear3.setVisibility(View.VISIBLE);
                                    has3 = true;
                                    photoNum++;
                                }
                                tips.setText("已选择" + photoNum + "张，最多可选择3张");
                            }
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            Toast.makeText(NewPostActivity.this, "拍照失败，请重试..", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        btn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgBarShow) {
                    imgbar.setVisibility(View.GONE);
                    imgBarShow = false;
                } else {
                    if (smileyBarShow) {
                        chat_face_container.setVisibility(View.GONE);
                        smileyBarShow = false;
                    }
                    imgbar.setVisibility(View.VISIBLE);
                    imgBarShow = true;
                }
            }
        });
        add1 = (ImageView) findViewById(R.id.add1);
        photo1 = (ImageView) findViewById(R.id.photo1);
        ico_clear1 = (ImageView) findViewById(R.id.ico_clear1);
        add1.setOnClickListener(new AddOnClickListener());
        ico_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing slot 1 shifts the later slots down. With A, B, C filled the result is
                // B, C and an add button in slot 3. With A and B it becomes B and an add button in
                // slot 2. With only A, every slot is empty and add1 returns. photoInfos drops its
                // first entry to stay in step.
                photoInfos.remove(0);
                System.out.println("1size-->" + photoInfos.size());
                if (photoNum == 3) {
                    System.out.println("-->aaaa");
                    uri1 = uri2;
                    uri2 = uri3;
                    uri3 = "";
                    System.out.println("-->" + uri1 + " " + uri2 + " " + uri3);
                    add1.setVisibility(View.GONE);
                    add2.setVisibility(View.GONE);
                    add3.setVisibility(View.VISIBLE);
                    ico_clear1.setVisibility(View.VISIBLE);
                    ico_clear2.setVisibility(View.VISIBLE);
                    ico_clear3.setVisibility(View.GONE);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.VISIBLE);
                    photo3.setVisibility(View.GONE);
                    UILUtils.display("file://" + uri1, photo1, options);
                    UILUtils.display("file://" + uri2, photo2, options);
                    UILUtils.display("file://" + uri3, photo3, options);
                    has1 = true;
                    has2 = true;
                    has3 = false;
                } else if (photoNum == 2) {
                    uri1 = uri2;
                    uri2 = "";
                    uri3 = "";
                    add1.setVisibility(View.GONE);
                    add2.setVisibility(View.VISIBLE);
                    add3.setVisibility(View.GONE);
                    ico_clear1.setVisibility(View.VISIBLE);
                    ico_clear2.setVisibility(View.GONE);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.GONE);
                    UILUtils.display("file://" + uri1, photo1, options);
                    UILUtils.display("file://" + uri2, photo2, options);
                    has1 = true;
                    has2 = false;
                    has3 = false;
                } else if (photoNum == 1) {
                    uri1 = "";
                    uri2 = "";
                    uri3 = "";
                    add1.setVisibility(View.VISIBLE);
                    add2.setVisibility(View.GONE);
                    add3.setVisibility(View.GONE);
                    ico_clear1.setVisibility(View.GONE);
                    photo1.setVisibility(View.GONE);
                    UILUtils.display("file://" + uri1, photo1, options);
                    has1 = false;
                    has2 = false;
                    has3 = false;
                }
                // The count is lowered after the branch, because each branch needs the count from
                // before the removal.
                photoNum--;
                tips.setText("已选择" + photoNum + "张，最多可选择3张");
            }
        });

        add2 = (ImageView) findViewById(R.id.add2);
        photo2 = (ImageView) findViewById(R.id.photo2);
        ico_clear2 = (ImageView) findViewById(R.id.ico_clear2);
        add2.setOnClickListener(new AddOnClickListener());
        ico_clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("2size-->" + photoInfos.size());
                // Slot 2 is cleared by moving slot 3 up when three slots are filled, or by
                // emptying it when two are; slot 1 is untouched. remove(1) needs photoInfos to
                // hold at least two entries, otherwise it throws IndexOutOfBoundsException.
                photoInfos.remove(1);
                if (photoNum == 3) {
                    uri2 = uri3;
                    uri3 = "";
                    add1.setVisibility(View.GONE);
                    add2.setVisibility(View.GONE);
                    add3.setVisibility(View.VISIBLE);
                    ico_clear2.setVisibility(View.VISIBLE);
                    ico_clear3.setVisibility(View.GONE);
                    photo2.setVisibility(View.VISIBLE);
                    photo3.setVisibility(View.GONE);
                    UILUtils.display("file://" + uri2, photo2, options);
                    UILUtils.display("file://" + uri3, photo3, options);
                    has1 = true;
                    has2 = true;
                    has3 = false;
                } else if (photoNum == 2) {
                    uri2 = "";
                    add1.setVisibility(View.GONE);
                    add2.setVisibility(View.VISIBLE);
                    add3.setVisibility(View.GONE);
                    ico_clear2.setVisibility(View.GONE);
                    photo2.setVisibility(View.GONE);
                    UILUtils.display("file://" + uri2, photo2, options);
                    has1 = true;
                    has2 = false;
                    has3 = false;
                }
                photoNum--;
                tips.setText("已选择" + photoNum + "张，最多可选择3张");
            }
        });
        add3 = (ImageView) findViewById(R.id.add3);
        photo3 = (ImageView) findViewById(R.id.photo3);
        ico_clear3 = (ImageView) findViewById(R.id.ico_clear3);
        add3.setOnClickListener(new AddOnClickListener());
        ico_clear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("3size-->" + photoInfos.size());
                // Slot 3 has nothing after it, so clearing only empties it and shows add3 again.
                // The handler sets slots 1 and 2 as filled.
                photoInfos.remove(2);
                uri3 = "";
                photoNum--;
                add1.setVisibility(View.GONE);
                add2.setVisibility(View.GONE);
                add3.setVisibility(View.VISIBLE);
                ico_clear3.setVisibility(View.GONE);
                photo3.setVisibility(View.GONE);
                UILUtils.display("file://" + uri3, photo3, options);
                has1 = true;
                has2 = true;
                has3 = false;
                tips.setText("已选择" + photoNum + "张，最多可选择3张");
            }
        });

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Adds one page view and one 16 × 16 pixel dot per page, in the same order, so a dot's
        // index equals its page index.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // Marks the first page's dot. This needs at least one page, which means a non-empty smiley
        // list.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 初始化每一个Item
     */
    private View viewPagerItem(int position) {
        // Builds one grid page from this page's slice of smileyBeanList, with a delete key added
        // at the end.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        /**
         * 遍历所有表情的图标
         */
        List<SmileyGroupBean.SmileyBean> subList = new ArrayList<SmileyGroupBean.SmileyBean>();
        //有删除按钮存在，所以最终数量-1
        subList.addAll(smileyBeanList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > smileyBeanList.size() ? smileyBeanList.size() : (columns * rows - 1) * (position + 1)));
        // Page p holds indices 23p up to 23(p+1), capped at the list size, then the delete key.
        // The delete key is a SmileyBean with only its local path set and is always the last cell,
        // even on a short final page. With 50 smileys, page 2 holds indices 46 to 49 and the
        // delete key, five cells.
        SmileyGroupBean smileyGroupBean = new SmileyGroupBean();
        SmileyGroupBean.SmileyBean smileyBean = smileyGroupBean.new SmileyBean();
        smileyBean.setLocal("smiley/emotion_del_normal.png");//表情删除键
        subList.add(smileyBean);
        //填充ViewPager的数据适配器
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        // The column count matches the 6 × 4 page that the slice size assumes.
        gridview.setNumColumns(columns);

        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This position parameter shadows the page index and is not used. The tapped smiley is
            // identified by the text of the cell's second child, which is treated as its asset
            // path.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Expects each FaceGVAdapter cell to be a LinearLayout whose child at index 1
                    // is a TextView. Any other layout makes the cast throw, and the catch only
                    // prints the exception.
                    String png = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
                    System.out.println(png);
                    // The delete key is recognised by its asset name, set at the end of
                    // viewPagerItem. Any other cell is inserted as an image span.
                    if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
                        insert(getFace(png));
                    } else {
                        deleOneString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    /**
     * 生成表情图标对应的图文
     *
     * @param png 图标路径
     */
    private SpannableStringBuilder getFace(String png) {
        // Finds the code text for the asset path, appends it, and covers exactly those characters
        // with an ImageSpan of the asset bitmap. The field shows the picture while the text, and
        // so the posted message, holds the code. If several entries share a path, the last one's
        // code is used.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = "";
            for (int i = 0; i < smileyBeanList.size(); i++) {
                if (smileyBeanList.get(i).getLocal().equals(png)) {
                    tempText = smileyBeanList.get(i).getCode();
                }
            }
            sb.append(tempText);
            // A failure to open or decode the asset is printed, and the builder is returned with
            // whatever was appended before the failure.
            InputStream in = getAssets().open(png);
            sb.setSpan(new ImageSpan(this, BitmapFactory.
                            decodeStream(in)),
                    sb.length() - tempText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 插入指定字符到EditText中
     */
    private void insert(CharSequence text) {
        // Replaces any selection first: removing the selected range collapses the cursor to its
        // start, and the text is inserted there. With characters 3 to 7 selected, they are deleted
        // and the smiley goes in at index 3.
        int iCursorStart = Selection.getSelectionStart(message.getText());
        int iCursorEnd = Selection.getSelectionEnd(message.getText());
        if (iCursorStart != iCursorEnd) {
            message.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(message.getText());
        message.getText().insert(iCursor, text);
    }

    /**
     * 删除图标执行事件
     */
    private void deleOneString() {
        // Sends a single DEL key-down to the message field, so it edits the text at the cursor the
        // way a backspace press does.
        KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        message.onKeyDown(KeyEvent.KEYCODE_DEL, eventDown);

    }

    /**
     * 初始化移动的点
     */
    private ImageView dotsItem(int position) {
        // Dot view from the dot_image layout; its id is set to the page index.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * 获取表情的总页数
     */
    private int getPagerCount() {
        // Ceiling of count / 23, the page capacity left after the delete key. 46 smileys give
        // exactly 2 pages, 47 give 3, and an empty list gives 0.
        int count = smileyBeanList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }


    /**
     * ViewPager的监听器
     */
    class PageChange implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // 改变页码
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                // Clears every dot, then selects the one at the new page index. This relies on the
                // one-dot-per-page order that initViewPager sets up.
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);
        }
    }


    /**
     * Shared by all three add buttons. Each one opens the multi-select gallery with the current
     * selection preselected, and the result rebuilds the slots.
     */
    private class AddOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add1:
                case R.id.add2:
                case R.id.add3:
                    // Request code 2. buildFunction caps the selection at 3 and passes photoInfos
                    // as the preselection.
                    GalleryFinal.openGalleryMuti(2, buildFunction(photoInfos), new GalleryFinal.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            if (resultList != null) {
                                // The gallery result replaces the selection outright. For one to
                                // three photos the slots are refilled in order and unused slots
                                // are hidden. An empty list leaves the slots as they were and only
                                // rewrites the tip.
                                photoInfos = resultList;
                                System.out.println("size-->" + photoInfos.size());
                                if (resultList.size() == 1) {
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date);
                                    uri1 = AppTypeConfig.APPTEMPIMAGE + "image" + date + ".jpg";
                                    System.out.println("-->" + uri1);

                                    UILUtils.display("file://" + uri1, photo1, options);
                                    add1.setVisibility(View.GONE);
                                    photo1.setVisibility(View.VISIBLE);
                                    ico_clear1.setVisibility(View.VISIBLE);
                                    has1 = true;
                                    photoNum = 1;
                                    add2.setVisibility(View.VISIBLE);
                                    uri2 = "";
                                    uri3 = "";
                                    photo2.setVisibility(View.GONE);
                                    ico_clear2.setVisibility(View.GONE);
                                    photo3.setVisibility(View.GONE);
                                    ico_clear3.setVisibility(View.GONE);
                                    add3.setVisibility(View.GONE);
                                    has2 = false;
                                    has3 = false;
                                } else if (resultList.size() == 2) {
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    // The suffixes 1, 2 and 3 keep the saved names distinct even
                                    // if getPhoneCurrentTime returns the same string for saves
                                    // made back to back.
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date + "1");
                                    uri1 = AppTypeConfig.APPTEMPIMAGE + "image" + date + "1.jpg";
                                    System.out.println("-->" + uri1);

                                    UILUtils.display("file://" + uri1, photo1, options);
                                    add1.setVisibility(View.GONE);
                                    photo1.setVisibility(View.VISIBLE);
                                    ico_clear1.setVisibility(View.VISIBLE);
                                    has1 = true;
                                    // The count ends at 2 in this branch whatever its starting
                                    // value, because it is set outright below.
                                    photoNum++;

                                    bitmap = PictureUtil.getSmallBitmap(resultList.get(1).getPhotoPath());
                                    date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date + "2");
                                    uri2 = AppTypeConfig.APPTEMPIMAGE + "image" + date + "2.jpg";
                                    System.out.println("-->" + uri2);

                                    UILUtils.display("file://" + uri2, photo2, options);
                                    add2.setVisibility(View.GONE);
                                    photo2.setVisibility(View.VISIBLE);
                                    ico_clear2.setVisibility(View.VISIBLE);
                                    has2 = true;
                                    photoNum = 2;
                                    add3.setVisibility(View.VISIBLE);
                                    uri3 = "";
                                    photo3.setVisibility(View.GONE);
                                    ico_clear3.setVisibility(View.GONE);
                                    has3 = false;
                                } else if (resultList.size() == 3) {
                                    Bitmap bitmap = PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
                                    String date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date + "1");
                                    uri1 = AppTypeConfig.APPTEMPIMAGE + "image" + date + "1.jpg";
                                    System.out.println("uri1-->" + uri1);
                                    UILUtils.display("file://" + uri1, photo1, options);
                                    add1.setVisibility(View.GONE);
                                    photo1.setVisibility(View.VISIBLE);
                                    ico_clear1.setVisibility(View.VISIBLE);
                                    has1 = true;

                                    bitmap = PictureUtil.getSmallBitmap(resultList.get(1).getPhotoPath());
                                    date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date + "2");
                                    uri2 = AppTypeConfig.APPTEMPIMAGE + "image" + date + "2.jpg";
                                    System.out.println("uri2-->" + uri2);

                                    UILUtils.display("file://" + uri2, photo2, options);
                                    add2.setVisibility(View.GONE);
                                    photo2.setVisibility(View.VISIBLE);
                                    ico_clear2.setVisibility(View.VISIBLE);
                                    has2 = true;

                                    bitmap = PictureUtil.getSmallBitmap(resultList.get(2).getPhotoPath());
                                    date = AppTypeConfig.getPhoneCurrentTime();
                                    PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image" + date + "3");
                                    uri3 = AppTypeConfig.APPTEMPIMAGE + "image" + date + "3.jpg";
                                    System.out.println("uri3-->" + uri3);
                                    UILUtils.display("file://" + uri3, photo3, options);
                                    add3.setVisibility(View.GONE);
                                    photo3.setVisibility(View.VISIBLE);
                                    ico_clear3.setVisibility(View.VISIBLE);
                                    has3 = true;
                                    // With three photos every add button is hidden, and the camera
                                    // button launches no camera because photoNum is 3.
                                    photoNum = 3;
                                }
                            }
                            tips.setText("已选择" + photoNum + "张，最多可选择3张");
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            Toast.makeText(NewPostActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Same options as functionConfig plus a limit of 3 and the given list as already-selected
     * photos. It is built again on each gallery open, so the current selection is always the one
     * passed in.
     */
    private FunctionConfig buildFunction(List<PhotoInfo> list) {
        return new FunctionConfig.Builder()
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setEnableCamera(false)
                .setCropSquare(false)
                .setForceCrop(false)
                .setForceCropEdit(false)
                .setEnablePreview(false)
                .setMutiSelectMaxSize(3)
                .setSelected(list)
                .build();
    }

    /**
     * 检测是否有emoji表情
     */
    private boolean containsEmoji(String source) {
        // Checks UTF-16 units one at a time and returns true at the first one isNotEmojiCharacter
        // rejects. An empty string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNotEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        // Returns true for characters accepted as plain text: NUL, tab, LF, CR, 0x20–0xD7FF and
        // 0xE000–0xFFFD. A UTF-16 surrogate half (0xD800–0xDFFF) fits none of
        // these, so any character outside the Basic Multilingual Plane, such as most emoji, makes
        // containsEmoji return true.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page start and resume here pair with page end and pause in onPause, so each visit to
        // this screen is reported to the analytics agent as a start and end pair.
        MobclickAgent.onPageStart("NewPostActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("NewPostActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down deletes the temporary copies, as the header back button does, then
        // passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            new File(uri1).delete();
            new File(uri2).delete();
            new File(uri3).delete();
        }

        return super.onKeyDown(keyCode, event);
    }

}
