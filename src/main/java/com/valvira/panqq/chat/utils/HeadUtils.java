/*
 * Reads image files with Android BitmapFactory, shrinks them by a sample factor, and writes the
 * result to a destination path as JPEG, in some methods lowering JPEG quality until the encoded
 * bytes fit a size limit. Most methods first decode with inJustDecodeBounds so only the dimensions
 * are read before memory is spent on pixels. The file-writing methods return destPath on success
 * and null when any exception escapes, while the Bitmap-returning overload hands the decoded image
 * straight back.
 */
package com.valvira.panqq.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadUtils {
    /**
     * @Description: 按照原图的比例缩放图片
     */
    public static String decodeScaleImage(String srcPath, String destPath, int _nScale){
        try{
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
            // Only the width drives the sample: it is divided by 100 and truncated, so a
            // 1080-pixel-wide image gets inSampleSize 10 and decodes near 108 pixels wide; widths
            // below 200 give 0 or 1, which the decoder treats as no subsampling.
            int nOrgWidth = newOpts.outWidth;
            double nRatio = 100.0;
            double scale = nOrgWidth / nRatio;
            newOpts = new BitmapFactory.Options();
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            newOpts.inSampleSize = (int)scale;
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = 100;
            newOpts.outWidth = 100;
            Bitmap bmp = BitmapFactory.decodeFile(srcPath, newOpts);

            File file = new File(destPath);
            FileOutputStream outputStream = null;
            try
            {
                outputStream = new FileOutputStream(destPath);
                // Writes the decoded bitmap as JPEG at full quality; if the stream cannot be
                // opened or decoding returned null, the failure ends in a catch and the method
                // returns null.
                bmp.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            } catch (FileNotFoundException e) {
                return null;
            }finally{
                try{
                    outputStream.flush();
                    outputStream.close();
                }catch(IOException e) {
                    return null;
                }
            }

            return destPath;
        }catch(Exception e){
            return null;
        }
    }

    public static String decodeScaleImage(String srcPath, String destPath, int outWidth, int outHeight){
        try{
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
            int nOrgWidth = newOpts.outWidth;
            int nOrgHeight = newOpts.outHeight;
            double nRatio;
            // Scaling only applies when the image is at least the target size in both dimensions;
            // otherwise the original size is kept and nRatio 0 becomes inSampleSize 1.
            if(nOrgWidth >= outWidth && nOrgHeight >= outHeight){
                // 按比例较大的一边计算缩放比
                if(nOrgWidth*1000/outWidth > nOrgHeight*1000/outHeight){
                    nRatio = (double)nOrgWidth/outWidth;
                    outHeight = (int)(nOrgHeight/nRatio);
                } else {
                    nRatio = (double)nOrgHeight/outHeight;
                    outWidth = (int)(nOrgWidth/nRatio);
                }
            } else {
                outHeight = nOrgHeight;
                outWidth = nOrgWidth;
                nRatio = 0;
            }
            newOpts = new BitmapFactory.Options();
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            newOpts.inSampleSize = (int)nRatio+1;
            newOpts.inJustDecodeBounds = false;

            newOpts.outHeight = outHeight;
            newOpts.outWidth = outWidth;
            Bitmap bmp = BitmapFactory.decodeFile(srcPath, newOpts);

            File file = new File(destPath);
            FileOutputStream outputStream = null;
            try
            {
                outputStream = new FileOutputStream(destPath);
                bmp.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            } catch (FileNotFoundException e) {
                return null;
            }finally{
                try{
                    outputStream.flush();
                    outputStream.close();
                }catch(IOException e) {
                    return null;
                }
            }

            return destPath;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * @Description: 按照图片的大小做压缩处理
     */
    public static String decodeScaleImageEx(String srcPath, String destPath, int _nMaxImageSize){
        try{
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
            // Sampling is computed exactly as in the first decodeScaleImage, from the width
            // divided by 100.
            int nOrgWidth = newOpts.outWidth;
            double nRatio = 100.0;
            double scale = nOrgWidth / nRatio;
            newOpts = new BitmapFactory.Options();
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            newOpts.inSampleSize = (int)scale;
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = 100;
            newOpts.outWidth = 100;
            Bitmap bmp = BitmapFactory.decodeFile(srcPath, newOpts);

            File file = new File(destPath);
            ByteArrayOutputStream baos = null;
            FileOutputStream outputStream = null;
            try
            {
                baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The output file is opened before the quality loop, so an unwritable path fails
                // before any re-encoding.
                outputStream = new FileOutputStream(destPath);
                int quality = 100;
                // _nMaxImageSize is in bytes here. The first pass re-encodes at 100, then quality
                // drops by 2, so the lowest quality tried is 22; if the data is still too large,
                // that last encoding is written anyway.
                while(baos.toByteArray().length > _nMaxImageSize && quality > 20){
                    baos.reset();//重置baos即清空baos
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
                    quality -= 2;
                }
                outputStream.write(baos.toByteArray());
                outputStream.close();
                baos.close();
            } catch (FileNotFoundException e) {
                return null;
            }finally{
                try{
                    outputStream.flush();
                    outputStream.close();
                }catch(IOException e) {
                    return null;
                }
            }

            return destPath;
        }catch(Exception e){
            return null;
        }
    }
    /**
     * @Description: 按照图片的大小做压缩处理
     */
    public static String comPressImage(String srcPath, String destPath, int _nMaxImageSize){
        try{
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            // Decodes at full resolution with no bounds pass or sampling, so memory use follows
            // the source image size.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            ByteArrayOutputStream baos = null;
            FileOutputStream outputStream = null;
            File file = new File(destPath);
            try
            {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                outputStream = new FileOutputStream(destPath);
                int quality = 100;
                // Here the limit is in kilobytes with integer division, so 1500 bytes counts as 1.
                // Quality steps through 100, 70 and 40, then stops at 10, making 40 the lowest
                // encoding written.
                while(baos.toByteArray().length/1024 > _nMaxImageSize && quality > 10){
                    baos.reset();//重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
                    quality -= 30;
                }
                outputStream.write(baos.toByteArray());
                outputStream.close();
                baos.close();
            } catch (FileNotFoundException e) {
                return null;
            }finally{
                try{
                    outputStream.flush();
                    outputStream.close();
                }catch(IOException e) {
                    return null;
                }
            }

            return destPath;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * @Description: 按不小于 reqWidth x reqHeight 的最大 2 的幂缩小比例解码图片
     */
    public static Bitmap decodeScaleImage(String srcPath, int reqWidth, int reqHeight){
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        int sampleSize = 1;
        // Each doubling is kept only while both halved dimensions still reach the request;
        // 4000x3000 asked for 800x600 stops at 4, giving about 1000x750. An image already smaller
        // than the request keeps sampleSize 1.
        while(newOpts.outWidth / (sampleSize * 2) >= reqWidth && newOpts.outHeight / (sampleSize * 2) >= reqHeight){
            sampleSize *= 2;
        }
        newOpts.inSampleSize = sampleSize;
        newOpts.inJustDecodeBounds = false;
        // There is no exception handling here, so the decoder's result, which can be null for an
        // unreadable file, is returned as is.
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }
}
