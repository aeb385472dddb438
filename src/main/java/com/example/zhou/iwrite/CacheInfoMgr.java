package com.example.zhou.iwrite;

import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public class CacheInfoMgr {

    private static CacheInfoMgr mInstance;

    private SQLiteDatabase mDatabase;                           // the app's cache; this page opens none

    public static synchronized CacheInfoMgr Instance() {
        if( mInstance == null ) mInstance = new CacheInfoMgr();
        return mInstance;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Reads one field of a title-list record, in which each field stands as
     * &lt;key&gt;value&lt;/key&gt;, e.g. "&lt;title&gt;春天&lt;/title&gt;&lt;zan&gt;3&lt;/zan&gt;".
     * A missing field gives "".
     */
    public static String getValueByKey(String strRecord, String strKey) {
        String strBegin = "<" + strKey + ">";
        int nBegin = strRecord.indexOf(strBegin);
        if( nBegin < 0 ) return "";

        nBegin += strBegin.length();
        int nEnd = strRecord.indexOf("</" + strKey + ">", nBegin);
        if( nEnd < 0 ) return "";

        return strRecord.substring(nBegin, nEnd);
    }

    /**
     * Lets the text shrink uniformly from nMaxSp down to nMinSp to fit its view.
     */
    public static void setTextAutoSize(TextView textView, int nMinSp, int nMaxSp) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, nMinSp, nMaxSp, 1,
                TypedValue.COMPLEX_UNIT_SP);
    }
}
