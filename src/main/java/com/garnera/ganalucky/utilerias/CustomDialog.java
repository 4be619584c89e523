/*
 * Builds a dialog from any layout that may contain a text view, a title, an image, a checkbox, two
 * buttons and an actions row, looking each one up by a fixed id. Any of these views may be missing
 * from a given layout, so the setters check for null and silently do nothing when the view is
 * absent. The title, the image, the positive button and the actions row start hidden and appear
 * only when their setter or isActions is called. The negative button is not hidden at
 * construction.
 */
package com.garnera.ganalucky.utilerias;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.ganalucky.R;

public class CustomDialog extends Dialog {
    private TextView text;
    private TextView title;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView imgResource;
    private AppCompatCheckBox checkBox;

    private LinearLayout linearLayout;
    private boolean actios;


    public CustomDialog(@NonNull Context context, int layout) {
        super(context);
        // The title-bar feature must be requested before setContentView. The transparent window
        // background lets the layout's own background shape show through.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setContentView(layout);
        text = findViewById(R.id.custom_dialog_text);
        title = findViewById(R.id.custom_dialog_title);
        imgResource = findViewById(R.id.imgResource);
        checkBox=findViewById(R.id.juego_reponsable);
        linearLayout = findViewById(R.id.actions);
        if (title != null)
            title.setVisibility(View.GONE);
        if (imgResource != null)
            imgResource.setVisibility(View.GONE);
        positiveButton = findViewById(R.id.aceptar);
        negativeButton = findViewById(R.id.cancelar);
        if (positiveButton != null)
            positiveButton.setVisibility(View.GONE);
        if (linearLayout != null)
            linearLayout.setVisibility(View.GONE);

    }

    public void setText(String text) {
        if (this.text != null) {
            this.text.setText(text);
        }
    }

    /**
     * Shadows Dialog.setTitle for strings and writes into the layout's own title view instead of a
     * window title.
     */
    public void setTitle(String text) {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

    public void setImgResource(int image) {
        if (imgResource != null) {
            imgResource.setVisibility(View.VISIBLE);
            imgResource.setImageResource(image);
        }
    }

    public ImageView getImgResource() {
        return imgResource;
    }

    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
            positiveButton.setOnClickListener(onClickListener);
        }

    }

    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
            negativeButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * May return null when the layout has no juego_reponsable view.
     */
    public AppCompatCheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Unlike the setters, this has no null check, so the layout must contain the actions view.
     */
    public void isActions(boolean isActions) {
        if (isActions){
            linearLayout.setVisibility(View.VISIBLE);
        }else {
            linearLayout.setVisibility(View.GONE);
        }
    }
}
