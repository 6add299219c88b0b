/*
 * Shows the stored screen-test image and lets the user accept it, which moves the player forward,
 * or reject it, which moves back. The image is loaded from the file FileUtils returns each time
 * the page is selected, and again on resume while the page stays selected.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;

public class ImagePreviewFragment extends PlayerBaseFragment {

    private static final String LOG_TAG = "ImagePreview";

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_image_preview, container, false);
        this.imageView = (ImageView)root.findViewById(R.id.image);

        Button agree = (Button) root.findViewById(R.id.result_agree_button);
        Button disAgree = (Button) root.findViewById(R.id.result_disagree_button);

        // Each button is wired only if the layout provides it.
        if(agree != null) {
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayer().nav().goNext();
                }
            });
        }

        if(disAgree != null) {
            disAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayer().nav().goBack();
                }
            });
        }


        return root;
    }

    @Override
    public void selected() {
        super.selected();
        showPreview();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Skipping unselected pages avoids decoding the bitmap for a fragment that is not on
        // screen.
        if (!isSelected())
            return;

        showPreview();
    }

    private void showPreview(){
        File imageFile = FileUtils.getScreenTestFile(this.context);

        // A null or missing file only logs an error and leaves whatever image was shown before.
        if (imageFile == null || !imageFile.exists()){
            Log.e(LOG_TAG, "File does not exist");
        }else {
            try{
                // BitmapFactory returns null when the file cannot be decoded, which clears the
                // ImageView; any thrown exception is logged instead.
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                this.imageView.setImageBitmap(bitmap);
            }catch (Exception ex){
                Log.e(LOG_TAG, ex.toString());
            }
        }
    }

}
