/*
 * Shows a message as a short Android toast through the given context.
 */
package com.jaltalix.mumineendownloads.Class;

import android.content.Context;
import android.widget.Toast;

public class ToastIt {


    public static void MakeToast(String message, Context mContext) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

}
