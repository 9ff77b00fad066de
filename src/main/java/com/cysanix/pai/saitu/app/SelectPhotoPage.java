/*
 * Hosts a photo picker that starts on an album list. Choosing an album opens a grid of its photos,
 * and the take-photo entry launches the camera. The album and photo fragments call back into this
 * activity through their listener interfaces, and each successful pick ends by setting RESULT_OK
 * and finishing, with the camera and photo-pick paths returning a "path" string list. pickMode,
 * tinyRace and maxSelectCount are read from the launching intent in onResume; they shape the photo
 * fragment and the handling of camera results. photoPath is kept across recreation so the camera's
 * output file can still be found when the result arrives.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.fragment.SelectAlbumFragment;
import com.cysanix.pai.saitu.fragment.SelectPhotoFragment;
import com.cysanix.pai.saitu.ui.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPhotoPage extends FragmentActivity implements SelectAlbumFragment.OnAlbumSelectedListener,SelectPhotoFragment.OnPhotoPickListener{
    private final String logTag = SelectPhotoPage.class.getSimpleName();
    private FragmentManager fragmentManager;
    

    private ViewGroup fragmentContainer;
    /**
     * Re-read from the "pick_mode" extra in onResume, which defaults to 1; only the value 2 turns
     * on multi-pick.
     */
    private int pickMode = 0;
    /**
     * When true, a captured photo goes to the crop screen instead of being returned directly.
     */
    private boolean tinyRace = false;
    private int maxSelectCount = 10;
    
    /**
     * Absolute path handed to the camera as its output file; the capture result is read from here,
     * because the result intent carries no path.
     */
    private String photoPath = null;
    private void launchCamera(){
        final PackageManager pm = getPackageManager();      
        
        final Intent intent = new Intent();
        // A device matched by isSecureCameraDevice gets the secure capture action; any other
        // device gets the standard one.
        if(isSecureCameraDevice()){
            intent.setAction( "android.media.action.IMAGE_CAPTURE_SECURE" );
        } else{
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        
        // If no activity answers the chosen action, the action is reset by API level: 17 and up
        // gets the secure action, older levels the standard one.
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intent.setAction( "android.media.action.IMAGE_CAPTURE_SECURE" );
            } else {
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        }   
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMDDHHmmss");
        Date curDate = new Date();
        // The file sits at the external storage root and is named from the formatted current time
        // plus ".jpg", so two captures within the same second would use the same file.
        photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ simpleDateFormat.format(curDate) + ".jpg";
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        // request code 10: camera capture
        startActivityForResult(intent,10);
    }
    
    /**
     * Returns true only when "brand/product/device" equals the single hard-coded entry.
     */
    private boolean isSecureCameraDevice()
    {
        List< String > list = new ArrayList<String>();
        list.add( "Huawei/H30-T10/hwH30-T10" );
        String device = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
        
        if ( list.contains( device ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    @Override
    public void onPathSelected(String path) {
        // Wraps the one path in a list so callers read the same "path" extra as for a multi-pick.
        Log.d("picker_debug", "onSingleSelect");
        Intent intent=new Intent();
        ArrayList<String> photoPath=new ArrayList<String>();
        photoPath.add(path);
      
        intent.putStringArrayListExtra("path",photoPath);
           
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAlbumSelected(String albumName,List<String> photos) {
        // The take-photo entry is recognised by a null photo list together with the localized
        // take-photo title; both conditions must hold.
        if(photos == null &&  albumName.equals(getResources().getString(R.string.take_photo))){
            launchCamera();
        }else{
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            // The photo fragment gets the album's photos, tinyRace and the selection limit;
            // putting it on the back stack lets Back return to the album list.
            SelectPhotoFragment photoFragment=new SelectPhotoFragment(albumName,photos,tinyRace);
            photoFragment.setListener(this);
            // pick mode 2 allows selecting several photos
            if(pickMode == 2){
                photoFragment.setMultiPick(true);
            }
            photoFragment.setMaxCount(maxSelectCount);
            transaction.replace(R.id.fragment_container,photoFragment );
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    @Override
    public void onPathsSelected(List<String> path) {
        Log.d("picker_debug", "onMultiSelect");
        
        Intent intent=new Intent();
        // The cast requires the fragment to pass an ArrayList; any other List type throws
        // ClassCastException.
        ArrayList<String> photoPath=(ArrayList<String>)path;
        intent.putStringArrayListExtra("path",photoPath);
           
        setResult(Activity.RESULT_OK, intent);
        finish();
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(logTag, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
        if ( tinyRace && requestCode == 10 && resultCode == RESULT_OK ){
            Intent imageIntent = new Intent(SelectPhotoPage.this, CropImage.class);
            imageIntent.putExtra("crop_image_url", "file://" + photoPath);
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
            imageIntent.putExtra("save_crop_image_url", tempFile);
            // request code 100: crop the captured photo
            startActivityForResult(imageIntent, 100);
        }
        // A camera success without tinyRace returns the captured path directly; the two camera
        // branches exclude each other on tinyRace.
        if ( requestCode == 10 && resultCode == RESULT_OK && !tinyRace){
            Intent intent=new Intent();
            ArrayList<String> photos=new ArrayList<String>();
            photos.add(photoPath);
            
            intent.putStringArrayListExtra("path",photos);
               
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // A success for request code 131172 or for the crop (100) closes with RESULT_OK and no
        // path data.
        if ( requestCode == 131172 && resultCode == RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        if ( requestCode ==100 && resultCode ==RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.select_photo);
        fragmentContainer=(ViewGroup)findViewById(R.id.fragment_container);
        fragmentManager=getSupportFragmentManager();
        // On recreation the album fragment is found again by its "album" tag and its listener is
        // set on this new activity instance. Adding another fragment would place a second album
        // list in the container.
        if(savedInstanceState != null){
            photoPath = savedInstanceState.getString("photo_path");
            SelectAlbumFragment restoredFragment=(SelectAlbumFragment)fragmentManager.findFragmentByTag("album");
            if(restoredFragment != null){
                restoredFragment.setOnAlbumSelectedListener(this);
            }
            return;
        }
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        SelectAlbumFragment albumFragment=new SelectAlbumFragment();
        albumFragment.setOnAlbumSelectedListener(this);
        transaction.add(R.id.fragment_container,albumFragment,"album");
        transaction.commit();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves photoPath so a camera result arriving after the activity is recreated still knows
        // which file was written.
        outState.putString("photo_path", photoPath);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent=getIntent();
        // Because these are read in onResume rather than onCreate, the field defaults hold until
        // the first onResume runs.
        pickMode = intent.getIntExtra("pick_mode", 1);
        tinyRace = intent.getBooleanExtra("tiny_race", false);
        maxSelectCount = intent.getIntExtra("maxbyselectedcount", 10);
    }
    
}
