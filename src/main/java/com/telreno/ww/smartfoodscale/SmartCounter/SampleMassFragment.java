/*
 * Shows a form for one sample-mass record. The form either creates a new entry or edits the entry
 * at a given position in the "smartcounter" array of the JSON document that JSONFileManager reads
 * and writes. onCreateView binds the views and, when editing, fills the form from the stored
 * record; a new entry instead takes its "weight" and "Unit/Sample" values from the fragment
 * arguments. A photo comes from the camera (after a CAMERA permission check) or the gallery, comes
 * back through onActivityResult to getImageData, and its path is kept in selectedImagePath. On
 * save the photo is downscaled, JPEG-encoded as Base64 and written with the text fields and the
 * selected unit, and then the fragment goes back.
 */
package com.telreno.ww.smartfoodscale.SmartCounter;

import static android.app.Activity.RESULT_CANCELED;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.IDUtils.IDUtilityManager;
import com.telreno.ww.smartfoodscale.IDUtils.JSONFileManager;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleMassFragment extends Fragment {

    Button saveButton, backButton, gramButton, kgButton, lbButton, ozButton;
    EditText nameEditText, massEditText;
    ImageView imageView;
    View rootView;
    MainActivity mainActivity;

    /**
     * True unless the arguments carry "isNew" set to false; actionSave uses it to choose between
     * appending a record and replacing the one at massIndex.
     */
    boolean isNewMass = true;
    /**
     * After onCreateView, unit always holds "g", "kg", "lb" or "oz", because the edit path ends
     * with a unit button click. sampleUnit and weight are not edited here and are copied unchanged
     * into the saved record.
     */
    String unit, sampleUnit, weight;
    /**
     * Position of the edited record in the "smartcounter" array; read only when isNewMass is
     * false.
     */
    int massIndex;
    /**
     * Empty means no new image: decodeFile then returns null, and the stored image is kept (edit)
     * or left empty (new).
     */
    private String selectedImagePath = "";
    /**
     * Request codes that tell getImageData whether a result came from the gallery chooser or the
     * camera.
     */
    private final int PICK_IMAGE = 1;
    private final int CAPTURE_IMAGE = 2;
    /**
     * Set by setImageUri just before the camera starts and read back through getImagePath when the
     * CAPTURE_IMAGE result arrives.
     */
    private String capturedImagePath;
    /**
     * Base64 image of the record being edited, kept so that updateMass can write it back when no
     * new photo was chosen.
     */
    private String imgBaseString = "";

    /**
     * Inverse of encodeToBase64: flag 0 is Base64.DEFAULT, and the result is null when the bytes
     * are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Compresses the bitmap into memory at the given quality (0 to 100, ignored by lossless
     * formats) and Base64-encodes the bytes, with the line breaks that Base64.DEFAULT adds.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sample_mass, container, false);

        // The cast assumes the host activity is MainActivity; later steps use it for dialogs, file
        // access and going back.
        mainActivity = (MainActivity) getActivity();
        saveButton = rootView.findViewById(R.id.btnSave_SampleMass);
        backButton = rootView.findViewById(R.id.btnBack_SampleMass);
        // setBackgroundColor recolours the existing drawable, so the background of both buttons
        // must be a GradientDrawable.
        setBackgroundColor(saveButton, "#9ABA64");
        setBackgroundColor(backButton, "#4584B9");
        // Default unit for a new record; the edit path below may replace it.
        unit = "g";

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSave();
            }
        });

        // All four unit buttons share one handler, which highlights the tapped button and sets
        // unit.
        for (int unitButtonId : new int[]{R.id.btn_unit_gram_SampleMass, R.id.btn_unit_kg_SampleMass, R.id.btn_unit_lb_SampleMass, R.id.btn_unit_oz_SampleMass}) {
            rootView.findViewById(unitButtonId).setOnClickListener(this::actionUnitClickSampleMass);
        }

        nameEditText = rootView.findViewById(R.id.tf_Name);
        massEditText = rootView.findViewById(R.id.tf_Mass);
        imageView = rootView.findViewById(R.id.imgView_SampleMass);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On an emulator the camera is skipped: the only button of this non-cancelable
                // dialog opens the gallery.
                if (IDUtilityManager.isEmulator()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle);
                    builder.setMessage("Camera is not supported by Device...Press OK to Open Gallery").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	openGallery();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
					// On a device the camera opens at once when CAMERA is already granted, and
					// otherwise after a Dexter request.
					verifyPermissions();
                }
            }
        });

        RelativeLayout layoutParent = rootView.findViewById(R.id.layout_sampleMass);
        layoutParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the background hides the keyboard; returning false leaves the touch
                // unconsumed.
                IDUtilityManager.hideKeyboard(mainActivity);
                return false;
            }
        });

        // Without arguments the fragment acts as a new-record form, with weight and sampleUnit
        // left null.
        Bundle bundle = getArguments();

        if (bundle != null) {
            isNewMass = bundle.getBoolean("isNew", true);

            if (!isNewMass) {
                // An index of -1, or one beyond the array, makes jsonArray.get throw JSONException
                // before any field is set; the exception is caught below and the form stays empty.
                massIndex = bundle.getInt("index", -1);

                String savedText = JSONFileManager.getData(mainActivity);
                try {
                    JSONObject rootobj = new JSONObject(savedText);
                    JSONArray jsonArray = rootobj.getJSONArray("smartcounter");

                    JSONObject json = (JSONObject) jsonArray.get(massIndex);

                    if (json.has("Name")) {
                        nameEditText.setText(json.getString("Name"));
                    }
                    if (json.has("Mass")) {
                        massEditText.setText(json.getString("Mass"));
                    }
                    if (json.has("weight")) {
                        weight = json.getString("weight");
                    }
                    if (json.has("Unit/Sample")) {
                        sampleUnit = json.getString("Unit/Sample");
                    }
                    if (json.has("Unit")) {
                        unit = json.getString("Unit");
                        Button tempButton;
                        // Both "gram" and "g" are accepted as spellings for grams. The unit button
                        // fields are only bound by actionUnitClickSampleMass, so the buttons are
                        // looked up here.
                        if (unit.equals("gram") || unit.equals("g")) {
                            tempButton = rootView.findViewById(R.id.btn_unit_gram_SampleMass);
                        } else if (unit.equals("kg")) {
                            tempButton = rootView.findViewById(R.id.btn_unit_kg_SampleMass);
                        } else if (unit.equals("lb")) {
                            tempButton = rootView.findViewById(R.id.btn_unit_lb_SampleMass);
                        } else if (unit.equals("oz")) {
                            tempButton = rootView.findViewById(R.id.btn_unit_oz_SampleMass);
                        } else {
                            tempButton = rootView.findViewById(R.id.btn_unit_gram_SampleMass);
                        }
                        // Clicking the matched button highlights it and rewrites unit to its short
                        // code, so a stored "gram", or any unknown unit, is saved back as "g".
                        actionUnitClickSampleMass(tempButton);
                    }
                    if (json.has("Image")) {
                        // The raw string is kept even if it does not decode, so an update without
                        // a new photo writes it back unchanged.
                        imgBaseString = json.getString("Image");
                        Bitmap bitmap = decodeBase64(json.getString("Image"));
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // For a new record, weight and sampleUnit come from the caller and are saved as
                // given, even when null.
                weight = bundle.getString("weight");
                sampleUnit = bundle.getString("sampleUnit");
            }
        }

        // The root view takes focus so that its key listener receives the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // The key's down and up both arrive here; only the up goes back, once.
                    if (event.getAction() == KeyEvent.ACTION_UP) mainActivity.onBackPressed();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    public void requestCameraPermission() {
        // Granted runs openCamera. The rationale case continues the request without showing
        // anything. A permanent denial opens the activity's settings dialog, and an ordinary
        // denial does nothing.
        Dexter.withActivity(mainActivity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openCamera();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if(response.isPermanentlyDenied()) {
                            mainActivity.showSettingsDialog();
                        }
                    }
                }).check();
    }

    private void verifyPermissions(){
        // Checks the grant directly, so an already granted permission skips the Dexter request.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestCameraPermission();
        }
    }

    private void openCamera() {
        // setImageUri must run before the launch, because it records capturedImagePath, which the
        // CAPTURE_IMAGE result reads. The request goes through mainActivity, so the result is
        // delivered to the activity's onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        mainActivity.startActivityForResult(intent, CAPTURE_IMAGE);
    }

    private void openGallery() {
        // ACTION_GET_CONTENT for any image type, wrapped in a chooser with an empty title; the
        // result comes back under PICK_IMAGE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mainActivity.startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
    }

    public void actionSave() {
        // The name is checked before the mass, so only the first missing field is reported;
        // nothing is written until both fields are non-empty.
        if (nameEditText.getText().toString().isEmpty()){
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Please enter name");
        } else if (massEditText.getText().toString().isEmpty()) {
            IDUtilityManager.showOKAlert(mainActivity, Constant.MSG_ATTENTION, "Please enter mass value");

        } else {
            if (!isNewMass) {
                updateMass();
                return;
            }
            saveMass();
        }
    }

    public void actionBack() {
        // Hides the keyboard first, since it may still be open from the text fields.
        IDUtilityManager.hideKeyboard(mainActivity);
        getActivity().onBackPressed();
    }

    public void actionUnitClickSampleMass(View view) {
        // Looks up the four buttons on every call, which lets onCreateView call this before any
        // button field is set. Buttons are compared by identity, so a view that is none of the
        // four changes neither the highlight nor unit.
        gramButton = (Button) rootView.findViewById(R.id.btn_unit_gram_SampleMass);
        kgButton = (Button) rootView.findViewById(R.id.btn_unit_kg_SampleMass);
        lbButton = (Button) rootView.findViewById(R.id.btn_unit_lb_SampleMass);
        ozButton = (Button) rootView.findViewById(R.id.btn_unit_oz_SampleMass);

        Button button = (Button) view;
        if (button == gramButton) {
            gramButton.setBackgroundResource(R.drawable.segment_bg_selected);
            gramButton.setTextColor(Color.WHITE);

            kgButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgButton.setTextColor(Color.BLACK);

            lbButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbButton.setTextColor(Color.BLACK);

            ozButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozButton.setTextColor(Color.BLACK);
            unit = "g";
        } else if (button == kgButton) {
            kgButton.setBackgroundResource(R.drawable.segment_bg_selected);
            kgButton.setTextColor(Color.WHITE);

            gramButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramButton.setTextColor(Color.BLACK);

            lbButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbButton.setTextColor(Color.BLACK);

            ozButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozButton.setTextColor(Color.BLACK);
            unit = "kg";
        } else if (button == lbButton) {
            lbButton.setBackgroundResource(R.drawable.segment_bg_selected);
            lbButton.setTextColor(Color.WHITE);

            gramButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramButton.setTextColor(Color.BLACK);

            kgButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgButton.setTextColor(Color.BLACK);

            ozButton.setBackgroundResource(R.drawable.segment_bg_border);
            ozButton.setTextColor(Color.BLACK);
            unit = "lb";
        } else if (button == ozButton) {
            ozButton.setBackgroundResource(R.drawable.segment_bg_selected);
            ozButton.setTextColor(Color.WHITE);

            lbButton.setBackgroundResource(R.drawable.segment_bg_border);
            lbButton.setTextColor(Color.BLACK);

            gramButton.setBackgroundResource(R.drawable.segment_bg_border);
            gramButton.setTextColor(Color.BLACK);

            kgButton.setBackgroundResource(R.drawable.segment_bg_border);
            kgButton.setTextColor(Color.BLACK);
            unit = "oz";
        }
    }

    public void setBackgroundColor(Button button, String hexString) {
        // Sets the fill colour parsed from a "#RRGGBB" string; Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(Color.parseColor(hexString));
    }

    private void saveMass() {
        // Appends a new record. With no image chosen, "Image" is an empty string, and a null
        // sampleUnit or weight leaves its key out, since JSONObject.put with null removes the
        // mapping. On a JSON error nothing is saved and the form stays open.
        Bitmap bitmap = decodeFile(selectedImagePath);
        String imageBase64 = "";
        if (bitmap != null) {
            imageBase64 =
                    encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);
        }

        String name = nameEditText.getText().toString();
        String mass = massEditText.getText().toString();

        JSONObject newDataObj = new JSONObject();
        try {
            newDataObj.put("Name", name);
            newDataObj.put("Mass", mass);
            newDataObj.put("Unit", unit);
            newDataObj.put("Image", imageBase64);
            newDataObj.put("Unit/Sample", sampleUnit);
            newDataObj.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String savedText = JSONFileManager.getData(mainActivity);
        try {
            // The stored text must parse as a JSON object; otherwise the catch below skips the
            // save and the navigation back.
            JSONObject rootobj = new JSONObject(savedText);
            // The first sample starts the array.
            JSONArray jsonArray = rootobj.has("smartcounter") ? rootobj.getJSONArray("smartcounter") : new JSONArray();

            jsonArray.put(newDataObj);

            // The file's other top-level keys are kept.
            rootobj.put("smartcounter", jsonArray);

            String writeStr = rootobj.toString();

            JSONFileManager.saveData(mainActivity, writeStr);

            IDUtilityManager.hideKeyboard(mainActivity);
            // Goes back only after the write has run.
            actionBack();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateMass() {
        // Rebuilds the array with the record at massIndex replaced and every other record kept in
        // order. When no new image decodes, imgBaseString keeps the old one. Unlike saveMass, a
        // missing "smartcounter" array throws here, and nothing is saved.
        Bitmap bitmap = decodeFile(selectedImagePath);
        String imageBase64 = imgBaseString;
        if (bitmap != null) {
            imageBase64 =
                    encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);
        }

        String name = nameEditText.getText().toString();
        String mass = massEditText.getText().toString();

        JSONObject newDataObj = new JSONObject();
        try {
            newDataObj.put("Name", name);
            newDataObj.put("Mass", mass);
            newDataObj.put("Unit", unit);
            newDataObj.put("Image", imageBase64);
            newDataObj.put("Unit/Sample", sampleUnit);
            newDataObj.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String savedText = JSONFileManager.getData(mainActivity);
        try {
            JSONObject rootobj = new JSONObject(savedText);
            JSONArray jsonArray = rootobj.getJSONArray("smartcounter");

            ArrayList<JSONObject> listdata = new ArrayList<JSONObject>();

            // Example: with three records and massIndex 1 the result is [old0, new, old2]; an
            // index past the end replaces nothing.
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject recordObj = (JSONObject) jsonArray.get(index);

                // Add single obj to array
                // Replace updated obj
                if (index == massIndex) {
                    listdata.add(newDataObj);
                } else {
                    listdata.add(recordObj);
                }
            }
            JSONArray resultJsonArray = new JSONArray(listdata);

            rootobj.put("smartcounter", resultJsonArray);

            String writeStr = rootobj.toString();

            JSONFileManager.saveData(mainActivity, writeStr);

            IDUtilityManager.hideKeyboard(mainActivity);
            actionBack();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Bitmap decodeFile(String filePath) {
        // Two passes: the first reads only the image bounds, the second decodes at a power-of-two
        // sample size. Returns null when the file cannot be decoded, and any Throwable is caught,
        // including out-of-memory.
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);

            // The scale doubles while one more halving still keeps both sides at least 70 px.
            // Example, 1000x800: the checks at scales 1, 2 and 4 see 500x400, 250x200 and 125x100,
            // so scale reaches 8; there 1000/8/2 = 62 < 70 ends the loop and the bitmap is about
            // 125x100. If the bounds can't be read, the first check fails and scale stays 1.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeFile(filePath, o2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAbsolutePath(Uri uri) {
        // Maps a content URI to a file path through the MediaStore DATA column of the first row;
        // returns null when the query yields no cursor.
        String[] projection = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation")
        Cursor cursor = mainActivity.managedQuery(uri, projection, null, null,
                null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Any result other than RESULT_CANCELED is handled. A gallery pick stores the file path of the
     * returned URI. An unknown request code goes to super and leaves the preview alone.
     */
    public void getImageData(int requestCode, int resultCode, Intent data) {
        if (resultCode !=  RESULT_CANCELED) {
            if (requestCode == PICK_IMAGE) {
                if (null == data) return;
                Uri selectedImageUri = data.getData();
                selectedImagePath = getAbsolutePath(selectedImageUri);
            } else if (requestCode == CAPTURE_IMAGE) {
                selectedImagePath = getImagePath();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // Both branches end here, so the preview shows the downscaled image; a failed decode
            // passes null to the view.
            Bitmap bitmap = decodeFile(selectedImagePath);
            imageView.setImageBitmap(bitmap);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results for this fragment are routed through getImageData.
        getImageData(requestCode, resultCode, data);
    }

    public Uri setImageUri() {
        // Store image in dcim
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + "image" + new Date().getTime() + ".png");
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= 24){
            imgUri = FileProvider.getUriForFile(mainActivity, "com.telreno.ww.smartfoodscale.provider", file);
        }else{
            imgUri = Uri.fromFile(file);
        }
        // Recorded before returning, so getImagePath can find the capture later.
        this.capturedImagePath = file.getAbsolutePath();
        return imgUri;
    }

    public String getImagePath(){
        return capturedImagePath;
    }
}
