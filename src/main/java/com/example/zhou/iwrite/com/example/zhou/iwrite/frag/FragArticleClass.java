/*
 * Fragment screen that shows up to three shared-article rows fetched from a web service, plus
 * grids of category, material, unit and shortcut buttons that open other activities. Once the view
 * exists it wires the listeners, puts placeholder text in the rows, starts a background HTTP GET
 * and shows the saved grade. The download thread never touches views. It posts a Message whose
 * what code picks the next step in FragArticleHandler, which runs on the UI thread and either
 * fills the rows or reacts to the failure. Each row keeps its link and username as view tags,
 * which the click handling reads back later. The selected grade lives in SharedPreferences and is
 * read again wherever a grade or unit is needed.
 */
package com.example.zhou.iwrite.com.example.zhou.iwrite.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.zhou.iwrite.AllStoreListActivity;
import com.example.zhou.iwrite.CacheInfoMgr;
import com.example.zhou.iwrite.ContentCycleHelp;
import com.example.zhou.iwrite.ContributeActivity;
import com.example.zhou.iwrite.HisArticalListActivity;
import com.example.zhou.iwrite.LianzaiListActivity;
import com.example.zhou.iwrite.PushArticalActivity;
import com.example.zhou.iwrite.QikanActivity;
import com.example.zhou.iwrite.R;
import com.example.zhou.iwrite.RegUserActivity;
import com.example.zhou.iwrite.SearchActivity;
import com.example.zhou.iwrite.ShareContentActivity;
import com.example.zhou.iwrite.ShareListActivity;
import com.example.zhou.iwrite.ShareMerterialActivity;
import com.example.zhou.iwrite.ShetuanActivity;
import com.example.zhou.iwrite.TopUserInfoActivity;
import com.example.zhou.iwrite.UnitHelper;
import com.example.zhou.iwrite.WriteListActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every clickable view shares this fragment as its listener. onClick routes the fixed buttons by
 * id and hands any other id to doButtonClicks, which looks it up in the id tables below.
 */
public class FragArticleClass extends Fragment implements View.OnClickListener {

    private Button mbtn_Search;
    private Button btn_sharemore;
    private Button btn_refresh;

    /**
     * Row i of the share list is made of TV_TITLE_ID[i], TV_USER_ID[i] and TV_TYPE_ID[i]. The
     * three tables must stay the same length because loops index all of them with one counter, and
     * that length caps how many records showShareList displays.
     */
    private static final int[] TV_TITLE_ID = {
            R.id.tv_sharetitle1,
            R.id.tv_sharetitle2,
            R.id.tv_sharetitle3,
    };

    private static final int[] TV_USER_ID = {
            R.id.tv_user1,
            R.id.tv_user2,
            R.id.tv_user3,
    };

    private static final int[] TV_TYPE_ID = {
            R.id.tv_type1,
            R.id.tv_type2,
            R.id.tv_type3,
    };

    /**
     * Category buttons: a click opens the write list using the button's own text, so the visible
     * label is the query.
     */
    private static final int[] BTN_TYPE_ID = {
            R.id.btn_type1,
            R.id.btn_type2,
            R.id.btn_type3,
            R.id.btn_type4,
            R.id.btn_type5,
            R.id.btn_type6,
            R.id.btn_type7,
            R.id.btn_type8,
            R.id.btn_type9,
            R.id.btn_type10,
            R.id.btn_type11,
            R.id.btn_type12,
            R.id.btn_type13,
            R.id.btn_type14,
            R.id.btn_type15,
            R.id.btn_type16,
            R.id.btn_type17,
            R.id.btn_type18,
            R.id.btn_type19,
            R.id.btn_type20,

    };

    /**
     * Material buttons: like the category buttons, their text is the query, sent together with a
     * fixed second argument to UnitHelper.showWriteList.
     */
    private static final int[] BTN_SUCAI_ID = {
            R.id.btn_sucai1,
            R.id.btn_sucai2,
            R.id.btn_sucai3,
            R.id.btn_sucai4,
            R.id.btn_sucai5,
            R.id.btn_sucai6,
            R.id.btn_sucai7,
            R.id.btn_sucai8,
            R.id.btn_sucai9,
            R.id.btn_sucai10,
            R.id.btn_sucai11,
            R.id.btn_sucai12,
            R.id.btn_sucai13,
            R.id.btn_sucai14,
            R.id.btn_sucai15,
            R.id.btn_sucai16,
    };

