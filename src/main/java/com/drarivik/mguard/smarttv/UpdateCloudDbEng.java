/*
 * Saves risk items into one of two VirusDb stores: items whose isMax() is true go to the malware
 * store and all others to the white store. startup opens both stores and must run before saves
 * take effect. After shutdown closes and nulls them, updateDbInfo skips the save.
 */
package com.drarivik.mguard.smarttv;

import android.content.Context;

import com.ixvatra.security.model.RiskItem;
import com.ixvatra.security.lookup.VirusDb;

public class UpdateCloudDbEng {
    private VirusDb mWhiteDb;
    private VirusDb mMalwareDb;
    private Context mContext;

    /**
     * Static, so saves into the same store are serialized across every instance of this class.
     */
    private final static Object mWhiteDbLock = new Object();
    private final static Object mMalwareDbLock = new Object();

    public void startup(Context aContext) {
        mContext = aContext;
        mMalwareDb = new VirusDb(mContext, false);
        mWhiteDb = new VirusDb(mContext, true);
    }

    public void shutdown() {
        if (mMalwareDb != null) {
            mMalwareDb.close();
            mMalwareDb = null;
        }

        if (mWhiteDb != null) {
            mWhiteDb.close();
            mWhiteDb = null;
        }
    }

    public void updateDbInfo(RiskItem aRiskItem) {
        if (aRiskItem == null
                || aRiskItem.title == null) {
            return;
        }

        if (aRiskItem.isMax()) {
            // 病毒
            synchronized (mMalwareDbLock) {
                if (mMalwareDb != null) {
                    mMalwareDb.save(aRiskItem);
                }
            }
        } else {
            synchronized (mWhiteDbLock) {
                if (mWhiteDb != null) {
                    mWhiteDb.save(aRiskItem);
                }
            }
        }
    }
}
