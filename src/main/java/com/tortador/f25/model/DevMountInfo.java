/*
 * Finds writable, mounted storage volumes by calling hidden StorageManager methods through
 * reflection. It sorts them into an internal path (non-removable) and an external path (removable,
 * with "sd" in the path), checking each with a test file. Both paths live in static fields filled
 * once, when the singleton's constructor runs init. The static size getters read those fields and
 * return -1 when a path is unset. getMemoryAvailable prefers the external path over the internal
 * one, needing at least 1 MB free in strict mode and 150 MB otherwise.
 */
package com.tortador.f25.model;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DevMountInfo {

    private static final String TAG = DevMountInfo.class.getSimpleName();
    /**
     * Returned by the size getters when no path is known; toMegabytes turns -1 into 0, so the
     * availability checks then fail.
     */
    private static final int ERROR = -1;
    private static DevMountInfo INSTANCE;
    private StorageList list;
    private ArrayList<StorageInfo> storaggeArrayList = new ArrayList<StorageInfo>();
    private Context context;

    private DevMountInfo(Context context) {
        init(context);
    }

    /**
     * The first caller's context is the one used for discovery; the lock keeps two threads from
     * both running init.
     */
    public static DevMountInfo getInstance(Context context) {
        synchronized (DevMountInfo.class) {
            if (INSTANCE == null) {

                INSTANCE = new DevMountInfo(context);
            }
            return INSTANCE;
        }
    }

    /**
     * Keeps each volume whose path is an existing, writable directory and whose state is
     * "mounted". If getVolumeState fails, state stays null and the volume is dropped. A reflective
     * failure in the outer try stops the loop and returns the volumes gathered so far.
     */
    public List listAvaliableStorage(Context context) {

        ArrayList<StorageInfo> storages = new ArrayList<StorageInfo>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Object[] storageVolumes ;
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            storageVolumes = (Object[]) getVolumeList.invoke(sm);

            if (null != storageVolumes) {
                String[] paths = new String[storageVolumes.length];
                StorageInfo storage;
                for (int i = 0; i < storageVolumes.length; i++) {
                    Object storageVolumeElement = storageVolumes[i];
                    paths[i] = (String) storageVolumeElement.getClass().getMethod("getPath").invoke(storageVolumeElement);
                    storage = new StorageInfo(paths[i]);
                    Log.e(TAG ,"info.path = " + storage.path );
                    File file = new File(storage.path);
                    if (file.exists() && file.isDirectory() && file.canWrite()) {
                        Method isRemovable = storageVolumeElement.getClass().getMethod("isRemovable");

                        try {
                            Method getState = StorageManager.class.getMethod("getVolumeState",String.class);
                            storage.state = (String) getState.invoke(sm, storage.path);
                            Log.e(TAG,"info.path11 = " + storage.path );
                            Log.e(TAG,"info.state = " + storage.state );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if ( storage.isMounted() ) {
                            // Removability is queried only for mounted volumes, and it is what
                            // init uses to tell external from internal storage.
                            storage.isRemoveable = (Boolean) isRemovable.invoke(storageVolumeElement);
                            Log.e(TAG,"info.path222 = " + storage.path );
                            Log.e(TAG,"info.state = " + storage.state );
                            Log.e(TAG,"info.isRemoveable = " + storage.isRemoveable );

                            storages.add(storage);
                        }

                    }
                }
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        storages.trimToSize();

        return storages;
    }

    /**
     * Later volumes overwrite earlier ones of the same kind, so the last matching volume wins. A
     * removable volume without "sd" in its path is ignored. Always returns true.
     */
    public boolean init(Context context) {
        storaggeArrayList = (ArrayList<StorageInfo>) listAvaliableStorage(context);
        for (int i=0;i<storaggeArrayList.size();i++) {
            Log.e(TAG ,"init" +storaggeArrayList.get(i).isRemoveable );
            if (storaggeArrayList.get(i).isRemoveable) {
                String sdCardPath = storaggeArrayList.get(i).path;
                // A case-sensitive substring test on the whole path.
                if (sdCardPath.contains("sd")) {
                    externalPath = isWrite(sdCardPath);
                }
            } else {
                internalPath = isWrite(storaggeArrayList.get(i).path);
            }
        }
        Log.e(TAG,"internalPath = "+internalPath);
        Log.e(TAG,"externalPath = "+externalPath);
        return true;
    }



    private static String internalPath = null;
    private static String externalPath = null;


    /**
     * Returns the mount point if a test file can be created under it, otherwise null.
     */
    public String isWrite( String mountPoint) {
        Log.e(TAG ,"isWrite");
        if (mountPoint == null) {
            return null;
        }


        // Probe file created and deleted to prove the mount point accepts new files.
        String path = mountPoint + File.separator + "isFVPWrite_test.text";


        final File file = new File(path);
        // If the probe file already exists, nothing is created and the mount point is returned
        // unchanged.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception exception) {
                mountPoint = null;
                Log.e(TAG, "createNewFile e:" + exception.toString());
            } finally {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        return mountPoint;
    }


    public String getInternalPath() {
        return internalPath;
    }

    public String getExternalPath() {
        return externalPath;
    }

    /**
     * Example: an external path with 10 MB free passes in strict mode and is returned, but in
     * non-strict mode it fails the 150 MB check, so the internal path is returned if it passes.
     */
    public String getMemoryAvailable(boolean isStrict) {
        if (externalAvailable(isStrict)) {
            return externalPath;
        } else if (internalAvailable(isStrict)) {
            return internalPath;
        }
        return null;
    }

    public  static boolean externalAvailable(boolean isStrict) {
        if (TextUtils.isEmpty(externalPath)) {
            return false;
        }
        if(isStrict){

            // Strict mode needs only 1 MB free; non-strict mode needs 150 MB.
            return toMegabytes(getAvailableExternalMemorySize()) >= 1;
        }else{
            return toMegabytes(getAvailableExternalMemorySize()) >= 150;
        }

    }

    /**
     * These overloads only check that a path was found; they do not look at free space.
     */
    public  static boolean externalAvailable() {
        if (TextUtils.isEmpty(externalPath)) {
            return false;
        }
        return true;

    }

    public  static boolean internalAvailable() {
        if (TextUtils.isEmpty(internalPath)) {
            return false;
        }
        return true;

    }

    public static boolean internalAvailable(boolean isStrict) {
        if (TextUtils.isEmpty(internalPath)) {
            return false;
        }
        if(isStrict){
            return toMegabytes(getAvailableInternalMemorySize()) >= 1;
        }else {
            return toMegabytes(getAvailableInternalMemorySize()) >=  150;
        }

    }


    /**
     * Integer division truncates before the BigDecimal step, so the two-decimal rounding never
     * adds a fraction. For example, 157286399 bytes becomes 149 and fails the 150 MB check.
     */
    private static float toMegabytes(long size) {
        long sizeMb = size / 1024 / 1024;
        Log.d(TAG, "bigDecimal:" + size + " setScale:" + new BigDecimal(sizeMb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        return new BigDecimal(sizeMb).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static long getAvailableInternalMemorySize() {
        if (!TextUtils.isEmpty(internalPath)) {
            StatFs stat = new StatFs(internalPath);
            // The int block values are held as longs, so the product is computed in long
            // arithmetic and does not overflow for large volumes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }

    }

    public static long getTotalInternalMemorySize() {
        if (!TextUtils.isEmpty(internalPath)) {
            StatFs stat = new StatFs(internalPath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    public static long getAvailableExternalMemorySize() {
        if (!TextUtils.isEmpty(externalPath)) {
            StatFs stat = new StatFs(externalPath);
            long blockSize =  stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }

    }

    public static long getTotalExternalMemorySize() {
        if (!TextUtils.isEmpty(externalPath)) {
            StatFs stat = new StatFs(externalPath);
            long blockSize =  stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Wraps the hidden getVolumePaths method. If the context is null or the lookup fails, the
     * method stays null, and getVolumePaths returns null on reflective errors.
     */
    public class StorageList {
        private Context mContext;
        private StorageManager mStorageManager;
        private Method mMethodGetPaths;

        public StorageList(Context context) {
            mContext = context;
            if (mContext != null) {
                mStorageManager = (StorageManager) mContext
                        .getSystemService(Context.STORAGE_SERVICE);
                try {
                    mMethodGetPaths = mStorageManager.getClass().getMethod(
                            "getVolumePaths");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }

        public String[] getVolumePaths() {
            try {
                return (String[]) mMethodGetPaths.invoke(mStorageManager);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Holds one volume's path, its state string from getVolumeState and its removability;
     * isMounted is true only for the exact state "mounted".
     */
    public class StorageInfo {

        public String path;
        public String state;
        public boolean isRemoveable;

        public StorageInfo(String path) {

            this.path = path;
        }

        public boolean isMounted() {
            return "mounted".equals(state);
        }
    }
}
