package com.example.zhou.iwrite;

import java.util.List;

/**
 * Holds the pushed articles and the index of the one shown; the home page clears both when it
 * is left.
 */
public class ContentCycleHelp {

    private static ContentCycleHelp mInstance;

    int mCurPushIndex = -1;
    List<String> mPushListData;

    public static synchronized ContentCycleHelp Instance() {
        if( mInstance == null ) mInstance = new ContentCycleHelp();
        return mInstance;
    }

    public void setCurPushIndex(int nIndex) {
        mCurPushIndex = nIndex;
    }

    public void setPushListData(List<String> listData) {
        mPushListData = listData;
    }
}
