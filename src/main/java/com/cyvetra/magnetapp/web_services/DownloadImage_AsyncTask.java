/*
 * Downloads the image at the URL given as the first execute argument and decodes it into a Bitmap
 * on a background thread. Any exception is logged and the task returns null; decodeStream also
 * yields null for data it cannot decode. onPostExecute leaves the result unused, so the bitmap is
 * only reachable through the task's get().
 */
package com.cyvetra.magnetapp.web_services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class DownloadImage_AsyncTask extends AsyncTask<String, Void, Bitmap> {

    private String profile_image_url;

    @Override
    protected Bitmap doInBackground(String... params)
    {
        profile_image_url = params[0];
        Log.d("Sent_ImageUrl= ", profile_image_url);

        Bitmap mBitmap_Image = null;
        try
        {

            InputStream in = new URL(profile_image_url).openStream();
            mBitmap_Image = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return mBitmap_Image;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {

    }
}
