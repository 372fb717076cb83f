/*
 * Loads drawable bitmaps by resource name and keeps them in an in-memory LRU cache whose byte
 * limit comes from the device's memory class. getImageByName checks the cache, resolves the name
 * to a drawable id and calls loadImageForResourceId, which first asks bitmapWillFitHeap whether
 * the decoded image would still leave padding below the maximum heap. Both the heap check and the
 * decode evict the whole cache when memory looks short and then try again a limited number of
 * times. Every path reads the static context from DttApplication, so it must already have been
 * created.
 */
package com.lorberex.dtt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;

import androidx.collection.LruCache;

public class ImageManager {
    private static final String CLASSNAME = "ImageManager";

    private static ImageManager instance;

    private static final boolean WITH_CACHE = true;

    /**
     * Fraction of the memory class given to the cache; for example a memory class of 64 gives
     * (int)(64 * 0.2) = 12 MB.
     */
    private static final float PERCENT_OF_MEMORY_TO_CACHE = .2f;

    /**
     * Lower bound, in megabytes, on the padding bitmapWillFitHeap keeps free below the maximum
     * heap.
     */
    private static final float CACHE_BUFFER_MB = 3f;

    private int memoryClass;
    private ImageLruCache cache = null;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
            // The context comes from DttApplication, so the first call must come after its
            // onCreate.
            ActivityManager activityManager = (ActivityManager) DttApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            instance.memoryClass = activityManager.getMemoryClass();
            // memoryClass is in megabytes, so this value is megabytes too; multiplying by MB on
            // the next line gives the byte limit that sizeOf measures against, e.g. 48 gives
            // (int)9.6 = 9, then 9 * 1048576 bytes.
            int cacheSizeBytes = (int)(instance.memoryClass * PERCENT_OF_MEMORY_TO_CACHE);
            instance.cache = instance.new ImageLruCache(cacheSizeBytes * MB);
        }
        return instance;
    }

    public void clearCache() {
        Log.d(CLASSNAME,"clearCache");
        cache.evictAll();
    }

    /**
     * KB and MB are compile-time constants, so getInstance can use MB even though it is declared
     * below it.
     */
    private static final int KB = 1024;
    private static final int MB = KB*KB;

    private BitmapFactory.Options bitmapOptions(boolean fullSize){
        BitmapFactory.Options options = new BitmapFactory.Options();

        boolean makeSmall = (memoryClass < 48) && !fullSize;
        if (makeSmall){
            options.inSampleSize=1;
        }

        // ARGB_8888 is always set here, so bytesPerPixel yields 4 for every option set this class
        // builds.
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;

        return options;
    }

    /**
     * Maps the decode config to bytes per pixel for the memory estimate; any config not listed
     * throws IllegalArgumentException.
     */
    private int bytesPerPixel(BitmapFactory.Options options){
        if (options.inPreferredConfig==Bitmap.Config.ARGB_4444){
            return 2;
        }
        else if (options.inPreferredConfig==Bitmap.Config.ARGB_8888){
            return 4;
        }
        else if (options.inPreferredConfig==Bitmap.Config.RGB_565){
            return 2;
        }
        else{
            throw new IllegalArgumentException("Unknown bitmap factory option");
        }
    }

    private class ImageLruCache extends LruCache<String, Bitmap> {

        public ImageLruCache(int maxCacheSize) {
            super(maxCacheSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counts bytes so entries are weighed against the byte-based limit; for example a
            // bitmap with 400 row bytes and 50 rows counts as 20000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                    Bitmap newValue) {
            //don't call recycle here.. we don't know how many views are using the bitmap
        }
    }

    /*
     * Loads the image, retrying if it gets an out of memory error.
     * Each time it retries it will forcibly clear the cache.
     * Returns null if the image could not be loaded.
     */
    private Bitmap loadImageForResourceId(int resId, String resourceName, boolean fullSize){
        Bitmap tempBitmap = null;
				Resources resources = DttApplication.getContext().getResources();

				// Checked before decoding, so a bitmap that would cut into the heap padding is
				// refused with null instead of risking an OutOfMemoryError.
				if (!bitmapWillFitHeap(resId, resourceName, fullSize)){
				    Log.w(CLASSNAME, "image can't be loaded. Memory likely not available: " + resourceName);
				    return null;
        }

        // loadAttempt starts at 1 and is incremented after each pass, and the loop stops once it
        // reaches maxRetries, so at most two decodes are tried: after the first failure it becomes
        // 2 and the loop continues, and after the second it becomes 3 and the loop ends.
        boolean keepTrying = true;
        int maxRetries = 3;
        int loadAttempt = 1;
        while(keepTrying){
            try{
                tempBitmap = BitmapFactory.decodeResource(resources, resId, bitmapOptions(fullSize));
                keepTrying=false;
                // decodeResource can return null without throwing; the loop then ends and null is
                // returned.
                if (tempBitmap == null){
                    Log.d(CLASSNAME, "no exception but bitmap null:" + resourceName);
                }
            }
            catch (OutOfMemoryError e){
                Log.w(CLASSNAME,"out of memory loading animation image. calling gc. try #"+loadAttempt+" name="+resourceName);
                // Evicting the cache lets its bitmaps be collected before the next decode, as long
                // as nothing else still holds them.
                freeUpSomeCache();
            }
            catch (Resources.NotFoundException e){
                // don't want to keep trying to load something that doesn't exist
                keepTrying=false;
            }
            catch (Throwable e){
                // Other errors are logged and retried without clearing the cache.
                Log.e(CLASSNAME,"Error loading image. try #"+loadAttempt+" name="+resourceName,e);
            }
            loadAttempt++;
            if (loadAttempt >= maxRetries){
                //if we didn't clear this, we would be busting out of the loop with either tempBitmap=null
                //or with an error message
                keepTrying = false;
                Log.e(CLASSNAME, "failed multiple times to load image.  name=" + resourceName);
            }
        }
        return tempBitmap;
    }

    /*
     * this returns the total memory being used, including not only java objects but any native (eg rs)
     * objects as well.
     */
    private long usedMemory(){
        // Native heap allocations are added so that the estimate also counts bitmap pixel data on
        // Android versions that keep it outside the Java heap.
        long nativeHeapAllocSize = Debug.getNativeHeapAllocatedSize();
        Runtime runtime = Runtime.getRuntime();
        long usedJavaHeap = runtime.totalMemory() - runtime.freeMemory();
        long usedTotal = usedJavaHeap + nativeHeapAllocSize;
        return usedTotal;
    }

    public int usedHeapKb(){
        return (int) usedMemory()/1024;
    }

    public int availableHeapKb(){
        return (int) Runtime.getRuntime().maxMemory()/1024;
    }

    /*
     * Checks whether the bitmap will fit in memory, leaving some padding below the maximum heap size
     * (the larger of 3MB and 10% of the heap). Clears the cache and retries if it doesn't fit.
     */
    private boolean bitmapWillFitHeap(int resId, String resourceName, boolean fullSize){
        Resources resources = DttApplication.getContext().getResources();
        BitmapFactory.Options options = bitmapOptions(fullSize);
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
        // allocates no pixels, which is why its return value is ignored.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(resources, resId,options);
        int widthDp = options.outWidth;
        //if no width could be read, just say we have enough memory
        if (widthDp ==0){
            return true;
        }

        // The bounds are scaled by the display density to approximate the decoded size; for
        // example 200x100 at density 2.0 gives 400x200 pixels, and at 4 bytes per pixel that is
        // 320000 bytes.
        float density = resources.getDisplayMetrics().density;
        int widthPx = (int)(widthDp * density);
        int heightPx = (int)(options.outHeight * density);

        long bytesPerPixel = bytesPerPixel(options);
        long newImageBytes = widthPx * heightPx * bytesPerPixel;
        long heapMax = Runtime.getRuntime().maxMemory();
        double heapPaddingPercent = .10;
        // The padding is the larger of 3 MB and 10% of the maximum heap: with a 256 MB maximum,
        // 25.6 MB wins; with a 16 MB maximum, 1.6 MB loses to 3 MB.
        long heapPadding = (long)Math.max(CACHE_BUFFER_MB*MB,heapMax*heapPaddingPercent);
        boolean fitsInHeap = false;
        int retryCount = 0;
        int maxRetries = 3;

        // Up to three checks are made, and usedMemory is read again each time so memory freed by
        // the eviction counts; a failed last check still evicts before false is returned.
        while (!fitsInHeap && retryCount < maxRetries){
            long usedMemory = usedMemory();
            long proposedTotal = usedMemory + newImageBytes;
            fitsInHeap = (proposedTotal + heapPadding) < heapMax;
            if (!fitsInHeap){
                Log.w(CLASSNAME,"bitmap may not fit! bitmapAlloc="+newImageBytes/KB+" usedMemory="+usedMemory/KB+" heapMax="+heapMax/KB+" heapPadding="+heapPadding/KB+" proposedTotal="+proposedTotal/KB);
                freeUpSomeCache();
            }
            retryCount++;
        }

        return fitsInHeap;
    }

    private void freeUpSomeCache(){
        cache.evictAll();
    }

    public Bitmap getImageByName( String imageName){
        return getImageByName(imageName, false);
    }

    public Bitmap getImageByName(String imageName, boolean fullSize){
        Resources resources = DttApplication.getContext().getResources();
        // The cache is keyed by name alone, so on a hit the bitmap is returned whatever fullSize
        // is and however it was first loaded.
        Bitmap retImg = cache.get(imageName);
        if(retImg == null) {
            Log.d(CLASSNAME,"Loading from resources:" + imageName);
            int id = resources.getIdentifier(imageName, "drawable", DttApplication.getContext().getPackageName());
            // getIdentifier returns 0 when no drawable has that name; null is returned and nothing
            // is cached.
            if(id == 0) {
                return null;
            }
            retImg = loadImageForResourceId(id, imageName, fullSize);
            // Failed loads are not cached, so a later call for the same name tries again.
            if (retImg != null){
                cache.put(imageName, retImg);
            }
        }
        return retImg;
    }
}
