/*
 * Lets a user edit the name, password and profile picture of the User passed in under the "user"
 * extra. Edits stay only in the views and fields until submit. Submit asks for the current
 * password, checks it against the stored one and signs in to Firebase. It then writes the changed
 * name, the picture and, through changePassword, the new password for users/<uid>, saves the User
 * to the "myUser" file and sets it as the result. The picture path runs from camera capture to
 * compress and decode, then crop, then the view, chained through onActivityResult by request code.
 * The flag field marks unsaved edits, so back asks before discarding them.
 */
package avinash.dustbin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import avinash.dustbin.R;
import avinash.dustbin.custom_api.ImageBitmapManager;
import avinash.dustbin.model.User;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class EditProfileActivity extends Activity {

    /**
     * Request codes that tell results apart in onActivityResult: 1 is the camera capture and 3 is
     * the crop that follows it.
     */
    public static final int PIC_CROP = 3;
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public  final static int REQUEST_EDIT_PROFILE=2;
    private Intent takePictureIntent;
    /**
     * Last decoded image; after a capture, a non-null value is what triggers the crop step.
     */
    private Bitmap bitmap;
    /**
     * One file that both the camera and the crop write to; it stays null until
     * dispatchTakePictureIntent runs, and cropImage checks it.
     */
    private Uri imageUri;
    private ImageView profile_pic,editName,editPassword,submit;
    private TextView name,pass;
    private Firebase firebase;
    /**
     * oldPassword is the password of the signed account; newPassword equals it unless a valid new
     * one was entered. Submit compares the two to decide whether to call changePassword.
     */
    private String oldPassword,newPassword,email;
    private User user;
    /**
     * Set by the Ok button of the name or password dialog, or by a loaded crop, and cleared once
     * the submit confirmation matches; onBackPressed reads it.
     */
    private boolean flag;
    private Intent onReturnBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*initialize firebase*/
        firebase=new Firebase(getString(R.string.firebase_url));
        setContentView(R.layout.activity_edit_info);
        // The extra must hold a User: getSerializableExtra returns null when it is absent, and the
        // next line would then throw.
        user=(User)getIntent().getSerializableExtra("user");
        email=user.getEmail();
        oldPassword=user.getPassword();
        // Starting equal to oldPassword means an untouched password makes no change call at
        // submit.
        newPassword=oldPassword;
        /*initialize ask camera intent*/
        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        /*get references to the views*/
        profile_pic=(ImageView)findViewById(R.id.profile_pic);
        name=(TextView)findViewById(R.id.name);
        pass=(TextView)findViewById(R.id.password);
        editName=(ImageView)findViewById(R.id.edit_name);
        editPassword=(ImageView)findViewById(R.id.edit_password);
        submit=(ImageView)findViewById(R.id.ok);
        /*set current profile pic and name*/
        profile_pic.setImageBitmap(ImageBitmapManager.getCroppedBitmap(ImageBitmapManager.decodeBase64(user.getProfile_pic()),386));
        name.setText(user.getName());
        pass.setText("........");
        /*add click listeners to the components*/
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*open camera*/
                dispatchTakePictureIntent();
            }
        });
        /*Go_back image btn*/
        ImageView go_back=(ImageView)findViewById(R.id.close);
        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /*edit name clicked*/
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*prepare alert dialog to edit name*/
                final AlertDialog changeName=new AlertDialog.Builder(EditProfileActivity.this).create();
                changeName.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final EditText nameInput=new EditText(EditProfileActivity.this);
                nameInput.setPadding(20,40,20,30);
                nameInput.setHint("Enter new name");
                changeName.setView(nameInput);
                /*handle events for the alert dialog*/
                changeName.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set even when the name is empty and rejected, so back will still ask
                        // before discarding.
                        flag=true;
                        String writeName=nameInput.getText().toString();
                        // Only the TextView changes here; submit later compares its text with the
                        // User's name to decide whether to write.
                        if(!writeName.isEmpty()){
                            name.setText(writeName);
                        }else{
                            Toast.makeText(EditProfileActivity.this, "Name is invalid!", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                changeName.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                changeName.show();
            }
        });
        /*edit password clicked*/
        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*prepare alert dialog to edit password*/
                final AlertDialog changePassword=new AlertDialog.Builder(EditProfileActivity.this).create();
                changePassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final EditText passInput=new EditText(EditProfileActivity.this);
                passInput.setPadding(20,40,20,30);
                passInput.setHint("Enter new password(min 8 characters)");
                passInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                changePassword.setView(passInput);
                /*handle events for alert dialog*/
                changePassword.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flag=true;
                        newPassword=passInput.getText().toString();
                        // getText().toString() gives a string, so the length decides: "abc" (3
                        // chars) resets newPassword to oldPassword, so submit sees no change,
                        // while "abcdefgh" (8) is kept.
                        if(newPassword!=null && newPassword.length()>=8){
                            pass.setText(newPassword);
                        }else{
                            newPassword=oldPassword;
                            Toast.makeText(EditProfileActivity.this, "Password is invalid!", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                changePassword.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                changePassword.show();
            }
        });
        /*sumbit changes*/
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*create alert dialog for password confirmation*/
                final AlertDialog changeInfo=new AlertDialog.Builder(EditProfileActivity.this).create();
                changeInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final EditText confirmInput=new EditText(EditProfileActivity.this);
                confirmInput.setPadding(20,40,20,30);
                confirmInput.setHint("Enter current password to confirm");
                confirmInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                changeInfo.setView(confirmInput);
                /*handles events for alert dialog*/
                changeInfo.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*show progress dialog*/
                        final ProgressDialog progressDialog=new ProgressDialog(EditProfileActivity.this);
                        progressDialog.setMessage("Please wait");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        String confirmPassword=confirmInput.getText().toString();
                        // Checked against the locally held password before any network call; a
                        // mismatch ends here without signing in.
                        if(confirmPassword.equals(oldPassword)){
                            // Cleared as soon as the confirmation matches, before sign-in
                            // finishes, so back no longer prompts from this point.
                            flag=false;
                            // Signs in with the old password to get the uid under which the user's
                            // record is stored.
                            firebase.authWithPassword(email,oldPassword,new Firebase.AuthResultHandler() {
                                @Override
                                public void onAuthenticated(final AuthData authData) {
                                    /*name update*/
                                    if(!name.getText().toString().equals(user.getName())){
                                        firebase.child("users").child(authData.getUid()).child("name").setValue(name.getText().toString());
                                        user.setName(name.getText().toString());
                                    }
                                    /*password update*/
                                    if(!newPassword.equals(oldPassword)){
                                        // changePassword is asynchronous: the rest of
                                        // onAuthenticated runs first, which is why onSuccess
                                        // writes the user file again once the new password is
                                        // known.
                                        firebase.changePassword(email,oldPassword,newPassword,new Firebase.ResultHandler() {
                                            @Override
                                            public void onSuccess() {
                                                // The record keeps no password; the sign-in service has it
                                                firebase.child("users").child(authData.getUid()).child("password").removeValue();
                                                // Later confirmations in this screen must then match
                                                // the new password.
                                                oldPassword=newPassword;
                                                user.setPassword(newPassword);
                                                writeUserObject(user);
                                            }
                                            @Override
                                            public void onError(FirebaseError firebaseError) {
                                                Toast.makeText(EditProfileActivity.this,firebaseError.getMessage(),Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    /*profile pic update*/
                                    if(profile_pic.getDrawable()!=null){
                                        String pic=ImageBitmapManager.encodeBase64(((BitmapDrawable) profile_pic.getDrawable()).getBitmap());
                                        firebase.child("users").child(authData.getUid()).child("profile_pic").setValue(pic);
                                        user.setProfile_pic(pic);
                                    }
                                    // Saves the name and picture now; a new password reaches the
                                    // file only in changePassword's onSuccess.
                                    writeUserObject(user);
                                    onReturnBack=new Intent();
                                    onReturnBack.putExtra("user",user);
                                    // Returns the updated User to the caller, but the activity
                                    // stays open until the user leaves.
                                    setResult(RESULT_OK,onReturnBack);
                                    progressDialog.dismiss();
                                    Toast.makeText(EditProfileActivity.this,"Profile Info updated.",Toast.LENGTH_LONG).show();

                                }

                                @Override
                                public void onAuthenticationError(FirebaseError firebaseError) {
                                    progressDialog.dismiss();
                                    Toast.makeText(EditProfileActivity.this,firebaseError.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(EditProfileActivity.this,"Password is invalid!",Toast.LENGTH_SHORT).show();
                        }
                        // Closes the confirm dialog right after sign-in starts; the callbacks
                        // above run later.
                        dialog.dismiss();
                    }
                });
                changeInfo.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                changeInfo.show();
            }
        });
    }

    /**
     * Serializes the whole User to "myUser" in the files folder, replacing the old content;
     * try-with-resources closes both streams, and errors are only printed, so the user sees no
     * sign of a failed write.
     */
    private void writeUserObject(User user) {
        try (FileOutputStream fileOut =
                    new FileOutputStream(getFilesDir().getPath() + File.separator + "myUser");
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(user);
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException i) {
            i.printStackTrace();
        }
    }

    /**
     * Creates MyDustbinApp on external storage and points the camera output at me.jpg, so each
     * capture overwrites the same file. If the folder can't be made, the second check skips the
     * camera without telling the user.
     */
    private void dispatchTakePictureIntent() {
        File folder=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"MyDustbinApp");
        if(!folder.exists()) {
            folder.mkdirs();
            Log.v("Ext Store","-File Created");
        }
        if (folder.exists()) {
            Log.v("Ext Store","-File Exists");
            File imagePath=new File(folder.getPath()+File.separator+"me.jpg");
            imageUri = Uri.fromFile(imagePath);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
    /**
     * Asks a crop activity for a 1:1 image of width by height pixels, written back to imageUri;
     * onActivityResult calls it with 256 and 256, and handles the result under PIC_CROP.
     */
    public void cropImage(int width,int height,Uri picUri){
        Intent cropIntent=new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", width);
        cropIntent.putExtra("outputY", height);
        cropIntent.putExtra("return-data", true);
        // Without imageUri there is no output file, so the crop is only logged as failed.
        if(imageUri!=null) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cropIntent, PIC_CROP);
            Log.v("Crop","-Sucess");
        } else {
            Log.v("Crop","-Failed");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("Camera debug : ", "recieved!!!");
        // Canceled results are ignored, leaving bitmap and the view as they were.
        if(resultCode == RESULT_OK){
            if(requestCode==REQUEST_IMAGE_CAPTURE) {
                try{
                    // compressImage returns a path that decodeFile reads. The catch covers a null
                    // imageUri, in which case bitmap keeps its earlier value; an unreadable file
                    // gives null and no crop.
                    bitmap=BitmapFactory.decodeFile(ImageBitmapManager.compressImage(imageUri.toString(), getContentResolver()));
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
                if (bitmap!=null) {
                    cropImage(256,256,imageUri);
                }
            }
            else if (requestCode==PIC_CROP)
            try{
                // Reads the cropped image from imageUri, where the crop wrote it, not from any
                // bitmap returned in data.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                profile_pic.setImageBitmap(ImageBitmapManager.getCroppedBitmap(bitmap, 386));
                // Marks an unsaved edit, so back asks before discarding the new picture.
                flag=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed(){
        // With no pending edits, back finishes at once; otherwise the dialog's Ok finishes the
        // screen, and its Cancel keeps it open.
        if (flag) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Discard changes?");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else super.onBackPressed();
    }
}