    /**
     * Unit buttons: entries 6 and 7 (the seventh and eighth units) are hidden by
     * initDanyuanContent for grades listed in unit6_class_items.
     */
    private static final int[] BTN_UNIT_ID = {
            R.id.btn_unit1,
            R.id.btn_unit2,
            R.id.btn_unit3,
            R.id.btn_unit4,
            R.id.btn_unit5,
            R.id.btn_unit6,
            R.id.btn_unit7,
            R.id.btn_unit8
    };

    /**
     * Grade buttons in the selection dialog. Position n here must match entry n of the class_items
     * string array, because a click's index picks the grade name and the saved name picks the
     * button to highlight.
     */
    private static final int[] BTN_GRAD_ID = {
            R.id.btn_grand31,
            R.id.btn_grand32,
            R.id.btn_grand41,
            R.id.btn_grand42,
            R.id.btn_grand51,
            R.id.btn_grand52,
            R.id.btn_grand61,
            R.id.btn_grand62,
            R.id.btn_grand71,
            R.id.btn_grand72,
            R.id.btn_grand81,
            R.id.btn_grand82,
            R.id.btn_grand91,
            R.id.btn_grand92
    };

    /**
     * Separator between records in the server's share-list text; each piece of text before a
     * separator is one row.
     */
    static final String WRITE_FLIT_KEY = "<br>";
    private Button btn_qikan;
    private Button btn_fabiao;
    private Button btn_nature;
    private Button btn_shetuan;
    private Button btn_manfen;
    private Button btn_chengyu;
    private Button btn_yuedu;
    private Button btn_zuji;

    private ImageButton ibtn_qikan;
    private ImageButton ibtn_fabiao;
    private ImageButton ibtn_nature;
    private ImageButton ibtn_shetuan;
    private ImageButton ibtn_manfen;
    private ImageButton ibtn_chengyu;
    private ImageButton ibtn_yuedu;
    private ImageButton ibtn_zuji;

    private Button btn_selgrade;
    private TextView tv_tipinfo;


    /**
     * Cleared in onDestroyView so the handler drops responses that arrive after the view is gone.
     */
    private boolean mb_isActivityRun;                           //本Activity是否处于活动状态的标志
    /**
     * Root view kept for the findViewById calls made later from handler callbacks and the grade
     * dialog.
     */
    private View thisView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to its
        // container itself.
        return inflater.inflate(R.layout.activity_main2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thisView = view;
        mb_isActivityRun = true;
        // Created on the UI thread, so the no-argument Handler constructor binds it to the main
        // looper and handleMessage runs where views may be changed. It must exist before
        // reload_Content starts the download, because the worker thread drops its result when
        // msgHandler is null.
        msgHandler = new FragArticleHandler(this);
        init_UI(view);
        // Starts the asynchronous load, whose result arrives later through msgHandler; the grade
        // display below is filled at once.
        reload_Content();
        initDanyuanContent();
    }

    /**
     * Reads the saved grade (falling back to the default string when none is stored), writes it
     * with an arrow suffix onto the grade button, and toggles units seven and eight. It runs on
     * view creation and again after each grade pick, so both branches of the visibility check are
     * needed to undo an earlier hide.
     */
    private void initDanyuanContent() {
        String strConfigFileName = getResources().getString(R.string.config_file);

        Context mContext = getActivity();
        // Returns early when the fragment is detached, since there is then no context to open
        // preferences from.
        if( mContext == null ) return;

        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);

        String strSelGradeKey = getResources().getString(R.string.selgrade_key);
        String strSelGrade = mySharedPreferences.getString(strSelGradeKey, "四年级上册");


        //display grade
        String strShow = strSelGrade + getResources().getString(R.string.dnarrow);
        btn_selgrade.setText(strShow);


        //process unit 7 and 8 according grade
        boolean bFind = false;

