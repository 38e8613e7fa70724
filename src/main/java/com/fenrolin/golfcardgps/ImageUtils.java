package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

public class ImageUtils
{

   /**
    * scales each axis on its own to exactly width by height, so the aspect ratio is not kept; with
    * filtering on, scaled pixels are smoothed.
    */
   public static BitmapDrawable resizeImage(
      Context context,
      int resource_id,
      float width,
      float height
      )
   {
      Bitmap bitmap_image;
      BitmapDrawable drawable;
      Bitmap modified_bitmap;
      Resources resources;
      Matrix matrix;
      int old_width, old_height;
      float scale_width, scale_height;
      

      // Get the original bitmap
      resources = context.getResources();
      bitmap_image = BitmapFactory.decodeResource(resources, resource_id);

      // Get the original bitmap size
      old_width = bitmap_image.getWidth();
      old_height = bitmap_image.getHeight();

 
      // Calculate the scale factor
      scale_width = width / old_width;
      // the float width over an int size keeps the fraction, so fitting a 100 by 50 image into 200
      // by 200 gives scales of 2.0 and 4.0.
      scale_height = height / old_height;


      // Create a matrix for the manipulation
      matrix = new Matrix();


      // Reset the matrix
      matrix.reset();

      // Resize the bitmap
      matrix.postScale(scale_width, scale_height);


      // Recreate the new bitmap
      modified_bitmap = Bitmap.createBitmap
         (
         bitmap_image,
         0,
         0,
         old_width,
         old_height,
         matrix,
         true
         );
      
      drawable = new BitmapDrawable(modified_bitmap);

      return drawable;
   }

   // ------------------------------------------------------------------------------


   public static BitmapDrawable rotateImage(
      Context context,
      int resource_id,
      float degrees
      )
   {
      Bitmap image_bitmap;
      BitmapDrawable drawable;
      Bitmap modified_bitmap;
      Resources resources;
      Matrix matrix;
      int width, height;
      

      // Get the original bitmap
      resources = context.getResources();
      image_bitmap = BitmapFactory.decodeResource(resources, resource_id);

      // Get the original bitmap size
      width = image_bitmap.getWidth();
      height = image_bitmap.getHeight();

 
      // Create a matrix for the manipulation
      matrix = new Matrix();


      // Reset the matrix
      matrix.reset();

      // Rotate the bitmap
      matrix.postRotate(degrees);


      // Recreate the rotated bitmap
      modified_bitmap = Bitmap.createBitmap
         (
         image_bitmap,
         0,
         0,
         width,
         height,
         matrix,
         true
         );
      
      drawable = new BitmapDrawable(modified_bitmap);

      return drawable;
   }

   // ------------------------------------------------------------------------------


}
