/*
 * Runs the settings screen inside the sliding-menu host: a read-out voice toggle, an avatar
 * picker, history clearing, help and two links. The avatar lives in one file, avatar.jpg in
 * IOUtils.getAvatarExportFolder(). onCreate shows that file if it exists, changeAvatar hands it to
 * the camera or picker as their output, startPhotoZoom crops it in place, and decodeFile rewrites
 * it as the final downscaled JPEG. Results come back through onActivityResult keyed by CAMERA,
 * PHOTO and CROP. setSlidingMenuView must be called before the menu button or help is used.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.util.IOUtils;
import edu.evmenex.lib.util.ImageUtil;
import edu.evmenex.lib.widget.SlidButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsActivity extends Activity {
    private SlidingMenuView slidingMenuView;
    private ImageView mMenuBtn;
    private final static String TAG = SettingsActivity.class.getSimpleName();
    private RelativeLayout mAvatarLayout;
    private RelativeLayout mVoiceLayout;
    private TextView mIsReadText;
    private TextView mIsReadOutText;
    /**
     * Loaded from AppNet on every create and written back only in onPause.
     */
    private boolean isReadOut;
    private SlidButton mSwitch;
    /**
     * Edge in pixels of the square crop asked of both the picker and the crop activity, used for
     * outputX and outputY.
     */
    private int mCrop=100;
    private AlertDialog mDialog;

    private ImageView mAvatar;
    /**
     * Last decoded avatar; onCreate, the PHOTO result and the CROP result each replace it.
     */
    private Bitmap mAvatarBitMap;
    /* the max size for avatar scaling */
    public static  float MAX_SIZE = 200;
    /* request code */
    public static final int CAMERA = 101;
    public static final int PHOTO = 102;
    public static final int CROP = 103;
    /* the temp file for storing the avatar */
    private  File mSdcardTempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        mMenuBtn = (ImageView) findViewById(R.id.menuBtn);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.updateMenuBtn();
            }
        });
        mAvatar = (ImageView) findViewById(R.id.avater_image_view);
        // Decoded directly here rather than through decodeFile, so the file is not rewritten on
        // each create. If the decode fails, the layout's own image stays.
        mSdcardTempFile = new File(IOUtils.getAvatarExportFolder(), "avatar.jpg");
        if (mSdcardTempFile.exists()) {
            try{
                FileInputStream in = new FileInputStream(mSdcardTempFile);
                mAvatarBitMap = BitmapFactory.decodeStream(in);
                in.close();
                if(mAvatarBitMap != null) {
                    // Corners are rounded at radius 50, the same as after a crop.
                    mAvatar.setImageBitmap(
                        ImageUtil.getRoundedCornerBitmap(mAvatarBitMap, 50f));
                }
            } catch(IOException ie) {
                Log.e(TAG, ie.getMessage());
            } catch (NullPointerException ne) {
                Log.e(TAG, "null pointer..");
            }
        }
        mIsReadText = (TextView) findViewById(R.id.is_read_text_view);
        mIsReadOutText = (TextView) findViewById(R.id.is_read_out_text);
        mVoiceLayout = (RelativeLayout) findViewById(R.id.settings_voice);
        mVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and rewrites both labels. The first names the current
                // state, in blue when reading out and grayish black otherwise; the second names
                // the other option.
                isReadOut = !isReadOut;
                if (isReadOut) {
                    mIsReadText.setText(R.string.is_read_out);
                    mIsReadOutText.setText(R.string.not_read_out);
                    mIsReadText.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    mIsReadText.setText(R.string.is_not_read_out);
                    mIsReadText.setTextColor(getResources().getColor(R.color.grayishblack));
                    mIsReadOutText.setText(R.string.read_out);
                }

            }
        });
        // The stored choice is shown by flipping its opposite once, so leaving keeps it.
        isReadOut = !AppNet.getIsRead();
        // Example: a stored true gives false just above, and this click turns it back to true and
        // paints the read-out labels.
        mVoiceLayout.performClick();
    }

    public void updateMenuBtn() {
        // Screen 0 opens the menu by scrolling right; any other screen closes it by scrolling
        // left.
        if (slidingMenuView.getCurrentScreen() == 0) {
            slidingMenuView.scrollRight();
        } else {
            slidingMenuView.scrollLeft();
        }
    }

    public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
        this.slidingMenuView = slidingMenuView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs; the key is left to the default Activity handling.
        Log.e(TAG, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes sure the shared temp file exists so the camera or picker has a target. If creating it
     * throws, the field is left null, a toast says so and no choice is offered.
     */
    public void changeAvatar(View view) {

        // first need to create the temp file if it is missing
        mSdcardTempFile = new File(IOUtils.getAvatarExportFolder(), "avatar.jpg");
        // An existing file is reused as is, and its contents are overwritten by whichever source
        // writes next.
        if(!mSdcardTempFile.exists()) {
            try {
                mSdcardTempFile.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
                mSdcardTempFile = null;
                AppNet.toast(this, "无法保存头像");
                return;
            }
        }

        String[] items = getResources().getStringArray(R.array.choose_image);
        // Item 0 launches the camera and item 1 the gallery picker; any other index does nothing.
        // Both write into the same temp file.
        mDialog = new AlertDialog.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The camera writes the full-size photo to the temp file, and the
                            // CAMERA result then sends that file to startPhotoZoom.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(mSdcardTempFile));

                            startActivityForResult(intent, CAMERA);
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            // Picks from the internal images table and asks for a 1:1 crop of
                            // mCrop pixels saved to the temp file rather than returned in the
                            // Intent.
                            intent.setDataAndType(
                                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                                    "image/*");

                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(mSdcardTempFile));
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", mCrop);
                            intent.putExtra("outputY", mCrop);
                            intent.putExtra("return-data", false);
                            startActivityForResult(intent, PHOTO);

                        }
                    }
                }
        ).create();
        mDialog.show();
    }

    /**
     * Flow: CAMERA leads to startPhotoZoom, which leads to CROP, which decodes the file. PHOTO
     * decodes directly. A cancelled result returns before touching the file, and an image that
     * can't be read gets a toast and leaves the avatar as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            /*
                request code to indicate take picture,
                need to resize the image
             */
            case CAMERA:
                if (resultCode == Activity.RESULT_CANCELED) {
                    String tip = "拍照操作取消";
                    return;
                }
                // The crop reads and writes the same URI, so the camera photo is replaced in place
                // before CROP decodes it.
                startPhotoZoom(Uri.fromFile(mSdcardTempFile));

                break;

            /* choose photo, need to resize */
            case PHOTO:
                if (resultCode == Activity.RESULT_CANCELED) {
                    String tip = "相册操作取消";
                    return;
                }

                try {
                    // A picker that ignores EXTRA_OUTPUT returns its choice as the result's URI.
                    // It is copied into the temp file first.
                    Uri picked = data == null ? null : data.getData();
                    // The equality check skips copying the file onto itself when the picker
                    // already wrote to the temp file.
                    if (picked != null && !picked.equals(Uri.fromFile(mSdcardTempFile))) {
                        InputStream in = getContentResolver().openInputStream(picked);
                        OutputStream out = new FileOutputStream(mSdcardTempFile);
                        IOUtils.copy(in, out);
                        in.close();
                        out.close();
                    }
                    // Unlike the CROP and onCreate paths, this shows the decoded bitmap without
                    // rounded corners.
                    mAvatarBitMap = decodeFile(mSdcardTempFile);
                    if (mAvatarBitMap == null) {
                        // Sends a failed decode to the same log-and-toast path as a failed copy,
                        // leaving mAvatar as it was.
                        throw new IOException("cannot decode " + mSdcardTempFile);
                    }
                    mAvatar.setImageBitmap(mAvatarBitMap);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    AppNet.toast(this, "图片读取失败");
                }
                break;

            case CROP:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                Log.e(TAG, "startActivity crop");
                // decodeFile also overwrites the temp file with the final MAX_SIZE-wide JPEG, so
                // the next onCreate shows this avatar.
                mAvatarBitMap = decodeFile(mSdcardTempFile);
                if (mAvatarBitMap != null) {
                    mAvatar.setImageBitmap(ImageUtil.getRoundedCornerBitmap(mAvatarBitMap, 50f));
                } else {
                    AppNet.toast(this, "图片读取失败");
                }
        }
    }

    //调用系统的api来resize图片
    public void startPhotoZoom(Uri uri) {
        // Passes uri to the system crop action as both input and "output", asking for a square
        // mCrop-by-mCrop result with no data returned; the result arrives as CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        //设置剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mCrop);
        intent.putExtra("outputY", mCrop);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);

        startActivityForResult(intent, CROP);
    }

    public void clearHistory(View view) {
        // A confirmation dialog: cancel does nothing, and OK calls AppNet.clearRecord, the same
        // call the chat record screen's clear button makes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.clear_history_desc)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppNet.clearRecord();
                    }
                })
                .show();
    }

    /**
     * Shows the help page in the body, the way StartUpActivity shows a screen.
     */
    public void help(View view) {
        // The host StartUpActivity's LocalActivityManager starts HelpActivity with its class name
        // as id, and that window's decor view replaces everything in the sliding body. The sliding
        // view is handed over only afterwards, once the manager holds the started activity, so its
        // menu button can drive the same menu.
        LocalActivityManager manager = ((StartUpActivity) slidingMenuView.getContext()).getLocalActivityManager();
        Intent i = new Intent(this, HelpActivity.class);
        View v = manager.startActivity(HelpActivity.class.getName(), i).getDecorView();
        ViewGroup body = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);
        body.removeAllViews();
        body.addView(v);
        ((HelpActivity) manager.getActivity(HelpActivity.class.getName())).setSlidingMenuView(slidingMenuView);
    }

    public void followUs(View view) {
        // Opens a fixed web address through AppNet.openUrl with this activity as context.
        AppNet.openUrl("http://e.weibo.com/thulib", this);
    }

    public void aboutMe(View view) {
        // Unlike help, AboutMe starts as a normal activity on top instead of inside the sliding
        // body.
        Intent intent = new Intent(this, AboutMe.class);
        startActivity(intent);
    }

    public Bitmap scaleImage(Bitmap bitmap, float scale) {
        // Scales both axes by the same factor with filtering, and a null bitmap gives null.
        // Example: 400 by 300 at 0.5 becomes 200 by 150.
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Two-pass decode: bounds only, then a subsampled decode. The result is rotated by EXIF,
     * scaled to MAX_SIZE wide, and written back over f as JPEG at quality 80, so the file becomes
     * the avatar. Returns null when f can't be read or holds no image.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            // Only the three rotation tags map to an angle; any other value, or a missing tag,
            // leaves rotate at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "orientation: " + orientation);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            Log.d(TAG, "rotate: " + rotate);

            int REQUIRED_SIZE = (int)MAX_SIZE;
            Log.d(TAG, "outHeight: " + o.outHeight +  " outWidth " + o.outWidth + " requireSize " + REQUIRED_SIZE);
            int sampleSize = 1;
            // Subsampling is chosen by the shorter side. Example: a 3000 by 4000 image gives size
            // 3000 and sampleSize ceil(3000/200) = 15, while a shorter side of 150 keeps
            // sampleSize at 1.
            int size = Math.min(o.outWidth, o.outHeight);
            if (size > REQUIRED_SIZE) {
                sampleSize = (int) Math.ceil((float) size / REQUIRED_SIZE);
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = sampleSize;

            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            // A file the decoder can't read becomes an IOException here, so the method returns
            // null.
            if (b == null) {
                throw new IOException("cannot decode " + f);
            }
            Log.d(TAG, String.format("sampleSize: %d, size (%d, %d)", sampleSize, b.getWidth(),
                  b.getHeight()));
            // Rotating before scaling means the width used next is the upright width. The
            // unrotated bitmap is recycled once the rotated copy exists.
            if (rotate != 0) {
                Matrix mMatrix = new Matrix();
                mMatrix.setRotate(rotate);
                Bitmap tempBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), mMatrix, true);
                b.recycle();
                b = tempBitmap;
            }
            // Scales to exactly MAX_SIZE wide, up or down, keeping the aspect ratio. Example: a
            // 375-wide bitmap uses 200/375 ≈ 0.533, and a 100-wide one is doubled. Because
            // MAX_SIZE is static and not final, a change to it applies to every later decode.
            b = scaleImage(b, MAX_SIZE / b.getWidth());

            // Writes over the source file, so once this succeeds f holds the processed avatar
            // instead of the original image.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();

            Log.d(TAG, String.format("after scale, size (%d, %d)", b.getWidth(),
                    b.getHeight()));
        } catch (FileNotFoundException fe) {
            Log.e(TAG, fe.getMessage());
            b = null;
        } catch (IOException ie) {
            Log.e(TAG, ie.getMessage());
            b = null;
        }
        return b;
    }

    public String getPath(Uri uri) {
        // Returns the file path from MediaStore's DATA column for uri, read from the first row of
        // an activity-managed cursor.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The voice row changes only the field; the choice is stored here, each time the screen
        // pauses.
        AppNet.setIsRead(isReadOut);
    }
}
