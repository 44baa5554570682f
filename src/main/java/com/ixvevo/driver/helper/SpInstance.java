package com.ixvevo.driver.helper;

import android.content.Context;

import com.ixvevo.driver.utils.StoreData;

// The one shared StoreData; HomeActivity clears sp_instance to have it made again
public class SpInstance {

    public static StoreData sp_instance;

    public static StoreData getInstance(Context context) {
        if (sp_instance == null) {
            sp_instance = new StoreData(context);
        }
        return sp_instance;
    }
}
