/*
 * A test screen that sets fixed image sizes and prints them in dp. On create it shows the display
 * size in dp, gives eight top image views 150 by 218 dp and three bottom views 200 by 340 dp
 * through their layout params, and appends each requested size to the text view of its group.
 * Tapping img2 or mimg2 appends its laid-out width and height, which can differ from the requested
 * size once layout has run. scaleImage fits a view's bitmap into a square box and resizes the view
 * to match.
 */
package com.daltetia.aware;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.utils.Utils;

import java.util.NoSuchElementException;

public class TestImageActivity extends AppCompatActivity {

    @BindView(R.id.tv) TextView tv;
    @BindView(R.id.tv2) TextView tv2;

    @BindView(R.id.img1) ImageView img1;
    @BindView(R.id.img2) ImageView img2;
    @BindView(R.id.img3) ImageView img3;
    @BindView(R.id.img4) ImageView img4;
    @BindView(R.id.img5) ImageView img5;
    @BindView(R.id.img6) ImageView img6;
    @BindView(R.id.img7) ImageView img7;
    @BindView(R.id.img8) ImageView img8;

    @BindView(R.id.mimg1) ImageView mimg1;
    @BindView(R.id.mimg2) ImageView mimg2;
    @BindView(R.id.mimg3) ImageView mimg3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_image);
        ButterKnife.bind(this);

        // The display size is converted from pixels to dp by Utils.convertPixelsToDp.
        tv.setText("device width = "+ Utils.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels, this)+ "dp , height => "+ Utils.convertPixelsToDp(getResources().getDisplayMetrics().heightPixels, this)+ "dp ");

        img2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getWidth and getHeight give the size after layout, so a tap shows what the view
                // really got rather than the requested params.
                tv.append("\n\nwidth = "+ Utils.convertPixelsToDp(img2.getWidth(), view.getContext())+"dp,  height = "+ Utils.convertPixelsToDp(img2.getHeight(), view.getContext())+"dp ");

            }
        });

        mimg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tv2.append("\n\nwidth = "+ Utils.convertPixelsToDp(mimg2.getWidth(), view.getContext())+"dp,  height = "+ Utils.convertPixelsToDp(mimg2.getHeight(), view.getContext())+"dp ");
            }
        });

        // The top views report into tv and the bottom views into tv2.
        setLayoutParamsTop(img1, tv);
        setLayoutParamsTop(img2, tv);
        setLayoutParamsTop(img3, tv);
        setLayoutParamsTop(img4, tv);
        setLayoutParamsTop(img5, tv);
        setLayoutParamsTop(img6, tv);
        setLayoutParamsTop(img7, tv);
        setLayoutParamsTop(img8, tv);

        setLayoutParamsBottom(mimg1, tv2);
        setLayoutParamsBottom(mimg2, tv2);
        setLayoutParamsBottom(mimg3, tv2);

    }

    /**
     * Sets 150 by 218 dp in pixels, which at density 2 is 300 by 436 px, and appends the size
     * converted back to dp.
     */
    private void setLayoutParamsTop(ImageView imgView, TextView tv)
    {

        int width = Math.round(getResources().getDisplayMetrics().widthPixels /2.5f);
        ViewGroup.LayoutParams lp = imgView.getLayoutParams();

        // Changes the view's existing params object, so it keeps the parent layout's params type.
        lp.width = dpToPx(150);
        lp.height = dpToPx(218);
        imgView.setLayoutParams(lp);

        tv.append("\nwidth = "+ Utils.convertPixelsToDp(lp.width, imgView.getContext())+"dp,  height = "+ Utils.convertPixelsToDp(lp.height, imgView.getContext())+"dp ");
    }

    /**
     * Same as the top helper but with 200 by 340 dp; at density 3 that is 600 by 1020 px.
     */
    private void setLayoutParamsBottom(ImageView imgView, TextView tv)
    {

        int width = Math.round(getResources().getDisplayMetrics().widthPixels /1.5f);
        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        lp.width = dpToPx(200);
        lp.height = dpToPx(340);
        imgView.setLayoutParams(lp);

        tv.append("\nwidth = "+ Utils.convertPixelsToDp(lp.width, imgView.getContext())+"dp,  height = "+ Utils.convertPixelsToDp(lp.height, imgView.getContext())+"dp ");
    }


    /**
     * Scale bitmap of an image view to a maximum length via bounding box
     * @param imgView The imageview containing the bitmap
     * @param maxDp The maximum allowed dp of any side of image
     * @throws NoSuchElementException
     */
    private void scaleImage(ImageView imgView, TextView tv, float maxDp) throws NoSuchElementException {
        // Get current dimensions AND the desired bounding box
        Bitmap bitmap = null;
        // A view without a drawable throws NullPointerException here, which is reported as
        // NoSuchElementException.
        try {
            bitmap = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
        }
        catch(NullPointerException e) {
            throw new NoSuchElementException("No drawable on given view");
        }
        catch(ClassCastException e) {
            // bitmap stays null and is reported below
        }
        // Get current dimensions
        int width = 0;
        int height = 0;
        try {
            // A drawable that is not a BitmapDrawable leaves bitmap null, so this throws and is
            // reported with the second message.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        catch(NullPointerException e) {
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }
        // The box is maxDp on each side, converted to pixels.
        int bounding = dpToPx(maxDp);
        Log.i("Test", "original width = " + Integer.toString(width));
        Log.i("Test", "original height = " + Integer.toString(height));
        Log.i("Test", "bounding = " + Integer.toString(bounding));

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        // The smaller ratio keeps both sides inside the box: a 400 by 200 px bitmap in a 300 px
        // box gives 0.75 and 1.5, so the scale is 0.75 and the result is 300 by 150 px.
        float scale = (xScale <= yScale) ? xScale : yScale;
        Log.i("Test", "xScale = " + Float.toString(xScale));
        Log.i("Test", "yScale = " + Float.toString(yScale));
        Log.i("Test", "scale = " + Float.toString(scale));

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio.
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The sizes are read back from the new bitmap, which holds whole pixels.
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(getResources(), scaledBitmap);
        Log.i("Test", "scaled width = " + Integer.toString(width));
        Log.i("Test", "scaled height = " + Integer.toString(height));

        // Apply the scaled bitmap
        imgView.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        // The cast above needs the view to sit in a LinearLayout; any other parent throws
        // ClassCastException.
        params.width = width;
        params.height = height;
        imgView.setLayoutParams(params);

        tv.append("\nwidth = "+ Utils.convertPixelsToDp(width, imgView.getContext())+"dp,  height = "+ Utils.convertPixelsToDp(height, imgView.getContext())+"dp ");


        Log.i("Test", "done");
    }

    /**
     * Rounds dp times display density to whole pixels: 150 dp at density 2.625 is 393.75, which
     * gives 394.
     */
    private int dpToPx(float dp)
    {
        Context context = getApplicationContext();
        Resources r = context.getResources();
        return Math.round(dp *(r.getDisplayMetrics().density));
    }

    /**
     * Treats its argument as dp and scales it by density, so 10 at density 2 returns 20.
     */
    private int pxToDp(float px)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics()));
    }
}
