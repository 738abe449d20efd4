/*
 * Shows a full-screen QR code for the string passed as the "qrstr" extra by launch. onCreate
 * closes the screen when that string is empty; otherwise it calls generatorQRCode, which writes
 * the code image to a file on a worker thread and then has ImageLoader show that file on the UI
 * thread. Tapping the content view closes the screen.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.util.QRCodeUtils;

import java.io.File;

public class QRCodeActivity extends BaseActivity {

  private View content;

  String qrstr;
  ImageView codeImageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    qrstr = getIntent().getStringExtra("qrstr");

    // Returning before setContentView means that neither the views nor the background generation
    // are set up for an empty or missing string.
    if (TextUtils.isEmpty(qrstr)) {
      finish();
      return;
    }
    setContentView(R.layout.activity_qr_code);
    content = findViewById(R.id.content);

    content = findViewById(R.id.content);
    codeImageView = (ImageView) findViewById(R.id.qr_code_image);
    generatorQRCode();

    content.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

  private void generatorQRCode() {
   // The same dimension is used for both width and height, so the image is square.
   final int width  = (int) getResources().getDimension(R.dimen.w520);
   // The file name is fixed, so each generation overwrites the previous image.
   final String path= YeemiaoApp.getInstance().getAppDir().getAbsolutePath()+File.separator+"qrcode_big.jpg";

    // Writes the QR code image in the background, then shows it on the UI thread
    new Thread(new Runnable() {
      @Override
      public void run() {
        QRCodeUtils.createQRImage(qrstr,width,width,null, path);
        // The image view must be updated on the UI thread, so display is posted there once this
        // worker thread has written the file.
        YeemiaoApp.getInstance().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ImageLoader.getInstance().displayImage("file://" + path, codeImageView);
          }
        });
      }
    }).start();

  }


  public static void launch(Context context, String qrstr) {
    Intent intent = new Intent(context, QRCodeActivity.class);
    intent.putExtra("qrstr",qrstr);
    context.startActivity(intent);
  }
}