        // Linear scan of the grades that have only six units, using an exact string match against
        // the saved grade.
        String strSixGradeName[] = getResources().getStringArray(R.array.unit6_class_items);
        for(int i=0; i<strSixGradeName.length; ++i) {
            if( strSelGrade.equals(strSixGradeName[i]) ) {
                bFind = true;
                break;
            }
        }


        //hide unit7 and 8 if sixgrade
        if( bFind ) {
            // INVISIBLE rather than GONE keeps the two buttons' space in the layout, so the
            // remaining unit buttons don't shift.
            thisView.findViewById(BTN_UNIT_ID[6]).setVisibility(View.INVISIBLE);
            thisView.findViewById(BTN_UNIT_ID[7]).setVisibility(View.INVISIBLE);
        } else {
            thisView.findViewById(BTN_UNIT_ID[6]).setVisibility(View.VISIBLE);
            thisView.findViewById(BTN_UNIT_ID[7]).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until onViewCreated assigns it; the download thread checks it before posting.
     */
    private Handler msgHandler;                                 //异步消息处理器

    /**
     * Puts the loading text in every title and empties the user and like columns. The tags are
     * cleared so a row does not keep the link or username of a previous load while the new one is
     * pending.
     */
    private void startLoad() {
        String strTemp = "正在加载中...";
        for(int nCnt = 0; nCnt< TV_TITLE_ID.length; ++nCnt ) {
            ((TextView)thisView.findViewById(TV_TITLE_ID[nCnt])).setText(strTemp);
            thisView.findViewById(TV_TITLE_ID[nCnt]).setTag(null);

            ((TextView)thisView.findViewById(TV_USER_ID[nCnt])).setText("");
            thisView.findViewById(TV_USER_ID[nCnt]).setTag(null);

            ((TextView)thisView.findViewById(TV_TYPE_ID[nCnt])).setText("");
        }
    }

    /**
     * Parses up to TV_TITLE_ID.length records from the server text and fills the rows in order.
     * Only text followed by a separator counts as a record: for "A<br>B<br>C<br>D<br>", rows 0 to
     * 2 get A, B and C, and D is dropped at nIdx 3. For "A<br>B", only row 0 is filled and the
     * other rows keep their loading placeholders.
     */
    private void showShareList(String strContent) {
        // Null or empty text leaves the placeholders in place.
        if( strContent == null || strContent.length() <= 0 ) return;

        int nPos = strContent.indexOf(WRITE_FLIT_KEY);
        String strLine = "";
        String strValue = "";
        int nIdx = 0;
        while( nPos >= 0 ) {
            if( strContent.length() <= 0 ) break;
            if( nIdx >= TV_TITLE_ID.length ) break;

            // Cut off the first record and keep the rest for the next pass; the loop ends when no
            // separator remains.
            strLine = strContent.substring(0, nPos);
            strContent = strContent.substring(nPos + WRITE_FLIT_KEY.length());

            // get title
            strValue = CacheInfoMgr.getValueByKey(strLine, "title");
            ((TextView)thisView.findViewById(TV_TITLE_ID[nIdx])).setText(strValue);

            // The link is stored as the title view's tag; a click on the title reads it back in
            // doButtonClicks and passes it to showShareContent.
            strValue = CacheInfoMgr.getValueByKey(strLine, "filelink");
            thisView.findViewById(TV_TITLE_ID[nIdx]).setTag(strValue);

            // The like count goes into the type column, after a fixed prefix.
            strValue = CacheInfoMgr.getValueByKey(strLine, "zan");
            ((TextView)thisView.findViewById(TV_TYPE_ID[nIdx])).setText("赞：" + strValue);

            strValue = CacheInfoMgr.getValueByKey(strLine, "netname");
            ((TextView)thisView.findViewById(TV_USER_ID[nIdx])).setText(strValue);

            // The user view shows the display name but keeps the account name as its tag, which
            // showUserInfo checks on click.
            strValue = CacheInfoMgr.getValueByKey(strLine, "username");
            thisView.findViewById(TV_USER_ID[nIdx]).setTag(strValue);

            nPos = strContent.indexOf(WRITE_FLIT_KEY);
            ++nIdx;
        }
    }

    /**
     * 请求WEB服务器建立html缓存文件  SHAREyyyy-MM-dd.html 格式
     */
    private void create_htmlContent() {
        // Builds the request URL as the create-page address plus ?filename=SHAREyyyy-MM-dd.html,
        // using today's date as formatted in the device's default time zone.
        String strActionPath = getResources().getString(R.string.create_sharetitlelist_asp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" );//设置日期格式
        String strNow = sdf.format(new Date());
        strNow = "SHARE" + strNow + ".html";
        strActionPath += "?filename=" + strNow;
        // Success and failure both post HTML_CREATE_OVER, so the handler reloads the list whatever
        // the server answered.
        DownLoad_Link_Html_Msg(strActionPath, HTML_CREATE_OVER, HTML_CREATE_OVER);
    }

    private void reload_Content() {
        // Placeholders go in first, so the rows show the loading state until the handler receives
        // MSG_LOAD_OK or MSG_LOAD_NOK.
        startLoad();

        String strActionPath = getResources().getString(R.string.get_sharetitlelist_asp);
        DownLoad_Link_Html_Msg(strActionPath, MSG_LOAD_OK, MSG_LOAD_NOK);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so FragArticleHandler ignores any result still in
        // flight instead of writing into a dead view tree.
        mb_isActivityRun = false;
        // The ContentCycleHelp singleton outlives this view, so its push index and list are reset
        // here.
        ContentCycleHelp.Instance().setCurPushIndex(-1);
        ContentCycleHelp.Instance().setPushListData(null);
        super.onDestroyView();
    }

    private void init_UI(View view) {
        mbtn_Search = view.findViewById(R.id.btn_main_search);
        mbtn_Search.setOnClickListener(this);

        btn_sharemore = view.findViewById(R.id.btn_sharemore);
        btn_refresh = view.findViewById(R.id.btn_refresh);

        // Each row's title and user view are both wired to this fragment; doButtonClicks tells
        // them apart by id.
        for(int nCnt=0; nCnt < TV_TITLE_ID.length; ++nCnt ) {
            CacheInfoMgr.setTextAutoSize(view.findViewById(TV_TITLE_ID[nCnt]), 14, 20);
            view.findViewById(TV_TITLE_ID[nCnt]).setOnClickListener(this);
            view.findViewById(TV_USER_ID[nCnt]).setOnClickListener(this);
        }

        // Material, category and unit buttons have no branch in onClick's chain, so their clicks
        // fall through to doButtonClicks.
        for(int nCnt=0; nCnt < BTN_SUCAI_ID.length; ++nCnt ) {
            view.findViewById(BTN_SUCAI_ID[nCnt]).setOnClickListener(this);
        }

        for(int nCnt=0; nCnt < BTN_TYPE_ID.length; ++nCnt ) {
            view.findViewById(BTN_TYPE_ID[nCnt]).setOnClickListener(this);
        }

        for(int nCnt=0; nCnt < BTN_UNIT_ID.length; ++nCnt ) {
            view.findViewById(BTN_UNIT_ID[nCnt]).setOnClickListener(this);
        }

        btn_sharemore.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);

        //聚焦弹出的按钮
        btn_qikan = view.findViewById(R.id.btn_qikan);
        btn_fabiao = view.findViewById(R.id.btn_fabiao);
        btn_nature = view.findViewById(R.id.btn_nature);
        btn_shetuan = view.findViewById(R.id.btn_shetuan);
        btn_manfen = view.findViewById(R.id.btn_manfen);
        btn_yuedu = view.findViewById(R.id.btn_yuedu);
        btn_chengyu = view.findViewById(R.id.btn_chengyu);
        btn_zuji = view.findViewById(R.id.btn_zuji);

        //聚焦弹出的内层注释按钮
        ibtn_qikan = view.findViewById(R.id.ibtn_qikan);
        ibtn_fabiao = view.findViewById(R.id.ibtn_fabiao);
        ibtn_nature = view.findViewById(R.id.ibtn_nature);
        ibtn_shetuan = view.findViewById(R.id.ibtn_shetuan);
        ibtn_manfen = view.findViewById(R.id.ibtn_manfen);
        ibtn_yuedu = view.findViewById(R.id.ibtn_yuedu);
        ibtn_chengyu = view.findViewById(R.id.ibtn_chengyu);
        ibtn_zuji = view.findViewById(R.id.ibtn_zuji);

        btn_selgrade = view.findViewById(R.id.btn_selgrade);
        tv_tipinfo = view.findViewById(R.id.tv_tipinfo);

        // Each shortcut has a text button and an image button, and onClick treats both ids of a
        // pair the same way.
        btn_qikan.setOnClickListener(this);
        btn_nature.setOnClickListener(this);
        btn_fabiao.setOnClickListener(this);
        btn_shetuan.setOnClickListener(this);

        ibtn_qikan.setOnClickListener(this);
        ibtn_nature.setOnClickListener(this);
        ibtn_fabiao.setOnClickListener(this);
        ibtn_shetuan.setOnClickListener(this);

        btn_selgrade.setOnClickListener(this);

        ibtn_manfen.setOnClickListener(this);
        ibtn_yuedu.setOnClickListener(this);
        ibtn_chengyu.setOnClickListener(this);
        ibtn_zuji.setOnClickListener(this);
        btn_manfen.setOnClickListener(this);
        btn_yuedu.setOnClickListener(this);
        btn_chengyu.setOnClickListener(this);
        btn_zuji.setOnClickListener(this);
    }

    private void procSearchItemSelected(String strKey, int nType){

        // Empty keys and a missing database are ignored before any intent is built.
        if( strKey.isEmpty() ) return;
        if( CacheInfoMgr.Instance().getDatabase() == null ) return;

        Intent intent = new Intent(getActivity(), WriteListActivity.class);
        intent.putExtra(getResources().getString(R.string.key_grade), strKey);
        intent.putExtra(getResources().getString(R.string.search_type), nType);
        getActivity().startActivity(intent);

    }


    @Override
    public void onClick(View view) {
        // Fixed buttons are matched by id first; any id not listed here falls to the last branch.
        int nId = view.getId();
        if( nId == R.id.btn_main_search ) {                             // 搜索按钮
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_TYPE", "SEARCH_LOCAL");
            startActivity(intent);
        } else if( nId == R.id.btn_qikan || nId == R.id.ibtn_qikan ) {       // 期刊按钮
            startActivity(new Intent(getActivity(), QikanActivity.class));
            return;
        } else if( nId == R.id.btn_nature || nId == R.id.ibtn_nature ) {     // 原创按钮
            Intent intent = new Intent(getActivity(), PushArticalActivity.class);
            // Passes a label under the TITLE key to PushArticalActivity.
            intent.putExtra(TITLE, "原创");
            startActivity(intent);
        } else if( nId == R.id.btn_fabiao || nId == R.id.ibtn_fabiao ) {     // 投稿
            // Contribution requires a registered net name; otherwise canContribute shows a prompt
            // and nothing opens here.
            if( canContribute() ) {
                startActivity(new Intent(getActivity(), ContributeActivity.class));
            }
        } else if( nId == R.id.btn_shetuan || nId == R.id.ibtn_shetuan ) {   // 写作社团
            startActivity(new Intent(getActivity(), ShetuanActivity.class));
        } else if( nId == R.id.btn_chengyu || nId == R.id.ibtn_chengyu ) {   // 运用成语
            startActivity(new Intent(getActivity(), AllStoreListActivity.class));
        } else if( nId == R.id.btn_yuedu || nId == R.id.ibtn_yuedu ) {   // 中外名著
            startActivity(new Intent(getActivity(), LianzaiListActivity.class));

        } else if( nId == R.id.btn_manfen || nId == R.id.ibtn_manfen ) {   // 满分作文
            // Opens the write list with a fixed first argument and empty strings for the remaining
            // ones.
            UnitHelper.showWriteList(getActivity(),"满分","","","");
        } else if( nId == R.id.btn_zuji || nId == R.id.ibtn_zuji ) {   // 我的作文
            startActivity(new Intent(getActivity(), HisArticalListActivity.class));
            return;
        } else if( nId == R.id.btn_selgrade ) {     //选择年级
            procGradeSelect();
            return;
        } else if( nId == R.id.btn_refresh) {
            startActivity(new Intent(getActivity(), ShareMerterialActivity.class));
            return;
        } else if( nId == R.id.btn_sharemore) {
            startActivity(new Intent(getContext(), ShareListActivity.class));
            return;
        } else {
            //the last check
            doButtonClicks(view);
        }
    }

    /**
     * 判断是否可以投稿，确如果没有注册用户，给出提示 回答 false
     */
    private boolean canContribute() {
        // A stored non-empty net name counts as registered. Otherwise a dialog is shown and false
        // is returned at once, without waiting for the user. Only the dialog's register button
        // starts RegUserActivity; the other button has no listener and just closes it.
        String strConfigFileName = getResources().getString(R.string.config_file);
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);

        String strKey = getResources().getString(R.string.net_name);
        String strNetName = mySharedPreferences.getString(strKey, null);

        if( strNetName != null && strNetName.length() > 0 ) return true;

        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("需要注册用户才可以发表作文！")
                .setNegativeButton("去注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(getActivity(), RegUserActivity.class);
                        startActivity(intent);
                    }
                })
                .setPositiveButton("取消", null).show();

        return false;
    }

    /**
     * Finds which table holds the clicked id and turns it into a kind: 0 user, 1 material, 2
     * title, 3 category, 4 unit. Each later loop stops once bFind is set, so the first match wins.
     * An id found in no table returns before the switch, which keeps nKind's starting 0 from being
     * taken as a user click.
     */
    private void doButtonClicks(View view) {
        int nId = view.getId();

        int nKind = 0;
        boolean bFind = false;

        for(int nCnt=0; nCnt<TV_TITLE_ID.length && bFind==false; ++nCnt ) {
            if( TV_TITLE_ID[nCnt] == nId ) {
                nKind = 2;
                bFind = true;
            }
        }

        for(int nCnt=0; nCnt<TV_USER_ID.length && bFind==false; ++nCnt ) {
            if( TV_USER_ID[nCnt] == nId ) {
                nKind = 0;
                bFind = true;
            }
        }
        for(int nCnt=0; nCnt<BTN_SUCAI_ID.length && bFind==false; ++nCnt ) {
            if (BTN_SUCAI_ID[nCnt] == nId) {
                nKind = 1;
                bFind = true;
            }
        }
        for(int nCnt=0; nCnt<BTN_TYPE_ID.length && bFind==false; ++nCnt ) {
            if (BTN_TYPE_ID[nCnt] == nId) {
                nKind = 3;
                bFind = true;
            }
        }
        for(int nCnt=0; nCnt<BTN_UNIT_ID.length && bFind==false; ++nCnt ) {
            if (BTN_UNIT_ID[nCnt] == nId) {
                nKind = 4;
                bFind = true;
            }
        }

        if( bFind == false ) return;

        switch (nKind) {
            case 0:
                // Reads back the username tag set by showShareList; it is null before the list
                // loads, which showUserInfo ignores.
                String strUserName = (String)view.getTag();
                showUserInfo(strUserName);

                break;
            case 1:
                String strSuCai = ((Button)view).getText().toString();
                UnitHelper.showWriteList(getActivity(),strSuCai,"素材","","");

                break;
            case 2:
                // Link tag set by showShareList; startLoad resets it to null while a reload is
                // pending.
                String strLink = (String)view.getTag();
                showShareContent(strLink);
                break;
            case 3:
                String strType = ((Button)view).getText().toString();
                UnitHelper.showWriteList(getActivity(),strType,"","","");

                break;

            case 4:
                // Unit clicks combine the saved grade (or the default when none is saved) with the
                // unit button's text. Nothing happens if the fragment has no activity.
                String strConfigFileName = getResources().getString(R.string.config_file);
                Context mContext = getActivity();

                if( mContext != null ) {
                    SharedPreferences mySharedPreferences = mContext.getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);
                    String strSelGradeKey = getResources().getString(R.string.selgrade_key);
                    String strSelGrade = mySharedPreferences.getString(strSelGradeKey, "四年级上册");
                    String strUnit = ((Button) view).getText().toString();

                    UnitHelper.showWriteList(getActivity(), strSelGrade, strUnit, "", "");
                }
        }
    }

    private void showShareContent(String strLink) {
        // Passes the link under the write_subtype key for ShareContentActivity.
        Intent intent = new Intent(getContext(), ShareContentActivity.class);
        intent.putExtra(getResources().getString(R.string.write_subtype), strLink);
        startActivity(intent);
    }

    /**
     * Opens a profile only for account names that contain ZWB and differ from the locally stored
     * user id; other names get a toast instead. For example, a tag equal to getLocalUserId() shows
     * the own-profile hint rather than opening TopUserInfoActivity.
     */
    private void showUserInfo(String strUserName) {
        if( strUserName == null || strUserName.length() <= 0 ) return;

        if( strUserName.contains("ZWB") == false ) {
            Toast.makeText(getContext(), "本站录入，无作者信息", Toast.LENGTH_SHORT).show();
            return;
        }

        if( strUserName.equals(getLocalUserId()) ) {
            Toast.makeText(getContext(), "本人信息建议到 我的 用户中心去查看", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the user id is known here, so the other profile fields go in as empty strings, and
        // the bundle itself travels as the userid extra.
        Bundle bundle = new Bundle();
        bundle.putString("userid", strUserName);
        bundle.putString("username", "");
        bundle.putString("score", "");
        bundle.putString("asknum", "");
        bundle.putString("grade", "");
        bundle.putString("answernum", "");
        bundle.putString("connum", "");
        bundle.putString("fansnum", "");
        bundle.putString("imgurl","");

        Intent intent = new Intent(getContext(), TopUserInfoActivity.class);
        intent.putExtra("userid", bundle);
        startActivity(intent);
    }

    private String getLocalUserId() {
        String strConfigFileName = getResources().getString(R.string.config_file);
        SharedPreferences mySharedPreferences = getContext().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);
        // Falls back to an empty string when no user key is saved, so the equality check in
        // showUserInfo never compares against null.
        return mySharedPreferences.getString(getResources().getString(R.string.user_key), "");
    }

    /**
     * Shows the grade chooser as a bottom sheet and marks the saved grade. A click is mapped to
     * its position in BTN_GRAD_ID, and the same position in class_items gives the name to save.
     * For example, btn_grand41 is index 2, so class_items[2] is stored and initDanyuanContent
     * redraws the button and the unit visibility. A click on a view not in the table leaves nIdx
     * equal to the length, skips the save and still closes the dialog.
     */
    private void procGradeSelect() {
        Context mContext = getContext();
        DialogPlus dialogPlus = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(R.layout.dlg_gradeselect))
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.drawable.bg_round_top)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        int nId = view.getId();

                        int nIdx;
                        for(nIdx = 0; nIdx < BTN_GRAD_ID.length; ++nIdx) {
                            if( nId == BTN_GRAD_ID[nIdx] )  break;
                        }


                        if( nIdx >= 0 && nIdx < BTN_GRAD_ID.length ) {
                            String strGrade = getContext().getResources().getStringArray(R.array.class_items)[nIdx];

                            String strConfigFileName = getResources().getString(R.string.config_file);
                            SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);

                            String strKey = getResources().getString(R.string.selgrade_key);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putString(strKey, strGrade);
                            // apply writes to disk in the background, but the in-memory
                            // preferences already hold the new value, so initDanyuanContent reads
                            // it right away.
                            editor.apply();

                            initDanyuanContent();
                        }

                        dialog.dismiss();
                    }

                })
                .create();

        dialogPlus.show();


        // The holder view gives access to the inflated dlg_gradeselect buttons for highlighting.
        View holderView = dialogPlus.getHolderView();

        //get selected index
        String strAllGranName[] = getContext().getResources().getStringArray(R.array.class_items);
        String strConfigFileName = getResources().getString(R.string.config_file);
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);

        String strKey = getResources().getString(R.string.selgrade_key);
        String strSelGrade = mySharedPreferences.getString(strKey, "四年级上册");

        // Loops over BTN_GRAD_ID's length while indexing class_items, so class_items needs at
        // least that many entries. With no match, for example a saved grade missing from the
        // array, no button is highlighted.
        for(int nIdx=0; nIdx<BTN_GRAD_ID.length; ++nIdx) {
            if( strAllGranName[nIdx].equals(strSelGrade) ) {
                holderView.findViewById(BTN_GRAD_ID[nIdx]).setBackgroundResource(R.drawable.buttonstyle_sel);

                break;
            }
        }
    }

    /**
     * Message what codes passed to DownLoad_Link_Html_Msg and switched on in FragArticleHandler;
     * they only need to differ from one another.
     */
    private static final int MSG_LOAD_OK = 4066;
    private static final int MSG_LOAD_NOK = 4064;
    private static final int HTML_LOAD_OK = 4600;                       // 链接文本加载成功
    private static final int HTML_LOAD_NOK = 4601;                      // 链接文本加载失败
    private static final int HTML_CREATE_OVER = 6600;                   // 服务器端创建完毕

    /**
     * Intent extra key for the label sent to PushArticalActivity.
     */
    private static final String TITLE = "TITLE";
    private static final String LINK = "LINK";

    /**
     * 下载链接文本html文件, 成功时 what 为 msgIdxOK；不成功 what 为 msgIdxNOK 发送
     * @param strUrl：写成需要下载html文本的 路径
     */
    private void DownLoad_Link_Html_Msg(final String strUrl, final int msgIdxOK, final int msgIdxNOK) {

        // Runs on a new thread because execute blocks. A fresh client is built for each call, with
        // 15-second connect and read timeouts.
        new Thread() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(15, TimeUnit.SECONDS);

                OkHttpClient mOkHttpClient = builder.build();
                Request request = new Request.Builder()
                        .get()
                        .url(strUrl)
                        .build();

                Call call = mOkHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                    // Only 2xx codes count as success; the trimmed body becomes msg.obj and is
                    // sent with msgIdxOK.
                    if( response.isSuccessful() ) {
                        String strResp = response.body()
                                .string()             //服务器加载文件
                                .trim();
                        // The Message comes from the handler's pool and is delivered on the
                        // handler's looper thread, not on this worker thread.
                        if( msgHandler != null) {
                            Message message = msgHandler.obtainMessage();
                            message.what = msgIdxOK;
                            message.obj = strResp;

                            msgHandler.sendMessage(message);
                        }

                    } else {
                        // Non-2xx responses are closed explicitly and reported with msgIdxNOK,
                        // which carries no object.
                        response.close();
                        if( msgHandler != null) {
                            msgHandler.sendEmptyMessage(msgIdxNOK);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Timeouts and network errors also end as msgIdxNOK, so the handler sees a
                    // single failure path.
                    if( msgHandler != null) {
                        msgHandler.sendEmptyMessage(msgIdxNOK);
                    }
                }
            }
        }.start();
    }

    private void endLoad() {}

    /**
     * Holds the fragment through a WeakReference so queued messages don't keep it reachable. A
     * message is dropped once the fragment is collected or its view has been destroyed.
     */
    private static class FragArticleHandler extends Handler {
        private final WeakReference<FragArticleClass> mFragment;

        public FragArticleHandler(FragArticleClass fragment){
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if( msg == null ) return;

            FragArticleClass theFragment = mFragment.get();
            if (theFragment == null || theFragment.mb_isActivityRun == false ) return;

            // MSG_LOAD_OK and HTML_LOAD_OK share the display path. HTML_LOAD_NOK asks the server
            // to build the page, and its completion, HTML_CREATE_OVER, triggers a full reload that
            // resets the rows and fetches the list again.
            switch (msg.what){
                case MSG_LOAD_OK:
                case HTML_LOAD_OK:
                    theFragment.showShareList((String)msg.obj);
                    theFragment.endLoad();
                    break;
                case MSG_LOAD_NOK:
                    theFragment.endLoad();
                    // On failure the rows keep their loading placeholders, and only a toast is
                    // shown.
                    Toast.makeText(theFragment.getActivity(), "数据读取失败！", Toast.LENGTH_SHORT).show();
                    break;
                case HTML_LOAD_NOK:
                    theFragment.create_htmlContent();
                    break;

                case HTML_CREATE_OVER:
                    theFragment.reload_Content();
                    break;
            }
        }
    }
}
