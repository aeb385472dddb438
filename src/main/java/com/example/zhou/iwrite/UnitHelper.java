package com.example.zhou.iwrite;

import android.app.Activity;
import android.content.Intent;

public class UnitHelper {

    /**
     * Opens the composition list for a grade or type (strGrade) and a sub type such as a unit or
     * "素材" (strSubType); the last two values go on as they are.
     */
    public static void showWriteList(Activity activity, String strGrade, String strSubType,
                                     String strParam3, String strParam4) {
        Intent intent = new Intent(activity, WriteListActivity.class);
        intent.putExtra(activity.getString(R.string.key_grade), strGrade);
        intent.putExtra(activity.getString(R.string.write_subtype), strSubType);
        intent.putExtra(activity.getString(R.string.write_param3), strParam3);
        intent.putExtra(activity.getString(R.string.write_param4), strParam4);
        activity.startActivity(intent);
    }
}
